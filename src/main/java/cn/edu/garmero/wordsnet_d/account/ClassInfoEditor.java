/*
 * Sends a small class's new name, description or rule to the server and then brings the local
 * class data and the edit field in line with the reply. Each request is tied to the view's
 * lifecycle, shows a loading dialog and passes through the shared transformer before the reply is
 * handled. A failed rename puts the last confirmed name back in the field. A successful edit
 * copies the field's current text into `classInfo`, and a rename also saves it to
 * `UserPreferences`.
 */
package cn.edu.garmero.wordsnet_d.account;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.util.ContextUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import io.reactivex.annotations.NonNull;

public class ClassInfoEditor {

    private final AdBannerListener view;
    private final Context context;
    private final MySmallClassInfo classInfo;
    private final EditText editText;

    public ClassInfoEditor(AdBannerListener view, MySmallClassInfo classInfo, EditText editText) {
        this.view = view;
        // The context is resolved once from the view, and both methods cast it to `Activity` for
        // the loading dialog, so the view must resolve to an `Activity`.
        context = ContextUtils.toContext(view);
        this.classInfo = classInfo;
        this.editText = editText;
    }

    /**
     * `newClassName` is what gets sent, but on success the stored name is read back from
     * `editText`, so the two are expected to match.
     */
    public void renameClass(String newClassName) {
        AppContainer.getInstance().api.updateClassName(classInfo.classinfo.cid, newClassName)
                .compose(RxUtils.bindLifecycle(view))
                .compose(RxUtils.loadingDialog((Activity) context, "修改中..."))
                .compose(RxUtils.commonTransformer())
                .subscribe(new CrashReportingObserver<SimpleBean>(true) {
                    @Override
                    public void onSuccess(@NonNull SimpleBean simpleBean) {
                        if (!simpleBean.success) {
                            String msg = simpleBean.message;
                            // The "already used" toast is suppressed when the field still holds
                            // the current name. For example, with the name "A", submitting "A"
                            // again gives no toast.
                            if ("class name already".equals(msg)) {
                                if(!editText.getText().toString().equals(classInfo.classinfo.name)){
                                    ToastUtils.showShortToast(context, "该小班名称已被使用，换一个吧");
                                }
                            } else if ("class name ban".equals(msg)) {
                                ToastUtils.showShortToast(context, "该小班名称有敏感字符，换一个吧");
                            }

                            // Every failure, including messages not matched above, resets the
                            // field to the last confirmed name.
                            editText.setText(classInfo.classinfo.name);
                        } else {
                            // Only on success is the field's text made the new name, both in
                            // preferences and in the in-memory class info.
                            UserPreferences.setSmallClassName(editText.getText().toString());
                            classInfo.classinfo.name = editText.getText().toString();
                        }
                    }
                });
    }

    /**
     * @param type 1 简介  2 规则
     */
    public void updateClassText(String text, final int type) {
        // `type` 1 selects "desc", and any other value, not only 2, selects "rule".
        String param = type == 1 ? "desc": "rule";
        AppContainer.getInstance().api.updateClassInfo(classInfo.classinfo.cid, param, text)
                .compose(RxUtils.bindLifecycle(view))
                .compose(RxUtils.loadingDialog((Activity) context, "修改中..."))
                .compose(RxUtils.commonTransformer())
                .subscribe(new CrashReportingObserver<SimpleBean>(true) {
                    @Override
                    public void onSuccess(@NonNull SimpleBean simpleBean) {
                        // On success the field text goes to `description` or `rule` using the same
                        // type test as the parameter. On failure the server message is shown and,
                        // unlike a failed rename, the field is left as typed.
                        if (simpleBean.success) {
                            if(type == 1){
                                classInfo.classinfo.description = editText.getText().toString();
                            }else{
                                classInfo.classinfo.rule = editText.getText().toString();
                            }
                        } else {
                            ToastUtils.showToastAsync(simpleBean.message);
                        }
                    }
                });
    }
}
