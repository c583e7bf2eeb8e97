/*
 * Fetches the signed-in user's invitation record from the API with the stored token and shows each
 * invited user as a row with avatar, nickname, reward and punch count. loadInvitations shows the
 * loading state when it subscribes. A successful response is stored and handed to populateList,
 * which rebuilds the shared items list that InvitationAdapter reads. An unsuccessful response or
 * an error leads to showError, whose retry click calls loadInvitations again. One status layout
 * (errorLayout) carries the loading, error and empty states and is swapped with listLayout, which
 * holds the list.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.Invitation;
import cn.edu.garmero.wordsnet_d.bean.json.InviteInfo;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.glide.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class InviteFriendsDetailActivity extends BaseToolbarActivity {

    private ListView listView;
    private ImageView statusImage;
    private TextView statusText;
    private LinearLayout errorLayout, listLayout;
    private ProgressBar progressBar;

    /**
     * Row models filled by populateList and read by InvitationAdapter; each change to the list is
     * followed by notifyDataSetChanged so the ListView re-reads getCount and getView.
     */
    private final List<InvitationItem> items = new ArrayList<>();

    /**
     * Last response whose success flag was true; populateList reads it, so it must be assigned
     * before that call, as onResult does.
     */
    private InviteInfo inviteInfo;
    private InvitationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends_detail);
        findViews();
        initView();
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.inviteDetailListView);
        statusImage = (ImageView) findViewById(R.id.inviteListStatusImageView);
        statusText = (TextView) findViewById(R.id.inviteListStatusTextView);
        errorLayout = (LinearLayout) findViewById(R.id.inviteListErrorLayout);
        progressBar = (ProgressBar) findViewById(R.id.inviteListProgressBar);
        listLayout = (LinearLayout) findViewById(R.id.inviteDetailListLayout);
    }

    private void initView() {
        adapter = new InvitationAdapter();
        listView.setAdapter(adapter);
        // The adapter is attached before the request starts, so the notifyDataSetChanged calls in
        // populateList always have a ListView to refresh.
        loadInvitations();
    }

    private void loadInvitations() {
        // The request is tied to this activity's lifecycle through bindLifecycle, and
        // doOnSubscribe switches the screen to the loading state as soon as it is subscribed,
        // before any response arrives.
        AppContainer.getInstance().api.getInviteInfo(UserPreferences.getToken())
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .doOnSubscribe(disposable -> showLoading())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashReportingObserver<InviteInfo>() {
                    @Override
                    public void onResult(@NonNull InviteInfo inviteInfo) {
                        // A response with success false is shown to the user the same way as a
                        // transport error: the retry state plus the network toast.
                        if (inviteInfo.success) {
                            InviteFriendsDetailActivity.this.inviteInfo = inviteInfo;
                            populateList();
                        } else {
                            showError();
                            ToastUtils.showToastAsync("请确认网络是否连接");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showError();
                        ToastUtils.showToastAsync("请确认网络是否连接");
                    }
                });
    }

    /**
     * Loading reuses the status layout, with the progress bar shown in place of the status image.
     */
    private void showLoading() {
        errorLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        statusImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText("正在加载");
    }

    private void showError() {
        errorLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusImage.setImageResource(R.drawable.ic_cry);
        statusImage.setVisibility(View.VISIBLE);
        statusText.setText("网络异常，点击重新加载");
        // The click listener removes itself before reloading, so extra taps during the new request
        // cannot start parallel loads; if that request fails too, showError installs the listener
        // again.
        errorLayout.setOnClickListener(v -> {
            errorLayout.setOnClickListener(null);
            loadInvitations();
        });
    }

    /**
     * listEmpty true shows the confused image and the "nobody invited yet" text in the status
     * layout; false hides the status layout and reveals the list.
     */
    private void updateEmptyState(boolean listEmpty) {
        if (listEmpty) {
            errorLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            statusImage.setImageResource(R.drawable.ic_confused);
            statusImage.setVisibility(View.VISIBLE);
            statusText.setText("暂时没有邀请任何人");
        } else {
            errorLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    private void populateList() {
        try {
            // A null or empty invitation list goes to the empty state without clearing items, so
            // rows from an earlier load stay in the adapter but are hidden along with listLayout.
            if (inviteInfo.invitations != null && inviteInfo.invitations.size() > 0) {
                // Clearing first keeps a reload from appending a second copy of every row.
                items.clear();
                for (int i = 0; i < inviteInfo.invitations.size(); i++) {
                    Invitation item = inviteInfo.invitations.get(i);
                    InvitationItem listItem = new InvitationItem();
                    // The avatar address is built from the related user's access token followed by
                    // the "_h" suffix.
                    listItem.avatarUrl = "https://cdn-userlogo.example/" + item.relativeUser.accessToken + "_h";
                    listItem.nickname = item.relativeUser.nickName;
                    // The reward text is the number followed by the unit text, for example
                    // invitorGainZmd 30 becomes "30学习豆".
                    listItem.reward = item.invitorGainZmd + "学习豆";
                    listItem.punchCount = item.gainedPunchcount;
                    items.add(listItem);
                }
                adapter.notifyDataSetChanged();
                updateEmptyState(false);
            } else {
                updateEmptyState(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            items.clear();
            adapter.notifyDataSetChanged();
            showError();
        }
    }

    private class InvitationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            InvitationViewHolder holder;
            // A new row view is inflated only when ListView has none to recycle; its child views
            // are cached in a holder stored as the tag, so recycled rows skip the findViewById
            // calls.
            if (convertView == null) {
                view = LayoutInflater.from(InviteFriendsDetailActivity.this).inflate(R.layout.listview_yqzkqkquan_item, null);
                holder = new InvitationViewHolder();
                holder.avatarView = (ImageView) view.findViewById(R.id.invitation_yaoqingren_avatar_image);
                holder.nameView = (TextView) view.findViewById(R.id.invitation_yaoqingren_name_text);
                holder.rewardView = (TextView) view.findViewById(R.id.invitation_receive_reward_text);
                holder.punchView = (TextView) view.findViewById(R.id.invitation_yijinzao_des2_text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (InvitationViewHolder) view.getTag();
            }
            // The default avatar is used both while loading and when the load fails, and the image
            // is cropped to a circle.
            ImageLoader.load(InviteFriendsDetailActivity.this, items.get(position).avatarUrl)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .centerInside()
                    .transform(new CircleCrop())
                    .into(holder.avatarView);
            holder.nameView.setText(items.get(position).nickname);
            holder.rewardView.setText(items.get(position).reward);
            // Concatenating with "" makes the count a String; passing the int itself would call
            // setText(int), which treats the value as a string resource id.
            holder.punchView.setText("" + items.get(position).punchCount);
            return view;
        }
    }

    /**
     * Caches one row's child views; it is stored as that row's view tag.
     */
    private class InvitationViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView rewardView;
        public TextView punchView;
    }

    /**
     * One display row, already formatted by populateList so getView only assigns values.
     */
    private class InvitationItem {
        public String avatarUrl;
        public String nickname;
        public String reward;
        public int punchCount;
    }
}
