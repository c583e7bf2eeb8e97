package cn.edu.garmero.wordsnet_d.review;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.activity.DyWordActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.DywordsBookActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.ui.view.FlippableView;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.review.ReviewFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** Choose a phrase book, learn its phrases in the quiz; the progress is kept in the database. */
@RunWith(RobolectricTestRunner.class)
public class PhraseBookTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void chooseBookLearnAndQuiz() {
        loginWithBook("phrase");
        Activity books = Robolectric.buildActivity(DyWordActivity.class).setup().get();
        idle();
        assertTrue(allText(books), allText(books).contains("四级必备短语"));
        assertTrue(allText(books), allText(books).contains("(总共9条)"));

        books.findViewById(R.id.activity_dy_word_start_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_comfirm).performClick();
        Dialog setting = ShadowDialog.getLatestDialog();
        cn.edu.garmero.wordsnet_d.UserTap.tap(setting.findViewById(R.id.TV_dialog_coonfirm));
        Intent intent = org.robolectric.Shadows.shadowOf(books).getNextStartedActivity();
        assertEquals(ExamDYActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, UserPreferences.getDybookId());
        assertEquals(5, WordDao.getInstance().getDyTodayLearnCount());

        FragmentActivity exam = Robolectric.buildActivity(ExamDYActivity.class, intent).setup().get();
        idle();
        ViewFlipper flipper = exam.findViewById(R.id.content_flipper);
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(allText(exam), allText(exam).contains("0/5"));
        View dontKnow = exam.findViewById(R.id.choice_container).findViewById(R.id.btn_dy_word_i_dont_know);
        String phrase = ((TextView) exam.findViewById(R.id.choice_container).findViewById(R.id.tv_dy_word_word)).getText().toString();
        cn.edu.garmero.wordsnet_d.UserTap.tap(dontKnow);
        idle();
        String next = ((TextView) exam.findViewById(R.id.choice_container).findViewById(R.id.tv_dy_word_word)).getText().toString();
        assertTrue(phrase + " -> " + next, !next.isEmpty() && !next.equals(phrase));
        exam.finish();

        // Progress is kept: the phrase answered wrongly is now being learned, on a fresh screen.
        Activity again = Robolectric.buildActivity(DyWordActivity.class).setup().get();
        idle();
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_dyword_amount_learning)).getText().toString());
        assertEquals("8", ((TextView) again.findViewById(R.id.tv_dyword_amount_new)).getText().toString());
        assertTrue(allText(again), allText(again).contains("四级必备短语"));

        // The book's keywords, from 关键词.
        UserTap.tap(again.findViewById(R.id.tv_dyword_key));
        Dialog keywords = ShadowDialog.getLatestDialog();
        idle();
        ListView keywordList = keywords.findViewById(R.id.lv_dyword_keywords);
        assertTrue(keywordList.getChildCount() > 0);
        assertFalse(((TextView) keywordList.getChildAt(0).findViewById(R.id.listitem_book_value)).getText().toString().isEmpty());
        keywords.dismiss();

        // The phrase list, from the menu: the phrase being learned is on its first tab.
        shadowOf(again).clickMenuItem(R.id.searchMenu);
        Activity list = Robolectric.buildActivity(DywordsBookActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(allText(list), allText(list).contains(phrase));

        // A new round: the phrase answered wrongly comes back as the typing quiz, four cards A to D.
        FragmentActivity round = Robolectric.buildActivity(ExamDYActivity.class).setup().get();
        idle();
        ViewFlipper roundFlipper = round.findViewById(R.id.content_flipper);
        for (int i = 0; i < 10 && roundFlipper.getDisplayedChild() == 0; i++) {
            UserTap.tap(round.findViewById(R.id.choice_container).findViewById(R.id.btn_dy_word_i_dont_know));
            idle();
        }
        assertEquals(1, roundFlipper.getDisplayedChild());
        View typing = round.findViewById(R.id.typing_container);
        // The card fronts show the theme's card background.
        for (int id : new int[]{R.id.card_a, R.id.card_b, R.id.card_c, R.id.card_d}) {
            assertNotNull(((FlippableView) typing.findViewById(id)).frontLayout.getBackground());
        }
        assertEquals("A", ((TextView) typing.findViewById(R.id.card_a).findViewById(R.id.sentence_option_index)).getText().toString());
        UserTap.tap(typing.findViewById(R.id.card_a));
        idle();
        assertTrue(typing.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("B", ((TextView) typing.findViewById(R.id.card_b).findViewById(R.id.sentence_option_index)).getText().toString());
        UserTap.tap(typing.findViewById(R.id.card_b));
        idle();
        assertTrue(typing.findViewById(R.id.btn_submit).isEnabled());
    }

    /** A user with no phrase book yet can tap the start button, which asks to choose the book on screen. */
    @Test
    public void startWorksBeforeABookIsChosen() {
        loginWithBook("phrase-none");
        Activity books = Robolectric.buildActivity(DyWordActivity.class).setup().get();
        idle();
        assertTrue(books.findViewById(R.id.activity_dy_word_start_button).isEnabled());
    }

    /** 太简单 from the menu once the round is over (the summary shows, no phrase left) keeps the summary instead of crashing. */
    @Test
    public void tooEasyOnTheSummaryDoesNothing() {
        loginWithBook("phrase-summary");
        FragmentActivity exam = Robolectric.buildActivity(ExamDYActivity.class).setup().get();
        idle();
        ViewFlipper flipper = exam.findViewById(R.id.content_flipper);
        assertEquals(5, flipper.getDisplayedChild());
        shadowOf(exam).clickMenuItem(R.id.item_mastered);
        UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        idle();
        assertEquals(5, flipper.getDisplayedChild());
    }

    /** The quiz screen recreated by the system, as on a rotation, comes back with its question instead of crashing. */
    @Test
    public void quizSurvivesRecreation() {
        ActivityController<ExamDYActivity> exam = startQuiz("phrase-rotate");
        exam.recreate();
        idle();
        assertTrue(allText(exam.get()), allText(exam.get()).contains("0/5"));
    }

    /** The typing quiz's four cards, recreated by the system as on a rotation, come back instead of crashing. */
    @Test
    public void typingQuizSurvivesRecreation() {
        ActivityController<ExamDYActivity> exam = startQuiz("phrase-rotate-typing");
        ViewFlipper flipper = exam.get().findViewById(R.id.content_flipper);
        for (int i = 0; i < 10 && flipper.getDisplayedChild() == 0; i++) {
            UserTap.tap(exam.get().findViewById(R.id.choice_container).findViewById(R.id.btn_dy_word_i_dont_know));
            idle();
        }
        assertEquals(1, flipper.getDisplayedChild());
        exam.recreate();
        idle();
        assertTrue(allText(exam.get()), allText(exam.get()).contains("/5"));
    }

    /** Logs in with the phrase book and starts its quiz from the start button, as a user does. */
    private static ActivityController<ExamDYActivity> startQuiz(String name) {
        loginWithBook(name);
        Activity books = Robolectric.buildActivity(DyWordActivity.class).setup().get();
        idle();
        books.findViewById(R.id.activity_dy_word_start_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirm).performClick();
        UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.TV_dialog_coonfirm));
        ActivityController<ExamDYActivity> exam = Robolectric.buildActivity(ExamDYActivity.class, shadowOf(books).getNextStartedActivity()).setup();
        idle();
        return exam;
    }
}
