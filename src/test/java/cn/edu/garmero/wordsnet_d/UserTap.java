package cn.edu.garmero.wordsnet_d;

import android.view.View;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps a view as a user can: only one that shows on screen with a size (a view of 0 px can't be tapped). */
public final class UserTap {
    private UserTap() {
    }

    public static void tap(View view) {
        shadowOf(getMainLooper()).idle();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }
}
