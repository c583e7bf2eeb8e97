/*
 * Lets the user pick tags. A lower grid shows up to 8 hot tags fetched for the current word book,
 * and tapping one copies it into an upper grid of selected tags and hides it below; tapping a
 * selected tag removes it and shows its hot cell again. onFinishInflate must run before setup,
 * since it creates both lists that getTags and the click handler use. selectedTags drives the
 * upper TagAdapter and the empty placeholder, and the getChoosed methods turn the selection into
 * id strings, with school tags (type 2) kept apart from ordinary ones (type 1).
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.TagAdapter;
import cn.edu.garmero.wordsnet_d.bean.json.HotTag;
import cn.edu.garmero.wordsnet_d.bean.json.SmallClassTag;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.callback.ItemSelectListener;
import cn.edu.garmero.wordsnet_d.callback.Refreshable;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.view.tag.BaseTagView;
import cn.edu.garmero.wordsnet_d.ui.view.tag.SelectableTagView;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TagChooserView extends RelativeLayout implements ItemSelectListener{
    private WrapContentGridView selectedGrid;
    private TextView emptyView;
    private WrapContentGridView hotGrid;

    //已选择在上方框中的标签
    private ArrayList<SmallClassTag> selectedTags;

    //从网络中获取整理得到的热门标签
    private ArrayList<SmallClassTag> hotTags;

    private TagAdapter selectedAdapter;
    private TagAdapter hotAdapter;
    private final Context context;

    /**
     * Passed to every TagAdapter built or updated here.
     */
    private Refreshable listener;
    /**
     * Used only to bind the hot-tag request to a lifecycle.
     */
    private AdBannerListener submitListener;

    public TagChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(getContext(), R.layout.view_tag_chooser, this);
    }

    private SmallClassTag findHotTagByName(String name) {
        // Returns the first tag with exactly this name, or null; findSelectedTagByName works the
        // same way on selectedTags.
        for (int i = 0 ; i < hotTags.size() ; i++)  {
            if (hotTags.get(i).getTagName().equals(name))   {
                return hotTags.get(i);
            }
        }
        return null;
    }

    private SmallClassTag findSelectedTagByName(String name) {
        for (int i = 0 ; i < selectedTags.size() ; i++)  {
            if (selectedTags.get(i).getTagName().equals(name))   {
                return selectedTags.get(i);
            }
        }
        return null;
    }

    private void initViews() {
        // Both lists are created here, so they exist only after onFinishInflate.
        selectedTags = new ArrayList<>();
        hotTags = new ArrayList<>();

        selectedGrid.setExpanded(true);
        hotGrid.setExpanded(true);

        selectedGrid.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);

        // Tapping the empty placeholder refetches the hot tags; it does not change the selection.
        emptyView.setOnClickListener(v -> getTags());
    }

    private void getTags() {
        // Cleared before the request and again when a response arrives, so a refetch replaces
        // rather than appends. Until the response arrives the list is empty, but the adapter is not
        // refreshed.
        hotTags.clear();
        // The word book is looked up by the index stored in preferences, so the hot tags follow
        // the current book.
        final String wordBookName = WordDao.getInstance().getBookName(UserPreferences.getWordBookIndex());
        String token = UserPreferences.getToken();
        Map<String,String> params = new HashMap<>();
        params.put("token",token);
        params.put("wordbookName",wordBookName);
        params.put("p","1");
        // One page of 8 is requested, but the school and word book tags are added ahead of it, so
        // the list is trimmed later in refreshHotTags.
        params.put("pSize",8+"");
        AppContainer.getInstance().api.getHotTags(params)
                .compose(RxUtils.bindLifecycle(submitListener))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<HotTag>(true) {
                    @Override
                    public void onSuccess(@NonNull HotTag hotTag) {
                        hotTags.clear();
                        // The order is school tag, then word book tag, then the page; each part is
                        // skipped when null.
                        if(hotTag.getSchoolTag()!=null)
                        hotTags.add(hotTag.getSchoolTag());
                        if(hotTag.getWordbookTag()!=null)
                        hotTags.add(hotTag.getWordbookTag());
                        if(hotTag.getHotTagPage()!=null)
                        hotTags.addAll(hotTag.getHotTagPage());
                        refreshHotTags();
                    }
                });
    }

    private void refreshHotTags() {
        //最多保留8个热门标签
        while (hotTags.size()>8){
            hotTags.remove(hotTags.size() - 1);
        }
        // The adapter is created on the first response and updated in place afterwards.
        if (hotAdapter == null) {
            hotAdapter = new TagAdapter(context, hotTags, this, false,listener);
            hotGrid.setAdapter(hotAdapter);
        } else {
            hotAdapter.updateTags(hotTags,listener);

        }
    }

    private void refreshSelectedTags(){
        if (selectedAdapter == null){
            selectedAdapter = new TagAdapter(context, selectedTags, this, true,listener);
            selectedGrid.setAdapter(selectedAdapter);
        } else {
            selectedAdapter.updateTags(selectedTags,listener);
        }

        // The visibility swap happens only on the change from empty to non-empty; an empty list
        // always hides the grid and shows the placeholder.
        if (selectedTags.size() > 0 )   {
            if (selectedGrid.getVisibility() == GONE)   {
                selectedGrid.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
            }
        } else  {
            selectedGrid.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        }
    }

    public boolean addTag(SmallClassTag tag){
        //学校标签只允许添加一个
        if(hasSchoolTag()&&tag.getType()==2){
            ToastUtils.showToastAsync("只能添加一个学校标签哦！");
            return false;
        }
        boolean result = true;
        for (int i = 0 ; i < selectedTags.size() ; i++)   {
            // Duplicates are found by reference, not by name, so a different object with the same
            // name is not treated as a duplicate.
            if (selectedTags.get(i) == tag){
                result = false;
                break;
            }
        }

        if (result) {
            selectedTags.add(tag);
            refreshSelectedTags();
        }

        return result;
    }
   //是否已选择学校标签
    public boolean hasSchoolTag(){
        boolean result = false;
        for (int i = 0 ; i < selectedTags.size() ; i++)   {
            if (selectedTags.get(i).getType() == 2){
                result = true;
                break;
            }
        }
       return result;
    }

    /**
     * Returns the id of the first school tag as text, or null when none is selected.
     */
    public String getChoosedSchoolTag() {
        for (int i = 0 ; i < selectedTags.size() ; i++)   {
            if (selectedTags.get(i).getType() ==2) {
                return "" + selectedTags.get(i).getId();
            }
        }
        return null;
    }

    /**
     * Concatenates the ids of type-1 tags, each followed by a comma: ids 3 and 7 give "3,7,", and
     * no such tags give "". Other types are skipped.
     */
    public String getChoosedTags() {
        String result = "";
        for (int i = 0 ; i < selectedTags.size() ; i++)   {
            if (selectedTags.get(i).getType() ==1) {
                result += selectedTags.get(i).getId() + ",";
            }
        }
        return result;
    }

    /**
     * Both listeners are stored before getTags, because the request binds to the first and the
     * adapters built from its response receive the second.
     */
    public void setup(AdBannerListener listener, Refreshable listener1) {
        this.listener = listener1;
        this.submitListener = listener;
        getTags();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectedGrid = findViewById(R.id.selected_tags_wrapcontentgridview);
        hotGrid = findViewById(R.id.hot_tags_wrapcontentgridview);
        emptyView = findViewById(R.id.empty_view);
        initViews();
    }

    @Override
    public void onItemClick(BaseTagView tag) {
        // Every tag passed here is cast to SelectableTagView, so other BaseTagView kinds would
        // throw ClassCastException.
        SelectableTagView tagView = (SelectableTagView)tag;
        if (tagView.isInUpLayout()){
            //去掉上面的选中的标签
            final SmallClassTag selectedTag = findSelectedTagByName(tagView.getStr());
            selectedTags.remove(selectedTag);
            refreshSelectedTags();
            //将删除的标签在下面重新显示
            for (int i = 0 ; i < hotTags.size() ; i++)   {
                if (hotTags.get(i).getTagName().equals(tagView.getStr())) {
                    // The tag's index in hotTags is used as the grid child position, so this
                    // relies on the grid children matching the order of hotTags.
                    hotGrid.getChildAt(i).setVisibility(VISIBLE);
                    break;
                }
            }

        } else {
            // 在热门标签选中，要做到不消失但是透明并且不可点击
            final SmallClassTag hotTag = findHotTagByName(tagView.getStr());
            if (hotTag == null) {return;}
            if(addTag(hotTag)) {
                // INVISIBLE keeps the cell's space, so the other hot tags do not shift, and an
                // invisible view no longer receives taps.
                tagView.setVisibility(INVISIBLE);
            }
        }
    }
}
