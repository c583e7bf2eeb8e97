/*
 * Supplies a three-page ViewPager for a user's word book: page 0 holds a nested tabbed pager, page
 * 1 lists difficult words and page 2 lists searched words. Each page change becomes a numeric mode
 * passed to activity.setMode. Page 0 forwards the nested tab index, and pages 1 and 2 become modes
 * 3 and 4; refreshPage, prepareSelection and hasItems use the same numbers. The lists for pages 1
 * and 2 are loaded from WordDao 100 words at a time and grow as the user scrolls to the bottom.
 * The refresh methods and the outer page listener read views and fields that are set when the
 * pages are instantiated.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.listener.ListenerRegistry;
import cn.edu.garmero.wordsnet_d.ui.activity.UnlearnWordsActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.UserWordsBookActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class WordBookTabsAdapter extends PagerAdapter {
  /**
   * The nested tabs' adapter; while current, it is registered with ListenerRegistry, and
   * createBookPage and unregisterObserver unregister it.
   */
  public WordsBookPagerAdapter tabAdapter;
  private final WordDao repository;
  private final ViewPager pager;
  private final UserWordsBookActivity activity;
  private ArrayList<WordBean> learningWords;
  private WordListAdapter2 learningAdapter;
  private ArrayList<WordBean> unlearnedWords;
  private WordListAdapter2 unlearnedAdapter;
  /**
   * One past the index of the last visible difficult-word row, updated on every scroll and
   * compared with the adapter count to detect the end of the list.
   */
  private int learningLastVisible;
  private int unlearnedLastVisible;
  private final int pageCount;
  /**
   * The nested pager inside page 0; it stays null until that page is instantiated, yet the outer
   * listener reads it whenever page 0 is selected.
   */
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private LinearLayout unlearnedContainer;
  private TextView unlearnedEmptyView;
  private TextView learningEmptyView;
  private ListView learningList;
  private ListView unlearnedList;
  private TextView unlearnedHintView;

  public WordBookTabsAdapter(
    UserWordsBookActivity activity,
    ViewPager pager
  ) {
    this.activity = activity;
    this.pager = pager;
    this.repository = WordDao.getInstance();
    // Loads the first page of both lists before any page view is built, so the page factories can
    // choose between the list and the empty view from the list sizes.
    loadInitialWords();
    setupPageListener();
    this.pageCount = 3;
  }

  private void setupPageListener() {
    pager.setOnPageChangeListener(
      new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
          // The first page reports the inner tab; the other pages map to modes 3 and 4
          if (position == 0) {
            // For example, returning to page 0 while the second inner tab shows sets mode 1.
            position = viewPager.getCurrentItem();
          } else if (position > 0) {
            position += 2;
          }
          activity.setMode(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(
          int position,
          float positionOffset,
          int positionOffsetPixels
        ) {}
      }
    );
  }

  private View createBookPage(
    LayoutInflater inflater,
    ViewGroup container
  ) {
    View view = inflater.inflate(R.layout.fragment_words_book, null);
    viewPager = (ViewPager) view.findViewById(R.id.view_pager);
    tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
    // Because getItemPosition returns POSITION_NONE, page 0 can be rebuilt, so the previous nested
    // adapter is unregistered first and only the current one stays registered.
    if (tabAdapter != null) {
      ListenerRegistry.getInstance().unregister(tabAdapter);
    }
    tabAdapter = new WordsBookPagerAdapter(activity);
    viewPager.setAdapter(tabAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Retains up to three nested tabs on each side of the current one, so switching tabs does not
    // rebuild them.
    viewPager.setOffscreenPageLimit(3);
    viewPager.setOnPageChangeListener(
      new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(
          int position,
          float positionOffset,
          int positionOffsetPixels
        ) {}

        @Override
        public void onPageSelected(int position) {
          // Inner tab indices pass through unchanged, so they occupy modes 0 to 2.
          activity.setMode(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
      }
    );
    ListenerRegistry.getInstance().register(
      tabAdapter
    );
    container.addView(view);
    return view;
  }

  private View createLearningPage(
    LayoutInflater inflater,
    ViewGroup container
  ) {
    View page = inflater.inflate(R.layout.fragment_unlearned_words, null);
    learningList = (ListView) page.findViewById(R.id.list);
    learningEmptyView = (TextView) page.findViewById(R.id.empty_view);
    if (learningWords.size() == 0) {
      learningEmptyView.setVisibility(View.VISIBLE);
      learningEmptyView.setText("现在可以在学习过程中，把难掌握的单词单独标注了哦，标注的单词会出现在这里");
      learningList.setVisibility(View.GONE);
    } else {
      learningEmptyView.setVisibility(View.GONE);
      learningList.setVisibility(View.VISIBLE);
    }
    // Mode 3 marks this as the difficult-words list; the supplier lets the list adapter refetch
    // the matching ids whenever it redraws.
    this.learningAdapter =
      new WordListAdapter2(
        activity,
        learningWords,
        3,
        v -> repository.getDifficultWordIds()
      );
    learningList.setOnScrollListener(
      new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(
          AbsListView view,
          int firstVisibleItem,
          int visibleItemCount,
          int totalItemCount
        ) {
          // For example, a first visible row of 90 with 10 rows visible gives 100; if that equals
          // a count of 100, the next scroll-state change loads another page.
          learningLastVisible = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
          // The check runs on scroll-state changes rather than on every scroll callback, so a page
          // is requested when scrolling starts or stops at the bottom.
          if (learningLastVisible == learningAdapter.getCount()) {
            if (appendLearningWords()) {
              learningAdapter.notifyDataSetChanged();
            }
          }
        }
      }
    );
    learningList.setAdapter(learningAdapter);
    container.addView(page);
    return page;
  }

  private View createUnlearnedPage(
    LayoutInflater inflater,
    ViewGroup container
  ) {
    // Counts searched words outside the current learning plan; this count sets the hint text and
    // decides whether the tappable container that opens UnlearnWordsActivity is shown.
    int notLearnedWordCount = repository.countSearchedNotLearned();
    View page = inflater.inflate(R.layout.fragment_undertake_words, null);
    unlearnedContainer =
      (LinearLayout) page.findViewById(R.id.layout_remove);
    unlearnedHintView = (TextView) page.findViewById(R.id.hint_count);
    unlearnedHintView.setText(
      "有" + notLearnedWordCount + "个单词不在当前学习计划中"
    );
    unlearnedContainer.setOnClickListener(
      v ->
        UnlearnWordsActivity.start(activity)
    );
    unlearnedList = (ListView) page.findViewById(R.id.list);
    unlearnedEmptyView = (TextView) page.findViewById(R.id.empty_view);
    // The empty message appears only when both sources are empty; for example, no listed words
    // with a count of 5 shows an empty list under the visible container.
    if (unlearnedWords.size() == 0 && notLearnedWordCount == 0) {
      unlearnedEmptyView.setText("你现在还没有任何相关单词哦");
      unlearnedEmptyView.setVisibility(View.VISIBLE);
      unlearnedContainer.setVisibility(View.GONE);
      unlearnedList.setVisibility(View.GONE);
    } else {
      if (notLearnedWordCount == 0) {
        unlearnedContainer.setVisibility(View.GONE);
      } else {
        unlearnedContainer.setVisibility(View.VISIBLE);
      }
      unlearnedEmptyView.setVisibility(View.GONE);
      unlearnedList.setVisibility(View.VISIBLE);
    }
    this.unlearnedAdapter =
      new WordListAdapter2(
        activity,
        unlearnedWords,
        4,
        v -> repository.getSearchedWordIds()
      );
    unlearnedList.setAdapter(unlearnedAdapter);
    unlearnedList.setOnScrollListener(
      new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(
          AbsListView view,
          int firstVisibleItem,
          int visibleItemCount,
          int totalItemCount
        ) {
          unlearnedLastVisible = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
          if (unlearnedLastVisible == unlearnedAdapter.getCount()) {
            if (appendUnlearnedWords()) {
              unlearnedAdapter.notifyDataSetChanged();
            }
          }
        }
      }
    );
    container.addView(page);
    return page;
  }

  private boolean appendLearningWords() {
    // The offset is the current list size, so successive full pages are requested at 0, 100, 200
    // and so on.
    int offset = learningWords.size();
    List<WordBean> words =
      repository.getDifficultWordsPage(offset, 100, false);
    // Only null counts as nothing loaded; a non-null list, even an empty one, is appended and
    // reported as a change.
    if (words == null) {
      return false;
    } else {
      learningWords.addAll(words);
      return true;
    }
  }

  private boolean appendUnlearnedWords() {
    int offset = unlearnedWords.size();
    List<WordBean> words =
      repository.getSearchedWordsPage(offset, 100, false);
    if (words == null) {
      return false;
    } else {
      unlearnedWords.addAll(words);
      return true;
    }
  }

  /**
   * Both lists are replaced by new instances holding their first 100 entries; each result goes
   * straight into addAll, which throws on null, so these first-page queries must return a list.
   */
  public void loadInitialWords() {
    learningWords = new ArrayList<>();
    learningWords.addAll(repository.getDifficultWordsPage(0, 100, false));
    unlearnedWords = new ArrayList<>();
    unlearnedWords.addAll(repository.getSearchedWordsPage(0, 100, false));
  }

  public void refreshPage(int bookMode) {
    // Only the adapter matching the given mode is notified; other modes, or an adapter not yet
    // built, do nothing.
    if (bookMode == 3 && this.learningAdapter != null) {
      this.learningAdapter.notifyDataSetChanged();
    } else if (bookMode == 4 && this.unlearnedAdapter != null) {
      this.unlearnedAdapter.notifyDataSetChanged();
    }
  }

  public void destroyItem(
    ViewGroup container,
    int position,
    Object object
  ) {
    container.removeView((View) object);
  }

  public int getCount() {
    return this.pageCount;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    switch (position) {
      case 0:
        return this.activity.getString(R.string.wordbook);
      case 1:
        return this.activity.getString(R.string.learned_words);
      case 2:
        return "搜索添加";
      default:
        return super.getPageTitle(position);
    }
  }

  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  /**
   * Each factory adds its view to the container and returns it, and isViewFromObject compares by
   * identity, so the page object is the view itself.
   */
  public Object instantiateItem(ViewGroup container, int position) {
    LayoutInflater inflater =
      (LayoutInflater) activity.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
      );
    switch (position) {
      case 0:
        return this.createBookPage(inflater, container);
      case 1:
        return this.createLearningPage(inflater, container);
      case 2:
        return this.createUnlearnedPage(inflater, container);
      default:
        return null;
    }
  }

  public void prepareSelection(int position) {
    // Empties the activity's shared static selection, then fills it with every loaded word of list
    // 3 or 4; any other mode leaves it empty.
    UserWordsBookActivity.selectedWords.clear();
    if (position == 3) {
      UserWordsBookActivity.selectedWords.addAll(learningWords);
    } else if (position == 4) {
      UserWordsBookActivity.selectedWords.addAll(unlearnedWords);
    }
  }

  public boolean hasItems(int position) {
    if (position == 0 || position == 1 || position == 2) {
      return tabAdapter.hasWords(position);
    } else if (position == 3) {
      return !this.learningWords.isEmpty();
    } else if (position == 4) {
      return !this.unlearnedWords.isEmpty();
    }
    return false;
  }

  public void unregisterObserver() {
    ListenerRegistry.getInstance().unregister(tabAdapter);
  }

  public void refreshLearningWords() {
    this.learningWords.clear();
    // Resets the list to its first 100 entries, dropping pages appended by scrolling;
    // learningEmptyView and learningList must already exist, so page 1 has to have been
    // instantiated.
    this.learningWords.addAll(repository.getDifficultWordsPage(0, 100, false));
    if (this.learningWords.size() == 0) {
      learningEmptyView.setVisibility(View.VISIBLE);
      learningList.setVisibility(View.GONE);
    } else {
      learningEmptyView.setVisibility(View.GONE);
      learningList.setVisibility(View.VISIBLE);
    }
    // Redraws only while the activity is in mode 3.
    refreshPage(this.activity.bookMode);
  }

  public void refreshUnlearnedWords() {
    unlearnedWords.clear();
    this.unlearnedWords.addAll(repository.getSearchedWordsPage(0, 100, false));
    int undertake = repository.countSearchedNotLearned();
    if (unlearnedWords.size() == 0 && undertake == 0) {
      unlearnedEmptyView.setText("你现在还没有任何相关单词哦");
      unlearnedEmptyView.setVisibility(View.VISIBLE);
      unlearnedContainer.setVisibility(View.GONE);
      unlearnedList.setVisibility(View.GONE);
    } else {
      if (undertake == 0) {
        this.unlearnedContainer.setVisibility(View.GONE);
      } else {
        this.unlearnedContainer.setVisibility(View.VISIBLE);
      }
      unlearnedEmptyView.setVisibility(View.GONE);
      unlearnedList.setVisibility(View.VISIBLE);
    }
    unlearnedHintView.setText("有" + undertake + "个单词不在当前学习计划中");
    refreshPage(this.activity.bookMode);
  }

  public int getItemPosition(Object object) {
    // POSITION_NONE makes every notifyDataSetChanged on this pager destroy and re-instantiate all
    // pages.
    return POSITION_NONE;
  }
}
