/*
 * Shows the end-of-exam summary: a new-word count, a review count and an experience value taken
 * from the fragment arguments, plus buttons for a rules screen, closing, and sharing through five
 * channels. The layout is inflated in onCreateView, but views are looked up only in
 * onActivityCreated, once getView() is non-null. bindViews must run before bindData, because
 * bindData writes into the fields it fills. This fragment is the single click listener for every
 * button, and onClick dispatches on the view id.
 */
package cn.edu.garmero.wordsnet_d.exam.dy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.enums.Enums;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.activity.ShowRegularActivity;
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper;

public class ExamFinishFragment extends BaseFragment implements View.OnClickListener {

    private TextView newCountText;
    private TextView reviewCountText;
    private TextView expText;
    private ImageView infoButton;
    private TextView closeButton;
    private ImageView wechatButton;
    private ImageView wechatTimelineButton;
    private ImageView qzoneButton;
    private ImageView qqButton;
    private ImageView weiboButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root layout's own layout params are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_exam_finish, null);
    }

    /**
     * Bind all views.
     */
    private void bindViews() {
        newCountText = (TextView) getView().findViewById(R.id.tv_exam_finish_new_num);
        reviewCountText = (TextView) getView().findViewById(R.id.tv_exam_finish_review_num);
        expText = (TextView) getView().findViewById(R.id.tv_exam_finish_exp);
        infoButton = (ImageView) getView().findViewById(R.id.btn_exam_finish_info);
        closeButton = (TextView) getView().findViewById(R.id.btn_exam_finish_close);
        wechatButton = (ImageView) getView().findViewById(R.id.iv_exam_finish_wechat);
        wechatTimelineButton = (ImageView) getView().findViewById(R.id.iv_exam_finish_wechat_timeline);
        qzoneButton = (ImageView) getView().findViewById(R.id.iv_exam_finish_qzone);
        qqButton = (ImageView) getView().findViewById(R.id.iv_exam_finish_qq);
        weiboButton = (ImageView) getView().findViewById(R.id.iv_exam_finish_weibo);
    }
    
    /**
     * A fresh ShareHelper is built on every tap, and every share is tagged as coming from the
     * dywordfragment source.
     */
    private void share(Enums.ShareWay shareWay) {
        ShareHelper shareHelper = new ShareHelper();
        shareHelper.shareFromPage(this, shareWay, Enums.ShareFrom.dywordfragment);
    }

    /**
     * Bind data.
     */
    private void bindData() {

        // The caller must set arguments before the fragment is shown, because getArguments()
        // returns null otherwise and the next line would throw. A missing newCount shows "0"
        // because getInt defaults to 0. A missing reviewCount or exp goes through get() and string
        // concatenation, so it shows the text "null".
        Bundle args = getArguments();
        newCountText.setText(args.getInt("newCount") + "");
        reviewCountText.setText(args.get("reviewCount") + "");
        expText.setText(args.get("exp") + "");

        infoButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        wechatTimelineButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: bindData dereferences the fields that bindViews assigns.
        bindViews();
        bindData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exam_finish_info:
                // Opens the rules screen with the argument 0 and leaves this fragment in place.
                ShowRegularActivity.start(requireActivity(), 0);
                break;
            case R.id.btn_exam_finish_close:
                // Ends the whole host activity instead of only removing this fragment.
                requireActivity().finish();
                break;
            case R.id.iv_exam_finish_wechat:
                share(Enums.ShareWay.wechat);
                break;
            case R.id.iv_exam_finish_wechat_timeline:
                share(Enums.ShareWay.wechatTimeline);
                break;
            case R.id.iv_exam_finish_qzone:
                share(Enums.ShareWay.QZone);
                break;
            case R.id.iv_exam_finish_qq:
                share(Enums.ShareWay.QQ);
                break;
            case R.id.iv_exam_finish_weibo:
                share(Enums.ShareWay.weibo);
                break;
        }
    }
}
