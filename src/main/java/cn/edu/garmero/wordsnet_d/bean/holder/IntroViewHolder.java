package cn.edu.garmero.wordsnet_d.bean.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one small-class introduction card. The public fields are set directly by the
 * adapter that inflates the card.
 */
public class IntroViewHolder {
    public ImageView logoView;
    public TextView nameText;
    public TextView descriptionText;
    public TextView tagsText;
    public TextView memberCountText;
    public TextView levelText;
    public TextView punchDaysText;
    public ImageView awardBadge;
}
