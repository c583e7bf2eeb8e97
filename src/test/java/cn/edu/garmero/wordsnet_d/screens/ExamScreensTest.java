/*
 * Checks the exam screens under Robolectric against study logs written straight into the database.
 * Each test starts the app, often signs in with a plan, writes rows into words_log, then builds
 * activities and checks the texts they show or the values ExamRecordManager keeps. In the first
 * test the hub's clicks supply the Intents that build the review and test screens, so the hub must
 * stay alive while those run. After each click the main looper is idled so that posted and delayed
 * UI work runs before the next assertion. The last test inflates the write window by itself, with
 * a word whose lemma was blanked in the database.
 */
package cn.edu.garmero.wordsnet_d.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.database.WordsDatabase;
import cn.edu.garmero.wordsnet_d.db.ExamRecordManager;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.ui.activity.ReviewActivity;
import cn.edu.garmero.wordsnet_d.review.ReviewMode;
import cn.edu.garmero.wordsnet_d.review.ReviewRange;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamReviewActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamSpellFirstOnlyActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.TestActivity;
import cn.edu.garmero.wordsnet_d.ui.view.WriteView;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.DbUtil;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.startApp;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.texts;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The extra-study hub, its review round, today's test and the first-letter spelling open from their Intents and show their content. */
@RunWith(RobolectricTestRunner.class)
public class ExamScreensTest {
    /**
     * Obtains the shared ApiServer once before any test of the class, so the instance exists
     * before a screen sends its first request.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /**
     * Four words of the book were learned today, two of them answered "unknown": the hub offers both; the
     * review round asks the two; the test asks the four, and one wrong answer of four gives 75 %; the spelling
     * round asks the two.
     */
    @Test
    public void hubReviewAndTestShowTheirContent() {
        // Must run first: the database, the DAOs and the preferences used below all come from the
        // started app.
        startApp();
        StudyUser.loginWithPlan("exam", 0, 10);
        // Takes the book's first four words in ind order; the test depends on getting exactly
        // four, because it later reads ids.get(3).
        List<Integer> ids = DbUtil.queryIntList(WordsDatabase.getInstance().getDatabase(),
                "select index_word_id from words_levels where book_id=1 order by ind limit 4");
        for (int i = 0; i < ids.size(); i++) {
            // Every row gets today's time_set, but only i = 0 and 1 get the current time as
            // last_unknow_time, so two of the four words count as unknown and all four as learned
            // today.
            WordsDatabase.getInstance().getDatabase().execSQL("replace into words_log (index_word_id,degree_fm,sense_degree_fm,time_set,"
                    + "last_unknow_time) values (" + ids.get(i) + ",10,20," + DateUtil.getTodayDateInt() + "," + (i < 2 ? System.currentTimeMillis() : 0) + ")");
        }

        Activity hub = Robolectric.buildActivity(ReviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class)).setup().get();
        // The 2 and the 4 in the expected texts come from the rows above. The full text list is
        // the failure message, so a failure shows what the screen held.
        assertTrue(texts(hub).toString(), texts(hub).contains("巩固最近学过的2个生词") && texts(hub).contains("测试今天新学的4个生词"));

        hub.findViewById(R.id.review_unfmailar_word_layout).performClick();
        // Robolectric records the Intent instead of launching it; taking it here and building the
        // screen from it passes on any extras the hub set.
        Intent reviewIntent = shadowOf(hub).getNextStartedActivity();
        Activity review = Robolectric.buildActivity(ExamReviewActivity.class, reviewIntent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        WordBean first = WordDao.getInstance().getWordByIndex(ids.get(0));
        // Before any answer the progress reads 0/2, and the first unknown word, ids[0], is the one
        // asked.
        assertTrue(texts(review).toString(), texts(review).contains("0/2") && texts(review).contains(first.getLemma()));
        review.findViewById(R.id.review_know).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(texts(review).toString(), texts(review).contains("1/2"));
        // "手写" puts the blurred page behind the write window.
        review.findViewById(R.id.review_write).performClick();
        shadowOf(getMainLooper()).idle();
        // Index 1 of the flipper is the page shown once the write button has been pressed.
        assertEquals(1, ((ViewFlipper) review.findViewById(R.id.main_flipper)).getDisplayedChild());

        hub.findViewById(R.id.test_layout).performClick();
        // The review Intent was already taken from the queue above, so the next started activity
        // is the test screen.
        Activity test = Robolectric.buildActivity(TestActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        for (int i = 0; i < ids.size(); i++) {
            WordBean word = WordDao.getInstance().getWordByIndex(ids.get(i));
            // Questions come in the same order as ids; each shows the word's lemma and its correct
            // senses.
            assertTrue(texts(test).toString(), texts(test).contains(word.getLemma()) && texts(test).contains(word.getSenses()));
            int[] answers = {R.id.test_answer_a, R.id.test_answer_b, R.id.test_answer_c, R.id.test_answer_d};
            for (int answer : answers) {
                TextView option = test.findViewById(answer);
                // The last word is answered wrongly, the others rightly.
                if (option.getText().toString().equals(word.getSenses()) == (i < ids.size() - 1)) {
                    option.performClick();
                    break;
                }
            }
            // 500 ms covers the pause after an answer before the next question or the result
            // appears.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The result shows the completion text and the one word answered wrongly, ids[3].
        assertTrue(texts(test).toString(), texts(test).contains("测试完成") && texts(test).contains(WordDao.getInstance().getWordByIndex(ids.get(3)).getLemma()));
        // Three right of four: 3 / 4 = 75.
        assertEquals(75, ExamRecordManager.getInstance().getAccuracy());

        // The first-letter spelling round asks today's two unknown words: the right first letter shows the word.
        int spellId = WordDao.getInstance().getWordIdsForStudy(ReviewRange.TODAY_UNKNOWN, ReviewMode.SPELL).getFirst().get(0);
        WordBean spellWord = WordDao.getInstance().getWordByIndex(spellId);
        Activity spell = Robolectric.buildActivity(ExamSpellFirstOnlyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExamSpellFirstOnlyActivity.class)).setup().get();
        // The prompt is the Chinese text of the word's collocation at index 0.
        assertTrue(texts(spell).toString(), texts(spell).contains(WordDao.getInstance().getCollocation(spellId, 0).getCollocCn()));
        ViewGroup flow = spell.findViewById(R.id.letter_flow);
        EditText input = null;
        // Looks among the flow's children for the input box; if there are several, the last one is
        // kept.
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (flow.getChildAt(i) instanceof EditText) input = (EditText) flow.getChildAt(i);
        }
        // Only the first letter is typed, which is enough to complete the word.
        input.setText(spellWord.getLemma().substring(0, 1));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // The whole lemma is now shown, and progress reads 1/2 because there are two unknown
        // words.
        assertTrue(texts(spell).toString(), texts(spell).contains(spellWord.getLemma()) && texts(spell).contains("1/2"));
    }

    /** Leaving today's test within the pause after its last answer adds only the time spent, not the clock's whole count. */
    @Test
    public void leavingRightAfterTheLastAnswerKeepsTheStudyTime() {
        startApp();
        StudyUser.loginWithPlan("examtime", 0, 10);
        int id = DbUtil.queryIntList(WordsDatabase.getInstance().getDatabase(),
                "select index_word_id from words_levels where book_id=1 order by ind limit 1").get(0);
        // One word learned today: the test asks only it.
        WordsDatabase.getInstance().getDatabase().execSQL("delete from words_log");
        WordsDatabase.getInstance().getDatabase().execSQL("replace into words_log (index_word_id,degree_fm,sense_degree_fm,time_set,"
                + "last_unknow_time) values (" + id + ",10,20," + DateUtil.getTodayDateInt() + ",0)");
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class).setup();
        // With a single question, any answer ends the test, so option A is clicked whether or not
        // it is correct.
        test.get().findViewById(R.id.test_answer_a).performClick();
        // Pausing right after the answer falls inside the pause before the result.
        test.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(texts(test.get()).toString(), texts(test.get()).contains("测试完成"));
        // Under 60,000 ms, one minute; the actual value is the failure message.
        assertTrue(String.valueOf(ExamRecordManager.getInstance().getStudyTime()), ExamRecordManager.getInstance().getStudyTime() < 60_000);
    }

    /** The write window takes a one-meaning word with an empty lemma: it builds no letter box and does not fail. */
    @Test
    public void writeViewTakesAWordWithAnEmptyLemma() {
        startApp();
        int id = DbUtil.queryIntList(WordsDatabase.getInstance().getDatabase(), "select index_word_id from words limit 1").get(0);
        // Blanks the lemma and clears lemma_mark for one word, directly in the table.
        WordsDatabase.getInstance().getDatabase().execSQL("update words set lemma='', lemma_mark=null where index_word_id=" + id);
        WordBean word = WordDao.getInstance().getWordByIndex(id);
        // Inflated with no parent, so the view is tested outside any activity.
        WriteView writeView = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.window_write, null).findViewById(R.id.write_view);
        writeView.setWord(word);
        // An empty lemma gives zero children in et_list.
        assertEquals(0, ((ViewGroup) writeView.findViewById(R.id.et_list)).getChildCount());
    }
}
