/*
 * Drives the search screen end to end under Robolectric against the shared local API server. A
 * study user is logged in, the search screen is reached from the home tab or opened directly, and
 * a query is typed. The word detail views are read once the lookup lands. Because the lookup
 * finishes off the main thread, waitFor alternates real sleeps with main-looper idling until a
 * condition holds, and findEditText finds the query field by walking the window's view tree.
 */
package cn.edu.garmero.wordsnet_d.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SearchActivity;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search a word from the home tab's search bar and see its detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchWordTest {
    /**
     * Runs once before any test in the class, so the server that the app's API calls reach is up
     * before the first login.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void searchShowsTheWordAndNothingForAnEmptyQuery() {
        StudyUser.loginWithPlan("search", 3, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Advances the paused main looper's clock by two seconds so that the home tab's posted and
        // delayed work finishes before its search bar is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        UserTap.tap(main.findViewById(R.id.wordFragmentSearchView));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured Intent rather than a fresh one, so the search screen gets
        // exactly what the home tab sent.
        Activity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        shadowOf(getMainLooper()).idle();
        EditText input = findEditText(search.getWindow().getDecorView());
        TextView headword = search.findViewById(R.id.tv_word_detail_headword);

        // The query is typed with a capital letter while the checks below look for the lower-case
        // headword, so the match must not depend on the query's case.
        input.setText("Journey");
        waitFor(() -> headword.getText().toString().contains("journey"));
        assertTrue(((TextView) search.findViewById(R.id.tv_word_detail_translation)).getText().toString().contains("旅行"));
        assertEquals("/ˈdʒɜːrni/", ((TextView) search.findViewById(R.id.tv_word_detail_phonetic)).getText().toString());

        input.setText("");
        // The condition is never true, so this always waits out the full three-second limit of
        // waitFor.
        waitFor(() -> false); // the lookup runs off the main thread: give it time
        // an empty query hides the word's detail
        assertEquals(View.INVISIBLE, ((android.view.ViewGroup) search.findViewById(R.id.search_fragment_container)).getChildAt(0).getVisibility());
    }

    /** The user's saved "also add to study" choice stays off when a word's detail is shown. */
    @Test
    public void searchKeepsTheStudyOptOut() {
        StudyUser.loginWithPlan("optout", 3, 5);
        // Saved before the screen is built, so the choice is already stored when the search screen
        // starts.
        UserPreferences.putBooleanPref("SearchToStudy", false);
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        TextView headword = search.findViewById(R.id.tv_word_detail_headword);
        findEditText(search.getWindow().getDecorView()).setText("Journey");
        waitFor(() -> headword.getText().toString().contains("journey"));
        assertFalse(((CheckBox) search.findViewById(R.id.cbx_word_detail_added)).isChecked());
        // Showing the detail must also leave the stored preference false, not only the check box.
        assertFalse(UserPreferences.getBooleanDefaultTrue("SearchToStudy"));
    }

    /**
     * Searches depth-first in child order. It returns v itself if v is an EditText, otherwise the
     * first EditText found below it, or null when the tree has none.
     */
    static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Each pass sleeps 20 ms of real time and then runs 100 ms of main-looper time, so background
     * work and the results it posts both get to run. It stops when done is true or about 3000 ms
     * of wall time have passed. It returns normally on timeout, leaving the caller's next
     * assertion to fail. done is checked only after a pass, so at least one pass always runs.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 3000;
        do {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
