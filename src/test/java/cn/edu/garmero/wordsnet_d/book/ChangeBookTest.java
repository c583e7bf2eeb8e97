/*
 * Changes the word book from the home screen. A first book is chosen through BookFlow, and its two
 * plan pages are confirmed to reach MainActivity. From there, 更改计划 opens the plan screen, and 更换
 * starts SelectBookActivity for a result. Robolectric does not pass results between separately
 * built activities, so the chosen book's result is delivered to the plan screen by hand. After it
 * is confirmed, a new MainActivity must show the new book.
 */
package cn.edu.garmero.wordsnet_d.book;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Changing the word book from the home screen; its own JVM, as the app's singletons keep the first plan. */
@RunWith(RobolectricTestRunner.class)
public class ChangeBookTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** From the home screen's plan entry, 更换 picks another book; saved, the home screen shows it. */
    @Test
    public void changeBookFromHome() {
        SettingPlanActivity first = Robolectric.buildActivity(SettingPlanActivity.class, BookFlow.chooseFreeBook("change")).setup().get();
        BookFlow.shown(first, "四级核心词汇");
        // The first confirm moves to the page holding settingPlanWordContainer. The second
        // confirm, once that page is up, finishes the plan and starts MainActivity.
        BookFlow.page(first).findViewById(R.id.planTotalSureBtn).performClick();
        BookFlow.waitFor(() -> BookFlow.page(first).findViewById(R.id.settingPlanWordContainer) != null);
        BookFlow.page(first).findViewById(R.id.planTotalSureBtn).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, BookFlow.next(first)).setup().get();
        BookFlow.shown(main, "四级核心词汇");

        BookFlow.shown(main, "更改计划").performClick();
        SettingPlanActivity plan = Robolectric.buildActivity(SettingPlanActivity.class, BookFlow.next(main)).setup().get();
        // The layout's own text reads 更换 before the plan is bound; the book's name comes with the button's listener
        BookFlow.shown(plan, "四级核心词汇");
        BookFlow.shown(plan, "更换").performClick();
        // The same IntentForResult is used twice: to build the selection screen, and to match the
        // result delivered back to the plan screen.
        org.robolectric.shadows.ShadowActivity.IntentForResult select = shadowOf(plan).getNextStartedActivityForResult();
        SelectBookActivity books = Robolectric.buildActivity(SelectBookActivity.class, select.intent).setup().get();
        // Choose the level 大学 by its tab, then 六级核心词汇 on its page
        com.google.android.material.tabs.TabLayout.Tab[] level = new com.google.android.material.tabs.TabLayout.Tab[1];
        // The tabs appear only after the catalogue loads, so the wait keeps scanning until a tab
        // titled "大学" exists.
        BookFlow.waitFor(() -> {
            com.google.android.material.tabs.TabLayout tabs = books.findViewById(R.id.selectBookTabLayout);
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++)
                if ("大学".contentEquals(String.valueOf(tabs.getTabAt(i).getText()))) level[0] = tabs.getTabAt(i);
            return level[0] != null;
        });
        level[0].select();
        View[] category = new View[1];
        BookFlow.waitFor(() -> books.findViewById(R.id.selectBookViewPager) != null
                && (category[0] = BookFlow.withText(books.findViewById(R.id.selectBookViewPager), "六级")) != null);
        ((View) category[0].getParent()).performClick();
        ((View) BookFlow.shown(books, "六级核心词汇").getParent().getParent()).performClick();
        // Selection finishes once a book is chosen; its result code and Intent are then read from
        // its shadow.
        BookFlow.waitFor(books::isFinishing);
        // Delivers the selection's result to the plan screen, as the system would on return.
        shadowOf(plan).receiveResult(select.intent, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());
        // The plan page must list the new book before it is confirmed.
        BookFlow.waitFor(() -> BookFlow.texts(BookFlow.page(plan)).contains("六级核心词汇"));
        BookFlow.page(plan).findViewById(R.id.planTotalSureBtn).performClick();
        MainActivity after = Robolectric.buildActivity(MainActivity.class, BookFlow.next(plan)).setup().get();
        // The home screen built after confirming must show "六级核心词汇".
        BookFlow.shown(after, "六级核心词汇");
    }
}
