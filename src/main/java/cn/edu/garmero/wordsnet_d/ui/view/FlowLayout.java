/*
 * View group that places children in rows along a main axis, horizontal by default or vertical
 * when orientation says so, starting a new row when a child would pass the available length or
 * asks for a forced break. onMeasure does all the placement: it measures each visible child,
 * computes its top-left offset and stores it in the child's FlowLayoutParams, then sizes the group
 * to the widest row and the summed row heights. onLayout only applies those stored offsets and
 * counts rows, so it relies on a measure pass having run first. Spacing comes from the group, or
 * from each child's params when the group's is zero.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.garmero.wordsnet_d.R;

/**
 * 流式布局，子View按行（或按列）排列，放不下时换行
 */

public class FlowLayout extends ViewGroup {

    private static final int HORIZONTAL = 0;

    /**
     * HORIZONTAL (0) makes rows run left to right; any other value stacks children top to bottom
     * in columns.
     */
    private int orientation;
    private int horizontalSpacing; // 横向间距(px)
    private int verticalSpacing;
    /**
     * Rows found in the last onLayout pass; getRows returns it, so it is 0 before the first
     * layout.
     */
    private int rowCount = 0;
    /**
     * Row coordinate of the last row counted, compared with each child's to spot where a new row
     * begins.
     */
    private int lastRowY = 0;

    // 获取子View相关属性
    public static class FlowLayoutParams extends LayoutParams {
        /**
         * When true the child always starts a new row, even if it would fit on the current one.
         */
        private boolean forceNewLine;   // 是否要强制换行

        public void setHorizontalSpacing(int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
        }
        private int verticalSpacing = -1;
        /**
         * 子View相对于父布局的位置
         */
        private int x, y;
        private int horizontalSpacing = -1;// 横向间距(px),-1表示未设置
        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != -1;
        }
        public boolean hasVerticalSpacing() {
            return verticalSpacing != -1;
        }
        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            readAttributes(context, attrs);     // 读取自定义属性
        }
        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Copies only width and height from other params; spacing stays unset (-1) and
         * forceNewLine false.
         */
        public FlowLayoutParams(LayoutParams source) {
            super(source);
        }
        /**
         * Called from onMeasure with offsets that already include padding; onLayout reads them
         * back.
         */
        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
        private void readAttributes(Context context, AttributeSet attrs) {
            // Reads styleable entries by index: a dimension into horizontalSpacing, a boolean into
            // forceNewLine and a dimension into verticalSpacing, -1 meaning not set.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                horizontalSpacing = a.getDimensionPixelSize(0, -1);
                verticalSpacing = a.getDimensionPixelSize(2, -1);
                forceNewLine = a.getBoolean(1, false);
            } finally {
                // 调用recycle()后不应该继续使用这个对象。
                a.recycle();
            }
        }
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalSpacing = 0;
        verticalSpacing = 0;
        orientation = HORIZONTAL;           // 默认是横向
        readAttributes(context, attrs);     // 读取自定义属性
    }

    /**
     * 根据布局参数计算横向间距，布局本身设置了非0的间距时优先使用布局的间距
     */
    private int resolveHorizontalSpacing(FlowLayoutParams params) {
        // The group's spacing wins whenever it is non-zero; the child's counts only when the
        // group's is 0. Group 8 and child 12 give 8, group 0 and child 12 give 12, group 0 and
        // child unset give 0.
        final int spacing;
        if (params.hasHorizontalSpacing()) {    // 不是-1一定是有间距的
            spacing = params.horizontalSpacing;
        } else {
            spacing = horizontalSpacing;
        }
        if (horizontalSpacing != 0) {
            return horizontalSpacing;
        }
        return spacing;
    }

    private int resolveVerticalSpacing(FlowLayoutParams params) {
        // Same rule as resolveHorizontalSpacing, for the vertical gap.
        final int spacing;
        if (params.hasVerticalSpacing()) {
            spacing = params.verticalSpacing;
        } else {
            spacing = verticalSpacing;
        }
        if (verticalSpacing != 0) {
            return verticalSpacing;
        }
        return spacing;
    }

    // 读取自定义属性
    private void readAttributes(Context context, AttributeSet attrs) {
        // Spacing of 0 and HORIZONTAL orientation apply when the attributes are absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            horizontalSpacing = a.getDimensionPixelSize(1, 0);
            verticalSpacing = a.getDimensionPixelSize(5, 0);
            orientation = a.getInteger(4, HORIZONTAL);
            a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        // Children added without params wrap their content and have no spacing of their own.
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    protected FlowLayoutParams generateLayoutParams(LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params are turned into FlowLayoutParams through
        // generateLayoutParams(LayoutParams) when a child is added, so the casts in onMeasure and
        // onLayout hold.
        return p instanceof FlowLayoutParams ? true : false;
    }

    @Override
    protected boolean drawChild(Canvas c , View child , long drawingTime ) {
        return super.drawChild(c,child,drawingTime);
    }

    public int getRows() {
        return rowCount;
    }
    //      对流式布局进行布局（为每一个子View布局）
    @Override
        protected void onLayout(boolean changed,int l,int t,int r,int b) {
            int childCount = getChildCount();
            // Reset on each pass, so getRows reflects only the latest layout.
            rowCount = 0;
            lastRowY = 0;
            for(int i = 0 ; i < childCount;i++) {
                View child = getChildAt(i);
                FlowLayoutParams flp = (FlowLayoutParams) child.getLayoutParams();
                // Offsets were computed with padding included in onMeasure, so they are used
                // unchanged.
                child.layout(flp.x , flp.y , flp.x + child.getMeasuredWidth() , flp.y + child.getMeasuredHeight());
                // 统计行数
                int rowPos = orientation == HORIZONTAL ? flp.y : flp.x;
                if (child.getVisibility() != GONE && (rowCount == 0 || rowPos != lastRowY)) {
//                    首行，或进入了另一行
                    rowCount++;
                    lastRowY = rowPos;
                }
            }
        }

    //流式布局的测量函数    ，确定当前容器的宽和高，及容器每个子View相对位置。
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only padding is taken off the available size; spacing is handled per child below.
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();       // 自己的宽高减去左右padding，上下padding
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // In vertical orientation the main axis is the height, so columns are limited by the
        // height and its mode.
        int containerWidth = orientation == HORIZONTAL ? selfWidth : selfHeight;
        int containerMode = orientation == HORIZONTAL ? MeasureSpec.getMode(widthMeasureSpec) : MeasureSpec.getMode(heightMeasureSpec);
        int childCount = getChildCount();
        //        最大行宽，总高度
        int windowDesiredWidth = 0, windowDesiredHeight = 0;
        //        当前行的宽度（含间距），当前行含间距的高度，当前行的高度，之前各行累计高度
        int currentRowWidth = 0, currentRowSpacedHeight = 0, currentRowHeight = 0, mBottom = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the full inner size, however much of the current row
            // is already used.
            FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();       // 子View布局

//            分别为子view创建宽和高的measureSpec，并测量child
            child.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), params.width),
                    ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));

            int horizontalSpacing = resolveHorizontalSpacing(params);
            int verticalSpacing = resolveVerticalSpacing(params);

            int childWidth = child.getMeasuredWidth(), childHeight = child.getMeasuredHeight();

            /*
            这个if else块中对主轴和交叉轴的尺寸及间距做了统一
             */
            int mainSize, secondarySize, mainSpacing, secondarySpacing;
            if (orientation == HORIZONTAL) {
                mainSize = childWidth;
                secondarySize = childHeight;
                mainSpacing = horizontalSpacing;
                secondarySpacing = verticalSpacing;
            } else {//垂直
                mainSize = childHeight;
                secondarySize = childWidth;
                mainSpacing = verticalSpacing;
                secondarySpacing = horizontalSpacing;
            }
            //          子View在当前行的末端位置
            int childEnd = currentRowWidth + mainSize;
            // Trailing spacing goes into currentRowWidth for the next child but not into childEnd,
            // so the last child's spacing never counts toward the fit or the width.
            currentRowWidth = childEnd + mainSpacing;

            // 强制换行，或者在限定尺寸下当前行放不下
            boolean newRow = params.forceNewLine || (containerMode != MeasureSpec.UNSPECIFIED && childEnd > containerWidth);
            // With width 300, spacing 10 and three children 120 wide and 40 tall, the ends are 120
            // and 250; the third would end at 380 > 300, so it starts row two. Under an
            // UNSPECIFIED mode only forceNewLine breaks a row.
            if (newRow) {//换行
                // The finished row's tallest child plus its spacing moves the next row down: 40 +
                // 10 gives mBottom 50 in the example; a forced break on the first child adds 0.
                mBottom += currentRowSpacedHeight;
                currentRowSpacedHeight = secondarySize + secondarySpacing;
                currentRowWidth = mainSpacing + mainSize;
                currentRowHeight = secondarySize;
                childEnd = mainSize;
            }
            // Row height tracks the tallest child so far; the spaced height adds that child's own
            // cross-axis spacing.
            currentRowSpacedHeight = Math.max(currentRowSpacedHeight, secondarySize + secondarySpacing);
            currentRowHeight = Math.max(currentRowHeight, secondarySize);

//            保存每个子View的轴向坐标点
            int childLeft, childTop;
            if (orientation == HORIZONTAL) {
                // childEnd - childWidth is the child's start within the row: 0 and 130 for the
                // first two children in the example.
                childLeft = getPaddingLeft() + childEnd - childWidth;
                childTop = getPaddingTop() + mBottom;
            } else {
                childLeft = getPaddingLeft() + mBottom;
                childTop = getPaddingTop() + childEnd - childHeight;
            }

            //        设置方向Left或Top值
            params.setPosition(childLeft, childTop);
            // The width ignores trailing spacing and the height leaves out the last row's spacing:
            // the example gives 250 by 90 (50 + 40) before padding.
            windowDesiredWidth = Math.max(windowDesiredWidth, childEnd);
            windowDesiredHeight = mBottom + currentRowHeight;
        }

//        布局主轴和交叉轴方向的总长度
        int width, height;
        if (orientation == HORIZONTAL) {
            width = windowDesiredWidth + (getPaddingLeft() + getPaddingRight());
            height = windowDesiredHeight + (getPaddingBottom() + getPaddingTop());
        } else {
            width = windowDesiredWidth + (getPaddingBottom() + getPaddingTop());
            height = windowDesiredHeight + (getPaddingLeft() + getPaddingRight());
        }

        // In vertical mode the main extent was kept as width, so the two values swap back to real
        // width and height before resolveSize fits them to the specs.
        if (orientation == HORIZONTAL)
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        else
            setMeasuredDimension(resolveSize(height, widthMeasureSpec), resolveSize(width, heightMeasureSpec));

    }

}
