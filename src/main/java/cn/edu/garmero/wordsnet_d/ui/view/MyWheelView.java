/*
 * Shows a list of strings as fixed-height rows in a vertical layout inside a ScrollView, and works
 * out the selected item from the scroll position alone. setItems builds the rows and sizes the
 * view, so setOffset must be called before it and the view must already have layout params.
 * onScrollChanged turns each scroll position into an item index, recolours the rows and reports
 * changes to the listener. On finger release the view snaps back to the exact row of the current
 * selection.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.listener.WheelViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: offset blank rows above and below let the first and last items
 * reach the middle row; a scroll settles on the nearest item, which is highlighted and reported.
 */
public class MyWheelView extends ScrollView {
    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex;
    private int itemHeight;
    private WheelViewListener listener;

    public MyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        // Every row and the view's height are whole multiples of this 40dp value, which is what
        // lets a scroll position map straight to an item index.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        container.removeAllViews();
        // Blank rows pad both ends, so that scrolling to zero puts the first item in the middle
        // row. With offset 1 and three items there are five rows, and the view shows three of
        // them.
        for (int i = 0; i < offset; i++) container.addView(createRow(""));
        for (String item : items) container.addView(createRow(item));
        for (int i = 0; i < offset; i++) container.addView(createRow(""));
        // Height is 2 * offset + 1 rows. With offset 1 that is three rows, and the middle one is
        // the selected row.
        getLayoutParams().height = itemHeight * (offset * 2 + 1);
        refreshRows();
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        return tv;
    }

    public void setSeletion(int index) {
        // Clamps the index into the item range, so index 7 with five items becomes 4.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        // Posted so the scroll runs after layout has sized the content. Scrolling by index *
        // itemHeight puts that item in the middle row, because offset blank rows sit above it.
        post(() -> scrollTo(0, selectedIndex * itemHeight));
        // The rows are recoloured here. The later scroll then finds the same index, so a
        // programmatic selection is not normally reported to the listener.
        refreshRows();
    }

    public void setOnWheelViewListener(WheelViewListener listener) {
        this.listener = listener;
    }

    private void refreshRows() {
        // Child i shows item i - offset. Blank padding rows fall outside the item range and so
        // stay grey.
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i - offset == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounds to the nearest row and clamps against overscroll. For example, with itemHeight
        // 120 and t 190, 1.58 rounds to 2.
        int index = Math.max(0, Math.min(Math.round(t * 1f / itemHeight), items.size() - 1));
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshRows();
            if (listener != null) listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    @Override
    public void fling(int velocityY) {
        // A slow fling, so that the wheel settles item by item.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
            // The delayed smooth scroll lands the wheel exactly on the row of whatever index
            // onScrollChanged last chose.
            postDelayed(() -> smoothScrollTo(0, selectedIndex * itemHeight), 150);
        }
        return handled;
    }
}
