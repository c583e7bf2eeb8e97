/*
 * Holds int constants named after drawables: mostly abc_ entries, then key icons and backgrounds
 * that pair a plain name with a _night variant one higher. Values are distinct and rise in
 * declaration order. ic_key_del, ic_key_shift and key_space_background are blank finals set in the
 * static block, so they are read at run time and cannot serve as case labels elsewhere, while the
 * other fields are compile-time constants. notification_template_icon_bg shares its value
 * 2131231247 with the field of the same name in NotificationDrawableRes.
 */
package app.keyboard.res;

/**
 * Only static fields; no instance state.
 */
public final class DrawableRes2 {
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
	public static final int abc_action_bar_item_background_material = 2131230727;
	public static final int abc_btn_borderless_material = 2131230728;
	public static final int abc_btn_check_material = 2131230729;
	/**
	 * Names with numbered suffixes such as _000 and _015 are separate constants on consecutive
	 * values (2131230731, 2131230732).
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
	public static final int abc_btn_colored_material = 2131230733;
	public static final int abc_btn_default_mtrl_shape = 2131230734;
	public static final int abc_btn_radio_material = 2131230735;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230737;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230738;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
	public static final int abc_cab_background_internal_bg = 2131230741;
	public static final int abc_cab_background_top_material = 2131230742;
	public static final int abc_cab_background_top_mtrl_alpha = 2131230743;
	public static final int abc_control_background_material = 2131230744;
	public static final int abc_edit_text_material = 2131230746;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230750;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230753;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230756;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131230757;
	/**
	 * The holo entries pair _dark and _light on consecutive values, as with 2131230760 and
	 * 2131230761.
	 */
	public static final int abc_item_background_holo_dark = 2131230760;
	public static final int abc_item_background_holo_light = 2131230761;
	public static final int abc_list_divider_mtrl_alpha = 2131230763;
	public static final int abc_list_focused_holo = 2131230764;
	public static final int abc_list_longpressed_holo = 2131230765;
	public static final int abc_list_pressed_holo_dark = 2131230766;
	public static final int abc_list_pressed_holo_light = 2131230767;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230768;
	public static final int abc_list_selector_background_transition_holo_light = 2131230769;
	public static final int abc_list_selector_disabled_holo_dark = 2131230770;
	public static final int abc_list_selector_disabled_holo_light = 2131230771;
	public static final int abc_list_selector_holo_dark = 2131230772;
	public static final int abc_list_selector_holo_light = 2131230773;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230774;
	public static final int abc_popup_background_mtrl_mult = 2131230775;
	public static final int abc_ratingbar_indicator_material = 2131230776;
	public static final int abc_ratingbar_small_material = 2131230778;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230779;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230780;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230781;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230782;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230783;
	public static final int abc_seekbar_thumb_material = 2131230784;
	public static final int abc_seekbar_track_material = 2131230786;
	public static final int abc_spinner_mtrl_am_alpha = 2131230787;
	public static final int abc_spinner_textfield_background_material = 2131230788;
	public static final int abc_switch_thumb_material = 2131230791;
	public static final int abc_switch_track_mtrl_alpha = 2131230792;
	public static final int abc_tab_indicator_material = 2131230793;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230794;
	public static final int abc_text_cursor_material = 2131230795;
	public static final int abc_textfield_activated_mtrl_alpha = 2131230799;
	public static final int abc_textfield_default_mtrl_alpha = 2131230800;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230801;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230802;
	public static final int abc_textfield_search_material = 2131230803;
	/**
	 * Blank final; its only assignment is in the static block, giving 2131231107, one below
	 * ic_key_del_night.
	 */
	public static final int ic_key_del;
	public static final int ic_key_del_night = 2131231108;
	/**
	 * Same pattern: 2131231109 from the static block, one below ic_key_shift_night (2131231110).
	 */
	public static final int ic_key_shift;
	public static final int ic_key_shift_night = 2131231110;
	/**
	 * key_background and key_background_night are inline constants on consecutive values, unlike
	 * the icon fields around them.
	 */
	public static final int key_background = 2131231175;
	public static final int key_background_night = 2131231176;
	/**
	 * Blank final set to 2131231177 in the static block, one below key_space_background_night.
	 */
	public static final int key_space_background;
	public static final int key_space_background_night = 2131231178;
	/**
	 * An == comparison with NotificationDrawableRes.notification_template_icon_bg is true, because
	 * both hold 2131231247.
	 */
	public static final int notification_template_icon_bg = 2131231247;

	static {
		// Each blank final must be assigned exactly once here before class initialization ends; a
		// second assignment, or none, fails to compile.
		ic_key_del = 2131231107;
		ic_key_shift = 2131231109;
		key_space_background = 2131231177;
	}
}
