/*
 * Holds int constants named after colours. Most come in pairs whose names end in _dark and _light
 * or, for the key and top colours, in a plain and a _night form. Values are distinct and rise in
 * declaration order. The two fields set in the static block are not compile-time constants, so
 * other classes read them at run time and that read initializes this class; the rest are inlined
 * into any class that uses them.
 */
package app.keyboard.res;

/**
 * Only static fields, so no instance ever carries state.
 */
public final class ColorRes {
	/**
	 * The abc_ fields pair _dark and _light on consecutive values, for example 2131099648 and
	 * 2131099649.
	 */
	public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
	public static final int abc_background_cache_hint_selector_material_light = 2131099649;
	public static final int abc_color_highlight_material = 2131099652;
	public static final int abc_primary_text_disable_only_material_dark = 2131099657;
	public static final int abc_primary_text_disable_only_material_light = 2131099658;
	public static final int abc_primary_text_material_dark = 2131099659;
	public static final int abc_primary_text_material_light = 2131099660;
	public static final int abc_search_url_text = 2131099661;
	public static final int abc_search_url_text_normal = 2131099662;
	public static final int abc_search_url_text_pressed = 2131099663;
	public static final int abc_search_url_text_selected = 2131099664;
	public static final int abc_secondary_text_material_dark = 2131099665;
	public static final int abc_secondary_text_material_light = 2131099666;
	/**
	 * The material colours keep the same dark/light pairing, each pair on consecutive values such
	 * as 2131099673 and 2131099674.
	 */
	public static final int accent_material_dark = 2131099673;
	public static final int accent_material_light = 2131099674;
	public static final int background_floating_material_dark = 2131099681;
	public static final int background_floating_material_light = 2131099682;
	public static final int background_material_dark = 2131099683;
	public static final int background_material_light = 2131099684;
	public static final int bright_foreground_disabled_material_dark = 2131099685;
	public static final int bright_foreground_disabled_material_light = 2131099686;
	public static final int bright_foreground_inverse_material_dark = 2131099687;
	public static final int bright_foreground_inverse_material_light = 2131099688;
	public static final int bright_foreground_material_dark = 2131099689;
	public static final int bright_foreground_material_light = 2131099690;
	public static final int button_material_dark = 2131099691;
	public static final int button_material_light = 2131099692;
	public static final int dim_foreground_disabled_material_dark = 2131099856;
	public static final int dim_foreground_disabled_material_light = 2131099857;
	public static final int dim_foreground_material_dark = 2131099858;
	public static final int dim_foreground_material_light = 2131099859;
	public static final int foreground_material_dark = 2131099870;
	public static final int foreground_material_light = 2131099871;
	public static final int highlighted_text_material_dark = 2131099872;
	public static final int highlighted_text_material_light = 2131099873;
	/**
	 * Key colours pair a base name with a _night variant one higher, e.g. key_bg_pressed
	 * 2131099874 and key_bg_pressed_night 2131099875.
	 */
	public static final int key_bg_pressed = 2131099874;
	public static final int key_bg_pressed_night = 2131099875;
	public static final int key_bg_unpressed = 2131099876;
	public static final int key_bg_unpressed_night = 2131099877;
	public static final int key_space_bg_color = 2131099878;
	public static final int key_space_bg_color_night = 2131099879;
	/**
	 * Blank final, assigned exactly once in the static block. Its value 2131099880 sits between
	 * key_space_bg_color_night (2131099879) and key_text_color_night (2131099881), so the
	 * ascending order holds.
	 */
	public static final int key_text_color;
	public static final int key_text_color_night = 2131099881;
	/**
	 * The material_ shades have no _dark/_light suffix and hold one value each.
	 */
	public static final int material_blue_grey_800 = 2131099882;
	public static final int material_blue_grey_900 = 2131099883;
	public static final int material_blue_grey_950 = 2131099884;
	public static final int material_deep_teal_200 = 2131099886;
	public static final int material_deep_teal_500 = 2131099887;
	public static final int material_grey_100 = 2131099888;
	public static final int material_grey_300 = 2131099889;
	public static final int material_grey_50 = 2131099890;
	public static final int material_grey_600 = 2131099891;
	public static final int material_grey_800 = 2131099892;
	public static final int material_grey_850 = 2131099893;
	public static final int material_grey_900 = 2131099894;
	public static final int primary_dark_material_dark = 2131100013;
	public static final int primary_dark_material_light = 2131100014;
	public static final int primary_material_dark = 2131100015;
	public static final int primary_material_light = 2131100016;
	public static final int primary_text_default_material_dark = 2131100017;
	public static final int primary_text_default_material_light = 2131100018;
	public static final int primary_text_disabled_material_dark = 2131100019;
	public static final int primary_text_disabled_material_light = 2131100020;
	public static final int ripple_material_dark = 2131100022;
	public static final int ripple_material_light = 2131100023;
	public static final int secondary_text_default_material_dark = 2131100024;
	public static final int secondary_text_default_material_light = 2131100025;
	public static final int secondary_text_disabled_material_dark = 2131100026;
	public static final int secondary_text_disabled_material_light = 2131100027;
	public static final int switch_thumb_disabled_material_dark = 2131100039;
	public static final int switch_thumb_disabled_material_light = 2131100040;
	public static final int switch_thumb_material_dark = 2131100041;
	public static final int switch_thumb_material_light = 2131100042;
	public static final int switch_thumb_normal_material_dark = 2131100043;
	public static final int switch_thumb_normal_material_light = 2131100044;
	/**
	 * Also a blank final, given 2131100049 in the static block, one below top_bg_color_night.
	 */
	public static final int top_bg_color;
	public static final int top_bg_color_night = 2131100050;

	static {
		// Because these values are not constant expressions, other classes cannot use
		// key_text_color or top_bg_color as switch case labels or annotation values, unlike the
		// fields initialized inline.
		key_text_color = 2131099880;
		top_bg_color = 2131100049;
	}
}
