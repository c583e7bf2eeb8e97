/*
 * Shows a list of small-class levels: after base setup it sets the title bar text, loads the
 * layout, and fills the ListView from a SmallClassAdapter, with an empty-list view appended as
 * footer.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.SmallClassAdapter;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;

public class SmallClassSystemActivity extends BaseActivity2 {

    private ListView listView;
    private SmallClassAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarText("小班等级");
        setContentView(R.layout.activity_small_class_system);
        listView = (ListView) findViewById(R.id.lv_small_class);
        // Inflated with a null parent, so the root's layout parameters come from no parent.
        View view = LayoutInflater.from(this).inflate(R.layout.item_empty_list, null);
        // The footer is added before setAdapter because older Android ListView versions accept
        // footers only before an adapter is set.
        listView.addFooterView(view);
        adapter = new SmallClassAdapter(this);
        listView.setAdapter(adapter);
    }
}
