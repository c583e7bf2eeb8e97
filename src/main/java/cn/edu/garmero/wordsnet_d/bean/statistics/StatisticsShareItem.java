/*
 * Inflates the share layout each time a view is built and hooks the same listener to its button,
 * so the list copy and any other copy run one action.
 */
package cn.edu.garmero.wordsnet_d.bean.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;

/**
 * The share button at the page's foot; a tap runs the listener.
 */
public class StatisticsShareItem extends StatisticsItem {
    private final View.OnClickListener listener;

    public StatisticsShareItem(Context context, View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_statistics_share, null);
        view.findViewById(R.id.btn_statistics_share).setOnClickListener(listener);
        return view;
    }
}
