/*
 * Each test drives one review mode through the real screens. It logs in a fresh account with a
 * word book through ReviewFlow and seeds word logs for chosen word ids. It then opens the home
 * screen's review tab, clicks the mode's row and captures the Intent that click starts.
 * Robolectric does not launch that screen by itself, so each test builds the activity from the
 * captured Intent. Checks read the screen text, toasts and dialogs, or the stored word logs
 * through WordDao. The audio modes need a fixed order: set the online-voice preference, call
 * onWifi, build the activity, then declineVoicePack.
 */
package cn.edu.garmero.wordsnet_d.review;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.UserWordLog;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.home.word.ReviewHomeFragment;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ChoiceWordToFillActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ExamSpellActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ListenCheckMeanActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamConsolidateActivity;
import cn.edu.garmero.wordsnet_d.ui.view.ReviewItemView;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ExamHuanboActivity;
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.ReviewType;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.review.ReviewFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review tab's modes, each opened by its row on the home screen's review tab. */
@RunWith(RobolectricTestRunner.class)
public class ReviewModesTest {
    /**
     * Runs once for the class, before any test reaches the register and sync calls in
     * loginWithBook.
     */
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    /** Today's due mastered words in the consolidate mode, their options shown as meanings read; right and wrong answers change their review state. */
    @Test
    public void consolidateReviewChangesReviewState() {
        // A new, unique account for each test; loginWithBook first clears whatever data a previous
        // test left.
        loginWithBook("consolidate");
        // Both words get degree 20 and sense 60, and their next test times are moved back, so both
        // are due for consolidation; hence the "(2)" awaited below.
        learnMastered(1, 2);
        ReviewHomeFragment home = reviewHome();
        View root = home.requireView();
        // The count label fills in only after background work posts back to the main looper, so
        // the test polls it rather than reading it once.
        waitFor(() -> ((TextView) root.findViewById(R.id.reviewConsolidate)).getText().toString().contains("(2)"));
        // clickOpens returns only the Intent of the started screen; the next line creates that
        // screen from the Intent.
        Intent intent = clickOpens(home.requireActivity(), root.findViewById(R.id.moreStudyConsolidateBg));
        assertEquals(ExamConsolidateActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity exam = Robolectric.buildActivity(ExamConsolidateActivity.class, intent).setup().get();

        // The first word's id is passed to the second call, which then waits until the card shows
        // a different lemma instead of reading the card it just answered.
        int right = answerConsolidate(exam, true, null);
        int wrong = answerConsolidate(exam, false, right);
        UserWordLog rightLog = log(right), wrongLog = log(wrong);
        // A right answer keeps the degree of 20 that learnMastered set.
        assertEquals(20, rightLog.getDegreeFm());
        // The stored next time, divided by 1440, must give a day number later than today's epoch
        // day.
        assertTrue("next review moved on", rightLog.getConsolidateNextTime() / 1440 > cn.edu.garmero.wordsnet_d.util.DateUtil.getEpochDay());
        // A wrong answer drops the word to 10, the degree that learnUnknown gives learning words.
        assertEquals("a wrong answer makes the word a learning word again", 10, wrongLog.getDegreeFm());
        // With both words answered, the round ends and the finish text appears.
        waitFor(() -> allText(exam).contains("完成了所有的熟词任务"));
    }

    /** Consolidating all of today's words, with none due later, leaves the bars full and the counts done. */
    @Test
    public void consolidateFinishedShowsFullBars() {
        loginWithBook("consolidatebars");
        learnMastered(1);
        ReviewHomeFragment home = reviewHome();
        View root = home.requireView();
        waitFor(() -> ((TextView) root.findViewById(R.id.reviewConsolidate)).getText().toString().contains("(1)"));
        Intent intent = clickOpens(home.requireActivity(), root.findViewById(R.id.moreStudyConsolidateBg));
        FragmentActivity exam = Robolectric.buildActivity(ExamConsolidateActivity.class, intent).setup().get();
        // One due word, answered right, is the whole task, so the bar must reach 100 and the count
        // must read "1/1".
        answerConsolidate(exam, true, null);
        waitFor(() -> allText(exam).contains("完成了所有的熟词任务"));
        assertEquals(100, ((ProgressBar) exam.findViewById(R.id.atyCompReview_totalProgress)).getProgress());
        assertEquals("1/1", ((TextView) exam.findViewById(R.id.atyCompReview_totalCount)).getText().toString());
    }

    /** Picks the right (or a wrong) meaning on the multiple-choice card, then "下一个"; returns the word's id. */
    private static int answerConsolidate(FragmentActivity exam, boolean pickRight, Integer notId) {
        // A one-slot array lets the lambda hand the found card back to this method.
        ViewGroup[] card = new ViewGroup[1];
        waitFor(() -> {
            Fragment f = exam.getSupportFragmentManager().findFragmentByTag("multipleChooseMode");
            // The card must be visible as well as created, because a card that is present but
            // hidden would show a stale lemma.
            if (f == null || f.getView() == null || !f.isVisible()) return false;
            card[0] = (ViewGroup) f.getView();
            String lemma = ((TextView) card[0].getChildAt(0)).getText().toString();
            // Waits for a lemma that is not empty and, when notId is given, belongs to another
            // word.
            return !lemma.isEmpty() && (notId == null || WordDao.getInstance().findWordByLemmaExact(lemma).getWordId() != notId);
        });
        String lemma = ((TextView) card[0].getChildAt(0)).getText().toString();
        // The word is found by its exact lemma, because the card shows only the lemma and no id.
        int id = WordDao.getInstance().findWordByLemmaExact(lemma).getWordId();
        String senses = WordDao.getInstance().getWordById(id).getSenses();
        // Children 2 to 5 of the card are the four options; child 6 is the result label and child
        // 7 the "下一个" button.
        for (int i = 2; i < 6; i++) {
            TextView option = (TextView) card[0].getChildAt(i);
            assertFalse("an option shows the stored #n: " + option.getText(), option.getText().toString().contains("#n"));
            // The right option ends with the stored senses. With pickRight false, the first
            // visible option that does not end with them is clicked. For example, if option 3
            // holds the meaning, option 2 is clicked. The break keeps it to a single click. If
            // nothing matches, no click happens and the result assertion below fails.
            if (option.getVisibility() == View.VISIBLE && option.getText().toString().endsWith(senses) == pickRight) {
                option.performClick();
                break;
            }
        }
        assertEquals(pickRight ? "回答正确" : "回答错误", ((TextView) card[0].getChildAt(6)).getText().toString());
        card[0].getChildAt(7).performClick();
        // Lets the next card, or the finish screen, load before the caller reads it again.
        idle();
        return id;
    }

    /** Listen and choose the meaning; a right choice reveals the word and records it as reviewed in this mode. */
    @Test
    public void listenAndChooseMeaning() {
        loginWithBook("listen");
        // Five words are due in this mode, so one right answer should leave four.
        learnUnknown(1, 2, 3, 4, 5);
        ReviewHomeFragment home = reviewHome();
        ReviewItemView row = home.requireView().findViewById(R.id.reviewListenCheckMean);
        Intent intent = clickOpens(home.requireActivity(), row);
        // The preference and Wi-Fi are set before the activity is built, since the voice pack
        // check runs when the screen starts.
        UserPreferences.setAutoPlayVoiceOnline(true);
        onWifi();
        Activity exam = Robolectric.buildActivity(ListenCheckMeanActivity.class, intent).setup().get();
        declineVoicePack();
        TextView lemma = exam.findViewById(R.id.listenLemmaTv);
        // On timeout, the message carries both the screen text and the dialog text.
        waitFor(() -> lemma.getText().length() > 0, () -> allText(exam) + " / dialog: " + dialogText());
        int id = WordDao.getInstance().findWordByLemmaExact(lemma.getText().toString()).getWordId();
        // This mode shows the senior senses, unlike getSenses on the consolidate card.
        String senses = WordDao.getInstance().getWordById(id).getSensesSenior();
        int[] choices = {R.id.listenChoiceA, R.id.listenChoiceB, R.id.listenChoiceC, R.id.listenChoiceD};
        View rightChoice = null, noneOfThese = null;
        for (int c : choices) {
            View v = exam.findViewById(c);
            // The meaning may not be among the four choices; then "都不是" is the right pick, which
            // the fallback below takes.
            if (texts(v).contains(senses)) rightChoice = v;
            if (texts(v).contains("都不是")) noneOfThese = v;
        }
        if (rightChoice == null) rightChoice = noneOfThese;
        assertNotNull("one choice holds the meaning: " + allText(exam), rightChoice);
        rightChoice.performClick();
        // The lemma becomes visible only once the choice is made.
        assertEquals(View.VISIBLE, lemma.getVisibility());
        // The answered word leaves this mode's unknown queue, so five become four.
        waitFor(() -> WordDao.getInstance().getWordIdsForStudy(ReviewRange.ALL_UNKNOWN, ReviewMode.LISTEN_CHECK_MEAN).getFirst().size() == 4);
    }

    /** "再来一遍" at the end of a round asks its first word at once, as the voice pack check ran at the first start. */
    @Test
    public void listenAndChooseAgainSkipsVoicePackCheck() {
        loginWithBook("listen-again");
        // A single word makes one right answer end the round.
        learnUnknown(1);
        ReviewHomeFragment home = reviewHome();
        Intent intent = clickOpens(home.requireActivity(), home.requireView().findViewById(R.id.reviewListenCheckMean));
        UserPreferences.setAutoPlayVoiceOnline(true);
        onWifi();
        Activity exam = Robolectric.buildActivity(ListenCheckMeanActivity.class, intent).setup().get();
        declineVoicePack();
        TextView lemma = exam.findViewById(R.id.listenLemmaTv);
        waitFor(() -> lemma.getText().length() > 0, () -> allText(exam) + " / dialog: " + dialogText());
        String senses = WordDao.getInstance().getWordById(1).getSensesSenior();
        View rightChoice = null;
        for (int c : new int[]{R.id.listenChoiceA, R.id.listenChoiceB, R.id.listenChoiceC, R.id.listenChoiceD}) {
            View v = exam.findViewById(c);
            // Any choice that holds the meaning wins; "都不是" is kept only while no such choice has
            // been found.
            if (texts(v).contains(senses) || (rightChoice == null && texts(v).contains("都不是"))) rightChoice = v;
        }
        rightChoice.performClick();
        // Moves the looper clock on by 500 ms so that delayed steps after the answer can run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        waitFor(() -> dialogText().contains("复习结束"), () -> allText(exam) + " / dialog: " + dialogText());
        // The dialog's second button is pressed, and declineVoicePack is not called again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_btn2_tv).performClick();
        // A hidden lemma means a new question is already being asked, with no voice pack dialog in
        // the way.
        waitFor(() -> lemma.getVisibility() == View.INVISIBLE, () -> allText(exam) + " / dialog: " + dialogText());
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns "none" when no dialog has been shown, so the timeout messages stay readable.
        return d == null ? "none" : texts(d.getWindow().getDecorView());
    }

    /**
     * Unlike allText, this takes any view, such as a single choice or a dialog, and joins with
     * plain spaces.
     */
    private static String texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        ReviewFlow.texts(v, out);
        return String.join(" ", out);
    }

    /** Spell the word from its meaning; a wrong spelling is refused, the hint shows the answer and the word is marked wrong. */
    @Test
    public void spellTestMarksWrongSpelling() {
        loginWithBook("spell");
        learnUnknown(1);
        ReviewHomeFragment home = reviewHome();
        Intent intent = clickOpens(home.requireActivity(), home.requireView().findViewById(R.id.reviewSpell));
        Activity exam = Robolectric.buildActivity(ExamSpellActivity.class, intent).setup().get();
        TextView meaning = exam.findViewById(R.id.spellCollocCnTv);
        waitFor(() -> meaning.getText().length() > 0);
        // Word 1's meaning shown on this screen contains "图书馆"; the spelling typed below is
        // "library".
        assertTrue(allText(exam), allText(exam).contains("图书馆"));
        // The test switches modes only when "手写模式" shows, then expects "拼写模式" on screen.
        if (allText(exam).contains("手写模式")) shadowOf(exam).clickMenuItem(R.id.modeSwitchItem);
        idle();
        assertTrue(allText(exam), allText(exam).contains("拼写模式"));

        EditText input = ((cn.edu.garmero.wordsnet_d.ui.view.FillBlankView) exam.findViewById(R.id.spellFlowLayout)).getEditText();
        // A misspelling sent with Enter is refused with the "not finished" toast.
        input.setText("librery");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("单词未拼写完成，请检查", ShadowToast.getTextOfLatestToast());

        TextView hint = exam.findViewById(R.id.spellHintBtn);
        // After two hint clicks, the button reads "重新拼写" and the answer lemma is shown.
        hint.performClick();
        hint.performClick();
        assertEquals("重新拼写", hint.getText().toString());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.spellAnswerLemmaTv).getVisibility());

        // Even a right spelling typed after the hint leaves the word due, as the check below
        // shows.
        input.setText("library");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        // Marked wrong: not recorded as reviewed in the spell mode, so it is still due.
        assertEquals(1, WordDao.getInstance().getWordIdsForStudy(ReviewRange.ALL_UNKNOWN, ReviewMode.SPELL).getFirst().size());
    }

    /** The app's keyboard sends Enter as key down and key up; a right spelling is taken once and the next word follows. */
    @Test
    public void spellEnterOnAppKeyboardSubmitsOnce() {
        loginWithBook("spellenter");
        // Words 1 and 2 are spelled "library" and "future", and either may come first.
        learnUnknown(1, 2);
        ReviewHomeFragment home = reviewHome();
        Intent intent = clickOpens(home.requireActivity(), home.requireView().findViewById(R.id.reviewSpell));
        Activity exam = Robolectric.buildActivity(ExamSpellActivity.class, intent).setup().get();
        TextView meaning = exam.findViewById(R.id.spellCollocCnTv);
        waitFor(() -> meaning.getText().length() > 0);
        if (allText(exam).contains("手写模式")) shadowOf(exam).clickMenuItem(R.id.modeSwitchItem);
        idle();
        boolean library = meaning.getText().toString().contains("图书馆");
        ((cn.edu.garmero.wordsnet_d.ui.view.FillBlankView) exam.findViewById(R.id.spellFlowLayout)).getEditText().setText(library ? "library" : "future");
        // The key goes straight through the app's keyboard handler, not through dispatchKeyEvent
        // on the input.
        new app.keyboard.listener.KeyboardActionHandler(exam, exam.findViewById(R.id.spellKeyBoard)).onKey(-1012, null);
        // The expected next meaning is the other word's. If it is skipped, the round ends and
        // "复习结束" shows instead.
        String next = library ? "将来" : "图书馆";
        waitFor(() -> meaning.getText().toString().contains(next) || dialogText().contains("复习结束"));
        idle();
        assertTrue("the next word is not skipped: " + allText(exam) + " / dialog: " + dialogText(),
                meaning.getText().toString().contains(next) && !dialogText().contains("复习结束"));
        // A right spelling must not also raise the "not finished" toast.
        assertFalse("单词未拼写完成，请检查".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A collocation that offers alternatives with "/" shows them as written, with no backslash. */
    @Test
    public void spellCollocationShowsSlashAsWritten() {
        loginWithBook("spellslash");
        learnUnknown(1);
        // This changes word 1's collocation in the shared database; the finally block writes the
        // old values back so later tests see the usual row.
        cn.edu.garmero.wordsnet_d.database.WordsDatabase.getInstance().getDatabase().execSQL(
                "update colloc set colloc_eng='borrow books/magazines from the library', word_str='1,5' where index_word_id=1");
        try {
            ReviewHomeFragment home = reviewHome();
            Intent intent = clickOpens(home.requireActivity(), home.requireView().findViewById(R.id.reviewSpell));
            Activity exam = Robolectric.buildActivity(ExamSpellActivity.class, intent).setup().get();
            TextView meaning = exam.findViewById(R.id.spellCollocCnTv);
            waitFor(() -> meaning.getText().length() > 0);
            // The slash must show as "books/ " on screen, with no backslash anywhere.
            assertTrue(allText(exam), allText(exam).contains("books/ ") && !allText(exam).contains("\\"));
        } finally {
            cn.edu.garmero.wordsnet_d.database.WordsDatabase.getInstance().getDatabase().execSQL(
                    "update colloc set colloc_eng='borrow books from the library', word_str='1,4' where index_word_id=1");
        }
    }

    /** Choose the word that fills each sentence's blank, submit, and the right ones leave the queue. */
    @Test
    public void choiceWordToFill() {
        loginWithBook("choice");
        // Four words are due; at most three questions show per group, so some may stay in the
        // queue.
        learnUnknown(1, 2, 3, 4);
        ReviewHomeFragment home = reviewHome();
        Intent intent = clickOpens(home.requireActivity(), home.requireView().findViewById(R.id.reviewChoiceWord));
        Activity exam = Robolectric.buildActivity(ChoiceWordToFillActivity.class, intent).setup().get();
        TextView submit = exam.findViewById(R.id.choiceWordSubmitBtn);
        TextView first = exam.findViewById(R.id.choiceBtn1);
        waitFor(() -> first.getText().length() > 0);
        // Any question layout that is not visible is skipped; shown counts those answered.
        int[] questions = {R.id.choiceWordQuestionLayout1, R.id.choiceWordQuestionLayout2, R.id.choiceWordQuestionLayout3};
        int[] buttons = {R.id.choiceBtn1, R.id.choiceBtn2, R.id.choiceBtn3, R.id.choiceBtn4};
        int shown = 0;
        for (int q : questions) {
            View group = exam.findViewById(q);
            if (group.getVisibility() != View.VISIBLE) continue;
            shown++;
            cn.edu.garmero.wordsnet_d.ui.view.FillBlankView blank = group.findViewById(R.id.questionView);
            // The right word for each blank is read from the tag on the blank's EditText.
            String answer = String.valueOf(blank.getEditText().getTag());
            for (int b : buttons) {
                TextView button = exam.findViewById(b);
                // Only enabled buttons are clicked, so a word button that was already used is not
                // picked twice.
                if (button.isEnabled() && button.getText().toString().equals(answer)) button.performClick();
            }
        }
        assertTrue(shown > 0);
        assertTrue("all blanks filled enables submit", submit.isEnabled());
        submit.performClick();
        assertEquals("下一组", submit.getText().toString());
        int left = WordDao.getInstance().getWordIdsForStudy(ReviewRange.ALL_UNKNOWN, ReviewMode.CHOICE_WORD_TO_FILL).getFirst().size();
        // Each right answer leaves the queue; with three questions shown, 4 - 3 = 1 word remains.
        assertEquals(4 - shown, left);
    }

    /** Auto-play (huanbo) review plays the due words; its interval and repeat settings are chosen and kept. */
    @Test
    public void huanboPlaysWithIntervalAndRepeatSettings() {
        loginWithBook("huanbo");
        learnUnknown(1, 2);
        ReviewHomeFragment home = reviewHome();
        Intent intent = clickOpens(home.requireActivity(), home.requireView().findViewById(R.id.reviewHuanbo));
        // The row opens auto-play in review mode, not some other type.
        assertEquals(ReviewType.REVIEW, intent.getSerializableExtra("type"));
        UserPreferences.setAutoPlayVoiceOnline(true);
        onWifi();
        ExamHuanboActivity exam = Robolectric.buildActivity(ExamHuanboActivity.class, intent).setup().get();
        declineVoicePack();
        View detail = exam.getSupportFragmentManager().findFragmentByTag("detail").requireView();
        TextView lemma = detail.findViewById(R.id.huanboHeadLayout).findViewById(R.id.wordLemmaTv);
        waitFor(() -> lemma.getText().length() > 0, () -> allText(exam) + " / dialog: " + dialogText());
        // Only words 1 and 2 are due, so the lemma is one of those two.
        assertTrue(lemma.getText().toString(), lemma.getText().toString().matches("library|future"));

        shadowOf(exam).clickMenuItem(R.id.huanboMenuSetting);
        idle();
        View setting = exam.getSupportFragmentManager().findFragmentByTag("setting").requireView();
        setting.findViewById(R.id.huanboSettingIntervalBg).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.radio_button_lv);
        // Item position 2 in the interval list stores 3 and shows "3s".
        choices.performItemClick(null, 2, 2);
        assertEquals(3, UserPreferences.getHuanboIntervalTime());
        assertEquals("3s", ((TextView) setting.findViewById(R.id.huanboSettingIntervalTv)).getText().toString());
        setting.findViewById(R.id.huanboSettingRepeatBg).performClick();
        // The same ListView reference is clicked for the repeat setting; position 1 stores a count
        // of 2 and shows "2".
        choices.performItemClick(null, 1, 1);
        assertEquals(2, UserPreferences.getHuanboRepeatCount());
        assertEquals("2", ((TextView) setting.findViewById(R.id.huanboSettingRepeatTv)).getText().toString());
    }

    /** Auto-play review without the voice pack and with online playback off: declining the pack shows the hint as a toast and closes the screen. */
    @Test
    public void huanboDeclinedVoicePackShowsHint() {
        loginWithBook("huanbohint");
        learnUnknown(1, 2);
        ReviewHomeFragment home = reviewHome();
        Intent intent = clickOpens(home.requireActivity(), home.requireView().findViewById(R.id.reviewHuanbo));
        // With online voice off, declining the pack leaves nothing to play.
        UserPreferences.setAutoPlayVoiceOnline(false);
        onWifi();
        ExamHuanboActivity exam = Robolectric.buildActivity(ExamHuanboActivity.class, intent).setup().get();
        declineVoicePack();
        // The screen closes on its own, and the toast tells the user to download the voice pack.
        waitFor(exam::isFinishing);
        assertEquals("请下载语音包", ShadowToast.getTextOfLatestToast());
    }
}
