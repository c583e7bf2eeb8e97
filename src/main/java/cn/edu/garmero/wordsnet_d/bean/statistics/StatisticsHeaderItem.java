/*
 * Reads the nickname and the learned-word count once, in the constructor, so every view built
 * later shows those values as they were then. It does not show words learned while the item lives.
 */
package cn.edu.garmero.wordsnet_d.bean.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;

/**
 * The page's head: the user's name and how many words they have learned, read when the page opens.
 */
public class StatisticsHeaderItem extends StatisticsItem {
    private final String name;
    private final int learned;

    public StatisticsHeaderItem(Context context) {
        name = UserPreferences.getNickName();
        learned = WordDao.getInstance().getLearnedCount();
    }

    @Override
    public View createView(Context context) {
        // Inflated with a null parent, so the root's layout_ params are not applied and the list
        // or image that adds the view sets its own.
        View view = LayoutInflater.from(context).inflate(R.layout.item_statistics_header, null);
        ((TextView) view.findViewById(R.id.tv_statistics_name)).setText(name);
        ((TextView) view.findViewById(R.id.tv_statistics_learned)).setText(context.getString(R.string.statistics_learned, learned));
        return view;
    }
}
