/*
 * Offers email domain suggestions as the user types. EmailSuffixAdapter holds emailSuffixs, and a
 * suggestion can appear after one character. performFiltering filters with the text from "@"
 * onward, or with "@" alone for a bare username. replaceText keeps the part before "@" and appends
 * the chosen suggestion.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import cn.edu.garmero.wordsnet_d.R;

/**
 * 可以模拟手机QQ登陆时自动填充相似元素功能
 * 
 */
@SuppressWarnings("rawtypes")
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private String[] emailSuffixs = { "@qq.com", "@163.com", "@126.com",
            "@gmail.com", "@sina.com", "@hotmail.com", "@yahoo.cn", "@sohu.com",
            "@foxmail.com", "@139.com", "@yeah.net", "@vip.qq.com",
            "@vip.sina.com" };

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        initView(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化View
     */
    @SuppressWarnings("unchecked")
	private void initView(Context context) {
        // A threshold of 1 lets filtering start after the first character.
        setAdapter(new EmailSuffixAdapter(this, context, R.layout.item_drop_down, emailSuffixs));
        // 要求字符长度
        setThreshold(1);

        this.setOnFocusChangeListener(new EmailFocusChangeListener(this, context));
    }

    /**
     * 当选中适配器中某列数据的处理方式
     * 
     */
    @Override
    protected void replaceText(CharSequence text) {
        String t = this.getText().toString();
        int index = t.indexOf("@");
        // 根据是否有@进行处理
        if (index != -1) {
            t = t.substring(0, index);
        }
        super.replaceText(t + text);
    }

    /**
     * 进行字符串过滤的处理
     * @param text 总控件中的已经输入的字符串
     * @param keyCode 触发过滤的按键码
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        int index = filterText.indexOf("@");
        if(index == -1){
        	// Only letters, digits and underscores count as a bare username; anything else, such
        	// as "tom.x", closes the drop-down.
        	if(filterText.matches("^[a-zA-Z0-9_]+$")){
        		super.performFiltering("@", keyCode);
        	} else {
                dismissDropDown();
        	}
        } else {
            // Example: "tom@16" is filtered with "@16".
            super.performFiltering(filterText.substring(index), keyCode);
        }
    }

}
