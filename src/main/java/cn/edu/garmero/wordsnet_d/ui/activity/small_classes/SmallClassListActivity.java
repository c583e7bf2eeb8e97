/*
 * Shows a paged list of small classes of one kind (by tag, popular or top), chosen by the "type"
 * extra that start puts in the intent. onCreate finds the views and calls init, which reads the
 * type, sets the title, the response key and the top-mode flag, then loads the first page. Each
 * loadNextPage advances the page counter and picks the matching API call, and handleResponse
 * parses the page into the shared classes list. handleResponse then builds the adapter on first
 * use and switches the flipper between its two children, while onLoadMore requests the next page
 * when the list is scrolled to its end.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.ClassIntroListAdapter;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SmallClassIntroduction;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.XListView;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnLoadMoreListener2;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class SmallClassListActivity extends BaseToolbarActivity implements OnLoadMoreListener2 {

    /**
     * Name of the response field that holds the class array, set per type in init: "class_page",
     * "pop_page" or "top_page".
     */
    private String pageKey;
    /**
     * Starts at 0 and is pre-incremented before each request, so the first request sends p=1 and
     * the next p=2, whether or not the earlier one succeeded.
     */
    private int page = 0;
    private XListView listView;
    private boolean topMode;
    private ViewFlipper flipper;
    private String tagName;
    /**
     * Collects every page loaded so far; the adapter is given this same list.
     */
    private ArrayList<SmallClassIntroduction> classes;
    private ClassIntroListAdapter adapter;
    private SmallClassType type;

    public enum SmallClassType {
        typeTag, typePop, typeTop
    }

    private void findViews(){
        listView = findViewById(R.id.ssl_list);
        flipper = findViewById(R.id.ssl_flipper);
    }

    /**
     * Returns null when no case matches, and loadNextPage then sends nothing.
     */
    private io.reactivex.Observable<String> createRequest(Map<String, String> params){
        switch (type){
            case typeTag:
                return AppContainer.getInstance().api.getTagClassList(params);
            case typePop:
                return AppContainer.getInstance().api.getPopClassList(params);
            case typeTop:
                return AppContainer.getInstance().api.getTopClassList(params);
            default:
                return null;
        }
    }

    private void loadNextPage(){
        Map<String, String> params = new HashMap<>();
        params.put("p", "" + (++ page));
        params.put("pSize", "10");
        // tagName is set only in the typeTag branch of init, so only tag lists send a "tag"
        // parameter.
        if (tagName != null){
            params.put("tag", tagName);
        }
        io.reactivex.Observable<String> request = createRequest(params);
        if (request == null){
            return;
        }
        // The lifecycle binding, the cached fetch with its loading text and the thread transformer
        // are applied in this order before subscribing, and each result is handed to
        // handleResponse.
        request.compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, "加载中..."))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onResult(@NonNull String s) {
                        handleResponse(s);
                    }
                });
    }

    private void handleResponse(String s){
        Logger.logError("得到的数据 " + s);
        Gson gson = new Gson();
        try{
            // The value under pageKey is read as a string and parsed again as an array. Any parse
            // failure is only printed, so classes stays as it was, yet the adapter and flipper
            // below are still updated.
            JSONArray jsonArray = new JSONArray(new JSONObject(s).getString(pageKey));
            List<SmallClassIntroduction> smallClassIntroductions =
                    gson.fromJson(jsonArray.toString(), new TypeToken<List<SmallClassIntroduction>>(){}.getType());
            classes.addAll(smallClassIntroductions);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The adapter is created on the first response only; later pages pass the grown list to
        // setIntroductions.
        if (adapter == null){
            adapter = new ClassIntroListAdapter(this, classes, topMode);
            listView.setAdapter(adapter);

            // positions are shifted by one because of the list header
            listView.setOnItemClickListener((parent, view, position, id) -> MySmallClassActivity.start(this
                    , classes.get(position-1).getId()));
        }else {
            adapter.setIntroductions(classes);
        }

        // Child 0 is shown once at least one class is loaded, child 1 while the list is empty.
        if (classes.size() > 0){
            flipper.setDisplayedChild(0);
        }else {
            flipper.setDisplayedChild(1);
        }
    }

    /**
     * init reads back both extras; the enum can be passed because enums are Serializable.
     */
    public static void start(Context context, SmallClassType type, String tagName){
        Intent intent = new Intent(context, SmallClassListActivity.class);
        intent.putExtra("tag", tagName);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void init(){
        classes = new ArrayList<>();
        flipper.setDisplayedChild(0);
        listView.setPullLoadEnable(this);
        // With no type the title and pageKey stay unset and nothing is loaded.
        type = (SmallClassType) getIntent().getSerializableExtra("type");
        if (type == null){
            return;
        }
        switch (type){
            case typePop: {
                setTitle("Pop");
                pageKey = "pop_page";
                topMode = false;
            }
            break;
            case typeTop: {
                setTitle("Top");
                pageKey = "top_page";
                // topMode is true only for Top and is passed to the adapter's constructor.
                topMode = true;
            }
            break;
            case typeTag:
                tagName = getIntent().getStringExtra("tag");
                setTitle(tagName);
                pageKey = "class_page";
                topMode = false;
                break;
            default:
                break;
        }
        loadNextPage();

    }

    @Override
    @NotNull
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_class_list);
        findViews();
        init();
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
        listView.stopLoadMore();
    }
}
