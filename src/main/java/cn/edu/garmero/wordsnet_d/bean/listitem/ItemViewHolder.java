/*
 * Holds references to the views of one list row, which the caller sets directly.
 */
package cn.edu.garmero.wordsnet_d.bean.listitem;

import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.ui.view.RoundProgressBar;

public class ItemViewHolder {

	public TextView detailView;
	public ImageView iconView;
	public TextView titleView;
    public TextView subtitleView;
    public TextView countView;
    public RoundProgressBar progressBar;
}
