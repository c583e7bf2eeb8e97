package guide;

import android.content.Context;
import android.content.res.Resources;

/**
 * Status bar height for the guide overlay, which draws in window coordinates and shifts the hole
 * and the tip view up by this amount.
 */
final class StatusBarHelper {

    private StatusBarHelper() {
    }

    /**
     * The system status_bar_height dimension in pixels, 0 when the system does not define it.
     */
    static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
