/*
 * Drives a view the way a finger would in Robolectric tests. It runs the main looper for 20 ms and
 * asserts that the view and every ancestor View are VISIBLE, shown and sized. It then asks for the
 * view's rectangle to be scrolled on screen, runs the looper again, and asserts that performClick
 * reports a handled click. Failure messages name the view by its resource entry name.
 */
package cn.edu.garmero.wordsnet_d;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps a view as a finger would: scrolled to, it must show, with a size. */
public final class UserTap {
    private UserTap() {
    }

    public static void tap(View view) {
        // Moves the looper clock 20 ms, running due and delayed posts, so layout has run before
        // sizes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        String name = name(view);
        // Walks up the parents while they are Views, so the message names the first hidden
        // ancestor.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertTrue(name + " does not show: " + name(v) + " is hidden", v.getVisibility() == View.VISIBLE);
        }
        assertTrue(name + " does not show", view.isShown());
        // A view that is visible but laid out at, say, 0x48 still fails here.
        assertTrue(name + " has no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        // The user scrolls the view into sight first.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // performClick returns true only when a click listener ran.
        assertTrue(name + " does not answer a tap", view.performClick());
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (android.content.res.Resources.NotFoundException noName) {
            // getResourceEntryName throws for a view without a usable id, so the class name is
            // used instead.
            return v.getClass().getSimpleName();
        }
    }
}
