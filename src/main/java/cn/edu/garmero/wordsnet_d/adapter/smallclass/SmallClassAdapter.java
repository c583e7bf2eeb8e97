/*
 * Fetches the level table once, when the adapter is constructed. The request runs on an IO thread,
 * and the body's data array is parsed on the main thread into the levels list before the list view
 * is refreshed. Each row shows the level number and the minimum and maximum member counts through
 * a formatted string resource.
 */
package cn.edu.garmero.wordsnet_d.adapter.smallclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The table of small-class levels, as the server ranks classes: each row a level and the member counts it
 * spans. The rows come in once the server answers; until then, or when it fails, the table is empty.
 */
public class SmallClassAdapter extends BaseAdapter {

    private final Context context;
    private final List<JSONObject> levels = new ArrayList<>();

    public SmallClassAdapter(Context context) {
        this.context = context;
        AppContainer.getInstance().api.getSmallClassLevels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // A JSONException thrown here, for example when data is missing, goes to the
                    // error consumer, which only prints the stack trace.
                    JSONArray data = new JSONObject(body).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        levels.add(data.getJSONObject(i));
                    }
                    // Runs on the main thread because of observeOn, which the adapter refresh
                    // needs.
                    notifyDataSetChanged();
                }, Throwable::printStackTrace);
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return levels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_small_class_level, parent, false);
        // optInt returns 0 for a missing or non-numeric key, so a bad row shows Lv.0 and zero
        // members instead of throwing.
        JSONObject level = levels.get(position);
        ((TextView) view.findViewById(R.id.small_class_level_name)).setText("Lv." + level.optInt("level"));
        ((TextView) view.findViewById(R.id.small_class_level_members)).setText(context.getString(R.string.small_class_level_members,
                level.optInt("minMembers"), level.optInt("maxMembers")));
        return view;
    }
}
