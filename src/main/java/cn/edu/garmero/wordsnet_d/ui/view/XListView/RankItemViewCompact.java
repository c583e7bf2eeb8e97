/*
 * Compact variant of the ranking header. It inflates rank_item_compact, looks up the three avatar
 * views once the base constructor has built the view tree, and overrides binding and resizing.
 * Avatars load circle-cropped, and tapping a slot opens the item's id in PersonalInfoActivity.
 * setVisibleHeight follows the base scheme with its own ratios and also makes each avatar a square
 * half as wide as its slot.
 */
package cn.edu.garmero.wordsnet_d.ui.view.XListView;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.json.social.BoardItem;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalInfoActivity;
import cn.edu.garmero.wordsnet_d.util.ImageLoaders.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

import com.bumptech.glide.request.RequestOptions;

public class RankItemViewCompact extends RankItemView {
    public RankItemViewCompact(Context context) {
        super(context, R.drawable.ic_head_default, R.layout.rank_item_compact);
        // These lookups must come after the super call, because the view tree exists only once the
        // base initViews has inflated it. The layout must contain all three ids, because the bind
        // methods here use the avatars without a null check.
        avatarViews[0]=(ImageView)super.findViewById(R.id.first_avatar);
        avatarViews[1]=(ImageView)super.findViewById(R.id.second_avatar);
        avatarViews[2]=(ImageView)super.findViewById(R.id.third_avatar);
    }

    /**
     * Uses the default head drawable as both placeholder and error image, and crops the loaded
     * image to a circle.
     */
    private void loadAvatar(ImageView avatar,String url) {
        ImageLoader.load(context, url)
                .apply(((new RequestOptions()).placeholder(R.drawable.ic_head_default).error(R.drawable.ic_head_default )).circleCrop())
                .into(avatar);
    }

    @Override
    public void bindFirst(final BoardItem item,int rank) {
        if (rank < 2) {
            loadAvatar(avatarViews[0], item.getAvatar());
            itemLayouts[0].setOnClickListener(view -> {
                PersonalInfoActivity.start(context, item.getId());
            });

        } else {
            avatarViews[0].setImageResource(R.drawable.ic_help_white);
        }
        elementViews[0].setText(item.getElement());
        scoreViews[0].setText(item.getScore() + "");
    }

    @Override
    public void bindSecond(final BoardItem item,int rank) {
        if (rank < 2) {
            loadAvatar(avatarViews[1], item.getAvatar());

            itemLayouts[1].setOnClickListener(view -> {
                PersonalInfoActivity.start(context, item.getId());
            });
        } else {
            avatarViews[1].setImageResource(R.drawable.ic_timer_white);
        }
        elementViews[1].setText(item.getElement());
        scoreViews[1].setText(item.getScore() + "");
    }

    @Override
    public void bindThird(final BoardItem item,int rank) {
        if (rank < 2) {
            loadAvatar(avatarViews[2], item.getAvatar());
            itemLayouts[2].setOnClickListener(view -> {
                PersonalInfoActivity.start(context, item.getId());
            });
        } else {
            avatarViews[2].setImageResource(R.drawable.ic_share_white);
        }
        elementViews[2].setText(item.getElement());
        scoreViews[2].setText(item.getScore() + "");
    }

    @Override
    public void setVisibleHeight(int height) {
        if (height < 0) height = 0;
        // Dividing by 4.0f makes the quarter screen height a float division.
        final float minHeight = ScreenUtil.getScreenHeight() / 4.0f;
        final float expandHeight = 1.3f * minHeight;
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
            // On a 1080 px wide screen at height minHeight, the centre and second slots are 360 px
            // wide and the third is 337 px, since 1080 / 3.2 = 337.5 is truncated.
            tempLp1.width = (int) (fullWidth / 3 * height / minHeight);
            tempLp2.width = (int) (fullWidth / 3f * height / minHeight);
            tempLp3.width = (int) (fullWidth / 3.2f * height / minHeight);
        } else {
            tempLp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            tempLp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tempLp1.width = (int) (fullWidth / 3 * height / minHeight);
            tempLp2.width = (int) (fullWidth / 3.25f * height / minHeight);
            tempLp3.width = (int) (fullWidth / 3.5f * height / minHeight);
        }

        // As in the base class, the fade runs between minHeight and 1.3 times minHeight.
        float expandFraction = (height - minHeight) / (expandHeight - minHeight);
        if (expandFraction > 1) expandFraction = 1f;
        else if (expandFraction < 0) expandFraction = 0f;
        itemLayouts[0].setAlpha(1 - expandFraction);
        itemLayouts[1].setAlpha(1 - expandFraction);
        itemLayouts[2].setAlpha(1 - expandFraction);
        // Slots leave 35 px instead of 50. At height 480 they are 445, 367 and 311 px tall.
        tempLp1.height = Math.max(0, height - 35);
        tempLp2.height = (int) (Math.max(0, height - 35) * 3.3 / 4);
        tempLp3.height = (int) (Math.max(0, height - 35) * 2.8 / 4);

        itemLayouts[0].setLayoutParams(tempLp1);
        itemLayouts[1].setLayoutParams(tempLp2);
        itemLayouts[2].setLayoutParams(tempLp3);

        // Each avatar is a square half as wide as its slot, for example 180 px in a 360 px centre
        // slot. LinearLayout params mean the avatar's parent must be a LinearLayout.
        avatarViews[0].setLayoutParams(new LinearLayout.LayoutParams((int) (tempLp1.width / 2f), (int) (tempLp1.width / 2f)));

        avatarViews[1].setLayoutParams(new LinearLayout.LayoutParams((int) (tempLp2.width / 2f), (int) (tempLp2.width / 2f)));
        avatarViews[2].setLayoutParams(new LinearLayout.LayoutParams((int) (tempLp3.width / 2f), (int) (tempLp3.width / 2f)));

        // Text is 13 sp at height minHeight, with ranks 2 and 3 at 80% and 65%. Sub-content starts
        // at 30 sp and drops to 55% and 45%.
        float size = (13f * height / minHeight);
        elementViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        scoreViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        elementViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.8f * size);
        scoreViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.8f * size);

        elementViews[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.65f * size);
        scoreViews[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.65f * size);

        size = (height * 30f / minHeight);
        subViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        subViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.55f * size);
        subViews[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.45f * size);
    }
}
