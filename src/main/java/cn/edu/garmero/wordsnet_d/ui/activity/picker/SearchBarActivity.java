/*
 * Base for screens with a search field in the toolbar. onCreate builds a horizontal bar holding an
 * EditText and a trailing label, then adds it to the toolbar supplied by the base class.
 * Subclasses attach behaviour through bindListeners, which needs onCreate to have run first
 * because the views do not exist before it.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.picker;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

/**
 * 顶部 toolbar 中带搜索输入框的 Activity 基类：
 * inputBox 为搜索输入框，actionLabel 为输入框右侧的操作文字（如“取消”），由子类决定其行为
 */
public abstract class SearchBarActivity extends BaseToolbarActivity {

    protected EditText inputBox;
    protected TextView actionLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 搜索栏放在 toolbar 中，子类 setContentView 只替换内容区，搜索栏保持不变
        LinearLayout searchBar = new LinearLayout(this);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);

        // A single line plus the search IME action makes the keyboard's enter key report a search
        // action to the editor action listener instead of inserting a newline.
        inputBox = new EditText(this);
        inputBox.setSingleLine(true);
        inputBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Zero width with weight 1 lets the input take all the width the label leaves.
        searchBar.addView(inputBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        actionLabel = new TextView(this);
        actionLabel.setText("取消");
        actionLabel.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels; at density 3.0 that is 36 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        actionLabel.setPadding(padding, 0, padding, 0);
        searchBar.addView(actionLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        getToolbar().addView(searchBar, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TextView getActionLabel() {
        return actionLabel;
    }

    /**
     * 绑定输入框的文字变化、回车(搜索)动作，以及右侧操作文字的点击
     */
    protected void bindListeners(TextWatcher watcher, View.OnClickListener actionClickListener,
                                 TextView.OnEditorActionListener editorActionListener) {
        // A text watcher is added alongside any earlier ones, whereas the click and editor
        // listeners replace earlier ones, so calling this twice doubles only the watcher.
        inputBox.addTextChangedListener(watcher);
        actionLabel.setOnClickListener(actionClickListener);
        inputBox.setOnEditorActionListener(editorActionListener);
    }
}
