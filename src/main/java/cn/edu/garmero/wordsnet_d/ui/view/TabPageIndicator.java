/*
 * Keeps a horizontally scrolling row of text tabs in step with a ViewPager. setViewPager rebuilds
 * one tab per adapter page and registers a page listener, so the pager's adapter must be set
 * first. A tap goes through setCurrentItem to the pager and to select. Page changes from swiping
 * reach select through the listener. select recolours every tab and scrolls the chosen one towards
 * the centre.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one for each page of a ViewPager, titled with the adapter's page titles. Tapping a tab
 * opens its page; the tab of the shown page is marked and scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#05BF8D");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the tab row to the visible width when the tabs are narrower, so
        // the weighted tabs share that width.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the tabs from the pager's adapter, which must be set first, and follows the pager's page. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            // Without an adapter there are no page count or titles to build tabs from, so binding
            // fails at once.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        tabLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy is captured by the click lambda, so each tab opens its own page.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> setCurrentItem(index));
            // Zero width with weight 1 gives every tab an equal share of the row.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // A new listener is added on every call, and earlier ones stay on the pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the pager's current page at bind time, since no page-change event has happened
        // yet.
        select(pager.getCurrentItem());
    }

    /** Opens the page and marks its tab. */
    public void setCurrentItem(int item) {
        // Tapping a tab before setViewPager cannot happen (there are no tabs), but a direct call
        // does, and it fails here.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // The tab is marked directly as well as through the pager's callback, so it shows the
        // change without waiting for that event.
        select(item);
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            // Selected state lets a state-list background or colour on the tab react too.
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
        }
        // getChildAt returns null for an index with no tab, and then no scroll is made.
        final View tab = tabLayout.getChildAt(index);
        if (tab != null) {
            // Posted so the tab has laid-out positions. Its left minus half the spare width
            // centres it: view 360, tab left 500 and width 120 gives 500 - 120 = 380.
            post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
        }
    }
}
