/*
 * Plain holder of public references to the text views, layouts, check box and flippable view of
 * one list row, so a row's views can be looked up once and reused; it holds no logic.
 */
package cn.edu.garmero.wordsnet_d.bean;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.ui.view.FlippableView;

public class ItemViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout topLayout;
    public LinearLayout leftLayout;
    public FlippableView flipView;
    public LinearLayout rightLayout;
    public TextView labelView;
    public CheckBox checkBox;
    public LinearLayout bottomLayout;
    public TextView countView;

    public TextView detailView;
    public TextView priceView;
}
