/*
 * Drives a two-page pager for managing a small class: page 0 lists class members and page 1 lists
 * pending join applications. Each page is an XListView backed by an inner MemberListAdapter.
 * instantiateItem inflates each page, wires up its retry view and pull-to-refresh, and starts a
 * refresh, which clears the backing list and fetches from the API. Results are appended to the
 * public members or applicants list and then copied into the matching adapter. Member rows can
 * remove a member or transfer leadership after a confirmation dialog, applicant rows can agree or
 * refuse, and each action posts to the API and then refreshes the affected list. The context is
 * cast to ManageMembersActivity and Activity throughout, so the host must be that activity.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalInfoActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.ManageMembersActivity;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnLoadMoreListener2;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnRefreshListener;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.XListView;
import cn.edu.garmero.wordsnet_d.ui.view.swipe.SwipeLayout;
import cn.edu.garmero.wordsnet_d.util.ContextUtils;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.ImageLoaders.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.TextSpanHelper;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassMemberPagerAdapter extends PagerAdapter implements OnLoadMoreListener2, OnRefreshListener {

    /**
     * Read from user preferences once, in the constructor. The member, removal, transfer and
     * application-handling requests all use it.
     */
    private final long classId;

    /**
     * Used to bind requests to the host's lifecycle, and cast to Activity for the request
     * transformers.
     */
    private final AdBannerListener activity;
    private final Context appContext;

    /**
     * Each inner adapter keeps its own copy of its list, so it shows changes to members or
     * applicants only after setItems runs again. The load callbacks do this before notifying.
     */
    private final MemberListAdapter memberAdapter;
    private final MemberListAdapter applyAdapter;

    // 成员列表
    public List<MySmallClassInfo.ClassMember> members = new ArrayList<>();
    // 申请列表
    public List<MySmallClassInfo.ClassMember> applicants = new ArrayList<>();

    /**
     * These hold the last parsed response from the member and application requests.
     */
    private MySmallClassInfo memberInfo;
    private MySmallClassInfo applyInfo;

    /**
     * The list and status views are assigned only when instantiateItem builds their page. The load
     * and action callbacks dereference them, so no request may start before that page exists.
     */
    private XListView memberList;
    public TextView memberRetryView;
    public TextView memberEmptyView;
    private XListView applyList;
    public TextView applyRetryView;
    public TextView applyEmptyView;

    /**
     * Zero-based page number of the application list: onRefresh resets it to 0, onLoadMore adds
     * one, and a failed load takes one back.
     */
    private int pageIndex = 0;

    public ClassMemberPagerAdapter(AdBannerListener activity) {
        this.activity = activity;
        this.appContext = ContextUtils.toContext(activity);

        // Both adapters are built while members and applicants are still empty, so they start with
        // no rows. listType 0 selects member rows and 1 selects applicant rows.
        memberAdapter = new MemberListAdapter(0, members);
        applyAdapter = new MemberListAdapter(1, applicants);

        classId = UserPreferences.getSmallClassId();
        UserPreferences.getHxClassId();
    }

    /**
     * Renders rows for both pages from one layout. listType 0 shows member rows with transfer and
     * remove buttons, and any other value shows applicant rows with agree and refuse buttons.
     */
    private class MemberListAdapter extends BaseAdapter {

        private final int listType;
        private final List<MySmallClassInfo.ClassMember> items = new ArrayList<>();

        public MemberListAdapter(int listType, List<MySmallClassInfo.ClassMember> items) {
            this.listType = listType;
            setItems(items);
        }

        /**
         * Copies rather than shares the given list, so it must be called again whenever the outer
         * list changes.
         */
        public void setItems(List<MySmallClassInfo.ClassMember> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final MySmallClassInfo.ClassMember member = items.get(i);
            MemberViewHolder holder;
            if (view == null) {
                holder = new MemberViewHolder();
                view = LayoutInflater.from(appContext).inflate(R.layout.item_member_classmember, null);

                holder.avatarView = view.findViewById(R.id.member_avatar);
                holder.nameView = view.findViewById(R.id.member_name);
                holder.punchCountView = view.findViewById(R.id.member_punch_count);
                holder.punchRateView = view.findViewById(R.id.member_punch_rate);
                holder.lastPunchView = view.findViewById(R.id.member_last_punch_date);

                holder.swipeLayout = view.findViewById(R.id.view_member_list_swipe);
                holder.transferButton = view.findViewById(R.id.btn_member_list_transfer);
                holder.removeButton = view.findViewById(R.id.btn_member_list_remove);

                holder.agreeButton = view.findViewById(R.id.btn_apply_list_agree);
                holder.refuseButton = view.findViewById(R.id.btn_apply_list_refuse);

                view.setTag(holder);
            } else {
                holder = (MemberViewHolder) view.getTag();
            }

            // In edit mode, rows of members other than the monitor get a right drag edge, while
            // monitor rows, and every row outside edit mode, are closed. Swiping is then switched
            // off on every row.
            if (((ManageMembersActivity) appContext).editMode) {
                if (member.role != MySmallClassInfo.ROLE_MONITOR) {
                    holder.swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
                } else {
                    holder.swipeLayout.close();
                }
            } else {
                holder.swipeLayout.close();
            }
            holder.swipeLayout.setFlag(((ManageMembersActivity) appContext).edited);
            holder.swipeLayout.setSwipeEnabled(false);

            ImageLoader.load(appContext, member.logo).placeholder(R.drawable.logo_default).error(R.drawable.logo_default).centerInside().transform(new CircleCrop()).into(holder.avatarView);
            // A null or empty date shows the placeholder text. Otherwise only the first five
            // characters of the server string are shown.
            if (member.lastPunchDate == null || member.lastPunchDate.length() == 0) {
                holder.lastPunchView.setText("暂无");
            } else {
                String lastPunchDate = member.lastPunchDate.substring(0, 5);
                holder.lastPunchView.setText(lastPunchDate);
            }
            // Runs after the date logic and overrides it, so a member with no in-class punches
            // shows a dash whatever the last punch date is.
            if (member.inClassPunchCount == 0) {
                holder.lastPunchView.setText("-");
            }
            if (listType == 0) {
                holder.nameView.setText(member.nickName);
                holder.transferButton.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.punchCountView.setText("" + member.inClassPunchCount);
                // The server's rate string "0.00" is shown as 0% rather than 0.00%. Any other
                // value is shown as it is with a percent sign, so "12.50" becomes 12.50%.
                if (member.punchRate.equals("0.00")) {
                    holder.punchRateView.setText("0%");
                } else {
                    holder.punchRateView.setText(member.punchRate + "%");
                }
                // The monitor's remove button is disabled, while the transfer button stays enabled
                // on every member row.
                holder.removeButton.setEnabled(member.role != MySmallClassInfo.ROLE_MONITOR);
                // Dialog type 1 asks to transfer leadership and type 0 asks to remove the member.
                // Both pass the member's uid and nickname.
                holder.transferButton.setOnClickListener((view1) -> showConfirmDialog(member.uid, member.nickName, 1));
                holder.removeButton.setOnClickListener((view1) -> showConfirmDialog(member.uid, member.nickName, 0));
            } else {
                // Applicant rows show the name field rather than the nickname, and the overall
                // punch count rather than the in-class count.
                holder.nameView.setText(member.name);
                holder.punchCountView.setText("" + member.punchCount);
                holder.punchRateView.setVisibility(View.GONE);
                holder.agreeButton.setVisibility(View.VISIBLE);
                holder.refuseButton.setVisibility(View.VISIBLE);

                // The applicant's uid is sent as userId and the row's id as mid.
                holder.agreeButton.setOnClickListener(v -> handleJoinRequest(member.uid, member.id, 2));
                holder.refuseButton.setOnClickListener(v -> handleJoinRequest(member.uid, member.id, 3));
            }

            return view;
        }
    }

    /**
     * Posts the transfer for this class with the stored token. On success it toasts and finishes
     * the hosting activity. On failure it only toasts.
     */
    private void transferLeader(int newLeaderId) {
        Map<String, String> fields = new HashMap<>();
        fields.put("toUserId", newLeaderId + "");
        fields.put("token", UserPreferences.getToken());
        fields.put("classId", classId + "");
        AppContainer.getInstance().api.transferLeader(fields)
                .compose(RxUtils.bindLifecycleAndParse(activity))
                .compose(RxUtils.fetchWithCache((Activity) activity, "正在转让班长..."))
                .subscribe(new CrashReportingObserver<SimpleBean>() {
                    @Override
                    public void onResult(@NonNull SimpleBean simpleBean) {
                        if (simpleBean.success) {
                            ToastUtils.showShortToast(appContext, "转让成功");
                            ((Activity) appContext).finish();
                        } else {
                            ToastUtils.showShortToast(appContext, "转让失败");
                        }
                    }
                });
    }

    /**
     * 处理入班申请
     *
     * @param type 2：同意；3：拒绝
     */
    private void handleJoinRequest(int uid, int mid, final int type) {
        // Sends the decision for one application. Any reply from the server, success or failure,
        // is followed by a refresh of the application list so handled rows disappear.
        Map<String, String> fields = new HashMap<>();
        fields.put("classId", classId + "");
        fields.put("userId", uid + "");
        fields.put("mid", mid + "");
        fields.put("type", type + "");
        AppContainer.getInstance().api.handleApply(fields)
                .compose(RxUtils.bindLifecycle(activity))
                .compose(RxUtils.fetchWithCache((Activity) activity, ""))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<SimpleBean>() {
                    @Override
                    public void onResult(@NonNull SimpleBean simpleBean) {
                        if (simpleBean.success) {
                            // Type 6 is treated as an agreement too, although the row buttons send
                            // only 2 and 3.
                            if (type == 2 || type == 6) {
                                ToastUtils.showShortToast(appContext, "已同意");
                                applyList.startRefresh();
                            } else {
                                ToastUtils.showShortToast(appContext, "已拒绝");
                                applyList.startRefresh();
                            }
                        } else {
                            // Specific failure messages are matched only for type 2. "-1" means
                            // the applicant has already joined a class, and "member full" means
                            // the class is full. Every other failure falls back to a generic agree
                            // or refuse toast.
                            if (simpleBean.message.equals("-1") && type == 2) {
                                ToastUtils.showShortToast(appContext, "同意失败,对方已经加入班级了");
                            } else if (simpleBean.message.equals("member full") && type == 2) {
                                ToastUtils.showShortToast(appContext, "同意失败,你的小班太火爆了");
                            } else if (type == 2 || type == 6) {
                                ToastUtils.showShortToast(appContext, "同意失败");
                            } else {
                                ToastUtils.showShortToast(appContext, "拒绝失败");
                            }
                            applyList.startRefresh();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (type == 2 || type == 6) {
                            ToastUtils.showShortToast(appContext, "同意失败");
                        } else {
                            ToastUtils.showShortToast(appContext, "拒绝失败");
                        }
                    }
                });
    }

    /**
     * Type 0 builds a removal prompt. Any other type builds a leadership-transfer prompt with the
     * user's name highlighted.
     */
    private void showConfirmDialog(int userId, String userName, int type) {
        // 自定义弹窗样式
        View confirmView = LayoutInflater.from(appContext).inflate(R.layout.dialog_confirm, null);
        final TextView titleView = confirmView.findViewById(R.id.alertTitle);
        final TextView messageView = confirmView.findViewById(R.id.message);

        LinearLayout buttonPanel = confirmView.findViewById(R.id.buttonPanel);
        buttonPanel.setVisibility(View.VISIBLE);
        if (type == 0) {
            titleView.setText("提示");
            messageView.setText("是否确定将其请出小班？");
        } else {
            titleView.setText("转让班长");
            String text = "是否确定将班长转让给 " + userName + " ？\n转让班长后,你将成为普通成员。";
            messageView.setText(text);
            // The span starts at index 11, just after the ten-character prefix and its trailing
            // space, and ends at 11 + userName.length(). For a three-character name it therefore
            // covers indices 11 to 14, exactly the name.
            TextSpanHelper.applySpan(messageView, (int) (messageView.getTextSize()), 11, 11 + userName.length(), Color.parseColor("#e15959"));
        }
        messageView.setGravity(Gravity.CENTER);

        TextView see = confirmView.findViewById(R.id.btn_see);
        // The dialog layout's extra button is hidden, leaving only confirm and cancel.
        see.setVisibility(View.GONE);

        final TextView buttonConfirm = confirmView.findViewById(R.id.button1);
        buttonConfirm.setText("确定");
        final TextView buttonCancel = confirmView.findViewById(R.id.button2);

        CenteredDialog confirmDialog = new CenteredDialog(appContext, confirmView, R.style.ClearDialog3, false);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
        // Confirm dismisses the dialog, then calls removeMember for type 0 or transferLeader for
        // any other type. Cancel only dismisses.
        buttonConfirm.setOnClickListener((v) -> {
            confirmDialog.dismiss();
            if (type == 0) {
                removeMember(userId);
            } else {
                transferLeader(userId);
            }
        });
        buttonCancel.setOnClickListener((v) -> confirmDialog.dismiss());
    }

    /**
     * Hides the retry and empty views, fetches the member list, and appends the results to
     * members. The pull-to-refresh callback clears members first, so reaching this method any
     * other way would duplicate rows.
     */
    private void loadMembers() {
        memberRetryView.setVisibility(View.GONE);
        memberEmptyView.setVisibility(View.GONE);
        AppContainer.getInstance().api.getClassMembers(UserPreferences.getToken(), classId)
                .compose(RxUtils.<MySmallClassInfo>parseJson(new TypeToken<MySmallClassInfo>() {
                }.getType()))
                .compose(RxUtils.ioToMainTransformer())
                .compose(((ManageMembersActivity) appContext).<MySmallClassInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new CrashReportingObserver<MySmallClassInfo>() {
                    @Override
                    public void onResult(@NonNull MySmallClassInfo myNewClassInfo) {
                        memberList.stopRefresh();
                        memberInfo = myNewClassInfo;
                        // A null or empty member list shows the empty view and leaves members
                        // unchanged.
                        if (memberInfo.members != null && memberInfo.members.size() > 0) {
                            members.addAll(memberInfo.members);
                        } else {
                            //如果没有数据,显示 空布局界面
                            memberEmptyView.setVisibility(View.VISIBLE);
                        }
                        ((ManageMembersActivity) appContext).updateButtonState(members.size() > 1, 0);
                        memberAdapter.setItems(members);
                        memberAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        memberList.stopRefresh();
                        // On error the adapter is refilled with whatever members holds, which is
                        // empty after a pull refresh, and the retry view appears.
                        memberAdapter.setItems(members);
                        memberAdapter.notifyDataSetChanged();
                        memberRetryView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fetches page pageIndex of the applications with the stored token and appends the results to
     * applicants. onRefresh clears the list before page 0, while load-more keeps the earlier pages
     * and adds the next one after them.
     */
    private void loadApplies() {
        applyRetryView.setVisibility(View.GONE);
        applyEmptyView.setVisibility(View.GONE);
        Map<String, String> fields = new HashMap<>();

        fields.put("t", UserPreferences.getToken());
        fields.put("page", "" + pageIndex);
        AppContainer.getInstance().api.getApplyList(fields)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.bindLifecycle(activity))
                .subscribe(new CrashReportingObserver<MySmallClassInfo>() {
                    @Override
                    public void onResult(@NonNull MySmallClassInfo myNewClassInfo) {
                        applyList.stopRefresh();
                        applyList.stopLoadMore();
                        applyInfo = myNewClassInfo;
                        // 更新数据模型后，调用更新视图，并告知有新条目即可，具体实现如下
                        if (applyInfo.newpepole != null && applyInfo.newpepole.size() > 0) {
                            applicants.addAll(applyInfo.newpepole);
                        } else {
                            //没有更多的,显示"没有更多消息"
                            if (pageIndex == 0) {
                                applyEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtils.showShortToast(appContext, "没有更多消息了");
                            }
                        }
                        ((ManageMembersActivity) appContext).updateButtonState(applicants.size() > 0, 1);
                        applyAdapter.setItems(applicants);
                        applyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        applyList.stopRefresh();
                        applyList.stopLoadMore();
                        // Undoes the increment from onLoadMore, so the next load-more asks for the
                        // same page again. Page 0 is never decremented below zero.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                        // The adapter keeps the pages already loaded, and the retry view is shown
                        // beneath them.
                        applyAdapter.setItems(applicants);
                        applyAdapter.notifyDataSetChanged();
                        applyRetryView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 移出班级
     *
     * @param userId
     */
    private void removeMember(int userId) {
        // Sends the current student id as bossId together with the member and class ids. On
        // success the member list refreshes. On failure only a toast is shown.
        Map<String, String> fields = new HashMap<>();
        fields.put("bossId", "" + UserPreferences.getStudentId());
        fields.put("userId", userId + "");
        fields.put("classId", classId + "");
        AppContainer.getInstance().api.removeMember(fields)
                .compose(RxUtils.bindLifecycleAndParse(activity))
                .compose(RxUtils.fetchWithCache((Activity) activity, "正在请出..."))
                .subscribe(new CrashReportingObserver<SimpleBean>(true) {
                    @Override
                    public void onResult(@NonNull SimpleBean simpleBean) {
                        if (simpleBean.success) {
                            ToastUtils.showShortToast(appContext, "请出成功");
                            memberList.startRefresh();
                        } else {
                            ToastUtils.showShortToast(appContext, "请出失败");
                        }
                    }
                });
    }

    /**
     * Only notifies the adapter and does not copy members into it. Outside changes to the public
     * members list stay hidden until a load callback calls setItems.
     */
    public void refreshMemberAdapter() {
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Like refreshMemberAdapter, this only notifies the adapter and does not copy applicants into
     * it.
     */
    public void refreshApplyAdapter() {
        applyAdapter.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The pager always has two pages: members at position 0 and applications at position 1.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 and 1 fall through to the base class title.
        switch (position) {
            case 0:
                return "成员";
            case 1:
                return "申请";
            default:
                return super.getPageTitle(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Any position other than 0 builds the applications page.
        if (position == 0) {
            View memberView = LayoutInflater.from(appContext).inflate(R.layout.fragment_rank, null);
            memberList = memberView.findViewById(R.id.lv_rank);
            memberList.setAdapter(memberAdapter);
            // The click position is one past the data index, so i - 1 maps the first data row to
            // the adapter's first item.
            memberList.setOnItemClickListener((adapterView, view, i, l) -> PersonalInfoActivity.start(appContext, ((MySmallClassInfo.ClassMember) memberAdapter.getItem(i - 1)).uid));
            memberList.setDividerHeight(DensityUtil.dp2px(1));
            memberRetryView = memberView.findViewById(R.id.tv_rank_error);
            memberEmptyView = memberView.findViewById(R.id.tv_empty_view);
            // The member page clears members and reloads in its own refresh callback. It has no
            // load-more because the member request is not paged.
            memberList.setPullRefreshEnable(() -> {
                members.clear();
                loadMembers();
            });
            // Starting a refresh here makes building each page also trigger its first load.
            memberList.startRefresh();
            memberRetryView.setOnClickListener(view -> memberList.startRefresh());
            container.addView(memberView);
            return memberView;
        } else {
            View applyView = LayoutInflater.from(appContext).inflate(R.layout.fragment_rank, null);
            applyList = applyView.findViewById(R.id.lv_rank);
            applyList.setAdapter(applyAdapter);
            applyList.setOnItemClickListener((adapterView, view, i, l) -> PersonalInfoActivity.start(appContext, ((MySmallClassInfo.ClassMember) applyAdapter.getItem(i - 1)).uid));
            applyRetryView = applyView.findViewById(R.id.tv_rank_error);
            applyEmptyView = applyView.findViewById(R.id.tv_empty_view);
            applyList.setDividerHeight(DensityUtil.dp2px(1));
            // The pager adapter itself handles refresh and load-more for the application page,
            // through onRefresh and onLoadMore.
            applyList.setPullRefreshEnable(this);
            applyList.setPullLoadEnable(this);
            applyList.startRefresh();
            applyRetryView.setOnClickListener(view -> applyList.startRefresh());
            container.addView(applyView);
            return applyView;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 and clearing applicants before loading makes a refresh replace the
        // list rather than extend it.
        pageIndex = 0;
        applicants.clear();
        loadApplies();
    }

    @Override
    public void onLoadMore() {
        // The page number moves forward before the request, and loadApplies' error path moves it
        // back if the request fails.
        pageIndex++;
        loadApplies();
    }

    /**
     * Holds both member and applicant widgets because one layout serves both lists. getView makes
     * visible the buttons that its list type uses.
     */
    private class MemberViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView punchCountView;
        public TextView punchRateView;
        public TextView lastPunchView;

        public SwipeLayout swipeLayout;
        public Button transferButton;
        public Button removeButton;

        public Button agreeButton;
        public Button refuseButton;
    }

}
