package cn.edu.garmero.wordsnet_d.bean.statistics;

import android.content.Context;
import android.view.View;

/**
 * One block of the statistics page; it builds a fresh view each time, for the list and for the shared image.
 */
public abstract class StatisticsItem {
    public abstract View createView(Context context);
}
