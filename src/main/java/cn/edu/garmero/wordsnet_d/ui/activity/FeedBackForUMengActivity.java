/*
 * Shows the feedback chat with the support side and lets the user send new messages through the
 * Umeng feedback SDK. onCreate binds the views, then initData builds the contact map, restores any
 * saved draft, loads the default conversation (adding a welcome row when it is empty) and starts a
 * first sync. Sends and syncs go through refreshReplies, whose SyncListener callbacks post
 * messages to the handler. The handler redraws the list or ends the refresh spinner. ReplyAdapter
 * reads straight from the conversation's reply list, so every change to that list shows on the
 * next notifyDataSetChanged.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.util.AvatarLoader;
import cn.edu.garmero.wordsnet_d.view.CircleImageView;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.StringUtils;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 用户意见反馈页面
 */
public class FeedBackForUMengActivity extends BaseActivity2 {

	/**
	 * closeActivity sets it back to null, so the adapter, whose rows may still be bound after
	 * that, uses FeedBackForUMengActivity.this instead.
	 */
	private FeedBackForUMengActivity instance;

	private FeedbackAgent feedbackAgent;
	private Conversation conversation;
	private UserInfo userInfo;
	private Map<String, String> contact;

	private ListView replyList;
	private TextView sendButton;
	private EditText contentInput;
	private SwipeRefreshLayout refreshLayout;


	private ReplyAdapter adapter;
	private boolean welcomeAdded = false;

	private final int MSG_REFRESH = 0;
	private final int MSG_NO_NEW_REPLY = 1;
	private final int MAX_LENGTH = 10000;

	private long lastRefreshTime;

	/**
	 * Reads conversation.getReplyList() on every call, so conversation must be set in initData
	 * before the adapter is attached.
	 */
	class ReplyAdapter extends BaseAdapter {
		private final int replyViewTypes = 2;

		@Override
		public int getCount() {
			return conversation.getReplyList().size();
		}

		@Override
		public Object getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return replyViewTypes;
		}

		@Override
		public int getItemViewType(int position) {
			// Support replies are type 1 and all other rows are type 0, which matches the two
			// types reported by getViewTypeCount.
			return "dev_reply".equals(conversation.getReplyList().get(position).type) ? 1 : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			final ReplyViewHolder viewHolder = new ReplyViewHolder();
			final Reply reply = conversation.getReplyList().get(position);
			if ("dev_reply".equals(reply.type)) {
				view = LayoutInflater.from(FeedBackForUMengActivity.this).inflate(R.layout.view_dev_reply, null);
			} else {
				view = LayoutInflater.from(FeedBackForUMengActivity.this).inflate(R.layout.view_user_reply, null);
			}
			viewHolder.contentText = (TextView) view.findViewById(R.id.fb_reply_content);
			viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.fb_reply_progressBar);
			viewHolder.failedIcon = (ImageView) view.findViewById(R.id.fb_reply_state_failed);
			viewHolder.dateText = (TextView) view.findViewById(R.id.fb_reply_date);
			viewHolder.portraitView = (CircleImageView) view.findViewById(R.id.user_portrait);
			view.setTag(viewHolder);


			// 第一条信息中增加"点击此处"的点击事件
			if (position == 0 && reply.type.equals("dev_reply")) {
				String text = reply.content;
				int index = text.indexOf("点击此处");
				if (index != -1) {
					SpannableStringBuilder spanText = new SpannableStringBuilder(text);
					// The clickable span starts where the phrase is found; its end is a fixed
					// offset from there, so the text must run that far past the phrase start.
					spanText.setSpan(new HelpLinkSpan(), index, index + 4 + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.contentText.setText(spanText);
					viewHolder.contentText.setFocusable(true);
					// LinkMovementMethod is needed for a ClickableSpan to receive taps inside a
					// TextView.
					viewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					viewHolder.contentText.setText(text);
				}

			} else {
				viewHolder.contentText.setText(reply.content);
			}

			// 用户信息
			if (!"dev_reply".equals(reply.type)) {
				if ("not_sent".equals(reply.status)) {
					viewHolder.failedIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.failedIcon.setVisibility(View.GONE);
				}
				if ("sending".equals(reply.status)) {
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					// A row that is still sending gets its icons checked again one minute later,
					// because the list is not redrawn when the status changes on its own.
					scheduleStatusCheck(position, viewHolder);
				} else {
					viewHolder.progressBar.setVisibility(View.GONE);
				}

				loadPortrait(viewHolder.portraitView);
			}

			// Tapping the failed icon shows the spinner and calls sync (without closing the
			// refresh layout) to retry, then checks the status again after a minute.
			viewHolder.failedIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewHolder.failedIcon.setVisibility(View.GONE);
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					refreshReplies(false);
					scheduleStatusCheck(position, viewHolder);
				}
			});

			Reply replyTmp = conversation.getReplyList().get(position);
			Date date = new Date(reply.created_at);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			String dateStr = formatter.format(date);
			viewHolder.dateText.setText(dateStr);
			// Row 0 keeps whatever date visibility its layout declares; only later rows force the
			// date to show.
			if (position > 0) {
				viewHolder.dateText.setVisibility(View.VISIBLE);
			}

			return view;
		}

		class ReplyViewHolder {
			TextView contentText;
			ProgressBar progressBar;
			ImageView failedIcon;
			TextView dateText;
			CircleImageView portraitView;
		}

		public void loadPortrait(CircleImageView headImageView) {
			// The user's avatar as the app loads it elsewhere; the grey head shows when none loads.
			AvatarLoader.loadAvatarForActivity(FeedBackForUMengActivity.this, R.drawable.head_portrait_default_gray).into(headImageView);
		}

		public void scheduleStatusCheck(final int index, final ReplyViewHolder holder) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Re-reads the reply at the same index after the delay and updates only the
					// icon visibility on the stored holder.
					refreshItemState(index, holder);
				}
			}, 60000);
		}

		public void refreshItemState(int index, ReplyViewHolder holder) {
			final Reply reply = conversation.getReplyList().get(index);
			if (!"dev_reply".equals(reply.type)) {
				if ("not_sent".equals(reply.status)) {
					holder.failedIcon.setVisibility(View.VISIBLE);
				} else {
					holder.failedIcon.setVisibility(View.GONE);
				}
				if ("sending".equals(reply.status)) {
					holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 帮助中心文字的点击事件
	 */
	class HelpLinkSpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			// Opens the help center and closes this screen, so the two screens replace each other
			// instead of stacking.
			Intent intent = new Intent(FeedBackForUMengActivity.this, HelpCenterActivity.class);
			startActivity(intent);
			closeActivity();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.tab_indicator_text_bg_down));
			ds.setUnderlineText(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_umeng);

		instance = this;
		setTitleText("意见反馈");
		// The top-right button records the start time used for the minimum spinner duration, then
		// syncs with closeRefreshLayout true, so the user is told when nothing new arrived.
		addRightButton(R.drawable.fb_repeat, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lastRefreshTime = System.currentTimeMillis();
				refreshLayout.setRefreshing(true);
				refreshReplies(true);
			}
		});
		setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		// bindViews must run before initData, which uses the input box, the list and the refresh
		// layout.
		bindViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time this screen comes to the front, the stored has-feedback flag is reset to
		// false.
		UserPreferences.setHasFeedback(false);
	}

	private void bindViews() {
		replyList = (ListView) findViewById(R.id.fb_reply_list);
		sendButton = (TextView) findViewById(R.id.fb_send_btn);
		contentInput = (EditText) findViewById(R.id.fb_send_content);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
	}

	/**
	 * Builds the contact map sent with the user's info. A logged-in user's id is stored under "WX"
	 * when a WeChat union id is saved and under "ZM" otherwise. The student id is always added,
	 * and it becomes the string "null" when no id is returned.
	 */
	private void initData() {
		// 初始化FeedbackAgent
		feedbackAgent = new FeedbackAgent(this);
		// 初始化UserInfo
		userInfo = feedbackAgent.getUserInfo();
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		contact = userInfo.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		String idNumber = UserPreferences.getLoginId();
		if (idNumber != null) {
			if (UserPreferences.getUnionidWechat() != null) {
				contact.put("WX", idNumber);
			} else {
				contact.put("ZM", idNumber);
			}

		}
		// 存储学员id
		contact.put("studentId", UserPreferences.getStudentId() + "");
		// 初始化输入框
		contentInput.addTextChangedListener(new ContentLengthWatcher(contentInput, MAX_LENGTH));
		// The length watcher is attached before the draft is restored, so an overlong draft is
		// also trimmed and the send button state matches the restored text.
		contentInput.setText(UserPreferences.getFeedbackDraft());

		// 初始化应包含欢迎语
		conversation = feedbackAgent.getDefaultConversation();
		// An empty conversation gets a local welcome reply at index 0, typed as a support reply so
		// the adapter draws it on the support side and adds the help link.
		if (conversation.getReplyList().size() == 0) {
			welcomeAdded = true;
			Calendar cal = Calendar.getInstance();
			// Calendar months count from zero, so this is an early timestamp in February 1970,
			// which keeps the welcome row older than any real reply.
			cal.set(1970, 1, 1, 1, 1, 0);
			Reply welcomeReply = new Reply(getResources().getString(R.string.feedback_welcome_info), "1", "1",
					cal.getTimeInMillis());
			welcomeReply.type = "dev_reply";
			conversation.getReplyList().add(0, welcomeReply);

		}

		adapter = new ReplyAdapter();
		replyList.setAdapter(adapter);
		// Scrolls to the newest reply, which is the last row.
		replyList.setSelection(adapter.getCount() - 1);
		refreshReplies(false);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				lastRefreshTime = System.currentTimeMillis();
				refreshReplies(true);
			}
		});

	}

	/**
	 * With neither Wi-Fi nor mobile data connected, the text is saved as the draft and left in the
	 * input box; otherwise it is sent.
	 */
	protected void submitFeedback() {
		String content = contentInput.getText().toString();
		if (!NetworkMonitor.getInstance().isWifiConnected() && !NetworkMonitor.getInstance().isMobileConnected()) {
			Toast.makeText(this, "网络未连接，提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
			UserPreferences.setFeedbackDraft(content);
		} else {
			sendReply();
		}
	}

	/**
	 * The input is cleared before the empty check, so a blank send only pushes the contact info to
	 * the server.
	 */
	private void sendReply() {
		String content = contentInput.getText().toString();
		contentInput.getEditableText().clear();

		if (!TextUtils.isEmpty(content)) {
			conversation.addUserReply(content);
			// A bare Message has what equal to 0, which is MSG_REFRESH, so the new row shows at
			// once with its sending status before the sync uploads it.
			handler.sendMessage(new Message());
			refreshReplies(false);
			UserPreferences.setFeedbackDraft("");
		}

		userInfo.setContact(contact);
		feedbackAgent.setUserInfo(userInfo);
		// updateUserInfo is called on a new thread so the network request does not run on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				feedbackAgent.updateUserInfo();
			}
		}).start();
	}

	/**
	 * Checks the connection first; offline, the spinner stops at once. Online, new user replies or
	 * new support replies trigger a redraw. When closeRefreshLayout is true and no support reply
	 * arrives, the spinner is ended no sooner than three seconds after lastRefreshTime, together
	 * with a "no new messages" toast. For example, if the sync returns after 1200 ms, the delay is
	 * 1800 ms; if it takes 4000 ms, the negative result is clamped to 0.
	 */
	private void refreshReplies(final boolean closeRefreshLayout) {
		if (!NetworkMonitor.getInstance().isWifiConnected() && !NetworkMonitor.getInstance().isMobileConnected()) {
			Toast.makeText(this, "网络未连接，刷新失败", Toast.LENGTH_SHORT).show();
			refreshLayout.setRefreshing(false);
		} else
			conversation.sync(new SyncListener() {


				@Override
				public void onSendUserReply(List<Reply> replyList) {
					if (replyList != null && replyList.size() > 0) {
						refreshLayout.setRefreshing(false);
						handler.sendEmptyMessage(MSG_REFRESH);
					}
				}

				@Override
				public void onReceiveDevReply(List<Reply> replyList) {
					if (replyList != null && replyList.size() > 0) {
						refreshLayout.setRefreshing(false);
						handler.sendMessage(new Message());
					} else if (closeRefreshLayout) {
						long delayTime = 3000 - (System.currentTimeMillis() - lastRefreshTime);
						delayTime = delayTime >= 0 ? delayTime : 0;
						Message message = new Message();
						message.what = MSG_NO_NEW_REPLY;
						handler.sendMessageDelayed(message, delayTime);
					}
				}
			});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REFRESH:
					adapter.notifyDataSetChanged();
					replyList.setSelection(adapter.getCount() - 1);
					break;
				case MSG_NO_NEW_REPLY:
					refreshLayout.setRefreshing(false);
					Toast.makeText(FeedBackForUMengActivity.this, "还没有新消息", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};


	/**
	 * The back key always closes the screen through closeActivity; other keys return false without
	 * calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				handled = true;
				closeActivity();
				break;
		}
		return handled;
	}

	public void closeActivity() {
		this.finish();
		instance = null;
	}

	/**
	 * 监听已输入字数，达到最大字数作出提示
	 */
	class ContentLengthWatcher implements TextWatcher {
		EditText editText;
		int maxLength;

		public ContentLengthWatcher(EditText editText, int maxLength) {
			super();
			this.editText = editText;
			this.maxLength = maxLength;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(editText.getText().length() > 0) {
				sendButton.setEnabled(true);
			} else {
				sendButton.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			int selectionStart = editText.getSelectionStart();
			int selectionEnd = editText.getSelectionEnd();
			// The watcher is removed while it edits s and added back at the end, so its own
			// deletions don't call it again.
			editText.removeTextChangedListener(this);

			// 加入自动截短功能
			boolean warned = false;
			// With a plain cursor at position p, each pass deletes the character just before it
			// and moves the cursor back one place, so a paste that goes over the limit loses its
			// tail. The toast is shown once per edit, however many passes run.
			while (StringUtils.getCharCount((CharSequence) s.toString()) > maxLength) {
				s.delete(selectionStart - 1, selectionEnd);
				selectionStart--;
				selectionEnd--;
				if (!warned) {
					Toast.makeText(FeedBackForUMengActivity.this, "意见反馈不能超过10000个字符", Toast.LENGTH_SHORT).show();
					warned = true;
				}
			}
			editText.setSelection(selectionStart);

			editText.addTextChangedListener(this);
		}
	}
}
