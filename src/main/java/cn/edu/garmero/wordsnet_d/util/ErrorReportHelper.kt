/*
 * Collects word error reports and sends them to the server. showReportDialog builds a dialog whose
 * submit button checks the description and connectivity, builds a string map and hands it to
 * submitReport. reportMissingWord sends a fixed map without any dialog. submitReport makes the
 * request on the IO scheduler, moves results back through RxUtils.io2main bound to baseView, and
 * answers success, a server refusal or an error with a toast.
 */
package cn.edu.garmero.wordsnet_d.util

import android.annotation.SuppressLint
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener
import cn.edu.garmero.wordsnet_d.ui.view.ContainsEmojiEditText
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils
import io.reactivex.schedulers.Schedulers

class ErrorReportHelper {
    /**
     * 提交错误报告
     * @param baseView 调用此方法的对象
     * @param map 具体内容，若为单词错误，含有以下字段
     * 1. type (int): 错误类型
     * 2. lemma (String): 该单词
     * 3. index (int): 该单词在数据库的位置
     * 4. memo (String): 错误的具体描述
     * @param success 提交成功后的回调
     */
    private fun submitReport(baseView: AdBannerListener, map: Map<String, String>, success: () -> Unit) {
        // The success callback runs only when the response flag is true; a false flag or an error
        // just shows a toast, so an open dialog stays up and the user can retry.
        AppContainer.getInstance().api.reportWordError(map)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.io2main(baseView))
                .subscribe({
                    if (it.success) {
                        ToastUtils.showToastAsync("感谢反馈~ 我们将定期对单词进行更新")
                        success()
                    } else {
                        ToastUtils.showToastAsync("服务器繁忙，请稍后再试")
                    }
                }, {
                    it.printStackTrace()
                    ToastUtils.showToastAsync("请确认网络是否连接")
                })
    }

    /**
     * 对单词进行纠错（弹出对话框）
     * @param baseView 调用该方法的界面
     * @param index 该单词在数据库的索引
     * @param lemma 该单词的原型
     * @param type 错误的类型
     */
    @SuppressLint("InflateParams")
    fun showReportDialog(baseView: AdBannerListener, index: Int, lemma: String, type: Int = 1) {
        // The activity supplies both the inflater and the window that host the dialog.
        val activity = ContextUtils.toActivity(baseView)
        // The root is null because the dialog has no parent view yet, which is why InflateParams
        // is suppressed.
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_report_error, null)
        val dialog = CenteredDialog(activity, dialogView, R.style.CenteredDialogTheme, false)
        dialog.setCanceledOnTouchOutside(true)
        // 提交按钮
        dialogView.findViewById<TextView>(R.id.reportErrorSubmitBtn).setOnClickListener {
            // The empty-text check comes before the network check, so a blank form is reported
            // even when offline.
            if (dialogView.findViewById<ContainsEmojiEditText>(R.id.reportErrorEditText).length() == 0) {
                ToastUtils.showToastAsync("请填写错误描述")
                return@setOnClickListener
            }
            if (!NetworkMonitor.getInstance().isConnected) {
                ToastUtils.showToastAsync("请确认网络是否连接")
                return@setOnClickListener
            }
            // Besides the word fields, the map carries the user token as "t" and the app version;
            // for example, reportError on index 42 sends type "3" and index "42".
            val map = HashMap<String, String>()
            map["type"] = type.toString()
            map["lemma"] = lemma
            map["index"] = index.toString()
            map["memo"] = dialogView.findViewById<ContainsEmojiEditText>(R.id.reportErrorEditText).text.toString()
            map["t"] = UserPreferences.getToken()
            map["version"] = DeviceUtil.versionName
            // The dialog closes only after the server confirms the report.
            submitReport(baseView, map) {
                dialog.dismiss()
            }
        }
        // 取消按钮
        dialogView.findViewById<TextView>(R.id.reportErrorCancelBtn).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 对单词进行纠错（弹出对话框，错误类型为3）
     * @param baseView 调用该方法的界面
     * @param lemma 该单词的原型
     */
    fun reportError(baseView: AdBannerListener, index: Int, lemma: String) {
        showReportDialog(baseView, index, lemma, 3)
    }

    /**
     * 上报单词缺失
     * @param baseView 调用该方法的界面
     * @param lemma 该单词的原型
     */
    fun reportMissingWord(baseView: AdBannerListener, lemma: String) {
        val map = HashMap<String, String>()
        map["type"] = "2"
        map["lemma"] = lemma
        // Type 2 marks a missing word, which has no database position, so index is sent as 0 and
        // memo is a fixed text.
        map["index"] = "0"
        map["memo"] = "单词缺失"
        map["t"] = UserPreferences.getToken()
        map["version"] = DeviceUtil.versionName
        // No dialog is open here, so nothing needs to happen on success.
        submitReport(baseView, map, NoOpCallback)
    }

    // The search page reports the typed word as missing.
    fun report(baseView: AdBannerListener, lemma: String) = reportMissingWord(baseView, lemma)

    /**
     * A single shared function object that does nothing, used where submitReport needs a success
     * callback.
     */
    private object NoOpCallback : () -> Unit {
        override fun invoke() {}

    }
}
