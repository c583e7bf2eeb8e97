/*
 * Holds three int ids named for keyboard modes, all set in a static initializer.
 */
package app.keyboard.res;

public final class KeyboardModeIds {
	public static final int keyboard_more;
	public static final int keyboard_normal;
	public static final int keyboard_num;

	static {
		keyboard_more = 2132148228;
		keyboard_normal = 2132148229;
		keyboard_num = 2132148230;
	}
}
