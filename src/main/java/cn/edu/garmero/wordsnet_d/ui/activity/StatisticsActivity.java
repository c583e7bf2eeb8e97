/*
 * Builds a learning statistics screen as a ListView of four items: a header, a StatisticsBarItem
 * from the stored study record, a WORD-mode StatisticsHeatmapItem from StudyDataManager counts,
 * and a share row. onCreate sets the layout and list view first, then loadItems fills items and
 * attaches the adapter, and then a page-view event is logged. A click on the share row captures a
 * view from every item, merges them in list order into one bitmap, saves it as statistics.jpg and
 * opens a share chooser.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.StatisticsAdapter;
import cn.edu.garmero.wordsnet_d.bean.statistics.StatisticsBarItem;
import cn.edu.garmero.wordsnet_d.bean.statistics.StatisticsHeatmapItem;
import cn.edu.garmero.wordsnet_d.bean.statistics.StatisticsShareItem;
import cn.edu.garmero.wordsnet_d.bean.statistics.StatisticsHeaderItem;
import cn.edu.garmero.wordsnet_d.bean.statistics.StatisticsItem;
import cn.edu.garmero.wordsnet_d.config.AppPreferences;
import cn.edu.garmero.wordsnet_d.data.db.StudyDataManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper;
import cn.edu.garmero.wordsnet_d.util.BitmapUtil;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;

import java.io.File;
import java.util.ArrayList;

public class StatisticsActivity extends BaseActivity {

    private ListView listView;
    ArrayList<StatisticsItem> items = new ArrayList<>();

    /**
     * Must run before loadItems, which sets the adapter on listView.
     */
    private void initView() {
        setContentView(R.layout.activity_statistics);
        listView = findViewById(R.id.lv_statistics);
    }

    /**
     * Needs at least one item. Each item's createView result is captured and merged after the
     * running bitmap, so the image follows list order from the header down.
     */
    private Bitmap buildShareBitmap() {
        Bitmap result = BitmapUtil.captureView(items.get(0).createView(this));
        for (int i = 1; i < items.size(); i++) {
            result = BitmapUtil.merge(result, BitmapUtil.captureView(
                    items.get(i).createView(this)
            ));
        }
        return result;
    }

    private int[][] loadWordCounts() {
        int[][] counts = StudyDataManager.getInstance().getWordCounts();
        return counts;
    }

    private void loadItems() {
        items.add(new StatisticsHeaderItem(this));
        String record = AppPreferences.getStudyRecord();
        // The record holds comma-separated floats. Parsing stops at the first empty entry and
        // later slots stay 0, so "4,,6" gives {4, 0, 0}. Trailing empties are already dropped by
        // split, so "4,6," gives {4, 6}, and an empty record gives {0}.
        String[] scores = record.split(",");
        float[] nums = new float[scores.length];
        for (int i = 0; i < scores.length; i++) {
            if (scores[i].length() == 0) {
                break;
            }
            nums[i] = Float.valueOf(scores[i]);
        }
        items.add(new StatisticsBarItem(nums));
        items.add(new StatisticsHeatmapItem(this, StatisticsHeatmapItem.Mode.WORD, loadWordCounts()));
        items.add(new StatisticsShareItem(this, view -> {
            ShareHelper.shareFileViaChooser(new File(BitmapUtil.save(
                    buildShareBitmap(),
                    "statistics.jpg")
            ), this);
            AnalyticsEvents.logStatistics(this, "学习统计页面分享");
        }));
        StatisticsAdapter adapter = new StatisticsAdapter(this, items);
        listView.setAdapter(adapter);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, StatisticsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadItems();
        AnalyticsEvents.logStatistics(this, "学习统计页面");
    }
}
