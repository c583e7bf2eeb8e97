/*
 * Shows a list of question strings, one text row per entry in list order; getView reuses the
 * recycled row the ListView hands back and only swaps its text, so a row is inflated only when
 * none can be reused.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;

import java.util.List;

/**
 * The help center's questions, one row each, in list order.
 */
public class QuestionListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> questions;

    public QuestionListAdapter(Context context, List<String> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place and changes if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the row take the list's layout params
            // while the ListView attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_help_question, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.help_question_tv)).setText(questions.get(position));
        return convertView;
    }
}
