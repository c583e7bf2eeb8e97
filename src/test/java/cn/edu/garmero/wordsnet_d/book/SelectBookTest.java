package cn.edu.garmero.wordsnet_d.book;

import android.content.Intent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import cn.edu.garmero.wordsnet_d.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SelectBookTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void browseCatalogue() {
        Intent next = BookFlow.registerAndLogin("books.browse." + System.nanoTime() + "@example.com");
        assertEquals(SelectBookActivity.class.getName(), next.getComponent().getClassName());
        SelectBookActivity a = Robolectric.buildActivity(SelectBookActivity.class, next).setup().get();
        // The first start opens the catalogue: levels with their publishers
        View level = (View) BookFlow.shown(a, "大学").getParent();
        BookFlow.withText(level, "通用").performClick();
        // Back on the level pages, the 大学 page lists its categories
        ((View) BookFlow.shown(a, "四级").getParent()).performClick();
        View row = (View) BookFlow.shown(a, "四级核心词汇").getParent().getParent();
        System.out.println("SHOWS " + BookFlow.texts(a.getWindow().getDecorView()));
        row.findViewById(R.id.bookIntroduceTv).performClick();
        BookFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        System.out.println("DIALOG " + BookFlow.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }
}
