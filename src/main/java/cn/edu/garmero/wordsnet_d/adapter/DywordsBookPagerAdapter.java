/*
 * Drives a three-page pager of phrase lists (learning, practiced, mastered) read from WordDao 100
 * at a time. This adapter holds each list and hands it to that page's DywordsBookAdapter; growing
 * or reloading a list and then notifying the adapter updates the screen. Each page's scroll
 * listener records the last visible row. When the scroll state changes with that row at the end of
 * the list, the next 100 are fetched. reloadAll and refreshPage touch the page views and adapters,
 * so they need the relevant pages already instantiated.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.activity.DywordsBookActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词本的Pager适配器
 */
public class DywordsBookPagerAdapter extends PagerAdapter {
    /**
     * Slots 0, 1 and 2 hold the learning, practiced and mastered pages; each is filled only when
     * instantiateItem runs for that position.
     */
    private final ListView[] listViews = new ListView[3];
    private final TextView[] emptyTexts = new TextView[3];
    private final DywordsBookAdapter[] adapters = new DywordsBookAdapter[3];
    private final WordDao dataManager;
    private final DywordsBookActivity activity;
    /**
     * For each page, firstVisibleItem + visibleItemCount from its last onScroll, i.e. how many
     * rows lie up to and including the last visible one.
     */
    private int learningScroll, practicingScroll, masteredScroll;
    private final ArrayList<DyWordBean> learningWords;
    private final ArrayList<DyWordBean> practicingWords;
    private final ArrayList<DyWordBean> masteredWords;

    public DywordsBookPagerAdapter(DywordsBookActivity activity) {
        this.activity = activity;
        this.dataManager = WordDao.getInstance();
        learningWords = new ArrayList<>();
        practicingWords = new ArrayList<>();
        masteredWords = new ArrayList<>();

        // The first 100 of each category are read synchronously in the constructor, before any
        // page is shown.
        learningWords.addAll(dataManager.getPagedDyWordsLearning(0, 100));
        practicingWords.addAll(dataManager.getLearnedDyWords(0, 100));
        masteredWords.addAll(dataManager.getMasteredDyWords(0, 100));
    }

    /**
     * Fetches the next 100 practiced phrases using the current size as the offset; e.g. 100 held
     * gives offset 100. Returns false only when the dao returns null, so an empty batch still
     * counts as success.
     */
    private boolean loadMorePracticing() {
        int length = practicingWords.size();
        List<DyWordBean> dyWordBeans = dataManager.getLearnedDyWords(length, 100);
        if (dyWordBeans == null)
            return false;
        else {
            practicingWords.addAll(dyWordBeans);
        }
        return true;
    }

    /**
     * Same paging as loadMorePracticing, applied to the mastered list.
     */
    private boolean loadMoreMastered() {
        int length = masteredWords.size();
        List<DyWordBean> dyWordBeans = dataManager.getMasteredDyWords(length, 100);
        if (dyWordBeans == null)
            return false;
        else {
            masteredWords.addAll(dyWordBeans);
        }
        return true;
    }

    /**
     * Same paging as loadMorePracticing, applied to the learning list.
     */
    private boolean loadMoreLearning() {
        int length = learningWords.size();
        List<DyWordBean> dyWordBeans = dataManager.getPagedDyWordsLearning(length, 100);
        if (dyWordBeans == null)
            return false;
        else {
            learningWords.addAll(dyWordBeans);
        }
        return true;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged on the pager recreate all pages.
        return -2;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each case builds the same layout around a different list, empty text and scroll counter.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0: {
                View top = inflater.inflate(R.layout.activity_dywords_book_listview, null);
                listViews[0] = top.findViewById(R.id.activity_dywords_book_listview);
                emptyTexts[0] = top.findViewById(R.id.activity_dywords_book_listview_text);
                // The empty state is decided here when the page is built; reloadAll decides it
                // again after a reload.
                if (learningWords.size() == 0) {
                    emptyTexts[0].setVisibility(View.VISIBLE);
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyTexts[0], 0, R.drawable.abc_sample_count, 0, 0); // 如果是，设置空图片
                    emptyTexts[0].setText("你现在还没有任何相关短语哦");
                    listViews[0].setVisibility(View.GONE);
                } else {
                    emptyTexts[0].setVisibility(View.GONE);
                    listViews[0].setVisibility(View.VISIBLE);
                }
                // Given the same list that loadMoreLearning and reloadAll change in place before
                // notifying this adapter.
                adapters[0] = new DywordsBookAdapter(activity, learningWords);
                listViews[0].setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Fires when the scroll state changes with the last visible row at the
                        // end. E.g. rows 90–99 visible gives 90 + 10 = 100, which equals 100 rows,
                        // so the next batch loads.
                        if (learningScroll == adapters[0].getCount()) {
                            if (loadMoreLearning()) { // 加载新数据, 成功
                                adapters[0].notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Updated on every scroll so onScrollStateChanged can compare it with the
                        // row count.
                        learningScroll = firstVisibleItem + visibleItemCount;
                    }
                });
                listViews[0].setAdapter(adapters[0]);
                container.addView(top);
                return top;
            }
            case 1: {
                View top = inflater.inflate(R.layout.activity_dywords_book_listview, null);
                listViews[1] = top.findViewById(R.id.activity_dywords_book_listview);
                emptyTexts[1] = top.findViewById(R.id.activity_dywords_book_listview_text);
                if (practicingWords.size() == 0) {
                    emptyTexts[1].setVisibility(View.VISIBLE);
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyTexts[1], 0, R.drawable.abc_sample_count, 0, 0); // 如果是，设置空图片
                    emptyTexts[1].setText("你现在还没有任何相关短语哦");
                    listViews[1].setVisibility(View.GONE);
                } else {
                    emptyTexts[1].setVisibility(View.GONE);
                    listViews[1].setVisibility(View.VISIBLE);
                }
                adapters[1] = new DywordsBookAdapter(activity, practicingWords);
                listViews[1].setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (practicingScroll == adapters[1].getCount()) {
                            if (loadMorePracticing()) { // 加载新数据, 成功
                                adapters[1].notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        practicingScroll = firstVisibleItem + visibleItemCount;
                    }
                });
                listViews[1].setAdapter(adapters[1]);
                container.addView(top);
                return top;
            }
            case 2: {
                View top = inflater.inflate(R.layout.activity_dywords_book_listview, null);
                listViews[2] = top.findViewById(R.id.activity_dywords_book_listview);
                emptyTexts[2] = top.findViewById(R.id.activity_dywords_book_listview_text);
                if (masteredWords.size() == 0) {
                    emptyTexts[2].setVisibility(View.VISIBLE);
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyTexts[2], 0, R.drawable.abc_sample_count, 0, 0); // 如果是，设置空图片
                    emptyTexts[2].setText("你现在还没有任何相关短语哦");
                    listViews[2].setVisibility(View.GONE);
                } else {
                    emptyTexts[2].setVisibility(View.GONE);
                    listViews[2].setVisibility(View.VISIBLE);
                }
                adapters[2] = new DywordsBookAdapter(activity, masteredWords);
                listViews[2].setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (masteredScroll == adapters[2].getCount()) {
                            if (loadMoreMastered()) { // 加载新数据, 成功
                                adapters[2].notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        masteredScroll = firstVisibleItem + visibleItemCount;
                    }
                });
                listViews[2].setAdapter(adapters[2]);
                container.addView(top);
                return top;
            }
        }
        // Positions outside 0–2 produce no page.
        return null;
    }

    /**
     * Every slot of listViews, emptyTexts and adapters is read here, so all three pages must have
     * been instantiated first.
     */
    public void reloadAll() {
        // The lists are cleared and refilled in place so the adapters keep pointing at the same
        // list objects.
        learningWords.clear();
        practicingWords.clear();
        masteredWords.clear();
        learningWords.addAll(dataManager.getPagedDyWordsLearning(0, 100));
        practicingWords.addAll(dataManager.getLearnedDyWords(0, 100));
        masteredWords.addAll(dataManager.getMasteredDyWords(0, 100));

        if (learningWords.size() == 0) {
            emptyTexts[0].setVisibility(View.VISIBLE);
            emptyTexts[0].setText("你现在还没有任何相关短语哦");
            listViews[0].setVisibility(View.GONE);
        } else {
            emptyTexts[0].setVisibility(View.GONE);
            listViews[0].setVisibility(View.VISIBLE);
        }
        if (practicingWords.size() == 0) {
            emptyTexts[1].setVisibility(View.VISIBLE);
            emptyTexts[1].setText("你现在还没有任何相关短语哦");
            listViews[1].setVisibility(View.GONE);
        } else {
            emptyTexts[1].setVisibility(View.GONE);
            listViews[1].setVisibility(View.VISIBLE);
        }
        if (masteredWords.size() == 0) {
            emptyTexts[2].setVisibility(View.VISIBLE);
            emptyTexts[2].setText("你现在还没有任何相关短语哦");
            listViews[2].setVisibility(View.GONE);
        } else {
            emptyTexts[2].setVisibility(View.GONE);
            listViews[2].setVisibility(View.VISIBLE);
        }
        // Each adapter is notified so its refilled list redraws.
        for (DywordsBookAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 刷新列表
     */
    public void refreshPage(int position) {
        // Notifies only that page's adapter; position must be 0–2 and that page must already
        // exist.
        adapters[position].notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        // Positions other than 0–2 fall back to the base title.
        switch (position) {
            case 0:
                title = "学习中";
                break;
            case 1:
                title = "熟练";
                break;
            case 2:
                title = "已掌握";
                break;
        }
        return title != null ? title : super
                .getPageTitle(position);
    }
}
