/*
 * Holds int constants named for notification drawables, rising in declaration order. ic_small_logo
 * is a blank final set in the static block, so other classes read it at run time rather than
 * inlining it, and it cannot be a switch case label there.
 */
package app.notify.res;

public final class NotificationDrawableRes {
	public static final int ic_small_logo;
	public static final int notification_action_background = 2131231239;
	public static final int notification_bg = 2131231240;
	public static final int notification_bg_low = 2131231241;
	public static final int notification_bg_low_normal = 2131231242;
	public static final int notification_bg_low_pressed = 2131231243;
	public static final int notification_bg_normal = 2131231244;
	public static final int notification_bg_normal_pressed = 2131231245;
	public static final int notification_icon_background = 2131231246;
	/**
	 * Same value as DrawableRes2.notification_template_icon_bg.
	 */
	public static final int notification_template_icon_bg = 2131231247;
	public static final int notification_template_icon_low_bg = 2131231248;
	public static final int notification_tile_bg = 2131231249;
	public static final int notify_panel_notification_icon_bg = 2131231251;

	static {
		ic_small_logo = 2131231119;
	}
}
