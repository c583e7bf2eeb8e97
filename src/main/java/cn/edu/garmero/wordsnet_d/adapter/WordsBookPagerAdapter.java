/*
 * Drives a three-page ViewPager of word lists. Page 0 shows getPagedReviewWords, page 1 shows
 * getPagedFamiliarWords plus an optional tip, and page 2 shows getPagedUnfamiliarWords. Each list
 * starts with up to 100 rows from offset 0 and grows by 100 at a time when its list is scrolled to
 * the end. instantiateItem stores each page's ListView, empty hint and WordListAdapter2 in arrays
 * indexed by page. reloadAll, notifyTabChanged and onIndex act through those arrays, so they need
 * the pages to have been built first.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.listener.IndexListener;
import cn.edu.garmero.wordsnet_d.ui.activity.UserWordsBookActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户单词本的适配器
 */

public class WordsBookPagerAdapter extends PagerAdapter implements IndexListener {

    /**
     * Supplies page titles and the layout inflater, and is passed to every WordListAdapter2.
     */
    private final UserWordsBookActivity activity;
    private final WordDao repository;
    /**
     * The three backing lists belong to this adapter. learningWords is filled by
     * getPagedReviewWords, masteredWords by getPagedFamiliarWords and reviewWords by
     * getPagedUnfamiliarWords.
     */
    private final ArrayList<WordBean> learningWords;
    private final ArrayList<WordBean> masteredWords;
    private final ArrayList<WordBean> reviewWords;

    /**
     * Indexed by page position 0 to 2; an entry stays null until instantiateItem builds that page,
     * and is replaced each time the page is rebuilt.
     */
    private final ListView[] listViews = new ListView[3];
    private final TextView[] emptyHints = new TextView[3];
    private final WordListAdapter2[] tabAdapters = new WordListAdapter2[3];
    /**
     * Set in onScroll to the position just past the last visible row. For example, first visible
     * 92 with 8 visible gives 100, which matches an adapter count of 100 and triggers the next
     * load.
     */
    private int scrollPos0;
    private int scrollPos1;
    private int scrollPos2;

    public WordsBookPagerAdapter(UserWordsBookActivity activity) {
        this.activity = activity;
        // Each list gets its first 100 rows from offset 0 here, before any page view exists.
        repository = WordDao.getInstance();
        learningWords = new ArrayList<>();
        masteredWords = new ArrayList<>();
        reviewWords = new ArrayList<>();

        // 初始化
        learningWords.addAll(repository.getPagedReviewWords(0, 100));
        masteredWords.addAll(repository.getPagedFamiliarWords(0, 100));
        reviewWords.addAll(repository.getPagedUnfamiliarWords(0, 100));
    }

    /** 加载更多熟词 */
    private boolean loadMoreMastered() {
        // The offset equals the rows already loaded, so after 100 rows the query starts at 100 and
        // asks for 100 more.
        int index = masteredWords.size();
        List<WordBean> loadedWords = repository.getPagedFamiliarWords(index, 100);

        // A null result means nothing is left; returning false lets the scroll listener skip the
        // notify. A non-null empty list is still appended and returns true.
        if (loadedWords == null) { // 全部加载完成
            return false;
        }
        masteredWords.addAll(loadedWords);
        return true;
    }

    /** 加载更多复习单词 */
    private boolean loadMoreReview() {
        // Same paging as loadMoreMastered, applied to the unfamiliar-word query.
        int index = reviewWords.size();
        List<WordBean> loadedWords = repository.getPagedUnfamiliarWords(index, 100);
        if (loadedWords == null) {
            return false;
        }
        reviewWords.addAll(loadedWords);
        return true;
    }

    /** 加载更多学习中单词 */
    private boolean loadMoreLearning() {
        // Same paging as loadMoreMastered, applied to the review-word query.
        int index = learningWords.size();
        List<WordBean> loadedWords = repository.getPagedReviewWords(index, 100);
        if (loadedWords == null) {
            return false;
        }
        learningWords.addAll(loadedWords);
        return true;
    }

    @Override
    public void onIndex(int index) {
        // Redraws the visible rows of one page without reloading data; index must be 0 to 2 and
        // that page must already be built.
        listViews[index].invalidateViews();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view returned by instantiateItem.
        container.removeView((View) object);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from string resources for the three pages; any other position falls back to
        // PagerAdapter's default, which is null.
        switch (position) {
            case 0:
                return activity.getString(R.string.word_book_title_learning);
            case 1:
                return activity.getString(R.string.word_book_title_mastered);
            case 2:
                return activity.getString(R.string.word_book_title_review);
        }
        return super.getPageTitle(position);
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each position builds its own view tree and fills that page's slot in the three arrays.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView listView;
        TextView emptyHint;
        LinearLayout tipLL;

        switch (position) {
            case 0: { // 学习中
                // Pages 0 and 2 share the item_word_book layout; page 1 uses item_word_spot, which
                // adds the tip row.
                View view = inflater.inflate(R.layout.item_word_book, null);
                listView = view.findViewById(R.id.word_list);
                emptyHint = view.findViewById(R.id.empty_hint);
                listViews[0] = listView;
                this.emptyHints[0] = emptyHint;

                // With no loaded words, the hint replaces the list; reloadAll repeats this toggle
                // after refreshing the data.
                if (learningWords.size() == 0) {
                    this.emptyHints[0].setVisibility(View.VISIBLE);
                    this.emptyHints[0].setText("你现在还没有任何相关单词哦");
                    listViews[0].setVisibility(View.GONE);
                } else {
                    this.emptyHints[0].setVisibility(View.GONE);
                    listViews[0].setVisibility(View.VISIBLE);
                }

                // The third argument is the page index; the lambda returns getMediumReviewIds()
                // whenever WordListAdapter2 invokes it.
                WordListAdapter2 adapter = new WordListAdapter2(activity,
                        learningWords, 0, view1 -> repository.getMediumReviewIds());
                tabAdapters[0] = adapter;

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Runs on any scroll-state change while the last row is visible. Once the
                        // query returns null, loadMoreLearning returns false and the list stops
                        // growing.
                        if (scrollPos0 == tabAdapters[0].getCount()) {
                            boolean b = loadMoreLearning();
                            if (b) {
                                tabAdapters[0].notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        // Saves the end of the visible window for the check in
                        // onScrollStateChanged.
                        scrollPos0 = firstVisibleItem + visibleItemCount;
                    }
                });
                listView.setAdapter(tabAdapters[0]);
                container.addView(view);
                return view;
            }
            case 1: {
                View view = inflater.inflate(R.layout.item_word_spot, null);
                listView = view.findViewById(R.id.word_list);
                emptyHint = view.findViewById(R.id.empty_hint);
                tipLL = view.findViewById(R.id.word_book_tip_ll);
                listViews[1] = listView;
                this.emptyHints[1] = emptyHint;

                if (masteredWords.size() == 0) {
                    this.emptyHints[1].setVisibility(View.VISIBLE);
                    this.emptyHints[1].setText("你现在还没有任何相关单词哦");
                    listViews[1].setVisibility(View.GONE);
                } else {
                    this.emptyHints[1].setVisibility(View.GONE);
                    listViews[1].setVisibility(View.VISIBLE);
                }

                // The tip appears only when more than 30 mastered words are loaded and it was not
                // closed before; 31 shows it, 30 does not.
                if (masteredWords.size() > 30 && !UserPreferences.isWordBookTipClosed()) {
                    tipLL.setVisibility(View.VISIBLE);
                    TextView tipTv = view.findViewById(R.id.word_book_tip_tv);
                    TextView closeTv = view.findViewById(R.id.word_book_tip_cancel_tv);

                    closeTv.setText("关闭");
                    tipTv.setText("恭喜你已经在学习中积累了超过30个熟词，经常进行" +
                            "“巩固熟词”是保持记忆的诀窍哦！");
                    tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                    // Closing is saved in UserPreferences, so later builds of this page skip the
                    // tip.
                    closeTv.setOnClickListener(view1 -> {
                        UserPreferences.setWordBookTipClosed(true);
                        tipLL.setVisibility(View.GONE);
                    });
                } else {
                    tipLL.setVisibility(View.GONE);
                }

                // The callback supplies getMasteredIds() for the mastered page.
                WordListAdapter2 adapter = new WordListAdapter2(activity,
                        masteredWords, 1, view1 -> repository.getMasteredIds());
                tabAdapters[1] = adapter;

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Same end-of-list paging as page 0, using loadMoreMastered.
                        if (scrollPos1 == tabAdapters[1].getCount()) {
                            boolean b = loadMoreMastered();
                            if (b) {
                                tabAdapters[1].notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        scrollPos1 = firstVisibleItem + visibleItemCount;
                    }
                });
                listView.setAdapter(tabAdapters[1]);
                container.addView(view);
                return view;
            }
            case 2: { // 复习中词
                View view = inflater.inflate(R.layout.item_word_book, null);
                listView = view.findViewById(R.id.word_list);
                emptyHint = view.findViewById(R.id.empty_hint);
                listViews[2] = listView;
                this.emptyHints[2] = emptyHint;

                if (reviewWords.size() == 0) {
                    this.emptyHints[2].setVisibility(View.VISIBLE);
                    this.emptyHints[2].setText("你现在还没有任何相关单词哦");
                    listViews[2].setVisibility(View.GONE);
                } else {
                    this.emptyHints[2].setVisibility(View.GONE);
                    listViews[2].setVisibility(View.VISIBLE);
                }

                // The callback supplies getFamiliarIds() for this page, while its rows come from
                // getPagedUnfamiliarWords.
                WordListAdapter2 adapter = new WordListAdapter2(activity,
                        reviewWords, 2, view1 -> repository.getFamiliarIds());
                tabAdapters[2] = adapter;

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Same end-of-list paging as page 0, using loadMoreReview.
                        if (scrollPos2 == tabAdapters[2].getCount()) {
                            boolean b = loadMoreReview();
                            if (b)
                                tabAdapters[2].notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        scrollPos2 = firstVisibleItem + visibleItemCount;
                    }
                });
                listView.setAdapter(tabAdapters[2]);

                container.addView(view);
                return view;
            }
        }
        // Only positions 0 to 2 build a view; any other position returns null.
        return null;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes the ViewPager destroy and rebuild all pages when this
        // adapter is notified, which re-runs instantiateItem and refills the arrays.
        return POSITION_NONE;
    }


    /**
     * 判断单词书某页是否有数据
     * @param item 页面序号 0、1、2
     * @return true有数据，否则空
     */
    public boolean hasWords(int item) {
        // Looks only at rows already loaded into memory, not at the full query result.
        if (item == 0) {
            return !learningWords.isEmpty();
        } else if (item == 1) {
            return !masteredWords.isEmpty();
        } else if (item == 2) {
            return !reviewWords.isEmpty();
        } else {
            return false;
        }
    }


    /**
     * 通知adapter内容数据已改变，需要重新展列表
     */
    public void reloadAll() {
        // Clearing first makes the next loadMore offsets start again from the size of the fresh
        // first page.
        learningWords.clear();
        masteredWords.clear();
        reviewWords.clear();

        // Reloads the first 100 rows of each list from offset 0, as the constructor does.
        learningWords.addAll(repository.getPagedReviewWords(0, 100));
        masteredWords.addAll(repository.getPagedFamiliarWords(0, 100));
        reviewWords.addAll(repository.getPagedUnfamiliarWords(0, 100));

        // The same empty-hint toggle as in instantiateItem, applied to the existing page views;
        // this needs all three pages to have been built.
        if (learningWords.size() == 0) {
            this.emptyHints[0].setVisibility(View.VISIBLE);
            this.emptyHints[0].setText("你现在还没有任何相关单词哦");
            listViews[0].setVisibility(View.GONE);
        } else {
            this.emptyHints[0].setVisibility(View.GONE);
            listViews[0].setVisibility(View.VISIBLE);
        }

        if (masteredWords.size() == 0) {
            this.emptyHints[1].setVisibility(View.VISIBLE);
            this.emptyHints[1].setText("你现在还没有任何相关单词哦");
            listViews[1].setVisibility(View.GONE);
        } else {
            this.emptyHints[1].setVisibility(View.GONE);
            listViews[1].setVisibility(View.VISIBLE);
        }

        if (reviewWords.size() == 0) {
            this.emptyHints[2].setVisibility(View.VISIBLE);
            this.emptyHints[2].setText("你现在还没有任何相关单词哦");
            listViews[2].setVisibility(View.GONE);
        } else {
            this.emptyHints[2].setVisibility(View.GONE);
            listViews[2].setVisibility(View.VISIBLE);
        }

        // Notifies every page's list adapter so the rows reflect the reloaded lists; a page that
        // was never built would leave a null entry here.
        for (int i = 0; i < tabAdapters.length; ++i) {
            tabAdapters[i].notifyDataSetChanged();
        }
    }

    public void notifyTabChanged(int tabPos) {
        // Only notifies; it does not reload data from the repository.
        tabAdapters[tabPos].notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The page count is fixed at three, matching the array sizes and the cases in
        // instantiateItem.
        return 3;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
