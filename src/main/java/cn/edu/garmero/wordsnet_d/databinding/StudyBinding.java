/*
 * Inflates the activity_study_extand layout and looks up each view with an id once, so callers
 * reach the views through final public fields instead of repeated findViewById calls. The picture
 * and mnemonic sections have parallel groups: a buy layout, a flow layout, and loading, status,
 * price, permanent and left-days texts. The private constructor means a binding is made only
 * through inflate.
 */
package cn.edu.garmero.wordsnet_d.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ui.view.FlowLayout;

/**
 * Binding of layout activity_study_extand: one field per view with an id.
 */
public class StudyBinding {

    public final ImageView downloadImg;
    public final TextView downloadPicTv;
    public final LinearLayout mnemonicBuyLayout;
    public final FlowLayout mnemonicFlowLayout;
    public final LinearLayout mnemonicLayout;
    public final TextView mnemonicLeftDaysTv;
    public final TextView mnemonicLoadingTv;
    public final TextView mnemonicPermanentTv;
    public final TextView mnemonicPriceTv;
    public final TextView mnemonicStatusTv;
    public final LinearLayout picBuyLayout;
    public final FlowLayout picFlowLayout;
    public final TextView picLeftDaysTv;
    public final TextView picLoadingTv;
    public final TextView picPermanentTv;
    public final TextView picPriceTv;
    public final TextView picStatusTv;
    public final ImageView picSwitch;
    public final LinearLayout refreshLayout;
    public final TextView trialTv;
    public final TextView vipAffixBuyTv;
    public final TextView vipMenmonicMoreTv;
    public final TextView vipPicBuyTv;
    public final TextView vipPicMoreTv;

    /**
     * findViewById returns null for an id the inflated layout lacks, so such a field would hold
     * null instead of failing here.
     */
    private StudyBinding(View root) {
        downloadImg = root.findViewById(R.id.download_img);
        downloadPicTv = root.findViewById(R.id.download_pic_tv);
        mnemonicBuyLayout = root.findViewById(R.id.mnemonic_buy_layout);
        mnemonicFlowLayout = root.findViewById(R.id.mnemonic_flow_layout);
        mnemonicLayout = root.findViewById(R.id.mnemonic_layout);
        mnemonicLeftDaysTv = root.findViewById(R.id.mnemonic_left_days_tv);
        mnemonicLoadingTv = root.findViewById(R.id.mnemonic_loading_tv);
        mnemonicPermanentTv = root.findViewById(R.id.mnemonic_permanent_tv);
        mnemonicPriceTv = root.findViewById(R.id.mnemonic_price_tv);
        mnemonicStatusTv = root.findViewById(R.id.mnemonic_status_tv);
        picBuyLayout = root.findViewById(R.id.pic_buy_layout);
        picFlowLayout = root.findViewById(R.id.pic_flow_layout);
        picLeftDaysTv = root.findViewById(R.id.pic_left_days_tv);
        picLoadingTv = root.findViewById(R.id.pic_loading_tv);
        picPermanentTv = root.findViewById(R.id.pic_permanent_tv);
        picPriceTv = root.findViewById(R.id.pic_price_tv);
        picStatusTv = root.findViewById(R.id.pic_status_tv);
        picSwitch = root.findViewById(R.id.pic_switch);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        trialTv = root.findViewById(R.id.trial_tv);
        vipAffixBuyTv = root.findViewById(R.id.vip_affix_buy_tv);
        vipMenmonicMoreTv = root.findViewById(R.id.vip_menmonic_more_tv);
        vipPicBuyTv = root.findViewById(R.id.vip_pic_buy_tv);
        vipPicMoreTv = root.findViewById(R.id.vip_pic_more_tv);
    }

    /**
     * The view is always inflated unattached and then added by hand when attachToParent is true,
     * so parent must not be null in that case. With attachToParent false, parent only supplies
     * layout params and may be null, in which case the root's own layout params from the XML are
     * dropped.
     */
    public static StudyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_study_extand, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The binding keeps no root field, so a caller that needs the root reaches it through the
        // parent it passed or a field's parent chain.
        return new StudyBinding(root);
    }
}
