/*
 * Email input whose dropdown offers address suffixes for whatever the user typed before "@".
 * performFiltering narrows the list using only the text from "@" onward, or "@" itself when none
 * was typed, the adapter shows each suffix joined to the typed user part, and replaceText writes
 * that same joined address back when an item is picked. Losing focus checks the address and shows
 * a toast when StringUtils.isEmail rejects it.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.StringUtils;

/**
 * 带有自动补全功能的邮箱输入框
 */
public class EmailAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * 自定义可选邮箱后缀数组
     */
    private final String[] emailSuffixes = {"@qq.com", "@163.com", "@126.com", "@gmail.com",
            "@sina.com", "@hotmail.com", "@yahoo.cn", "@sohu.com","@foxmail.com","@139.com","@yeah.net","@vip.qq.com","@vip.sina.com"};

    public EmailAutoCompleteTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAdapter(context);
    }

    /**
     * 初始化适配器和相对应的监听事件
     */
    private void setupAdapter(final Context context) {
        // 使用自定义适配器
        setAdapter(new EmailSuffixAdapter(context, R.layout.item_textview, emailSuffixes));
        // 启动自动补全的最小字符数，为1表示输入一个字符时即启动自动补全
        setThreshold(1);
        // 设置整体的焦点监听事件
        setOnFocusChangeListener((v, hasFocus)->{
            if(hasFocus) { // 获得焦点
                // 当文本内容不为空且获得焦点时,手动触发补全下拉框
                String text = getText().toString();
                if(!"".equals(text)) {
                    // Reopens the suggestion list for text already in the field when focus
                    // returns; the keycode is only passed on to the superclass.
                    performFiltering(text, KeyEvent.KEYCODE_UNKNOWN);
                }
            } else {
                // 失去焦点时，检查邮箱是否合法,不合法给出提示
                String email = ((EmailAutoCompleteTextView)v).getText().toString();
                if(email == null || !StringUtils.isEmail(email)) {
                    Toast.makeText(context, "邮件地址格式不正确", Toast.LENGTH_SHORT).show();
                }

            }});
    }
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
            // 如果检测到"@"，则对"@"后面的字符串进行过滤
            int i = filterText.indexOf("@");
            if (i == -1) {
                // Every suffix starts with "@", so filtering on "@" lists all of them; an empty
                // string or one with other characters fails the pattern and closes the list.
                if (filterText.matches("^[a-zA-Z0-9_]+$")) {
                    //只有匹配了邮箱的头字母才会进行后面的一系列处理，否则会将用户输入正常处理，不会出现后缀提示
                    super.performFiltering("@", keyCode);
                } else {
                    //去除后缀提示
                    dismissDropDown();
                }
            } else {
                // For "tom@16" the filter text is "@16", which keeps only the suffixes beginning
                // with it, here "@163.com".
                super.performFiltering(filterText.substring(i), keyCode);
            }
    }

    @Override
    protected void replaceText(CharSequence text) {
        // 获得原始文本并拼接后缀
        String rawMail = getText().toString();
        int i = rawMail.indexOf("@");
        String username = i != -1 ? rawMail.substring(0, i) : rawMail;
        super.replaceText(username + text);
    }

    /**
     * 自定义的下拉列表适配器
     */
    private class EmailSuffixAdapter extends ArrayAdapter<String> {

        public EmailSuffixAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a fresh one is inflated, and the layout must
            // contain tv_email.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // 加载下拉列表的item布局
                convertView = inflater.inflate(R.layout.item_textview, null);
            }

            TextView textView = convertView.findViewById(R.id.tv_email);
            // 获得原始文本并拼接后缀
            String rawMail = getText().toString();
            // getText() here is the enclosing view's, since ArrayAdapter has no such method; the
            // row repeats the user part so the list shows whole addresses while the items stay
            // bare suffixes.
            int i = rawMail.indexOf("@");
            String username = i != -1 ? rawMail.substring(0, i) : rawMail;
            textView.setText(username + getItem(position));

            return convertView;
        }
    }
}
