/*
 * Shows the end-of-session summary. The counts and experience come from the fragment arguments,
 * and one click listener handles the review, close and five share buttons by view id. Each share
 * button logs an event and builds a channel-specific message. That message includes the current
 * phrase course's name and learned count, both read through settings and the word database at
 * click time, and is handed to ShareHelper. onAttach stores the host activity before
 * onActivityCreated finds the views and fills the stats.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_DY;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ShowRegularActivity;
import cn.edu.garmero.wordsnet_d.data.DebugUtil;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.preference.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ShareChannel;
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper;

/**
 * 显示作答统计信息
 */

public class ExamDYSummaryFagment extends Fragment implements View.OnClickListener {

    private Activity activity;

    private Button closeButton;

    // 作答统计
    private TextView newCountText;

    // 复习作答数
    private TextView reviewCountText;

    private ImageView reviewButton;

    // 经验值
    private TextView expText;

    // 分享按钮
    private ImageView wechatShareButton;
    private ImageView wechatTimelineShareButton;
    private ImageView qqShareButton;
    private ImageView qzoneShareButton;
    private ImageView weiboShareButton;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_dy_summary, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because fillStats sets text and listeners on the fields it
        // fills.
        initViews();
        fillStats();
    }

    private void initViews(){

        newCountText = (TextView)getView().findViewById(R.id.exam_summary_word_count_text);
        reviewCountText = (TextView)getView().findViewById(R.id.exam_summary_wrong_count_text);
        expText = (TextView)getView().findViewById(R.id.exam_summary_exp_text);
        reviewButton = (ImageView)getView().findViewById(R.id.exam_summary_review_button);

        closeButton = (Button) getView().findViewById(R.id.close_button);

        // 分享按钮
        wechatShareButton = (ImageView)getView().findViewById(R.id.share_wechat_button);
        wechatTimelineShareButton = (ImageView)getView().findViewById(R.id.share_timeline_button);
        qzoneShareButton = (ImageView)getView().findViewById(R.id.share_qzone_button);
        qqShareButton = (ImageView)getView().findViewById(R.id.share_qq_button);
        weiboShareButton = (ImageView)getView().findViewById(R.id.share_weibo_button);

    }

    private void fillStats() {
        // Integer math: on a 1920-pixel-high screen, 1920 * 1 / 11 gives 174 pixels of top and
        // bottom padding.
        int vSpace = ScreenUtil.getScreenHeight(activity) * 1 / 11;
        getView().findViewById(R.id.top_layout).setPadding(0, vSpace, 0, vSpace);

        // newCount is read with getInt, so a missing key shows 0. reviewCount and exp are read
        // with get and joined into text, so a missing key shows as the text null.
        Bundle bundle = getArguments();
        newCountText.setText(bundle.getInt("newCount")+"");
        reviewCountText.setText(bundle.get("reviewCount")+"");
        expText.setText(""+bundle.get("exp"));

        reviewButton.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        wechatShareButton.setOnClickListener(this);
        wechatTimelineShareButton.setOnClickListener(this);
        qzoneShareButton.setOnClickListener(this);
        qqShareButton.setOnClickListener(this);
        weiboShareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatch by id works because every listener set in fillStats is this fragment; any other
        // id falls through to the default and is ignored.
        int id = view.getId();
        switch(id){
            case R.id.exam_summary_review_button:
                ShowRegularActivity.start(activity, 0);
                break;
            case R.id.share_wechat_button:

                shareResult(ShareChannel.wechat);
                break;
            case R.id.share_timeline_button:

                shareResult(ShareChannel.wechatTimeline);
                break;
            case R.id.share_qzone_button:

                shareResult(ShareChannel.QZone);
                break;
            case R.id.share_qq_button:

                shareResult(ShareChannel.QQ);
                break;
            case R.id.share_weibo_button:

                shareResult(ShareChannel.weibo);
                break;
            case R.id.close_button:

                // Closes the whole host activity, not only this fragment.
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    private void shareResult(ShareChannel channel) {

        Activity act = activity;

        // The launcher icon is decoded again on every share tap and used as the thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher);
        // Stays empty for any channel not handled in the switch below.
        String text = "";
        String imageUrl = "http://www.wordapp.example/mobile/image/share_logo.png";
        String title = "晨星速记";
        String pageAddr = ScreenUtil.formatShareUrl("http://www.wordapp.example/");
        // WeChat and QQ use one sentence ending and the WeChat timeline and QZone another, while
        // Weibo replaces both the text and the page address with fixed values.
        switch(channel){
            case wechat:
                DebugUtil.logEvent(act, "短语打卡分享--微信");
                text = "我正在学习《"+getCourseName()+"》已学"+getLearnedCount()+"个短语，等你来挑战";
                break;
            case QQ:
                DebugUtil.logEvent(act, "短语打卡分享--QQ");
                text = "我正在学习《"+getCourseName()+"》已学"+getLearnedCount()+"个短语，等你来挑战";
                break;
            case wechatTimeline:
                DebugUtil.logEvent(act, "短语打卡分享--微信朋友圈");
                text = "我正在学习《"+getCourseName()+"》已学"+getLearnedCount()+"个短语，我们一起学短语吧";
                break;
            case QZone:
                DebugUtil.logEvent(act, "短语打卡分享--QQ空间");
                text = "我正在学习《"+getCourseName()+"》已学"+getLearnedCount()+"个短语，我们一起学短语吧";
                break;
            case weibo:
                DebugUtil.logEvent(act, "短语打卡分享--微博");
                pageAddr = "http://t.example/share";
                text = "我正在使用#晨星速记#，很好用哦，背单词轻松高效，很容易坚持。以前我总是记不住单词，绝望是那么的触手可及，但是现在，我是傲视一切的单词小英雄，我感觉人生巅峰已离我不远了。我们一起背单词吧。@晨星学堂  http://t.example/share";
                break;
            default:
                break;
        }
        // Every channel reaches this call after its event has been logged, including an unhandled
        // one with empty text.
        new ShareHelper(act, channel, thumb, imageUrl, title, text, pageAddr);                              // 分享短语结果
    }

    private String getCourseName(){
        // The course id is read from settings on each call, so the name follows the course
        // currently chosen.
        int courseId = SettingsHelper.getPhraseCourseId(activity);
        return WordDatabase.getInstance(activity).getCourseName(courseId);
    }

    /* 获取短语课程id对应的课程已学单词数 */
    private int getLearnedCount(){
        // Uses the same settings lookup as getCourseName, so both values in a share message refer
        // to the same course.
        int courseId = SettingsHelper.getPhraseCourseId(activity);
        return WordDatabase.getInstance(activity).getLearnedCount(courseId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Writes one log line under the tag ct on every resume.
        Logger.log("ct", "调用ExamDYSummaryFragment.onResume()");
    }
}
