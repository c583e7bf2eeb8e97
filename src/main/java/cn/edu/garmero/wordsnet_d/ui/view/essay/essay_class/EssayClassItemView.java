/*
 * A single category chip, inflated from item_essay_class, that shows four looks from two flags.
 * The check icon is visible in the edit states, and the title is marked selected in the selected
 * states. bind sets the title and the starting state. select and deselect switch between the
 * normal and edit variants while keeping the selected part. A tap passes the current state and the
 * category to the EssayCategoryListener.
 */
package cn.edu.garmero.wordsnet_d.ui.view.essay.essay_class;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategory;
import cn.edu.garmero.wordsnet_d.bean.essay.EssayConstants;
import cn.edu.garmero.wordsnet_d.listener.EssayCategoryListener;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;

public class EssayClassItemView extends RelativeLayout
        implements View.OnClickListener{

    /** 0:empty 1:full 2:select_empty 3:select_full */
    private int state;
    private TextView titleView;
    private ImageView checkIcon;
    private EssayCategoryListener listener;
    private EssayCategory category;

    public EssayClassItemView(Context context, EssayCategoryListener listener) {
        super(context);
        init(context, listener);
    }

    private void init(Context context, EssayCategoryListener listener) {
        this.listener = listener;
        RelativeLayout.inflate(context, R.layout.item_essay_class, this);
        titleView = findViewById(R.id.item_essay_class_title_view);
        checkIcon = findViewById(R.id.item_essay_class_check_icon);
        ClickUtils.applyTouchFeedback(this);
        setOnClickListener(this);
    }

    /**
     * A value outside the four constants is stored but changes no view.
     */
    private void setState(int state) {
        this.state = state;
        switch (state) {
            case EssayConstants.BTN_STATE_NORMAL:
                checkIcon.setVisibility(INVISIBLE);
                titleView.setSelected(false);
                break;
            case EssayConstants.BTN_STATE_SELECTED:
                checkIcon.setVisibility(INVISIBLE);
                titleView.setSelected(true);
                break;
            case EssayConstants.BTN_STATE_EDIT_NORMAL:
                checkIcon.setVisibility(VISIBLE);
                titleView.setSelected(false);
                break;
            case EssayConstants.BTN_STATE_EDIT_SELECTED:
                checkIcon.setVisibility(VISIBLE);
                titleView.setSelected(true);
                break;
        }
    }

    public void setChecked(boolean checked) {
        // true maps to edit-normal, not to a selected state; false maps to plain normal, so any
        // selection is dropped.
        setState(checked ? EssayConstants.BTN_STATE_EDIT_NORMAL : EssayConstants.BTN_STATE_NORMAL);
    }

    public void deselect() {
        // Leaves edit mode but keeps the selected flag; items not in an edit state are unchanged.
        switch (state) {
            case EssayConstants.BTN_STATE_EDIT_NORMAL:
                setState(EssayConstants.BTN_STATE_NORMAL);
                break;
            case EssayConstants.BTN_STATE_EDIT_SELECTED:
                setState(EssayConstants.BTN_STATE_SELECTED);
        }
    }

    public void select() {
        switch (state) {
            case EssayConstants.BTN_STATE_NORMAL:
                setState(EssayConstants.BTN_STATE_EDIT_NORMAL);
                break;
            case EssayConstants.BTN_STATE_SELECTED:
                setState(EssayConstants.BTN_STATE_EDIT_SELECTED);
                break;
        }
    }

    public void bind(EssayCategory category, boolean canBeDeleted, boolean isEditMode) {
        this.category = category;
        titleView.setText(category.getName());
        // Only deletable items, which the group passes for the liked group, may start in an edit
        // state; all others start normal.
        if(canBeDeleted){
            setChecked(isEditMode);
        }else {
            setState(EssayConstants.BTN_STATE_NORMAL);
        }
    }

    @Override
    public void onClick(View v) {
        // Sends the raw button state; the group view decides what it means.
        listener.onCategory(category, state);
    }
}
