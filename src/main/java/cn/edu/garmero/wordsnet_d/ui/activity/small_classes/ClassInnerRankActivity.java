/*
 * Ranks small-class members by their punches within the class. launch copies the member list into
 * an ArrayList extra, and onCreate reads it back, sorts it and shows it in a two-line ListView. A
 * row's position gives both the rank it displays and the member opened when it is tapped.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalInfoActivity;

/**
 * 班内排行：按班内打卡次数从高到低列出小班成员，点击成员查看其资料。
 */
public class ClassInnerRankActivity extends BaseToolbarActivity {

    private static final String EXTRA_MEMBERS = "members";

    public static void launch(Activity activity, List<MySmallClassInfo.ClassMember> members) {
        Intent intent = new Intent(activity, ClassInnerRankActivity.class);
        // A null list is sent as an empty one, so the screen opens with no rows rather than
        // failing.
        intent.putExtra(EXTRA_MEMBERS, members == null ? new ArrayList<>() : new ArrayList<>(members));
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("班内排行");
        List<MySmallClassInfo.ClassMember> members = new ArrayList<>();
        Object extra = getIntent().getSerializableExtra(EXTRA_MEMBERS);
        // An extra that is not a List leaves the ranking empty.
        if (extra instanceof List) {
            members.addAll((List<MySmallClassInfo.ClassMember>) extra);
        }
        // 班内打卡次数相同时按总打卡次数排
        Collections.sort(members, (a, b) -> a.inClassPunchCount != b.inClassPunchCount
                ? Integer.compare(b.inClassPunchCount, a.inClassPunchCount)
                : Integer.compare(b.punchCount, a.punchCount));

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<MySmallClassInfo.ClassMember>(this,
                android.R.layout.simple_list_item_2, android.R.id.text1, members) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills text1 from the member's toString, then both lines are
                // overwritten; the rank is position plus one, so members with equal counts still
                // get distinct ranks.
                View view = super.getView(position, convertView, parent);
                MySmallClassInfo.ClassMember member = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText((position + 1) + "  " + member.nickName);
                ((TextView) view.findViewById(android.R.id.text2)).setText("班内打卡 " + member.inClassPunchCount + " 次");
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) ->
                PersonalInfoActivity.start(this, members.get(position).uid));
        setContentView(listView);
    }
}
