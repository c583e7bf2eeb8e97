/*
 * Runs the invite-code screen, which shows the user's own code, copies or shares it, lists the
 * people they invited, and lets a new user enter someone else's code. onCreate builds the views
 * and calls loadInviteStatus, whose worker thread stores the reply in responseBody and posts
 * message 0 or 2. The handler then parses that reply into inviteInfo, and showInviteInfo chooses
 * which footer block to show. Submitting a code runs a second worker thread that stores
 * submitResult and posts message 1 or 3. The list adapter reads invitedUsers, which showInviteInfo
 * and toggleInvitationList rebuild before notifying it.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.ClipboardManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.Invitation;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.InviteInfo;
import cn.edu.garmero.wordsnet_d.db.ConfigStore;
import cn.edu.garmero.wordsnet_d.url.UrlConstants;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.ui.dialog.CustomDialog;
import cn.edu.garmero.wordsnet_d.ui.view.CircleImageView;
import cn.edu.garmero.wordsnet_d.ui.view.LoadingDialog;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;
import cn.edu.garmero.wordsnet_d.util.HttpUtils;
import cn.edu.garmero.wordsnet_d.util.StatUtils;
import cn.edu.garmero.wordsnet_d.util.record.RecordTypes;
import cn.edu.garmero.wordsnet_d.util.record.Recorder;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick dispatches on view id for the share buttons,
 * the code text, the refresh row, the submit button, the instruction text and the load-more text.
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {
    // 邀请码页面
    private ListView inviteListView;
    /**
     * Adapter for the invited-people rows between the header and the footer, backed by
     * invitedUsers.
     */
    private InviteAdapter inviteAdapter;
    /**
     * Rows currently shown in the list, holding either the first two invitations or all of them.
     * It is only modified on the UI thread, followed by notifyDataSetChanged.
     */
    private List<InvitedUser> invitedUsers = new ArrayList<InvitedUser>();
    private ImageLoader imageLoader;
    private Gson gson;
    private DisplayImageOptions displayOptions;
    /**
     * Inflated header holding the share buttons, the instruction text, the user's own code and the
     * invited-list block.
     */
    private View headerView;
    /**
     * Inflated footer holding the code input, the "already invited" text, the overdue hint, the
     * loading hint, the refresh row and the load-more text.
     */
    private View footerView;
    private TextView instructionTv;
    private TextView inviteCodeTv;
    private LinearLayout inviteListLayout;
    private LinearLayout inputCodeLayout;
    private LinearLayout invitedInfoLayout;
    private TextView invitedInfoTv;
    private TextView overdueHintTv;
    private TextView netHintTv;
    private TextView loadMoreTv;
    private EditText inviteCodeEt;
    private LinearLayout refreshLayout;
    private TextView submitButton;
    /**
     * Written by the status worker thread before it posts message 0, and read by the handler only
     * after that message arrives.
     */
    private String responseBody;           //网络请求返回字符串
    /**
     * Parsed status reply, set in handler case 0. toggleInvitationList reads its invitations list,
     * so that method relies on this being set first.
     */
    private InviteInfo inviteInfo;

    private LoadingDialog progressDialog;

    /**
     * Written by the submit worker thread before it posts message 1, and read in handler case 1.
     */
    private JSONObject submitResult;       //提交请求返回
    /**
     * Five share buttons in header order, each bound to this activity's onClick in setupViews.
     */
    private ImageView[] shareButtons = new ImageView[5];
    private String shareText;
    private String shareUrl;
    /**
     * Runs on the UI thread and receives the worker threads' results. Codes 0 and 2 answer
     * loadInviteStatus (reply present or empty), and codes 1 and 3 answer submitInviteCode (JSON
     * parsed or null).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (InviteActivity.this == null)
                return;
            if (msg.what == 0) {
                try {
                    // If parsing throws, showInviteInfo is skipped and the refresh row is shown
                    // instead of the "获取邀请状态中..." hint.
                    inviteInfo = gson.fromJson(responseBody, InviteInfo.class);
                    showInviteInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    netHintTv.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 1) {
                // Re-enables the input and button that submitInviteCode disabled. This happens
                // before the result is examined, so the user can retry after any outcome.
                inviteCodeEt.setEnabled(true);
                submitButton.setEnabled(true);
                if (progressDialog != null) progressDialog.dismiss();
                try {
                    // On success the reply carries the reward count "zmd" and invitor.nickName.
                    // The input block is swapped for the same "invited by" text that
                    // showInviteInfo shows for an already-invited user.
                    if (submitResult.getBoolean("success")) {
                        int zmdCount = submitResult.getInt("zmd");
                        String invitorName = submitResult.getJSONObject("invitor").getString("nickName");
                        inputCodeLayout.setVisibility(View.GONE);
                        invitedInfoLayout.setVisibility(View.VISIBLE);
                        invitedInfoTv.setText("通过你的朋友" + invitorName + "邀请,各获得" + zmdCount + "知米豆.持续打卡，双方可获得最多1500知米豆奖励！");
                    } else {
                        // Maps the server's failure code to a toast. Any unrecognised code gets
                        // the same text as "mac_limit".
                        String type = submitResult.getString("message");
                            if(type.equals("code_wrong"))
                                {
                                    Toast.makeText(InviteActivity.this, "无效邀请码，请核对后输入", Toast.LENGTH_SHORT).show();
                                }
                            else if(type.equals("mac_limit"))
                                {
                                    Toast.makeText(InviteActivity.this, "本手机已获得过奖励", Toast.LENGTH_SHORT).show();
                                }
                            else if(type.equals("invite_count_limit"))
                                {
                                    Toast.makeText(InviteActivity.this, "超过邀请人数限制", Toast.LENGTH_SHORT).show();
                                }
                            else if(type.equals("invitor_equal_me"))
                            {
                                Toast.makeText(InviteActivity.this, "邀请人不能是自己", Toast.LENGTH_SHORT).show();
                            }
                            else if(type.equals("time_limit"))
                            {
                                Toast.makeText(InviteActivity.this, "注册时间已经超过七天，不能被邀请", Toast.LENGTH_SHORT).show();
                            }
                            else
                                {
                                    Toast.makeText(InviteActivity.this, "本手机已获得过奖励", Toast.LENGTH_SHORT).show();
                                }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if(msg.what==2)
            {
                // The status request returned null or an empty body. The loading hint is hidden
                // and the tappable refresh row is shown, so the user can call loadInviteStatus
                // again.
                netHintTv.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                Toast.makeText(InviteActivity.this,"网络情况不太好",Toast.LENGTH_SHORT).show();
            } else if (msg.what==3){
                // The submit request returned null. The controls and the dialog are restored the
                // same way as in case 1.
                inviteCodeEt.setEnabled(true);
                submitButton.setEnabled(true);
                if (progressDialog != null) progressDialog.dismiss();
                Toast.makeText(InviteActivity.this, "网络情况不太好", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setTitleText("邀请码");

        //init
        gson = new Gson();
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.avatar_default)
                .showImageForEmptyUri(R.drawable.avatar_default)
                .showImageOnFail(R.drawable.avatar_default)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // initViews must run first, because setupViews and loadInviteStatus both touch the views
        // it looks up.
        initViews();
        setupViews();
        loadInviteStatus();
        // Records one visit to this screen each time the activity is created.
        Recorder.record(RecordTypes.Type.INVITE);
    }

    /**
     * Only looks up views. Most of them live in the inflated header and footer rather than in the
     * content layout, so they are found through those views.
     */
    private void initViews() {
        inviteListView = (ListView) findViewById(R.id.invite_list);
        headerView = LayoutInflater.from(this).inflate(R.layout.view_invite_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_invite_footer, null);
        shareButtons[0] = (ImageView) headerView.findViewById(R.id.share_weixin);
        shareButtons[1] = (ImageView) headerView.findViewById(R.id.share_friend);
        shareButtons[2] = (ImageView) headerView.findViewById(R.id.share_qq);
        shareButtons[3] = (ImageView) headerView.findViewById(R.id.share_qq_zone);
        shareButtons[4] = (ImageView) headerView.findViewById(R.id.share_sina);
        instructionTv = (TextView)headerView.findViewById(R.id.invite_instruction_tv);
        inviteCodeTv = (TextView) headerView.findViewById(R.id.invite_code);
        inviteListLayout = (LinearLayout) headerView.findViewById(R.id.invite_list_layout);
        inputCodeLayout = (LinearLayout) footerView.findViewById(R.id.invite_input_code_layout);
        inviteCodeEt = (EditText) footerView.findViewById(R.id.invite_input_code_et);
        submitButton = (TextView) footerView.findViewById(R.id.submit_invite_code_bt);
        invitedInfoLayout = (LinearLayout) footerView.findViewById(R.id.invited_info_layout);
        invitedInfoTv = (TextView) footerView.findViewById(R.id.invited_info_tv);
        overdueHintTv = (TextView) footerView.findViewById(R.id.overdue_hint_tv);
        netHintTv = (TextView) footerView.findViewById(R.id.net_hint_tv);
        loadMoreTv = (TextView) footerView.findViewById(R.id.load_more_tv);
        refreshLayout = (LinearLayout)footerView.findViewById(R.id.refresh_layout);
    }

    private void setupViews() {
        // Colours the last four characters of the instruction text. For a 20-character text the
        // span covers indices 16 to 20.
        setColorSpan(instructionTv,instructionTv.getText().toString().length()-4,instructionTv.getText().toString().length(),Color.parseColor("#05bf8d"));
        // Header and footer are added before setAdapter and marked not selectable, so taps on them
        // do not count as list item clicks.
        inviteListView.addHeaderView(headerView, null, false);
        inviteListView.addFooterView(footerView, null, false);
        inviteAdapter = new InviteAdapter();
        inviteListView.setAdapter(inviteAdapter);
        headerView.setEnabled(false);
        footerView.setEnabled(false);
        for (int i = 0; i < 5; i++) {
            shareButtons[i].setOnClickListener(this);
        }
        inviteCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The submit button appears only once at least three characters are entered. That
                // guarantees that the substring(2) in submitInviteCode leaves at least one
                // character.
                if (editable.length() > 2)
                    submitButton.setVisibility(View.VISIBLE);
                else
                    submitButton.setVisibility(View.GONE);
            }
        });
        // The user's own code is "11" followed by their user id. submitInviteCode strips those two
        // characters from an entered code.
        inviteCodeTv.setText("11" + ConfigStore.getUserId());
        submitButton.setOnClickListener(this);
        loadMoreTv.setOnClickListener(this);
        instructionTv.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        inviteCodeTv.setOnClickListener(this);
    }

    /**
     * Called from handler case 0 after parsing. Exactly one footer block is shown: invited-by info
     * when beInvited is true, otherwise the input when canbeInvited is true, otherwise the overdue
     * hint.
     */
    private void showInviteInfo() {
        netHintTv.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        Log.i("asdasdsad",inviteInfo.beInvited+","+inviteInfo.canbeInvited);
        try {
            if (inviteInfo.beInvited) {
                invitedInfoLayout.setVisibility(View.VISIBLE);
                // Any null in the invitor chain throws, and the catch below swallows it, leaving
                // the rest of this method skipped.
                invitedInfoTv.setText("通过你的朋友" + inviteInfo.invitor.relativeUser.nickName + "邀请,各获得" + inviteInfo.invitor.beInvitedGainZmd + "知米豆.持续打卡，双方可获得最多1500知米豆奖励！");
            } else if (inviteInfo.canbeInvited) {
                inputCodeLayout.setVisibility(View.VISIBLE);
                // Starts hidden, and the TextWatcher shows it once the input is long enough.
                submitButton.setVisibility(View.GONE);
            } else {
                overdueHintTv.setVisibility(View.VISIBLE);
            }
            // With no invitations the invited-list block keeps its layout visibility and the
            // adapter stays empty.
            if (inviteInfo.invitations != null && inviteInfo.invitations.size() > 0) {
                inviteListLayout.setVisibility(View.VISIBLE);
                invitedUsers.clear();
                // Shows at most the first two invitations. With five, two rows are built and the
                // load-more text appears below.
                for (int i = 0; i < 2&&i < inviteInfo.invitations.size(); i++) {
                    Invitation invitation = inviteInfo.invitations.get(i);
                    InvitedUser invitedUser = new InvitedUser();
                    // The avatar address is built from the invited user's accessToken with "_h"
                    // appended.
                    invitedUser.avatarUrl = "http://cdn-avatars.vocab.example/" + invitation.relativeUser.accessToken + "_h";
                    invitedUser.nickName = invitation.relativeUser.nickName;
                    invitedUser.zmdText = invitation.invitorGainZmd + "知米豆";
                    invitedUser.punchCount = invitation.gainedPunchcount;
                    invitedUsers.add(invitedUser);
                }
                if (inviteInfo.invitations.size() > 2) {
                    loadMoreTv.setVisibility(View.VISIBLE);
                }
                inviteAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between a collapsed and an expanded list. If every invitation is already shown it
     * collapses to the first two and sets the text to "查看更多"; otherwise it shows all and sets
     * "收起列表". With five invitations, taps alternate between two and five rows. It relies on
     * inviteInfo and its invitations list being set.
     */
    private void toggleInvitationList() {
        if(invitedUsers.size()==inviteInfo.invitations.size())
        {
            invitedUsers.clear();
            for (int i = 0; i <2&& i < inviteInfo.invitations.size(); i++) {
                Invitation invitation = inviteInfo.invitations.get(i);
                InvitedUser invitedUser = new InvitedUser();
                invitedUser.avatarUrl = "http://cdn-avatars.vocab.example/" + invitation.relativeUser.accessToken + "_h";
                invitedUser.nickName = invitation.relativeUser.nickName;
                invitedUser.zmdText = invitation.invitorGainZmd + "知米豆";
                invitedUser.punchCount = invitation.gainedPunchcount;
                invitedUsers.add(invitedUser);
            }
            inviteAdapter.notifyDataSetChanged();
            loadMoreTv.setText("查看更多");
        }
        else
        {
            invitedUsers.clear();
            for (int i = 0; i < inviteInfo.invitations.size(); i++) {
                Invitation invitation = inviteInfo.invitations.get(i);
                InvitedUser invitedUser = new InvitedUser();
                invitedUser.avatarUrl = "http://cdn-avatars.vocab.example/" + invitation.relativeUser.accessToken + "_h";
                invitedUser.nickName = invitation.relativeUser.nickName;
                invitedUser.zmdText = invitation.invitorGainZmd + "知米豆";
                invitedUser.punchCount = invitation.gainedPunchcount;
                invitedUsers.add(invitedUser);
            }
            if (inviteInfo.invitations.size() > 2) {
                loadMoreTv.setVisibility(View.VISIBLE);
            }
            inviteAdapter.notifyDataSetChanged();
            loadMoreTv.setText("收起列表");
        }
    }

    @Override
    public void onClick(View view) {
        // The share text and address are rebuilt from the displayed code on every click, before
        // dispatch, so each share case uses the current code.
        shareText = "使用我的邀请码" + inviteCodeTv.getText().toString() + ",新用户最多可得1500知米豆（粒）奖励。";
        shareUrl = "http://m.vocab.example/app/appinvitecode.html";
        shareUrl += "?code=" + inviteCodeTv.getText().toString();
        switch (view.getId()) {
            case R.id.refresh_layout:
                loadInviteStatus();
                break;
            case R.id.invite_code:
                // Uses the older text-based ClipboardManager API, so only the plain code text is
                // copied.
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(inviteCodeTv.getText());
                ToastUtil.show(this.context, "邀请码已复制到剪贴板");
                break;
            case R.id.share_weixin:
                // Each share path goes through the MainActivity instance. If it returns null,
                // nothing is shared and no stat event is logged.
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().shareToWeixin(shareText, shareUrl);
                    StatUtils.onEvent(this, "邀请码分享--微信");
                }
                break;
            case R.id.share_friend:
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().shareToWeixinMoments(shareText, shareUrl);
                    StatUtils.onEvent(this, "邀请码分享--微信朋友圈");
                }
                break;
            case R.id.share_qq:
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().shareToQQ(shareText, shareUrl);
                    StatUtils.onEvent(this, "邀请码分享--QQ");
                }
                break;
            case R.id.share_qq_zone:
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().shareToQzone(shareText, shareUrl);
                    StatUtils.onEvent(this, "邀请码分享--QQ空间");
                }
                break;
            case R.id.share_sina:
                // The fifth share target gets a longer text that replaces the one built above,
                // while the share address stays the same.
                shareText = "使用我的邀请码" + inviteCodeTv.getText().toString() + "，新用户最多可得1500知米豆（粒）奖励，可在#知米背单词#兑换，快来领取吧。";
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().shareToSina(shareText, shareUrl);
                    StatUtils.onEvent(this, "邀请码分享--新浪");
                }
                break;
            case R.id.submit_invite_code_bt:
                submitInviteCode();
                break;
            case R.id.invite_instruction_tv:
                showRuleDialog();
                break;
            case R.id.load_more_tv:
                toggleInvitationList();
                break;
        }
    }

    /**
     * Resets the footer to the loading state, then fetches the status on a new thread. The result
     * reaches the UI only through the handler, because views may not be touched from that thread.
     */
    private void loadInviteStatus() {
        netHintTv.setVisibility(View.VISIBLE);
        netHintTv.setText("获取邀请状态中...");
        refreshLayout.setVisibility(View.GONE);
        overdueHintTv.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                //t, token id
                String token = ConfigStore.getToken();
                postParams.add(new BasicNameValuePair("t", token));
                // The blocking request runs off the UI thread. Its result goes into the shared
                // field before the message is posted, so the handler sees the value.
                responseBody = HttpUtils.requestString(UrlConstants.INVITE_INFO, postParams);
                //判断数据完整性
                if (responseBody == null||responseBody.length()==0)
                    handler.sendMessage(handler.obtainMessage(2));
                else
                    handler.sendMessage(handler.obtainMessage(0));
            }
        }).start();
    }

    /**
     * Disables the input and the button and shows a cancelable dialog. The handler re-enables them
     * and dismisses the dialog in case 1 or 3.
     */
    private void submitInviteCode() {
        inviteCodeEt.setEnabled(false);
        submitButton.setEnabled(false);
        progressDialog = LoadingDialog.show(this, "提交中...");
        progressDialog.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                //t, token id
                String token = ConfigStore.getToken();
                // If every lookup below throws, the address is sent as this empty string. If all
                // return null, it is sent as null.
                String macAddress = "";
                // try the wlan0 file first, then WifiManager, then busybox
                try {
                    // Tries the wlan0 sysfs file first, then WifiManager, then busybox ifconfig,
                    // each only when the previous one returned null.
                    macAddress = getWlanMacAddress();
                    if (macAddress == null)
                        macAddress = getWifiMacAddress();
                    if (macAddress == null)
                        macAddress = getBusyboxMacAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // drop the "11" prefix of the invite code
                String invitor = inviteCodeEt.getText().toString().substring(2);
                Log.i("submit",macAddress+"\n"+invitor+"\n"+getWlanMacAddress());
                postParams.add(new BasicNameValuePair("t", token));
                postParams.add(new BasicNameValuePair("mac", macAddress));
                postParams.add(new BasicNameValuePair("isAndroid", "true"));
                postParams.add(new BasicNameValuePair("invitor", invitor));
                // requestJson is expected to return null on failure, and that null selects handler
                // code 3.
                submitResult = HttpUtils.requestJson(UrlConstants.SUBMIT_INVITE_CODE, postParams);
                if(submitResult==null)
                    handler.sendMessage(handler.obtainMessage(3));
                else
                    handler.sendMessage(handler.obtainMessage(1));

            }
        }).start();
    }


    /**
     * Returns whatever the connected Wi-Fi info reports, with no null checks on the manager or the
     * info object.
     */
    private String getWifiMacAddress() {
        WifiManager wifiManager = (WifiManager) InviteActivity.this.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * Runs cat on the wlan0 address file and returns the first line read, trimmed. It returns null
     * if there is no output or on an IOException. The process is destroyed in every case.
     */
    String getWlanMacAddress() {
        String strMacAddr = null;
        Process p = null;
        try {
            // get mac address
            String command = "cat /sys/class/net/wlan0/address ";
            p = Runtime.getRuntime().exec(command);
            InputStream ins = p.getInputStream();
            InputStreamReader ir = new InputStreamReader(ins);
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    strMacAddr = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null)
                p.destroy();
        }
        return strMacAddr;
    }

    /**
     * Takes the first busybox ifconfig line containing "HWaddr" and returns the text after that
     * word, with the line's last character dropped. For "… HWaddr X " this gives " X". A null or
     * empty result from runCommandForLine is passed through unchanged.
     */
    private String getBusyboxMacAddress() {
        String str = runCommandForLine("busybox ifconfig", "HWaddr");
        if (str == null) {
            str = null;
        } else if (str.length() > 0 && str.contains("HWaddr")) {
            str = str.substring(str.indexOf("HWaddr") + 6, str.length() - 1);
        }
        return str;
    }

    // returns the first output line containing containString, null if none, "" on error
    private String runCommandForLine(String command, String containString) {
        String str = null;
        Process process = null;
        try {
            process = java.lang.Runtime.getRuntime().exec(command);
            InputStreamReader in = new InputStreamReader(process.getInputStream());
            BufferedReader reader = new BufferedReader(in);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(containString)) {
                    str = line;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            str = "";
        } finally {
            if (process != null)
                process.destroy();
        }
        return str;
    }

    /**
     * Replaces the view's text with a spannable copy that carries one foreground colour span over
     * start to end. Indices outside the text make setSpan throw.
     */
    private void setColorSpan(TextView textView, int start, int end, int color)
    {
        SpannableString spanableInfo = new SpannableString(textView.getText());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spanableInfo.setSpan(colorSpan,start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanableInfo);
    }

    /**
     * Reuses the shared two-button dialog layout but hides its button row and shows the single
     * "got it" text instead. The dialog closes on that tap or on a touch outside.
     */
    protected void showRuleDialog() {
        // 获取布局文件
        LayoutInflater inflater = LayoutInflater.from(this);
        // 新建一对话框，并添加自定义View
        View view = inflater.inflate(R.layout.dialog_normal, null);
        TextView tvMessage = (TextView)view.findViewById(R.id.dialog_content);
        LinearLayout llBtn = (LinearLayout) view.findViewById(R.id.two_btn_layout);
        llBtn.setVisibility(View.GONE);
        tvMessage.setText("1，新注册用户在7天内使用了您的邀请码，可分别在输入邀请码、第1次打卡、第3次打卡、第7次打卡获得随机数量奖励，总额最高可达1500知米豆！\n\n" +
                "2，您也将获得同等知米豆的奖励，知米豆的奖励会自动存入您的知米豆帐号。");
        TextView gotIt = (TextView) view.findViewById(R.id.got_it);
        gotIt.setVisibility(View.VISIBLE);

        // The dialog is final so that the click listener below can dismiss it.
        final CustomDialog dialog = new CustomDialog(InviteActivity.this, view, R.style.mydialog, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Row views are recycled, so each getView call resets every field of the holder from
     * invitedUsers. The item id is simply the row position.
     */
    private class InviteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return invitedUsers.size();
        }

        @Override
        public Object getItem(int i) {
            return invitedUsers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                // A new row is inflated only when no recycled view is passed in, and its child
                // views are cached in a ViewHolder stored as the tag.
                view = LayoutInflater.from(InviteActivity.this).inflate(R.layout.view_invite_user_item, null);
                holder.avatarView = (CircleImageView) view.findViewById(R.id.fragment_mine_avatar);
                holder.nickNameView = (TextView) view.findViewById(R.id.nick_name);
                holder.zmdView = (TextView) view.findViewById(R.id.zmd_tv);
                holder.punchView = (TextView) view.findViewById(R.id.punch_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Loads the avatar through the shared image loader. The default avatar is shown while
            // loading, for an empty address and on failure, and results are cached in memory and
            // on disk.
            imageLoader.displayImage(invitedUsers.get(i).avatarUrl, holder.avatarView, displayOptions);
            holder.nickNameView.setText(invitedUsers.get(i).nickName);
            holder.zmdView.setText(invitedUsers.get(i).zmdText);
            // Appending an empty string turns the int into text, so setText is not given a
            // resource id.
            holder.punchView.setText(invitedUsers.get(i).punchCount + "");
            return view;
        }
    }

    private class ViewHolder {
        public CircleImageView avatarView;
        public TextView nickNameView;
        public TextView zmdView;
        public TextView punchView;
    }

    /**
     * One display row built from an Invitation. The reward is already formatted as text, and
     * punchCount is the invitation's gained punch count.
     */
    private class InvitedUser {
        public String avatarUrl;
        public String nickName;
        public String zmdText;
        public int punchCount;
    }
}
