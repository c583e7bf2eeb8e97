/*
 * Wide variant of the ranking header. It inflates rank_item_wide and fills the avatar array, so
 * the inherited bind methods take their avatar branch and open MySmallClassActivity. Its
 * setVisibleHeight keeps the base layout scheme, but gives the second and third slots the same
 * size and spreads the fade over a longer range.
 */
package cn.edu.garmero.wordsnet_d.ui.view.XListView;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class RankItemViewWide extends RankItemView {

    public RankItemViewWide(Context context) {
        super(context, R.drawable.ic_addbeijing_white, R.layout.rank_item_wide);
        // Must come after the super call, which inflates the layout these ids are looked up in.
        avatarViews[0] = (ImageView) super.findViewById(R.id.first_avatar);
        avatarViews[1] = (ImageView) super.findViewById(R.id.second_avatar);
        avatarViews[2] = (ImageView) super.findViewById(R.id.third_avatar);
    }

    @Override
    public void setVisibleHeight(int height) {
        if (height < 0) height = 0;
        final float minHeight = ScreenUtil.getScreenHeight() / 4;
        // The fade runs from minHeight to twice minHeight. With minHeight 480, height 720 gives
        // expandFraction 0.5 and alpha 0.5, and height 960 or more hides the slots.
        final float expandHeight = 2.0f * minHeight;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        lp.height = height;
        rootView.setLayoutParams(lp);

        RelativeLayout.LayoutParams tempLp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams tempLp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams tempLp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final int fullWidth = ScreenUtil.getScreenWidth();

        tempLp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tempLp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tempLp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tempLp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        if (height <= minHeight) {
            tempLp2.addRule(RelativeLayout.LEFT_OF, R.id.first_layout);
            tempLp3.addRule(RelativeLayout.RIGHT_OF, R.id.first_layout);
            tempLp1.width = (int) (fullWidth / 3 * height / minHeight);
            // The side slots always share one width: 360 px each at height minHeight on a 1080 px
            // wide screen, and fullWidth / 3.25 scaled above minHeight.
            tempLp2.width = tempLp3.width = (int) (fullWidth / 3f * height / minHeight);
        } else {
            tempLp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            tempLp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tempLp1.width = (int) (fullWidth / 3 * height / minHeight);
            tempLp2.width = tempLp3.width = (int) (fullWidth / 3.25f * height / minHeight);
        }

        float expandFraction = (height - minHeight) / (expandHeight - minHeight);
        if (expandFraction > 1) expandFraction = 1f;
        else if (expandFraction < 0) expandFraction = 0f;
        itemLayouts[0].setAlpha(1 - expandFraction);
        itemLayouts[1].setAlpha(1 - expandFraction);
        itemLayouts[2].setAlpha(1 - expandFraction);
        tempLp1.height = Math.max(0, height - 50);
        // Both side slots get the same height, 354 px at height 480, while the centre slot gets
        // 430.
        tempLp2.height = tempLp3.height = (int) (Math.max(0, height - 50) * 3.3 / 4);

        itemLayouts[0].setLayoutParams(tempLp1);
        itemLayouts[1].setLayoutParams(tempLp2);
        itemLayouts[2].setLayoutParams(tempLp3);

        // Text is 14 sp at height minHeight, with both side slots at 90%. Sub-content starts at 40
        // sp, with the side slots at 75%.
        float size = (14f * height / minHeight);
        elementViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        scoreViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        elementViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.9f * size);
        scoreViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.9f * size);
        elementViews[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.9f * size);
        scoreViews[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.9f * size);

        size = (height * 40f / minHeight);
        subViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        subViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.75f * size);
        subViews[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.75f * size);
    }
}
