/*
 * Edit text that rejects an inserted run of two or more characters when any of them falls outside
 * an allowed set, showing a toast and restoring the text from before the change. One internal
 * watcher, registered through the superclass, snapshots the text and cursor before each change,
 * checks the inserted span afterwards and forwards events to a single external watcher held in a
 * field. The ignoreChange flag marks the restoring setText so its own events are not checked
 * again.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 带Emoji过滤功能的输入框
 */
public class ContainsEmojiEditText extends AppCompatEditText {
    /**
     * Set just before the restoring setText so the nested change events skip the snapshot and the
     * check; the nested onTextChanged clears it again.
     */
    private boolean ignoreChange;
    private TextWatcher watcher;
    private int selectionEnd;
    private String savedText;
    private final Context context;

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initEmojiFilter();
    }

    /**
     * 检查是否可能存在Emoji
     */
    public static boolean containsEmoji(String source) {
        // Stops at the first disallowed char; an empty string gives false.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            if (!isAllowedChar(source.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化Emoji过滤器，通过super.addTextChangedListener()注册，外部监听器由该过滤器转发
     */
    private void initEmojiFilter() {
        // 通过监听光标位置过滤Emoji输入
        super.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (watcher != null) {
                    watcher.afterTextChanged(editable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (!ignoreChange) {
                    // The cursor position before the change is taken as the point where the
                    // inserted text begins.
                    selectionEnd = getSelectionEnd();
                    savedText = charSequence.toString();
                }
                if (watcher != null) {
                    watcher.beforeTextChanged(charSequence, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence source, int start, int before, int count) {
                if (!ignoreChange) {
                    // An emoji outside the basic plane arrives as a surrogate pair, two chars each
                    // in 0xD800–0xDFFF, which isAllowedChar rejects, so typing one such emoji
                    // gives count 2 and is caught here.
                    if (count >= 2) { // 判断连续输入文字数量
                        // Guards the subSequence range, since the old cursor position plus the
                        // inserted length can run past the new text.
                        if (selectionEnd + count <= source.length()) {
                            CharSequence input = source.subSequence(selectionEnd, selectionEnd + count);
                            if (containsEmoji(input.toString())) { // 过滤Emoji
                                ignoreChange = true;
                                Toast.makeText(context, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
                                setText(savedText); // 重新赋值
                                Editable text = getText();
                                if (text instanceof Spannable) { // 保持光标位置在文字尾端
                                    Spannable spanText = text;
                                    Selection.setSelection(spanText, text.length());
                                }
                                // The rejected change is not passed to the external watcher's
                                // onTextChanged.
                                return;
                            }
                        }
                    }
                } else {
                    ignoreChange = false;
                }
                if (watcher != null) {
                    watcher.onTextChanged(source, start, before, count);
                }
            }
        });
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Replaces any earlier external watcher instead of adding another, so only the last one
        // set receives events.
        this.watcher = watcher;
    }

    /**
     * Allowed are NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD; surrogate halves, 0xFFFE,
     * 0xFFFF and the remaining control chars are rejected.
     */
    private static boolean isAllowedChar(char c) {
        return c == (char) 0x0
                || c == (char) 0x9
                || c == (char) 0xA
                || c == (char) 0xD
                || c >= (char) 0x20 && c <= (char) 0xD7FF
                || c >= (char) 0xE000 && c <= (char) 0xFFFD
                || c >= 0x10000 && c <= 0x10FFFF;
    }

}
