/*
 * Shows small-class search results on two ViewPager pages, each a list that loads more on demand.
 * The first page requests type 1 and the second type 2. setCondition resets both page counters and
 * lists, then requests a page of each type. A load-more from a list requests the next page for
 * whichever pager page is current. Responses reach onPageLoaded, which appends them to that type's
 * list, refreshes its adapter and stops the list's loading indicator. An outside empty-state image
 * follows the visible page's list only while the hint is enabled.
 */
package cn.edu.garmero.wordsnet_d.adapter.smallclass;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SmallClassIntroduction;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnLoadMoreListener2;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.XListView;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;

import com.google.gson.reflect.TypeToken;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SmallClassPagerAdapter2 extends PagerAdapter implements OnLoadMoreListener2 {

    private final ViewPager viewPager;
    private final Activity activity;
    /**
     * Each counter holds the last page number requested for its type; 0 means none has been
     * requested yet.
     */
    private int secondPage = 0, firstPage = 0;
    private ClassIntroListAdapter secondAdapter, firstAdapter;
    private ArrayList<SmallClassIntroduction> secondList, firstList;
    private String condition;
    private XListView firstListView, secondListView;
    /**
     * Starts false, so the empty image stays hidden until setEmptyHintEnabled(true) is called.
     */
    private boolean emptyHintEnabled = false;

    private final AdBannerListener host;
    private final ImageView emptyView;

    public SmallClassPagerAdapter2(AdBannerListener host, ViewPager pager, ImageView emptyView){
        this.host = host;
        // The host must also be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) this.host;
        this.viewPager = pager;
        this.emptyView = emptyView;
        initLists();
    }

    // the first tab requests type 1, the second tab type 2
    private void loadFirstTab(){
        requestPage(1);
    }

    private void loadSecondTab(){
        requestPage(2);
    }

    private void hideEmptyView(){
        emptyView.setVisibility(View.GONE);
    }


    private void initLists() {
        secondList = new ArrayList<>();
        firstList = new ArrayList<>();
        secondAdapter = new ClassIntroListAdapter(activity, secondList, false);
        firstAdapter = new ClassIntroListAdapter(activity, firstList, false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // When the user switches pages, the empty image follows the new page's list: position
            // 0 checks firstList and any other position checks secondList.
            @Override
            public void onPageSelected(int position) {
                List<SmallClassIntroduction> listInPage;
                if (position == 0) listInPage = firstList;
                else listInPage = secondList;
                if (listInPage.size() <= 0) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Reads the "page" field of the response JSON as a list of introductions. Any parse failure is
     * printed and counts as no new items, so the list is still refreshed and its loading indicator
     * stopped.
     */
    private void onPageLoaded(int type, String result) {
        List<SmallClassIntroduction> res = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String array = jsonObject.getString("page");
            res = AppContainer.getInstance().gson.fromJson(array, new TypeToken<List<SmallClassIntroduction>>() {
            }.getType()) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<SmallClassIntroduction> listInPage;
        ClassIntroListAdapter adapterInPage;
        XListView listViewInPage;
        // Type 2 selects the second page's list, adapter and view; any other type selects the
        // first page's.
        if(type==2){
            listInPage = secondList;
            adapterInPage = secondAdapter;
            listViewInPage = secondListView;
        }else {
            listInPage = firstList;
            adapterInPage = firstAdapter;
            listViewInPage = firstListView;
        }
        if (res != null) listInPage.addAll(res);
        adapterInPage.setIntroductions(listInPage);
        listViewInPage.stopLoadMore();
        // Types are 1 and 2 while pager positions are 0 and 1, so adding one pairs them: a type 2
        // response changes the empty image only while position 1 is shown.
        if(type == viewPager.getCurrentItem()+1){
            if (listInPage.size() <= 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }
    }

    /**
     * Sends the page number, a page size of 10, the current condition and the type as request
     * fields.
     */
    private void requestPage(int type) {
        Map<String ,String> data = new HashMap<>();
        // Pre-increment: a counter at 0 sends "1". The counter advances before the request and
        // steps back if it fails, so the next load-more asks for the same page again.
        data.put("p", type == 2?  ++secondPage+"": ++firstPage+"");
        data.put("pSize", "10");
        data.put("cond", condition);
        data.put("type", type+"");
        AppContainer.getInstance().api
                .searchSmallClasses(data)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.bindLifecycle(host))
                .compose(RxUtils.fetchWithCache(activity, ""))
                .subscribe(new CrashReportingObserver<String>(true) {
                    @Override
                    public void onError(Throwable throwable) {
                        // After the parent's handling, this type's counter steps back and its
                        // list's loading indicator is stopped so the user can trigger load-more
                        // again.
                        super.onError(throwable);
                        if (type == 2) secondPage--; else firstPage--;

                        (type == 2 ? secondListView : firstListView).stopLoadMore();

                    }
                    @Override
                    public void onSuccess(@NonNull String result) {
                        onPageLoaded(type, result);
                    }
                });
    }

    private void showEmptyView(){
        // Showing depends on the hint being enabled; hiding never does.
        if(emptyHintEnabled)emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.item_pager_small_classes, null);
        // Each call inflates a fresh page and reassigns firstListView or secondListView, so
        // onPageLoaded always works on the most recently created view for that position.
        if (position == 0) {
            firstListView = convertView.findViewById(R.id.listView_small_classes_intro);
            firstListView.setAdapter(firstAdapter);
            firstListView.setPullLoadEnable(this);
            firstListView.setOnItemClickListener((adapterView, listView, i, l) -> {
                // The clicked position is shifted down by one before indexing the list, so
                // position 1 opens the first entry.
                MySmallClassActivity.start(activity, firstList.get(i - 1).getId());
            });
        } else {
            secondListView = convertView.findViewById(R.id.listView_small_classes_intro);
            secondListView.setAdapter(secondAdapter);
            secondListView.setPullLoadEnable(this);
            secondListView.setOnItemClickListener((adapterView, listView, i, l) -> {
                MySmallClassActivity.start(activity, secondList.get(i-1).getId());
            });
        }
        viewGroup.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 and 1 get fixed titles; any other position falls back to PagerAdapter's
        // default, which is null.
        switch (position){
            case 0:
                return "名称";
            case 1:
                return "标签";
            default:
                return super.getPageTitle(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and re-create both pages on
        // notifyDataSetChanged rather than keep the old views.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == o;
    }

    @Override
    public void onLoadMore() {
        // The request is routed by the page currently shown, not by which list asked for more.
        if (viewPager.getCurrentItem() == 0) loadFirstTab();
        else loadSecondTab();
    }

    /**
     * Counters go back to 0, so the next requests ask for page 1. Both lists are emptied before
     * the two types are requested, and the adapters see the change only when each response
     * arrives.
     */
    public void setCondition(String condition) {
        secondPage = 0;
        firstPage = 0;
        this.condition = condition;
        secondList.clear();
        firstList.clear();
        loadSecondTab();
        loadFirstTab();
    }

    public void setEmptyHintEnabled(boolean enabled){
        this.emptyHintEnabled = enabled;
        // Disabling hides the image at once; enabling shows it only on the next page change or
        // loaded page.
        if(!enabled)hideEmptyView();
    }

}
