/*
 * Runs the launcher screen under Robolectric with native graphics and fails if no text is visible.
 * ApiServer.shared is called once before the test, so the screen's requests have a server to
 * reach. start renders the activity window, plus the latest dialog if it is showing, into one
 * image and gathers texts from the same views with ScreenTestSupport.collectTexts.
 */
package cn.edu.garmero.wordsnet_d;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.edu.garmero.wordsnet_d.ui.activity.WelcomeActivity;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.collectTexts;
import static org.junit.Assert.assertFalse;

/**
 * The start command (see README): launches the manifest's launcher activity with the manifest's
 * Application, the API server stand-in on loopback, saves target/start.png and prints the texts that show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());

        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        List<String> texts = new ArrayList<>();
        for (View root : roots) {
            // The window's decor view is measured at exactly 800 pixels high, while a dialog may
            // be at most 800 high and keeps its own wrapped height.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, root == roots.get(0) ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            canvas.save();
            // A dialog is centred vertically over the window: for a dialog measured 300 high, the
            // canvas moves down (800 - 300) / 2 = 250 pixels before drawing.
            canvas.translate(0, root == roots.get(0) ? 0 : (800 - root.getMeasuredHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
            collectTexts(root, texts);
        }
        File png = new File("target/start.png");
        // Creates target if it is missing, so the FileOutputStream does not fail.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath() + "; texts that show:");
        for (String t : texts) System.out.println("  " + t);
        // An empty list means no visible TextView with text was drawn, and the test fails.
        assertFalse(texts.isEmpty());
    }
}
