/*
 * Integer codes for essay list actions, button states and group types, kept as static final
 * fields. Each group counts from 0, so one value means different things in different groups.
 */
package cn.edu.garmero.wordsnet_d.bean.essay;

public class EssayConstants {

    // Actions
    public static final int ACTION_SELECT_ITEM = 0;
    public static final int ACTION_DELETE_ITEM = 1;
    public static final int ACTION_ADD_ITEM_TO_MY_LIKE = 2;

    // Button State
    public static final int BTN_STATE_NORMAL = 0;
    public static final int BTN_STATE_SELECTED = 1;
    public static final int BTN_STATE_EDIT_NORMAL = 2;
    public static final int BTN_STATE_EDIT_SELECTED = 3;

    // Groups
    public static final int GROUP_TYPE_ALL = 0;
    public static final int GROUP_TYPE_LIKE = 1;

}
