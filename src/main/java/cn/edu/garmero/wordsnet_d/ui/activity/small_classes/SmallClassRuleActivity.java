/*
 * Shows a class's rule text and lets a monitor edit it, handing the latest saved rule back to the
 * caller. start launches the screen for a result with request code 258 and passes the rule, the
 * class id and the isMonitor flag. onCreate shows the rule in a disabled field, and the menu's
 * edit item is visible only for monitors. A first tap on that item unlocks the field and opens the
 * keyboard; a second tap calls saveRule, which on success keeps the text and locks the field
 * again. Back press returns the last saved rule under "newRule" with result code 258.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.ContainsEmojiEditText;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.ZmIcon;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;

import com.mikepenz.iconics.IconicsDrawable;

import io.reactivex.annotations.NonNull;

import org.jetbrains.annotations.NotNull;

public class SmallClassRuleActivity extends BaseToolbarActivity  {

    private ContainsEmojiEditText ruleEdit;
    private int classId;
    /**
     * Holds the initial rule or the last text the server accepted; unsaved edits in the field are
     * never returned to the caller.
     */
    private String rule;
    private MenuItem editItem;

    private void saveRule(){
        // Sends the field name "rule" with the current text for this classId.
        AppContainer.getInstance().api.updateClassInfo(classId, "rule", ruleEdit.getText().toString())
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, "修改中..."))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<SimpleBean>(true){
                    @Override
                    public void onResult(@NonNull SimpleBean simpleBean) {
                        // On failure the field stays enabled, so the user can correct the text and
                        // tap done again.
                        if (simpleBean.success){
                            rule = ruleEdit.getText().toString();
                            ruleEdit.setEnabled(false);
                            editItem.setIcon(SmallClassRuleActivity.this.getIconDrawable(ZmIcon.ZM_EDIT));
                            // Sets a static flag on MySmallClassActivity after a successful save.
                            MySmallClassActivity.ruleNotifyDismissed = true;
                        }else {
                            ToastUtils.showShortToast(SmallClassRuleActivity.this, "修改失败，请稍后再试");
                        }
                    }
                });
    }

    public static void start(Context context, String rule, int classId, boolean isMonitor){
        Intent intent = new Intent(context, SmallClassRuleActivity.class);
        intent.putExtra("rule", rule);
        intent.putExtra("classId", classId);
        intent.putExtra("isMonitor", isMonitor);
        ((Activity) context).startActivityForResult(intent, 258);
    }

    private void finishWithRule(){
        Intent intent = new Intent();
        intent.putExtra("newRule", rule);
        // The result code is the same number, 258, that start uses as its request code.
        setResult(258, intent);
        finish();
    }

    @NotNull
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }

    @Override
    public void onBackPressed(){
        // Back always finishes through finishWithRule without calling super, so the caller
        // receives a result every time.
        finishWithRule();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("班规");
        setContentView(R.layout.activity_small_class_rule);
        // classId is -1 if the extra is missing.
        classId = getIntent().getIntExtra("classId", -1);
        ruleEdit = findViewById(R.id.scr_edit);
        ruleEdit.clearFocus();
        ruleEdit.setEnabled(false);
        rule = getIntent().getStringExtra("rule");
        ruleEdit.setText(rule);

    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_small_class_rule, menu);
        editItem = menu.findItem(R.id.menu_edit);
        editItem.setIcon(getIconDrawable(ZmIcon.ZM_EDIT));
        // The edit item is shown only when isMonitor was passed as true; it defaults to false.
        editItem.setVisible(getIntent().getBooleanExtra("isMonitor", false));
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // Whether the field is enabled is the edit-mode state: enabled means save, disabled means
        // start editing.
        if (item == editItem){
            if (ruleEdit.isEnabled()){
                saveRule();
            }else{
                // The icon switches to "done" while editing, and a successful save sets it back to
                // the edit icon.
                editItem.setIcon(new IconicsDrawable(this, ZmIcon.ZM_DONE));
                ruleEdit.setFocusable(true);
                ruleEdit.setFocusableInTouchMode(true);
                ruleEdit.requestFocus();
                ruleEdit.setEnabled(true);
                // Puts the cursor after the last character before the keyboard opens.
                ruleEdit.setSelection(ruleEdit.length());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ruleEdit, 0);
            }
        }


        // super is called for every item, including the edit item.
        return super.onOptionsItemSelected(item);
    }
}
