/*
 * Feedback conversation screen built on the Umeng feedback SDK. initData loads or creates the
 * user's contact info, restores an unsent draft into the input, seeds an empty conversation with a
 * local welcome reply, binds the list adapter and starts a sync. Sending adds a user reply, syncs
 * again and pushes the contact info. Before each send or sync, network availability is checked
 * through DownloadManager2. A send made offline keeps its text as a draft in SettingsHelper.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.download.DownloadManager2;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Description:意见反馈主页面
 */

public class FeedBackForUMengActivity extends WordBaseActivity {
	private final int userSender = 2;
	private final int systemSender = 0;
	private final int devSender = 1;

	private final int maxInputLength = 10000;

	private EditText inputEdit;
	private FeedbackAgent feedbackAgent;
	Conversation conversation;
	private UserInfo userInfo;
	private Map<String, String> contactMap;

	long timestamp;
	FeedbackListAdapter adapter;
	ListView listView;
	SwipeRefreshLayout refreshLayout;
	TextView sendButton;
	FeedBackForUMengActivity activity;
	private boolean needsWelcomeReply = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.activity_feedback);
		activity = this;

		setTitleBarStyle(1);
		setTitleText("意见反馈");

		setRightButton("", R.drawable.send_icon_bg, new FeedbackSendListener(this));
		setBackListener(new FeedbackBackListener(this));

		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored new-feedback flag is cleared each time the screen returns to the foreground.
		SettingsHelper.setNewFeedbackFlag(activity, false);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		sendButton = (TextView) findViewById(R.id.sendTextView);
		inputEdit = (EditText) findViewById(R.id.send_content_edit);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
	}

	private void initData() {

		feedbackAgent = new FeedbackAgent(this);
		userInfo = feedbackAgent.getUserInfo();
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		contactMap = userInfo.getContact();
		if (contactMap == null) {
			contactMap = new HashMap<String, String>();
		}
		// The account is stored under the "WX" key when WeChat info is present, otherwise under
		// "ZM". With no account, the contact map stays as it was loaded.
		String contact = SettingsHelper.getUserAccount(this);
		if (contact != null) {
			if (SettingsHelper.getWeixinInfo(this) != null) {
				contactMap.put("WX", contact);
			} else {
				contactMap.put("ZM", contact);
			}
		}
		// The watcher is attached before the draft is restored, so the restored text also passes
		// through it, with 10000 as its length limit.
		inputEdit.addTextChangedListener(new ContactTextWatcher(this, inputEdit, maxInputLength));
		inputEdit.setText(SettingsHelper.getFeedbackDraft(activity));

		conversation = feedbackAgent.getDefaultConversation();
		// 会话为空时显示欢迎消息
		if (conversation.getReplyList().size() == 0) {
			// An empty conversation gets a welcome reply of type dev_reply, inserted at the head
			// of its local reply list. The reply carries a fixed timestamp, not the current time.
			// needsWelcomeReply records that it was added.
			needsWelcomeReply = true;
			Calendar beginTime = Calendar.getInstance();
			beginTime.set(1970, 1, 1, 1, 1, 0);
			Reply firstReply = new Reply(getResources().getString(R.string.welcomeReply), "1", "1", beginTime.getTimeInMillis());
			firstReply.type = "dev_reply";
			conversation.getReplyList().add(0, firstReply);

		}

		adapter = new FeedbackListAdapter(this);
		listView.setAdapter(adapter);

		// Scrolls the list to its last row.
		listView.setSelection(adapter.getCount() - 1);

		syncConversation(false);

		sendButton.setOnClickListener(new FeedbackSendClickListener(this));
		refreshLayout.setOnRefreshListener(new FeedbackRefreshListener(this));
	}

	protected void sendFeedback() {

		String content = inputEdit.getText().toString();
		// When offline, the text stays in the input and is also saved as the draft.
		if (DownloadManager2.getInstance(this).isWifiConnected() || DownloadManager2.getInstance(this).isMobileConnected()) {
			sendReply();
		} else {
			Toast.makeText(this, "网络未连接，提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
			SettingsHelper.setFeedbackDraft(activity, content);
		}
	}
	
    Handler sendHandler = new FeedbackHandler(this);

	/**
	 * The input is cleared even when it is empty. Only non-empty text becomes a user reply,
	 * signals sendHandler, triggers a sync and clears the saved draft; the contact info is pushed
	 * in every case.
	 */
	private void sendReply() {
		String replyContent = inputEdit.getText().toString();
		inputEdit.getEditableText().clear();
		if (!TextUtils.isEmpty(replyContent)) {
			conversation.addUserReply(replyContent);
			sendHandler.sendMessage(new Message());
			syncConversation(false);
			SettingsHelper.setFeedbackDraft(activity, "");
		}
		userInfo.setContact(contactMap);
		feedbackAgent.setUserInfo(userInfo);
		feedbackAgent.updateUserInfo();
	}

	private void syncConversation(final boolean refresh) {
		// When offline, the refresh spinner is stopped here because no sync is started whose
		// callback could stop it.
		if (DownloadManager2.getInstance(this).isWifiConnected() || DownloadManager2.getInstance(this).isMobileConnected()) {
			conversation.sync(new FeedbackSyncCallback(this, refresh));
		} else {
			Toast.makeText(this, "网络未连接，刷新失败", Toast.LENGTH_SHORT).show();
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Also drops the self-reference held in activity.
	 */
	public void closeActivity() {
		finish();
		activity = null;
	}
}
