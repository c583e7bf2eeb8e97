/*
 * Follows one word through the word book. The word is looked up on the search screen and added
 * without joining the study plan. It is then found on the word book's third page together with the
 * message that one word is outside the plan, opened through that message in the unlearned list,
 * and finally deleted in edit mode. texts gathers every text on a screen for the assertions, and
 * findByText finds the view to click while skipping views that are not visible.
 */
package cn.edu.garmero.wordsnet_d.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ui.activity.SearchActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.UnlearnWordsActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.UserWordsBookActivity;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.collectTexts;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a searched word to my word book, see it there, and remove it. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest {
    /**
     * Starts the shared API server once, before the class's tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void addASearchedWordSeeItUnlearnedAndRemoveIt() {
        StudyUser.loginWithPlan("book", 3, 5);
        Activity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        EditText input = SearchWordTest.findEditText(search.getWindow().getDecorView());
        input.setText("ancient");
        TextView add = search.findViewById(R.id.tv_word_detail_add_word);
        // Waits until the add button shows its label and is visible, which only happens once the
        // lookup has filled in the detail.
        SearchWordTest.waitFor(() -> "添加到我的词汇本".contentEquals(add.getText()) && add.getVisibility() == View.VISIBLE);
        // into my word book only, not into the study plan
        ((CheckBox) search.findViewById(R.id.cbx_word_detail_added)).setChecked(false);
        // With the check box cleared just above, the click adds the word to the word book alone,
        // which is why the book later reports one word outside the plan.
        add.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());

        UserWordsBookActivity book = Robolectric.buildActivity(UserWordsBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserWordsBookActivity.class)).setup().get();
        // One second of main-looper time lets the book screen load its pages before the pager is
        // switched.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = book.findViewById(R.id.viewpager);
        // Index 2 is the third page, where the added word and the out-of-plan message are
        // expected.
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = texts(pager);
        assertTrue(texts.toString(), texts.contains("ancient"));
        assertTrue(texts.toString(), texts.contains("有1个单词不在当前学习计划中"));

        // the unlearned words list
        View unlearnedLink = findByText(pager, "有1个单词不在当前学习计划中");
        while (unlearnedLink.getId() != R.id.layout_remove) unlearnedLink = (View) unlearnedLink.getParent();
        // The message text is not itself the click target. The loop above climbs from it to the
        // enclosing layout_remove view, whose click opens the unlearned list.
        unlearnedLink.performClick();
        Intent started = shadowOf(book).getNextStartedActivity();
        assertEquals(UnlearnWordsActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured Intent, so the unlearned screen gets the extras the book screen
        // sent.
        Activity unlearned = Robolectric.buildActivity(UnlearnWordsActivity.class, started).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts(unlearned.findViewById(R.id.unlearn_listview)).contains("ancient"));

        // remove it from the word book: edit, tick it, confirm
        book.onOptionsItemSelected(shadowOf(book).getOptionsMenu().findItem(R.id.action_edit));
        shadowOf(getMainLooper()).idle();
        // The tick box sits in the row two levels above the word's text view, so the lookup starts
        // from that grandparent.
        CheckBox tick = (CheckBox) ((ViewGroup) findByText(pager, "ancient").getParent().getParent()).findViewById(R.id.check_box);
        tick.setChecked(true);
        cn.edu.garmero.wordsnet_d.UserTap.tap(book.findViewById(R.id.action));
        // Confirms the deletion in the dialog opened by the action button; without this click the
        // word stays in the book.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        texts = texts(pager);
        assertFalse(texts.toString(), texts.contains("ancient"));
    }

    /**
     * Returns every text under root in the order collectTexts gathers them, and prints the list so
     * a failed assertion can be read against the screen's contents.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("texts: " + texts);
        return texts;
    }

    /**
     * Returns the first visible TextView under v whose text equals text, searching depth-first, or
     * null when there is no match. A view that is not VISIBLE ends the search of its whole
     * subtree, so hidden pages and rows are never matched.
     */
    private static View findByText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findByText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
