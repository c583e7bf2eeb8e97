/*
 * Lets the user pick whom to @-mention in a class group chat and returns the choice to the calling
 * activity as an "atType" integer. The member list arrives as a serialized extra from start() and
 * feeds the ListView adapter, while a header row offers the two group options. A member tap
 * returns that member's index in the list, and a header tap returns -2 or -1. In both cases the
 * activity then finishes.
 */
package cn.edu.garmero.wordsnet_d.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.view.CircleImageView;
import cn.edu.garmero.wordsnet_d.util.glide.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * @描述 选择艾特人（用于班级群聊时艾特某个成员）
 */
public class SelectAtActivity extends BaseActivity2 implements View.OnClickListener {

    private ListView memberListView;
    private MemberAdapter memberAdapter;

    private View headerView;
    private LinearLayout atAllLayout, atUnpunchLayout;

    private List<MySmallClassInfo.ClassMember> classMembers;

    /**
     * The context is cast to Activity to launch for a result, so it must be one. The caller reads
     * the choice in onActivityResult under request code 26. The list's runtime class must
     * implement Serializable for the cast to succeed.
     */
    public static void start(Context context, List<MySmallClassInfo.ClassMember> classMembers) {
        Intent starter = new Intent(context, SelectAtActivity.class);
        starter.putExtra("classMemberList", (Serializable)classMembers);
        ((Activity) context).startActivityForResult(starter, 26);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择你要提醒的人");
        setContentView(R.layout.activity_select_at);
        // start() must be used to open this screen, because the adapter reads this list without a
        // null check.
        classMembers = (List<MySmallClassInfo.ClassMember>) getIntent().getSerializableExtra("classMemberList");
        initViews();
        initListeners();
    }

    private void initViews() {
        headerView = LayoutInflater.from(this).inflate(R.layout.view_at_header, null);
        atAllLayout = (LinearLayout) headerView.findViewById(R.id.at_all_layout);
        atUnpunchLayout = (LinearLayout) headerView.findViewById(R.id.at_unpunch_layout);
        memberListView = (ListView) findViewById(R.id.member_listview);
    }

    private void initListeners() {
        // Added before setAdapter, which older ListView versions require. Passing isSelectable
        // false keeps the header from being reported as a list item, so taps on it reach only the
        // two row click listeners.
        memberListView.addHeaderView(headerView, null, false);
        memberAdapter = new MemberAdapter();
        memberListView.setAdapter(memberAdapter);

        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions count the header, so subtracting the header count maps the first
                // member to 0. With one header, tapping list position 3 yields atType 2, the third
                // entry in classMembers.
                intent.putExtra("atType", position - memberListView.getHeaderViewsCount()); // atType >= 0 说明这个人要被@
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        atAllLayout.setOnClickListener(this);
        atUnpunchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the two header rows use this listener; any other id sets no result and leaves the
        // screen open.
        switch (v.getId()) {
            case R.id.at_all_layout:
                intent.putExtra("atType", -2); // -2为@全体
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.at_unpunch_layout:
                intent.putExtra("atType", -1); // -1为@未打卡
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return classMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            MySmallClassInfo.ClassMember classMember = classMembers.get(position);
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view. The holder keeps its
                // two child views in the tag so later binds skip findViewById.
                convertView = LayoutInflater.from(SelectAtActivity.this).inflate(R.layout.view_at_member, null);
                holder = new ViewHolder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.class_inner_rank_item_avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.class_inner_rank_item_nickname);
                convertView.setTag(holder);
            } else {
                holder = (SelectAtActivity.ViewHolder) convertView.getTag();
            }

            holder.nickname.setText(classMember.nickName);
            // The avatar address is built from the member's t value plus an "_h" suffix, and the
            // default avatar shows while loading and on failure.
            ImageLoader.load(SelectAtActivity.this, "http://cdn-avatar.example/" + classMember.t + "_h")
                    .placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default).into(holder.avatar);

            return convertView;
        }
    }

    class ViewHolder {
        CircleImageView avatar;
        TextView nickname;
    }

}
