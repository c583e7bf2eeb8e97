/*
 * Holds the data for one row of a settings list, which SettingListBinder reads: texts, icon, click
 * listener, checked flag, and switch and radio states. Setters return this, so an item can be
 * built in one chained expression. setShowDivider, setBadge and setOnClickListener are aliases for
 * setChecked, setSubtitle and setClickListener.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.view.View;

public class SettingItem {
    private String title;
    private String summary;
    private String subtitle;
    private int iconRes;
    private View.OnClickListener clickListener;
    private boolean checked;
    private int switchState;    // 0表示不显示，1表示已开，其他值表示已关
    private int radioState;     // 用法类似于switchState
    private boolean enabled = true;
    /**
     * Kept for callers; SettingListBinder orders rows by list position and never reads it.
     */
    private int index;

    /**
     * A disabled item reports no listener, so the binder wires null to plain rows and its switch
     * or radio callbacks do nothing.
     */
    public View.OnClickListener getClickListener() {
        if (enabled) {
            return clickListener;
        }
        return null;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getRadioState() {
        return radioState;
    }

    public String getSummary() {
        return summary;
    }

    public int getSwitchState() {
        return switchState;
    }

    public SettingItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public SettingItem setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public SettingItem setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public SettingItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public SettingItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public SettingItem setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public SettingItem setSwitchState(int switchState) {
        this.switchState = switchState;
        return this;
    }

    // Position of the item in its group.
    public SettingItem setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getIndex() {
        return index;
    }

    // The group divider under an item is what SettingListBinder draws for a checked item.
    public SettingItem setShowDivider(boolean showDivider) {
        // Passing true makes the binder show lastDivider in place of the normal divider, even in
        // the middle of the list.
        return setChecked(showDivider);
    }

    // A badge ("new") is shown in the subtitle slot.
    public SettingItem setBadge(String badge) {
        return setSubtitle(badge);
    }

    public SettingItem setOnClickListener(View.OnClickListener clickListener) {
        return setClickListener(clickListener);
    }
}
