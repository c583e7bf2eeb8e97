/*
 * Pull-to-refresh header that inflates rank_list_header inside itself and offers two controls:
 * setVisibleHeight resizes the inflated root, and setState shows or hides its progress bar.
 * getVisibleHeight reads back the laid-out height of the same root.
 */
package cn.edu.garmero.wordsnet_d.ui.view.XListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.edu.garmero.wordsnet_d.R;

public class RefreshHeaderView extends LinearLayout {

    private ProgressBar mProgressBar;

    private Animation rotateUpAnimation, rotateDownAnimation;

    // 0: normal, 1: ready, 2: loading
    private int state = 0;


    private LinearLayout rootView;
    private final Context context;

    public RefreshHeaderView(Context context) {
        super(context);
        this.context=context;
        initViews();
    }

    private void initViews() {
        // 初始情况，设置下拉刷新view高度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With a null root, the XML root's own layout params are dropped in favour of those passed
        // to addView, which setVisibleHeight later casts to LinearLayout.LayoutParams.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rank_list_header, null);
        addView(rootView, lp);

        mProgressBar = (ProgressBar)rootView.findViewById(R.id.pull_to_refresh_progress);
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(180);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(180);
        rotateDownAnimation.setFillAfter(true);
    }

    public int getVisibleHeight() {
        return rootView.getHeight();
    }


    /**
     * Setting the same state again returns early. Only state 2 shows the progress bar, and only a
     * change from 2 to 0 hides it. Switching to 1 just records the state, so the bar keeps its
     * current visibility.
     */
    public void setState(int newState) {
        if (newState == state) {
            return;
        }
        switch (newState){
            case 2:
                mProgressBar.setVisibility(VISIBLE);
                break;
            case 0:
                if(state == 1){
                }else if(state == 2){
                    mProgressBar.setVisibility(GONE);
                }
                break;
            case 1:
                break;
        }
        state = newState;
    }



    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0, so the header can collapse completely but never gets
        // a negative layout height.
        if (height<0) {
            height=0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        lp.height = height;
        rootView.setLayoutParams(lp);
    }

}
