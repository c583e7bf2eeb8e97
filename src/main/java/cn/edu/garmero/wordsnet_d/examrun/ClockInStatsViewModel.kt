/*
 * Fetches clock-in statistics from the API and turns them into styled text. loadSummary subscribes
 * with the thread component applied and parses the JSON reply. Only when its success flag is true
 * does it pass the user and day counts to createSummary, whose result is posted to summaryText.
 */
package cn.edu.garmero.wordsnet_d.examrun

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.viewmodel.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.rx.AndroidThreadComponent
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import org.json.JSONException
import org.json.JSONObject

class ClockInStatsViewModel : BaseViewModel() {

    /**
     * Stays unset when the request does not succeed or the reply cannot be parsed.
     */
    val summaryText = MutableLiveData<CharSequence>()

    fun loadSummary() {
        AppContainer.getInstance().api.getClockInStats()
            .compose(AndroidThreadComponent.provide())
            .subscribe(object : CrashReportingObserver<String>() {
                override fun onResult(result: String) {
                    try {
                        val json = JSONObject(result)
                        // A false success flag posts nothing, so observers keep any earlier
                        // summary.
                        if (json.getBoolean("success")) {
                            val users = json.getLong("users")
                            val days = json.getLong("days")
                            summaryText.postValue(createSummary(users, days))
                        }
                    } catch (e: JSONException) {
                        // A missing key or malformed reply throws JSONException, which is only
                        // printed, and summaryText is not updated.
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * 构建打卡统计摘要
     *
     * @param users 用户人数
     * @param days  累计打卡超过的天数
     * @return 摘要Spanned
     */
    private fun createSummary(users: Long, days: Long): Spanned {
        // Builds five pieces in order: text, user count, text, day count, closing line, each with
        // color and size spans over its whole length.
        var span: SpannableString
        val spans = ArrayList<SpannableString?>()

        span = SpannableString("至今已有")
        span.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(RelativeSizeSpan(1f), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spans.add(span)

        // Numbers share one color at 1.2 times the normal size, while RelativeSizeSpan(1f) leaves
        // the text pieces unchanged.
        span = SpannableString(users.toString() + "")
        span.setSpan(ForegroundColorSpan(Color.parseColor("#05bf8d")), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(RelativeSizeSpan(1.2f), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spans.add(span)

        span = SpannableString("位用户累计打卡超过")
        span.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(RelativeSizeSpan(1f), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spans.add(span)

        span = SpannableString(days.toString() + "")
        span.setSpan(ForegroundColorSpan(Color.parseColor("#05bf8d")), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(RelativeSizeSpan(1.2f), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spans.add(span)

        span = SpannableString("天\n和他们一起战斗吧!")
        span.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(RelativeSizeSpan(1f), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spans.add(span)

        // TextUtils.concat keeps the spans of Spanned inputs, so the cast holds; users 120 and
        // days 30 give 至今已有120位用户累计打卡超过30天, then the closing line.
        return TextUtils.concat(*spans.toTypedArray()) as Spanned
    }
}
