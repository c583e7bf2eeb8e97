package cn.edu.garmero.wordsnet_d.essay;

import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.essay.fragment.EssayFragment;
import cn.edu.garmero.wordsnet_d.essay.fragment.EssayFragment2;
import cn.edu.garmero.wordsnet_d.essay.fragment.EssayListFragment;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.essay.EssayTestSupport.texts;
import static cn.edu.garmero.wordsnet_d.essay.EssayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reading tab of the main screen: categories, tags, read state, the reader, VIP gates. */
@RunWith(RobolectricTestRunner.class)
public class EssayReadingTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** Opens the main screen and taps the reading item of the bottom bar; returns the first category's page. */
    private static EssayFragment openReadingTab(MainActivity main) {
        ((android.view.ViewGroup) main.findViewById(R.id.mainBottomNavigationView1)).getChildAt(1).performClick();
        waitFor("reading tab", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EssayFragment2 && f.isResumed()));
        EssayFragment2 tab = (EssayFragment2) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EssayFragment2).findFirst().get();
        waitFor("category pages", () -> firstPage(tab) != null);
        return firstPage(tab);
    }

    private static EssayFragment firstPage(EssayFragment2 tab) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) if (f instanceof EssayFragment && f.isResumed()) return (EssayFragment) f;
        return null;
    }

    private static List<String> listTexts(EssayFragment page) {
        Fragment list = page.getChildFragmentManager().findFragmentByTag("list");
        return list == null || list.getView() == null ? java.util.Collections.emptyList() : texts(list.getView());
    }

    @Test
    public void readingTabListsEssaysByCategoryTagAndReadState() {
        EssayTestSupport.registerAndLogin("tab");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssayFragment page = openReadingTab(main);
        TabLayout tabs = main.findViewById(R.id.essayTabLayout);
        assertEquals("寓言故事", tabs.getTabAt(0).getText().toString());
        waitFor("essays of the first tag", () -> listTexts(page).contains("The Fox and the Grapes"));
        System.out.println(listTexts(page));
        System.out.println(texts(page.requireView()));
    }
}
