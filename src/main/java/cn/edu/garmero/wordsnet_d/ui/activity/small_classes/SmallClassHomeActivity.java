/*
 * Lists the newest small classes, with menu entries to search, create a class or open the user's
 * own class. onCreate sets up the XListView and adapter, then one request loads the three newest
 * classes into the shared classes list. Each load-more asks for the next page of ten; the first
 * page clears the list before appending. After each reply, the whole list is handed to the adapter
 * again.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.ClassIntroAdapter;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SmallClassIntroduction;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.XListView;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnLoadMoreListener2;
import cn.edu.garmero.wordsnet_d.util.ZmIcon;
import cn.edu.garmero.wordsnet_d.util.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxUtils;

import com.google.gson.reflect.TypeToken;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallClassHomeActivity extends BaseToolbarActivity implements OnLoadMoreListener2 {
    /**
     * Single list filled by both loaders and read by the item click handler to map a row to a
     * class id.
     */
    private ArrayList<SmallClassIntroduction> classes;
    private XListView listView;
    private ClassIntroAdapter adapter;
    /**
     * Last page number requested. It is pre-incremented, so the first load-more asks for page 1.
     */
    private int page = 0;
    /**
     * True until the first paged reply arrives. That reply replaces the initially loaded newest
     * classes instead of appending to them.
     */
    private boolean firstPage = true;


    /**
     * 活动入口
     */
    public static void launch(Context context) {
        start(context);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SmallClassHomeActivity.class);
        context.startActivity(intent);
    }


    /**
     * 重写协助函数
     */
    @NotNull
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.my_small_class, menu);

        menu.findItem(R.id.search).setIcon(getIconDrawable(ZmIcon.ZM_SEARCH));
        menu.findItem(R.id.my_small_class).setIcon(getIconDrawable(ZmIcon.ZM_MY_CLASS));
        menu.findItem(R.id.add_class).setIcon(getIconDrawable(ZmIcon.ZM_ADD));

        // A saved class id of -1 means the user has no class. This code turns on only one entry:
        // my_small_class if a class is saved, otherwise add_class.
        if (UserPreferences.getSmallClassId() != -1L) {
            menu.findItem(R.id.my_small_class).setVisible(true);
        } else {
            menu.findItem(R.id.add_class).setVisible(true);
        }
        return res;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 256 is the request code used by SmallClassCreateActivity.start. A successful create has
        // already opened the new class, so this list closes.
        if (requestCode == 256 && resultCode == RESULT_OK) {
            finish();
        }
    }


    /**
     * 点击事件
     */
    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item.getItemId() == R.id.search) {
            SmallClassSearchActivity.start(SmallClassHomeActivity.this);
        } else if (item.getItemId() == R.id.add_class) {
            SmallClassCreateActivity.start(SmallClassHomeActivity.this);
        } else if (item.getItemId() == R.id.my_small_class) {
            // Opening the user's own class also closes this list.
            MySmallClassActivity.start(this, UserPreferences.getSmallClassId());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 继承加载更多的接口
     */
    @Override
    public void onLoadMore() {
        // loadMoreData only starts the request, so stopLoadMore runs before the page has arrived.
        loadMoreData();
        listView.stopLoadMore();
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        listView = findViewById(R.id.classes_list);
        listView.setPullLoadEnable(this);
        classes = new ArrayList<>();
    }


    /**
     * 加载小班
     */
    private void loadNewestClasses() {
        AppContainer.getInstance().api.getNewestSmallClasses(3)
                .compose(RxUtils.<String>bindLifecycle(this))
                .compose(RxUtils.<String>ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onResult(@NonNull String s) {
                        try {
                            JSONObject res = new JSONObject(s);
                            s = res.getString("newest");
                            List<SmallClassIntroduction> data2 = AppContainer.getInstance().gson
                                    .fromJson(s, new TypeToken<List<SmallClassIntroduction>>(){}.getType());
                            classes.addAll(data2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        updateAdapter();
                    }
                });
    }


    /**
     * 加载初始数据
     */
    private void loadInitialData() {
        loadNewestClasses();
    }

    /**
     * 刷新适配器
     */
    private void updateAdapter() {
        adapter.setIntroductions(classes);
    }


    /**
     * 点击事件与适配器
     */
    private void init() {
        adapter = new ClassIntroAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The clicked position is shifted by four before indexing classes, so row 4 opens the
            // first class in the list.
            MySmallClassActivity.start(SmallClassHomeActivity.this, classes.get(position - 4).getId());
        });

        loadInitialData();
    }


    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // The first call sends page 1 and the next sends page 2. The counter advances even if the
        // request later fails.
        int p2a = ++page;
        AppContainer.getInstance().api.getNewestSmallClassesPage(p2a, 10)
                .compose(RxUtils.<String>bindLifecycle(this))
                .compose(RxUtils.<String>ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onResult(@NonNull String s) {
                        try {
                            JSONObject res = new JSONObject(s);
                            s = res.getString("newest_page");
                            List<SmallClassIntroduction> plist = AppContainer.getInstance().gson
                                    .fromJson(s, new TypeToken< List<SmallClassIntroduction>>() {}.getType());
                            if (firstPage) {
                                classes.clear();
                                firstPage = false;
                            }
                            // If parsing fails the list is left unchanged, but updateAdapter still
                            // runs.
                            classes.addAll(plist);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        updateAdapter();
                    }
                });
    }


    /**
     * 重写入口函数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("小班首页");
        setContentView(R.layout.activity_small_class_home);
        // initViews must run first, because init uses the list view it finds.
        initViews();
        init();
    }
}
