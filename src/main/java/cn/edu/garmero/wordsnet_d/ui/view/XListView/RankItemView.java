/*
 * Podium-style header that shows three ranked entries and reshapes them as its height changes. The
 * constructor inflates the given layout and collects each slot's container and text views into
 * arrays indexed 0 to 2. Each bind method fills one slot from a BoardItem. setVisibleHeight
 * resizes the root and rescales widths, heights, alpha and text sizes from that height, and
 * setState swaps the slots for a hint or a progress bar. Avatar views are never looked up here, so
 * they stay null until a subclass fills the array after this constructor returns.
 */
package cn.edu.garmero.wordsnet_d.ui.view.XListView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.json.social.BoardItem;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import cn.edu.garmero.wordsnet_d.util.ImageLoaders.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

import com.bumptech.glide.request.RequestOptions;

public class RankItemView extends LinearLayout {

    private Animation rotateUpAnimation, rotateDownAnimation;

    protected LinearLayout rootView;

    /**
     * These arrays share one index: 0 is the centred first slot, 1 the second and 2 the third,
     * matching the first_, second_ and third_ view ids.
     */
    protected RelativeLayout[] itemLayouts = new RelativeLayout[3];
    protected TextView[] elementViews = new TextView[3];
    protected TextView[] scoreViews = new TextView[3];
    protected TextView[] subViews = new TextView[3];
    /**
     * This class leaves these null. The base bind methods check for null before touching an
     * avatar, and subclasses assign all three.
     */
    protected ImageView[] avatarViews = new ImageView[3];


    protected TextView hintView;
    protected ProgressBar progressBar;

    // 0: normal, 1: ready, 2: loading
    protected int state = 0;

    /**
     * Layout inflated as the root in initViews. Every id looked up there must exist in it, or
     * later calls on the missing views throw.
     */
    protected int layoutResId;

    protected Context context;

    public RankItemView(Context context,int itemLayoutId,int layoutResId) {
        super(context);
        this.context=context;
        this.layoutResId=layoutResId;
        initViews();
    }

    private void initViews() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated with a null root, so the XML root's params are replaced by the match-parent,
        // wrap-content params passed to addView. setVisibleHeight later casts these to
        // LinearLayout.LayoutParams.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(layoutResId, null);
        addView(rootView, lp);

        itemLayouts[0] = (RelativeLayout) rootView.findViewById(R.id.first_layout);
        itemLayouts[1] = (RelativeLayout) rootView.findViewById(R.id.second_layout);
        itemLayouts[2] = (RelativeLayout) rootView.findViewById(R.id.third_layout);

        elementViews[0]=(TextView)rootView.findViewById(R.id.first_element);
        elementViews[1]=(TextView)rootView.findViewById(R.id.second_element);
        elementViews[2]=(TextView)rootView.findViewById(R.id.third_element);

        scoreViews[0]=(TextView)rootView.findViewById(R.id.fisrt_score);
        scoreViews[1]=(TextView)rootView.findViewById(R.id.second_score);
        scoreViews[2]=(TextView)rootView.findViewById(R.id.third_score);

        subViews[0]=(TextView)rootView.findViewById(R.id.first_sub_content);
        subViews[1]=(TextView)rootView.findViewById(R.id.second_sub_content);
        subViews[2]=(TextView)rootView.findViewById(R.id.third_sub_content);

        progressBar = (ProgressBar)rootView.findViewById(R.id.pull_to_refresh_progress);
        hintView = (TextView) rootView.findViewById(R.id.rank_item_more_text);

        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(180);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(180);
        rotateDownAnimation.setFillAfter(true);
    }

    /**
     * When rank is below 2, the avatar is loaded from the item's URL, with the default head
     * drawable shown while loading and on error, and tapping the slot opens the item's id in
     * MySmallClassActivity. Otherwise a fixed icon is shown, and the click listener is left as it
     * was. Element and score text are set in both cases.
     */
    public void bindFirst(BoardItem item, int rank) {
        if (avatarViews[0] != null) {
            if (rank < 2) {
                ImageLoader.load(context, item.getAvatar())
                        .apply(((new RequestOptions()).placeholder(R.drawable.ic_head_default).error(R.drawable.ic_head_default )))
                        .into(avatarViews[0]);
                itemLayouts[0].setOnClickListener(view -> {
                    MySmallClassActivity.start(context, item.getId());
                });

            } else {
                avatarViews[0].setImageResource(R.drawable.ic_help_white);
            }
        }

        elementViews[0].setText(item.getElement());
        scoreViews[0].setText(item.getScore() + "");
    }

    /**
     * Same as bindFirst for slot 1, with its own fixed icon when rank is 2 or more.
     */
    public void bindSecond(BoardItem item,int rank) {
        if (avatarViews[1] != null) {
            if (rank < 2) {
                ImageLoader.load(context, item.getAvatar())
                        .apply(((new RequestOptions()).placeholder(R.drawable.ic_head_default).error(R.drawable.ic_head_default )))
                        .into(avatarViews[1]);
                itemLayouts[1].setOnClickListener(view -> {
                    MySmallClassActivity.start(context, item.getId());
                });
            } else {
                avatarViews[1].setImageResource(R.drawable.ic_timer_white);
            }
        }
        elementViews[1].setText(item.getElement());
        scoreViews[1].setText(item.getScore() + "");
    }

    /**
     * Same as bindFirst for slot 2, with its own fixed icon.
     */
    public void bindThird(BoardItem item,int rank) {
        if (avatarViews[2] != null) {
            if (rank<2) {
                ImageLoader.load(context, item.getAvatar())
                        .apply(((new RequestOptions()).placeholder(R.drawable.ic_head_default).error(R.drawable.ic_head_default )))
                        .into(avatarViews[2]);
                itemLayouts[2].setOnClickListener(view -> {
                    MySmallClassActivity.start(context, item.getId());
                });
            } else {
                avatarViews[2].setImageResource(R.drawable.ic_share_white);
            }
        }
        elementViews[2].setText(item.getElement());
        scoreViews[2].setText(item.getScore() + "");
    }



    /**
     * Drives the whole layout from one height, clamped at 0 from below. minHeight is a quarter of
     * the screen height and expandHeight is 1.3 times that, so a 1920 px screen gives 480 and 624.
     * Widths, slot heights and text sizes scale linearly with height / minHeight, and alpha fades
     * the slots out between the two thresholds.
     */
    public void setVisibleHeight(int height) {
        if (height < 0) height = 0;
        final float minHeight = ScreenUtil.getScreenHeight() / 4;
        final float expandHeight = 1.3f * minHeight;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        lp.height = height;
        rootView.setLayoutParams(lp);

        // New params are built on every call, so rules added by the other branch on an earlier
        // call do not carry over.
        RelativeLayout.LayoutParams tempLp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams tempLp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams tempLp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final int fullWidth = ScreenUtil.getScreenWidth();

        tempLp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tempLp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tempLp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tempLp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Up to minHeight, the side slots sit next to the centre slot. Above it they are pinned to
        // the parent's left and right edges. With a 1080 px wide screen at height minHeight, each
        // slot is 360 px wide.
        if (height <= minHeight) {
            tempLp2.addRule(RelativeLayout.LEFT_OF, R.id.first_layout);
            tempLp3.addRule(RelativeLayout.RIGHT_OF, R.id.first_layout);
            // fullWidth / 3 is integer division, so the centre width drops the remainder before
            // scaling, while the side widths divide by a float.
            tempLp1.width = (int) (fullWidth / 3 * height / minHeight);
            tempLp2.width = tempLp3.width = (int) (fullWidth / 3f * height / minHeight);
        } else {
            tempLp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            tempLp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tempLp1.width = (int) (fullWidth / 3 * height / minHeight);
            tempLp2.width = (int) (fullWidth / 3.25f * height / minHeight);
            tempLp3.width = (int) (fullWidth / 3.5f * height / minHeight);
        }

        // With minHeight 480, height 552 gives (552 - 480) / 144 = 0.5, so the slots are half
        // transparent. At 624 or more they are fully transparent, and at 480 or less fully opaque.
        float expandFraction = (height - minHeight) / (expandHeight - minHeight);
        if (expandFraction > 1) expandFraction = 1f;
        else if (expandFraction < 0) expandFraction = 0f;
        itemLayouts[0].setAlpha(1 - expandFraction);
        itemLayouts[1].setAlpha(1 - expandFraction);
        itemLayouts[2].setAlpha(1 - expandFraction);
        // Slot heights leave 50 px and shrink for lower ranks. Height 480 gives 430, 354 and 315
        // px.
        tempLp1.height = Math.max(0, height - 50);
        tempLp2.height = (int) (Math.max(0, height - 50) * 3.3 / 4);
        tempLp3.height = (int) (Math.max(0, height - 50) * 2.2 / 3);

        itemLayouts[0].setLayoutParams(tempLp1);
        itemLayouts[1].setLayoutParams(tempLp2);
        itemLayouts[2].setLayoutParams(tempLp3);

        // Text is 12 sp at height minHeight, with ranks 2 and 3 at 75% and 65% of the centre size.
        // Sub-content below starts from 30 sp.
        float size = (12f * height / minHeight);
        elementViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        scoreViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        elementViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.75f * size);
        scoreViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.75f * size);
        elementViews[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.65f * size);
        scoreViews[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.65f * size);

        size = (height * 30f / minHeight);
        subViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        subViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.75f * size);
        subViews[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.65f * size);
    }

    /**
     * Returns the laid-out height, which reflects a setVisibleHeight call only after the next
     * layout pass.
     */
    public int getVisibleHeight() {
        return rootView.getHeight();
    }




    /**
     * Values 0 and 1 each pick their own background colour, and any other value gets the third
     * colour.
     */
    public void setBGC(int colorid) {
        if (colorid==0) {
            rootView.setBackgroundColor(Color.parseColor("#1997cb"));
        }  else if (colorid==1){
            rootView.setBackgroundColor(Color.parseColor("#66b443"));
        } else {
            rootView.setBackgroundColor(Color.parseColor("#f27f47"));
        }

    }

    /**
     * Setting the current state again returns early. State 2 hides the slots and the hint and
     * shows the progress bar. State 1 hides the slots and the progress bar and shows the hint.
     * State 0 shows the slots and hides what the previous state showed. Any other value matches no
     * case but is still stored.
     */
    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        switch (state){
            case 2:
                itemLayouts[0].setVisibility(GONE);
                itemLayouts[1].setVisibility(GONE);
                itemLayouts[2].setVisibility(GONE);
                hintView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                break;
            case 0:
                itemLayouts[0].setVisibility(VISIBLE);
                itemLayouts[1].setVisibility(VISIBLE);
                itemLayouts[2].setVisibility(VISIBLE);
                // Coming from 1, only the hint has to go. Coming from 2, both the progress bar and
                // the hint are hidden.
                if(this.state == 1){
                    hintView.setVisibility(GONE);
                }else if(this.state == 2){
                    progressBar.setVisibility(GONE);
                    hintView.setVisibility(GONE);
                }
                break;
            case 1:
                String debugInfo = rootView.getHeight() + "," + rootView.getMeasuredHeight();
                // The progress bar is hidden in this state.
                progressBar.setVisibility(GONE);
                hintView.setVisibility(VISIBLE);
                itemLayouts[0].setVisibility(GONE);
                itemLayouts[1].setVisibility(GONE);
                itemLayouts[2].setVisibility(GONE);
                break;
        }
        this.state = state;
    }

}
