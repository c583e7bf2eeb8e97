/*
 * Checks that the review tab's counts follow the study records: after three words are learned as
 * unknown and two as mastered, the consolidate entry shows 2 and the four other practice entries
 * show 3. It then switches to the third tab and checks only that the statistics page's name
 * appears.
 */
package cn.edu.garmero.wordsnet_d.review;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.home.word.ReviewHomeFragment;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.review.ReviewFlow.*;
import static org.junit.Assert.assertTrue;

/**
 * The counts the home screen shows come from the study records in the database. The
 * "数据" tab itself is the Flutter page home_statistics (no Dart side here), so the native counts
 * checked are those of the review tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void reviewTabCountsComeFromStudyRecords() {
        loginWithBook("stats");
        learnUnknown(1, 2, 3);
        learnMastered(6, 7);
        ReviewHomeFragment home = reviewHome();
        View root = home.requireView();
        // Waits until both labels carry their counts before reading all the activity's text, so
        // the assertions below do not run before the numbers appear.
        waitFor(() -> text(root, R.id.reviewConsolidate).contains("(2)") && text(root, R.id.reviewListenCheckMean).contains("(3)"));
        String all = allText(home.requireActivity());
        assertTrue(all, all.contains("巩固熟词(2)"));
        assertTrue(all, all.contains("听音辨意(3)"));
        assertTrue(all, all.contains("全拼练习(3)"));
        assertTrue(all, all.contains("听音复习(3)"));
        assertTrue(all, all.contains("选词填空(3)"));

        TabLayout tabs = home.requireActivity().findViewById(R.id.wordFragmentTabLayout);
        // Index 2 is the third tab; the page it shows is checked only for the home_statistics name
        // among its texts.
        tabs.getTabAt(2).select();
        idle();
        String data = allText(home.requireActivity());
        assertTrue(data, data.contains("home_statistics"));
    }

    /**
     * Collects every text that ReviewFlow.texts finds under the view with this id and joins them
     * with spaces, so a contains check can match a count such as "(2)".
     */
    private static String text(View root, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        ReviewFlow.texts(root.findViewById(id), out);
        return String.join(" ", out);
    }
}
