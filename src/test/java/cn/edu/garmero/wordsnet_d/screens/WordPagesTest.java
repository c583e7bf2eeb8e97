/*
 * These tests host two fragments, the lock-screen search page and the one-word page, each in a
 * bare FragmentActivity. Native graphics mode lets save() write each rendered view under a name.
 * host() gives every page a fixed 480 by 800 root and commits it at once, so page.getView() is
 * usable right after the call. The search test drives the page through its text field and cancel
 * button and watches a counting close listener. The word test seeds a user note in WordDao, and
 * deletes it afterwards, to check both the shown and the hidden state of the note line.
 */
package cn.edu.garmero.wordsnet_d.screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.fragment.SearchFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.WordDetailForHuanboFragment;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.save;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen's search page and the one-word page, each in a plain host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordPagesTest {
    /**
     * Each call builds a new activity; the container needs an id, so one is generated before the
     * fragment is added to it.
     */
    private static void host(Fragment page) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        activity.setContentView(root, new ViewGroup.LayoutParams(480, 800));
        // commitNow runs the transaction synchronously, so the fragment's view exists when host
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), page).commitNow();
    }

    /** The search page looks a typed word up and closes through its listener. */
    @Test
    public void typedWordShowsItsDetailAndCancelClosesThePage() throws Exception {
        SearchFragment page = new SearchFragment();
        AtomicInteger closed = new AtomicInteger();
        // Counts listener calls so the test can check that cancel closes the page exactly once.
        page.setCloseListener(closed::incrementAndGet);
        host(page);

        EditText input = page.getView().findViewById(R.id.title_bar_search_edit);
        TextView headword = page.getView().findViewById(R.id.tv_word_detail_headword);
        // Typed with a capital letter, yet the headword is expected in lower case.
        input.setText("Journey");
        // waitFor never fails by itself; if the word never appears, the assertion on the next line
        // reports it.
        waitFor(() -> headword.getText().toString().contains("journey"));
        assertTrue(headword.isShown());
        save(page.getView(), "lock-search");

        page.getView().findViewById(R.id.search_cancel_btn).performClick();
        waitFor(() -> closed.get() > 0);
        assertEquals(1, closed.get());
        // Cancel must also empty the search field, leaving an empty string.
        assertEquals("", input.getText().toString());
    }

    /** The one-word page shows the word from its argument with the user's note and its first example. */
    @Test
    public void wordPageShowsWordNoteAndSentence() throws Exception {
        // Reads the real word database, so "journey" must exist there with this phonetic,
        // translation and first sentence.
        WordBean journey = WordDao.getInstance().findWordByLemma("journey");
        // The note is saved before the page is built, so the page shows it with its "[记]" prefix.
        WordDao.getInstance().saveUserNote(journey.getWordId(), "jour + ney");
        WordDetailForHuanboFragment page = new WordDetailForHuanboFragment();
        page.setWordArgument(journey);
        host(page);
        save(page.getView(), "huanbo-word");
        assertEquals("journey", text(page, R.id.tv_word));
        assertEquals("/ˈdʒɜːrni/", text(page, R.id.tv_phonetic));
        assertTrue(text(page, R.id.tv_translation).contains("旅行"));
        assertEquals("[记]jour + ney", text(page, R.id.tv_note));
        assertEquals("It was a long journey, but we enjoyed every minute of it.", text(page, R.id.tv_sentence));

        // After the note is deleted, setWord binds the same word again and the note line must be
        // GONE rather than empty.
        WordDao.getInstance().deleteUserNote(journey.getWordId());
        page.setWord(journey);
        assertEquals(View.GONE, page.getView().findViewById(R.id.tv_note).getVisibility());
    }

    /**
     * Returns once the condition holds or about 3 s have passed, whichever comes first; the body
     * runs at least once, sleeping 20 ms of real time and then running 100 ms of looper time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        do {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
