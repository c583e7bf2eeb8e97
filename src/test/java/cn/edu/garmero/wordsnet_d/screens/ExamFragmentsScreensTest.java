/*
 * Drives the word exam's choice cards, the note list and the coupon page in Robolectric with
 * native graphics, and saves each screen as a PNG under target. The first test adds the plain card
 * to a bare FragmentActivity and the consolidate card on top of ExamConsolidateActivity, feeding
 * both a WordQuizState of the same word, then checks the texts they show. The consolidate tests
 * build a mastered word due for consolidation through consolidateCardWithRightPick, tap "继续" and
 * read the word's next consolidation time back from WordDao to see whether the answer reached the
 * screen. The word-card test installs an ExamController that collects the results it receives into
 * a list and checks that one RIGHT arrives.
 */
package cn.edu.garmero.wordsnet_d.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.CouponBean;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.bean.word.UserWordLog;
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState;
import cn.edu.garmero.wordsnet_d.callback2.ReviewListener;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.logic.ExamController;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.CouponActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.NoteListActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamConsolidateActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.consolidate.ExamRunMode34ForConsolidateFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.word.ExamRunMode34Fragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.word.base.BaseExamRunFragment;
import cn.edu.garmero.wordsnet_d.ui.view.CouponView;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.startApp;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.texts;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The word exam's choice cards (in a plain host and in the consolidate screen), the note list and the coupon page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamFragmentsScreensTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void screensShowTheirContent() throws Exception {
        startApp();
        StudyUser.loginWithPlan("mode34", 0, 10);
        // The same word feeds every card below, and its lemma and Chinese meaning are the texts
        // the checks look for.
        WordBean word = WordDao.getInstance().getWordByIndex(1);

        // The choice card: the collocation with the word masked, and four options, one the word.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExamRunMode34Fragment card = new ExamRunMode34Fragment();
        // The card is added to the content frame with commitNow so its view exists before setData
        // fills it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        card.setData(new WordQuizState(word));
        waitFor(host, word.getLemma());
        assertOptions(host, word.getLemma());
        shot(host, "exam-mode34");

        // The consolidate card, hosted by the consolidate screen, whose word marks it sets.
        Activity consolidate = Robolectric.buildActivity(ExamConsolidateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExamConsolidateActivity.class)).setup().get();
        ExamRunMode34ForConsolidateFragment consolidateCard = new ExamRunMode34ForConsolidateFragment();
        ((FragmentActivity) consolidate).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, consolidateCard).commitNow();
        ((BaseExamRunFragment) consolidateCard).setData(new WordQuizState(word));
        waitFor(consolidate, "我不知道");
        // Besides the "我不知道" button, the card must show the word's Chinese meaning among its
        // texts.
        assertTrue(texts(consolidate).toString(), texts(consolidate).contains(word.getCnMeaning()));
        shot(consolidate, "exam-consolidate-mode34");

        // The note list shows the words with the user's notes.
        WordDao.getInstance().saveUserNote(1, "图书馆：借书的地方");
        Activity notes = Robolectric.buildActivity(NoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)).setup().get();
        waitFor(notes, "图书馆：借书的地方");
        assertTrue(texts(notes).contains(word.getLemma()));
        shot(notes, "note-list");

        // The coupon page paints an expired coupon and the same coupon valid.
        Activity coupon = Robolectric.buildActivity(CouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class)).setup().get();
        CouponView expired = coupon.findViewById(R.id.couponView);
        CouponView valid = coupon.findViewById(R.id.couponView3);
        // Two views of the same page are compared: couponView must hold an expired coupon and
        // couponView3 one in STATUS_NORMAL.
        assertTrue(expired.getCouponBean().isOverDue());
        assertEquals(CouponBean.STATUS_NORMAL, valid.getCouponBean().getStatus());
        shot(coupon, "coupon");
    }

    /**
     * On the consolidate screen, a right pick on the card and "继续" reach the screen as a right answer: the due
     * mastered word is remembered (its next consolidation moves on) and, with no word left, the screen says all is done.
     */
    @Test
    public void consolidateCardAnswerReachesTheScreen() {
        ExamRunMode34ForConsolidateFragment card = consolidateCardWithRightPick("mode34-answer");
        WordDao dao = WordDao.getInstance();
        // The next consolidation time is read before the tap so that a later, larger value shows
        // the answer was recorded.
        long before = dao.getWordById(1).getStats().getConsolidateNextTime();
        Activity consolidate = card.requireActivity();
        View root = card.requireView();
        // Tapping "继续" after the right pick should make the screen record a right answer and, with
        // no word left, show its all-done message.
        root.findViewById(R.id.exam_run_word_check).performClick();
        waitFor(consolidate, "恭喜你，完成了所有的熟词任务，\n明日再战吧！");
        assertTrue(dao.getWordById(1).getStats().getConsolidateNextTime() > before);
    }

    /**
     * On the consolidate screen, a "继续" while the card's input is off reaches no one; once the input is on again, the
     * same tap reaches the screen as a right answer.
     */
    @Test
    public void consolidateCardTakesTheAnswerOnlyWhileInputIsOn() {
        ExamRunMode34ForConsolidateFragment card = consolidateCardWithRightPick("mode34-input");
        WordDao dao = WordDao.getInstance();
        long before = dao.getWordById(1).getStats().getConsolidateNextTime();
        Activity consolidate = card.requireActivity();
        View root = card.requireView();
        // With input off, the tap must change nothing: after 500 ms of looper time the next
        // consolidation time is still the value read before.
        card.disableInput();
        root.findViewById(R.id.exam_run_word_check).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(before, dao.getWordById(1).getStats().getConsolidateNextTime());

        // After input is turned on again, the same tap must move the time forward and bring the
        // all-done message.
        card.enableInput();
        root.findViewById(R.id.exam_run_word_check).performClick();
        waitFor(consolidate, "恭喜你，完成了所有的熟词任务，\n明日再战吧！");
        assertTrue(dao.getWordById(1).getStats().getConsolidateNextTime() > before);
    }

    /** On the word exam's choice card, picking the word and tapping "下一个" hands a right answer on. */
    @Test
    public void wordCardAnswerIsHandedOn() {
        startApp();
        StudyUser.loginWithPlan("mode34-word", 0, 10);
        WordBean word = WordDao.getInstance().getWordByIndex(1);
        List<ReviewListener.ReviewResult> answers = new ArrayList<>();
        // The controller is handed to BaseExamRunFragment's static setter, and answers collects
        // each result it receives.
        BaseExamRunFragment.setExamController(new ExamController(answers::add));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExamRunMode34Fragment card = new ExamRunMode34Fragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        card.setData(new WordQuizState(word));
        waitFor(host, word.getLemma());
        View root = card.requireView();
        // Clicks the option_view of the first of the four options whose text equals the lemma,
        // then stops looking.
        for (int id : new int[]{R.id.containerA, R.id.containerB, R.id.containerC, R.id.containerD}) {
            View option = root.findViewById(id);
            if (((TextView) option.findViewById(R.id.option_text)).getText().toString().equals(word.getLemma())) {
                option.findViewById(R.id.option_view).performClick();
                break;
            }
        }
        root.findViewById(R.id.next_button).performClick();
        // Exactly one result must arrive, and it must be RIGHT.
        assertEquals(List.of(ReviewListener.ReviewResult.RIGHT), answers);
    }

    /** A mastered word due for consolidation, its card on the consolidate screen with the right meaning picked. */
    private static ExamRunMode34ForConsolidateFragment consolidateCardWithRightPick(String user) {
        // Raising degreeFm to 20 and senseDegreeFm to 60 on the loaded bean and writing it back
        // with saveWordLog makes word 1 mastered before the screen opens; resetNextTestTimes then
        // runs with 4 before the screen is built.
        startApp();
        StudyUser.loginWithPlan(user, 0, 10);
        WordDao dao = WordDao.getInstance();
        WordBean word = dao.getWordById(1);
        UserWordLog stats = word.getStats();
        stats.setDegreeFm(20);
        stats.setSenseDegreeFm(60);
        dao.saveWordLog(word);
        dao.resetNextTestTimes(4);

        Activity consolidate = Robolectric.buildActivity(ExamConsolidateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExamConsolidateActivity.class)).setup().get();
        // Runs 200 ms of main-looper time after the screen's set-up and before the card is added
        // on top of it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        ExamRunMode34ForConsolidateFragment card = new ExamRunMode34ForConsolidateFragment();
        ((FragmentActivity) consolidate).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, card).commitNow();
        // The word is read again from WordDao so the card gets the stats just saved.
        card.setData(new WordQuizState(dao.getWordById(1)));
        waitFor(consolidate, "我不知道");
        View root = card.requireView();
        // Clicks the parent of each of the three option texts that equals the Chinese meaning;
        // there is no break, and if none matches, no pick is made.
        for (int id : new int[]{R.id.exam_run_option_container1, R.id.exam_run_option_container2, R.id.exam_run_option_container3}) {
            TextView option = root.findViewById(id).findViewById(R.id.option_text);
            if (option.getText().toString().equals(word.getCnMeaning())) ((View) option.getParent()).performClick();
        }
        return card;
    }

    /** Four options show, and the word is one of them. */
    private static void assertOptions(Activity activity, String lemma) {
        List<String> texts = texts(activity);
        // "A." and "D." are checked as the first and last option labels, and the lemma only has to
        // appear somewhere among the activity's texts.
        assertTrue(texts.toString(), texts.contains("A.") && texts.contains("D.") && texts.contains(lemma));
    }

    /** Saves what the screen shows to target/<name>.png. */
    private static void shot(Activity activity, String name) throws Exception {
        // The decor view is measured and laid out at exactly 480 by 800 whatever the configured
        // screen is, and white is drawn first so transparent parts of the window come out white.
        // The PNG is written to target relative to the working directory; if that directory does
        // not exist, FileOutputStream throws, and try-with-resources closes the stream either way.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(new File("target/" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
