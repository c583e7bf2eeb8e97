/*
 * Class-leader screen with two tabs, members and applications, both served by
 * ClassMemberPagerAdapter. The adapter reports through updateButtonState whether each page has
 * entries that can be acted on. That report, together with the current page, editMode and edited,
 * decides whether the toolbar shows an edit toggle. Tapping the toggle flips edited and asks the
 * adapter to refresh the member page.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cn.edu.garmero.wordsnet_d.adapter.ClassMemberPagerAdapter;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

/**
 * 小班成员管理（班长）：“成员”页可请出成员或转让班长，“申请”页处理入班申请。
 * 成员页的 “编辑” 菜单切换成员行的操作按钮；页面数据由 {@link ClassMemberPagerAdapter} 加载。
 */
public class ManageMembersActivity extends BaseToolbarActivity {

    /**
     * Item id of the toolbar's edit toggle, matched in onOptionsItemSelected.
     */
    private static final int MENU_EDIT = 1;

    /** 成员行可编辑（非班长成员可露出操作按钮） */
    public boolean editMode = true;
    /** 成员行当前露出操作按钮 */
    public boolean edited = false;

    private ClassMemberPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /** 各页是否有可操作的条目：0 成员页（除班长外还有成员），1 申请页 */
    private final boolean[] pageHasItems = new boolean[2];

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ManageMembersActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("成员管理");

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabLayout = new TabLayout(this);
        content.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(this);
        // A generated id gives the pager a unique id, which ViewPager uses when saving and
        // restoring its state.
        viewPager.setId(View.generateViewId());
        // Zero height with weight 1 makes the pager fill the height left under the tabs.
        content.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);

        pagerAdapter = new ClassMemberPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The edit toggle belongs to the member page only, so the menu is rebuilt on each
                // page switch.
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * 列表加载后由 adapter 回调
     *
     * @param enabled 该页是否有可操作的条目
     * @param page    0 成员页，1 申请页
     */
    public void updateButtonState(boolean enabled, int page) {
        // Pages other than 0 and 1 are ignored instead of writing past the array.
        if (page < 0 || page >= pageHasItems.length) {
            return;
        }
        pageHasItems[page] = enabled;
        // 成员页只剩班长时退出编辑
        if (page == 0 && !enabled && edited) {
            edited = false;
            pagerAdapter.refreshMemberAdapter();
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The toggle appears only on the member page, when editing is allowed and that page has
        // actionable members; its label names the action the next tap performs.
        if (viewPager != null && viewPager.getCurrentItem() == 0 && editMode && pageHasItems[0]) {
            menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, edited ? "完成" : "编辑")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_EDIT) {
            // Flips the mode, redraws the member rows and relabels the toggle.
            edited = !edited;
            pagerAdapter.refreshMemberAdapter();
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
