/*
 * A wrapping flex row of category chips, one EssayClassItemView per category, each tagged with its
 * category id so removeCategory can find it. setCategories stores groupType, which decides whether
 * added items may show edit states and how a tap is read, so it is called before items are added.
 * Each item reports taps to onCategory, which turns the item's button state into an action
 * constant and forwards it to the EssayClassSelectListener. The row hides itself when it holds no
 * items.
 */
package cn.edu.garmero.wordsnet_d.ui.view.essay.essay_class;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategory;
import cn.edu.garmero.wordsnet_d.bean.essay.EssayConstants;
import cn.edu.garmero.wordsnet_d.listener.EssayClassSelectListener;
import cn.edu.garmero.wordsnet_d.listener.EssayCategoryListener;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class EssayClassGroupView extends FlexboxLayout
        implements EssayCategoryListener {

    private Context context;
    /** 1: 已选分类组，编辑模式下可删除 */
    private int groupType;
    private EssayClassSelectListener listener;
    /**
     * Read by addCategory, so items added while editing start in an edit state.
     */
    public boolean editMode;

    public EssayClassGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        setAlignContent(AlignContent.FLEX_START);
        setAlignItems(AlignItems.FLEX_START);
        setDividerDrawable(ColorUtils.INSTANCE.getDrawable(context, R.drawable.chip_divider_ver));
        setFlexWrap(FlexWrap.WRAP);
        setShowDivider(SHOW_DIVIDER_MIDDLE);
    }

    @Override
    public void onCategory(EssayCategory category, int state) {
        // With no listener set, taps are dropped.
        if(listener == null) return;

        // In the liked group, a tap on an item in a normal or selected state means select. A tap
        // in an edit state means delete, unless the category is resident or is the last item left.
        // Any other group type turns every tap into add-to-liked.
        switch (groupType) {
            case EssayConstants.GROUP_TYPE_LIKE:
                if (state == EssayConstants.BTN_STATE_NORMAL || state == EssayConstants.BTN_STATE_SELECTED) {
                    state = EssayConstants.ACTION_SELECT_ITEM;
                } else {
                    if(category.isResident()){
                        ToastUtils.showToastAsync("默认类目不能删除哦~");
                        return;
                    }

                    if(getChildCount() == 1){
                        ToastUtils.showToastAsync("再删除就没有文章可看咯~");
                        return;
                    }

                    state = EssayConstants.ACTION_DELETE_ITEM;
                }
                break;
            default:
                state = EssayConstants.ACTION_ADD_ITEM_TO_MY_LIKE;
        }

        // The listener receives the action constant, not the item's button state.
        listener.onSelect(this, category, state);
    }

    public void addCategory(EssayCategory category) {
        EssayClassItemView item = new EssayClassItemView(context, this);
        item.bind(category, groupType == EssayConstants.GROUP_TYPE_LIKE, editMode);
        // The int id is boxed to an Integer, and findViewWithTag compares tags with equals, so
        // removeCategory matches it by value.
        item.setTag(category.getCategoryId());
        addView(item);

        if(groupType != EssayConstants.GROUP_TYPE_LIKE){
            FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) item.getLayoutParams();
            item.setLayoutParams(layoutParams);
        }

        // Re-shows a row that was hidden when it emptied.
        if (getVisibility() == GONE) setVisibility(VISIBLE);
    }

    public void exitEditMode() {
        editMode = false;

        int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++){
            // The cast assumes every child was added through addCategory.
            EssayClassItemView item = (EssayClassItemView) getChildAt(i);
            item.deselect();
        }
    }

    public void enterEditMode() {
        editMode = true;

        int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++){
            EssayClassItemView item = (EssayClassItemView) getChildAt(i);
            // select only changes items in a normal or selected state; items already in an edit
            // state stay as they are.
            item.select();
        }
    }

    public void removeCategory(int id) {
        View deleteView = findViewWithTag(id);
        if (deleteView != null) removeView(deleteView);
        // Hides the row once it has no items; an unknown id removes nothing, but the check still
        // runs.
        if(getChildCount() == 0) setVisibility(GONE);
    }

    public void setCategories(int groupType, List<EssayCategory> categories) {
        this.groupType = groupType;

        // Children are cleared before the null check, so a null list leaves the row empty with its
        // visibility unchanged, while an empty list also hides it.
        removeAllViews();
        EssayCategory category;
        if (categories == null) return;
        if(categories.size() == 0){
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        for (EssayCategory category1 : categories) {
            category = category1;
            // Null entries are skipped rather than added.
            if (category == null) continue;
            addCategory(category);
        }
    }

    public void setEssayClassGroupListener(EssayClassSelectListener listener) {
        this.listener = listener;
    }
}
