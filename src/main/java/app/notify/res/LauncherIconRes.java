/*
 * Holds one int id, assigned in a static initializer rather than inline.
 */
package app.notify.res;

public final class LauncherIconRes {
	public static final int ic_launcher_round;

	static {
		ic_launcher_round = 2131689475;
	}
}
