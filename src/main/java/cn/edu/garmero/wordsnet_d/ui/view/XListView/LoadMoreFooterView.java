/*
 * Footer for a list that inflates the load-more layout and works on three of its views. collapse
 * and expand switch the text area between zero height and wrap-content, the bottom-margin getter
 * and setter read and move that same area, and setState switches between a hint text and a loading
 * indicator. Every method uses the views that initViews looks up, and the constructor runs
 * initViews.
 */
package cn.edu.garmero.wordsnet_d.ui.view.XListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;

public class LoadMoreFooterView extends LinearLayout {
    private View contentView;
    private View loadingView;
    private TextView hintText;

    private Context context;

    public LoadMoreFooterView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context=context;

        // Inflating with a null root drops the XML root's layout params, so explicit match-parent
        // width and wrap-content height are set after adding it.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_load_more, null);
        addView(moreView);
        moreView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.xlistview_more_text_layout);
        loadingView = moreView.findViewById(R.id.xlistview_more_progressbar);
        hintText =  (TextView) moreView.findViewById(R.id.xlistview_more_hint_text);

    }

    public void collapse() {
        // The cast assumes the text layout's parent in the inflated XML is a LinearLayout. Height
        // 0 hides the area but keeps it attached, so expand can bring it back.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }
    public void expand() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }


    public void setBottomMargin(int height) {
        // Negative values are ignored, so the margin keeps the last non-negative value that was
        // set.
        if (height < 0) return ;
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    // 1: ready to load, 2: loading, otherwise: normal
    public void setState(int state) {
        // Both views are hidden first so that, after the branch, exactly one of hint and loading
        // view is visible. Any state other than 1 or 2 shows the default pull-up hint.
        hintText.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);
        if (state == 1) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("松开载入更多");
        }else if (state == 2) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("上拉查看更多");
        }
    }

    public void setText(String text)
    {
        hintText.setText(text);
    }
}
