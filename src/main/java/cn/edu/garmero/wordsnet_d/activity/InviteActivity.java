/*
 * Shows the user's invite code, five share icons, their own invitation state and a list of the
 * people they invited, all inside one ListView built from an inflated header and footer. onCreate
 * sets up the image loader options, then binds the header and footer views, then wires listeners,
 * and then starts an InviteStatusTask thread. refreshInviteState reads inviteInfo, so that field
 * must be set before it runs; it picks the footer state and fills invitationItems, which
 * InviteAdapter renders. Submitting a code disables the input and starts an InviteSubmitTask
 * thread behind a cancelable progress dialog. The remaining helpers read a hardware address
 * through WifiManager, a sysfs file or a shell command.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.javabean.Invitation;
import cn.edu.garmero.wordsnet_d.data.javabean.InviteInfo;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.view.CustomDialog;

import com.b.a.b.d_2;
import com.b.a.b.f_2;
import com.b.a.b.g_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteActivity extends WordBaseActivity implements View.OnClickListener {
    JSONObject resultJson;
    private String shareText;
    private String shareUrl;
    private TextView inviteCodeTitle, inviteCodeView;
    private ListView invitationList;
    private View headerView, footerView;
    InviteInfo inviteInfo;
    LinearLayout inputLayout, beInvitedLayout, refreshLayout;
    EditText codeInput;
    Button submitButton;
    TextView statusText, beInvitedText;
    private TextView cannotInviteText;
    private TextView moreButton;
    private LinearLayout invitationsLayout ;
    String inviteCode;
    ProgressDialog progressDialog;
    /**
     * One slot per share icon in the header; the loop in initView and the avatar_1 to avatar_5
     * cases in onClick both rely on there being exactly five.
     */
    private ImageView[] avatarViews = new ImageView[5];
    /**
     * Backing list for InviteAdapter, holding either the first two invitations or all of them;
     * toggleInvitations compares its size with inviteInfo.invitations to tell which.
     */
    List<InviteItem> invitationItems = new ArrayList<InviteItem>();
    private InviteAdapter adapter;

    g_2 imageLoader = g_2.a();
    d_2 displayOptions;

    com.google.gson.j gson = new com.google.gson.j();

    Handler handler = new InviteHandler(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarStyle(1);
        setContentView(R.layout.activity_invite);
        setTitleText("邀请码");
        imageLoader.a(com.b.a.b.h.a(this));
        displayOptions = new f_2().a(cn.edu.garmero.wordsnet_d.R.drawable.empty_photo)
                .b(cn.edu.garmero.wordsnet_d.R.drawable.empty_photo)
                .c(cn.edu.garmero.wordsnet_d.R.drawable.empty_photo)
                .a().b().a(com.b.a.b.a.e.EXACTLY)
                .a(new com.b.a.b.c.b(300))
                .c();
        // The order matters: bindViews fills the header and footer fields that initView uses, and
        // fetchInviteStatus writes to statusText and refreshLayout, which exist only after
        // bindViews.
        bindViews();
        initView();
        fetchInviteStatus();
    }

    private void bindViews() {
        invitationList = (ListView) findViewById(R.id.listView);

        // Both layouts are inflated without a parent, so child views are looked up on these roots
        // rather than through the activity until initView attaches them to the list.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_invite, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_invite, null);

        avatarViews[0] = (ImageView) headerView.findViewById(R.id.avatar_1);
        avatarViews[1] = (ImageView) headerView.findViewById(R.id.avatar_2);
        avatarViews[2] = (ImageView) headerView.findViewById(R.id.avatar_3);
        avatarViews[3] = (ImageView) headerView.findViewById(R.id.avatar_4);
        avatarViews[4] = (ImageView) headerView.findViewById(R.id.avatar_5);

        inviteCodeTitle = (TextView) headerView.findViewById(R.id.invite_code_title);
        inviteCodeView = (TextView) headerView.findViewById(R.id.invite_code);
        invitationsLayout = (LinearLayout) headerView.findViewById(R.id.invitations_layout);

        inputLayout = (LinearLayout) footerView.findViewById(R.id.input_layout);
        codeInput = (EditText) footerView.findViewById(R.id.invite_code_input);
        submitButton = (Button) footerView.findViewById(R.id.submit_invitation_btn);
        beInvitedLayout = (LinearLayout) footerView.findViewById(R.id.be_invited_layout);
        beInvitedText = (TextView) footerView.findViewById(R.id.be_invited_text);
        cannotInviteText = (TextView) footerView.findViewById(R.id.cannot_invite_text);
        statusText = (TextView)footerView.findViewById(R.id.status_text);
        moreButton = (TextView) footerView.findViewById(R.id.more_invitations_btn);
        refreshLayout = (LinearLayout) footerView.findViewById(R.id.status_container);


    }

    private void initView() {
        // Colours the last two characters of the title; for a 5-character title the span covers
        // indices 3 to 5.
        highlightText(inviteCodeTitle,
                inviteCodeTitle.getText().toString().length() - 2,
                inviteCodeTitle.getText().toString().length(),
                Color.parseColor("#05bf8d"));
        // Header and footer are added before setAdapter, which older ListView versions require;
        // passing false keeps them from being selectable list rows.
        invitationList.addHeaderView(headerView,null, false);
        invitationList.addFooterView(footerView,null,false);
        adapter = new InviteAdapter(this);
        invitationList.setAdapter(adapter);
        headerView.setEnabled(false);
        footerView.setEnabled(false);
        for (int i=0;i<5;i++) {
            avatarViews[i].setOnClickListener(this);
        }
        codeInput.addTextChangedListener(new InviteCodeWatcher(this));
        // The displayed code is "11" followed by the user id, so id 4567 gives "114567"; onClick
        // reads the code back from this view to build share text.
        inviteCodeView.setText("11" + SettingsHelper.getUserId(this));
        submitButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        inviteCodeTitle.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
    }

    /**
     * Hides the loading text and the retry area, then shows one of three footer states: already
     * invited (inviter's nickname and reward), still able to enter a code, or unable to be
     * invited. Any exception thrown while filling views is printed and swallowed, so the screen
     * keeps whatever had been set before the failure.
     */
    final void refreshInviteState() {
        statusText.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        Log.i("asdasdsad", inviteInfo.beInvited +"," +inviteInfo.canbeInvited);
        try {
            if (inviteInfo.beInvited) {
                beInvitedLayout.setVisibility(View.VISIBLE);
                beInvitedText.setText("通过你的朋友" + inviteInfo.invitor.relativeUser.nickName + "邀请,获得"
                        + inviteInfo.invitor.beInvitedGainZmd + "乐学豆");

            } else if (inviteInfo.canbeInvited) {
                inputLayout.setVisibility(View.VISIBLE);
                // The submit button starts hidden here, and nothing in this method shows it again.
                submitButton.setVisibility(View.GONE);
            } else {
                cannotInviteText.setVisibility(View.VISIBLE);
            }

            //显示邀请记录
            if (inviteInfo.invitations != null && inviteInfo.invitations.size() > 0) {
                invitationsLayout.setVisibility(View.VISIBLE);
                invitationItems.clear();
                // Adds at most two rows; with 1 invitation the loop breaks after one row, and with
                // 5 it stops at two.
                for (int i=0;i<2;i++) {
                    if (i >= inviteInfo.invitations.size()) break;
                    Invitation invitation = inviteInfo.invitations.get(i);
                    InviteItem item = new InviteItem(this);
                    // The avatar address is built from the invited user's accessToken plus a fixed
                    // suffix; the reward label is the inviter's gain followed by the currency
                    // word.
                    item.avatarUrl = "http://avatars.example/" + invitation.relativeUser.accessToken + "_h";
                    item.name = invitation.relativeUser.nickName;
                    item.reward = invitation.invitorGainZmd + "乐学豆";
                    invitationItems.add(item);
                }
                // The more button appears only when some invitations are hidden, which means three
                // or more.
                if (inviteInfo.invitations.size() > 2) {
                    moreButton.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Switches between the collapsed view (first two) and the full list. With 5 invitations and 2
     * rows shown it expands to 5; on the next tap 5 equals 5, so it collapses back. With two or
     * fewer invitations the sizes are always equal, so it always takes the collapse branch.
     */
    private void toggleInvitations() {
        if (invitationItems.size() == inviteInfo.invitations.size()) {
            invitationItems.clear();
            for (int i=0;i<2;i++) {
                if (i >= inviteInfo.invitations.size()) break;
                Invitation invitation = inviteInfo.invitations.get(i);
                InviteItem item = new InviteItem(this);
                item.avatarUrl = "http://avatars.example/" + invitation.relativeUser.accessToken + "_h";
                item.name = invitation.relativeUser.nickName;
                item.reward = invitation.invitorGainZmd + "乐学豆";
                invitationItems.add(item);
            }
            adapter.notifyDataSetChanged();
            moreButton.setText("查看更多");
        } else {
            invitationItems.clear();
            for (int i=0;i<inviteInfo.invitations.size();i++) {
                Invitation invitation = inviteInfo.invitations.get(i);
                InviteItem item = new InviteItem(this);
                item.avatarUrl = "http://avatars.example/" + invitation.relativeUser.accessToken + "_h";
                item.name = invitation.relativeUser.nickName;
                item.reward = invitation.invitorGainZmd + "乐学豆";
                invitationItems.add(item);
            }
            if (inviteInfo.invitations.size() > 2) {
                moreButton.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            moreButton.setText("收起列表");
        }
    }



    @Override
    public void onClick(View v) {
        // Both share fields are rebuilt on every click because the avatar_5 case overwrites them
        // with a different text and address.
        shareText = "使用我的邀请码" + inviteCodeView.getText().toString() + "," + "安卓新用户至少可得100乐学豆奖励。";
        shareUrl = "http://www.vocab.example/app.php";
        switch (v.getId()) {
            case R.id.avatar_1:
                // Each share happens only while MainActivity's static instance exists; otherwise
                // the tap does nothing.
                if (MainActivity.getInstance()!=null)
                    MainActivity.getInstance().shareToWechat(shareText, shareUrl);
                break;
            case R.id.avatar_2:
                if (MainActivity.getInstance()!=null)
                    MainActivity.getInstance().shareToWechatTimeline(shareText, shareUrl);
                break;
            case R.id.avatar_3:
                if (MainActivity.getInstance()!=null)
                    MainActivity.getInstance().shareToQQ(shareText, shareUrl);
                break;
            case R.id.avatar_4:
                if (MainActivity.getInstance()!=null)
                    MainActivity.getInstance().shareToQZone(shareText, shareUrl);
                break;
            case R.id.avatar_5:
                shareUrl = "http://t.cn/RzZc3Tt";
                shareText = "关注微博@乐学英语 #晒学习统计or邀请码，赢oppoR7# 把我的邀请码" +
                        inviteCodeView.getText().toString()
                        + "输入乐学背单词APP的邀请码框中,安卓新用户至少可获得100乐学豆奖励。快来领取吧→";
                if (MainActivity.getInstance()!=null)
                    MainActivity.getInstance().shareToWeibo(shareText, shareUrl);
                break;
            // Tapping the status area retries the status request.
            case R.id.status_container:
                fetchInviteStatus();
                break;
            case R.id.more_invitations_btn:
                toggleInvitations();
                break;
            case R.id.invite_code_title:
                showInviteRulesDialog();
                break;
            case R.id.submit_invitation_btn:
                submitInviteCode();
                break;
            default:
                break;
        }
    }

    /**
     * All view changes happen on the main thread before the worker thread starts, so the loading
     * text is visible while InviteStatusTask runs.
     */
    private void fetchInviteStatus() {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("获取邀请状态中...");
        refreshLayout.setVisibility(View.GONE);
        cannotInviteText.setVisibility(View.GONE);
        new Thread(new InviteStatusTask(this)).start();
    }

    /**
     * The input and the button are disabled before the thread starts, so another tap cannot send a
     * second submission. Cancelling the dialog with back closes it but does not stop the running
     * thread.
     */
    private void submitInviteCode() {
        codeInput.setEnabled(false);
        submitButton.setEnabled(false);
        progressDialog = ProgressDialog.show(this, null, "提交中...");
        progressDialog.setCancelable(true);
        new Thread(new InviteSubmitTask(this)).start();
    }

    final String getWifiMacAddress() {

        WifiManager wifiMan = (WifiManager) getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddr = wifiInf.getMacAddress();
        return macAddr;
    }
    /**
     * Runs cat on the wlan0 sysfs address file and returns its first line, trimmed. It returns
     * null if there is no output or an IOException occurs. The reader is closed and the process
     * destroyed in finally whatever the outcome.
     */
    String readWlanAddress() {
        String result = null;
        Process process = null;
        LineNumberReader input = null;
        try {
            String str = "";
            //execute the command
            process =
                    Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            //get the info
            while (str != null) {
                str = input.readLine();
                if (str != null){
                    result = str.trim();
                    break;
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Returns null when no output line contains "HWaddr", and "" when the command failed.
     * Otherwise it keeps the text after the 6-letter marker with the final character removed, so a
     * line ending "HWaddr X " becomes " X", leading space included.
     */
    final String getHwAddressFromIfconfig() {
        String line = execAndFindLine("busybox ifconfig", "HWaddr");
        if (line == null) {
            return null;
        }
        // 截取 "HWaddr" 之后的内容
        if (line.length() > 0 && line.contains("HWaddr")) {
            line = line.substring(line.indexOf("HWaddr") + 6, line.length() - 1);
        }
        return line;
    }

    /**
     * Reads the command's output line by line until a line contains pattern, and returns that
     * line. It returns null if the stream ends first, and "" on any exception.
     */
    private String execAndFindLine(String cmd, String pattern) {
        String line = "";
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            InputStreamReader reader1 = new InputStreamReader(process.getInputStream());
            reader = new BufferedReader(reader1);
            // A do-while is used so the first line is checked as well; a null from readLine ends
            // the loop and becomes the return value.
            do {
                line = reader.readLine();
            } while (line != null && !line.contains(pattern));

        } catch (Exception ex) {
            ex.printStackTrace();
            line = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return line;
    }

    /**
     * Copies the current text into a SpannableString and colours the range from startIndex up to
     * endIndex; both indices must lie within the text length. Exclusive-exclusive means text
     * inserted at either edge stays uncoloured.
     */
    private void highlightText(TextView textView, int startIndex, int endIndex, int color) {
        Spannable spanText = new SpannableString(textView.getText());
        spanText.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanText);

    }

    /**
     * Reuses the untitled dialog layout, hides its progress area and shows its yes button. The
     * dialog itself is passed to the button's listener, which is attached after show.
     */
    protected void showInviteRulesDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_no_title, null);
        TextView textView = (TextView) v.findViewById(R.id.content_text);
        ((LinearLayout)v.findViewById(R.id.progressLayout)).setVisibility(View.GONE);

        textView.setText("新注册用户在7天内使用你的邀请码，可获得至少100乐学豆的奖励。" +
                "你也将获得同等乐学豆的奖励，" +
                "乐学豆的奖励会自动存入的你的乐学豆账户。" +
                "邀请者获得奖励的次数上限为50次。");
        Button yesButton = (Button) v.findViewById(R.id.yes_button);
        yesButton.setVisibility(View.VISIBLE);
        final CustomDialog dialog = new CustomDialog(this, v, R.style.custom_dialog_theme, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        yesButton.setOnClickListener(new InviteRulesDialogListener(this, dialog));
    }

}
