/*
 * Connects the native Android app to its embedded Flutter screens. initFlutterPlugin registers one
 * ContainerRegister that answers the Flutter side's calls with app state. That state comes from
 * preferences, caches, the word database, ads, VIP status and study plans. The same method also
 * forwards monitor events to MobclickAgent and sets the provider of a decrypted configuration
 * string. Slow lookups run on the RxJava io scheduler and then post their reply back to the
 * Android main thread. The remaining helpers start the container, build Flutter fragments or
 * intents, open pages through FlutterBoost, and unpack results returned in an Intent.
 */
package cn.edu.garmero.wordsnet_d.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.database.WordsDatabase
import cn.edu.garmero.wordsnet_d.cache.MnemonicPicCache
import cn.edu.garmero.wordsnet_d.cache.VoiceCache
import cn.edu.garmero.wordsnet_d.share.dialog.BaseShareDialog
import cn.edu.garmero.wordsnet_d.share.dialog.ShareCardDialog
import cn.edu.garmero.wordsnet_d.share.dialog.ShareImageDialog
import cn.edu.garmero.wordsnet_d.util.ad.AdManager
import cn.edu.garmero.wordsnet_d.util.ConfigStringReader
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils
import cn.edu.garmero.wordsnet_d.enums.VipManager
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import com.umeng.analytics.MobclickAgent
import flutter.bridge.container.ContainerRegister
import flutter.container.FlutterContainerPlugin
import app.monitor.MonitorListener
import app.monitor.MonitorPlugin
import app.security.SecurityPlugin
import app.icons.ElraVex
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

object FlutterBridge {

    /**
     * Registers the app-side callbacks used by the Flutter container, the event monitor
     * and the security provider.
     */
    @JvmStatic
    fun initFlutterPlugin(application: Application) {
        FlutterContainerPlugin.registerContainer(object : ContainerRegister {
            // Word lookup runs on the io scheduler so the caller's thread is not blocked.
            // queryWordInfo then posts the reply to the main thread, where Flutter expects
            // MethodChannel results.
            override fun queryWord(word: String, result: MethodChannel.Result) {
                io.reactivex.schedulers.Schedulers.io().scheduleDirect { queryWordInfo(word, result) }
            }

            // The database read and the voice path lookup happen off the main thread;
            // replyWithVocPath posts the answer back.
            override fun queryVocPath(wordId: Int, result: MethodChannel.Result) {
                io.reactivex.schedulers.Schedulers.io().scheduleDirect { replyWithVocPath(wordId, result) }
            }

            override fun externalFilesDir(): String {
                // getExternalFilesDir returns null when shared storage is unavailable, and the !!
                // then throws instead of returning a path.
                return application.getExternalFilesDir(null)!!.absolutePath
            }

            // Reports true whatever DeepLinkRouter does with the URL.
            override fun openUrl(activity: Activity, url: String): Boolean {
                DeepLinkRouter.handleUrl(activity, url)
                return true
            }

            // A null activity makes the !! throw before the click is logged. The click is always
            // logged under the COURSE_BANNER position with the given company id.
            override fun onBannerClick(activity: Activity?, adId: Long, companyId: Long, url: String?): Boolean {
                DeepLinkRouter.handleUrl(activity!!, url)
                AnalyticsEvents.logAdClicked(ZMApplication.instance, AdConstants.AdPositionEnum.COURSE_BANNER.position, companyId)
                return true
            }

            override fun mnemonicOnlinePic(): String {
                return UserPreferences.getMnemonicOnlinePic()
            }

            override fun userMnemonicPicOnline(): String {
                return UserPreferences.getUserMnemonicOnlinePic()
            }

            override fun mnemonicPicDirPath(): String {
                return MnemonicPicCache.getInstance().baseMnemonicPicDir.absolutePath
            }

            override fun secretKey(): String {
                return ""
            }

            override fun secretSalt(): String {
                return ""
            }

            override fun isUsPronounce(): Boolean {
                return UserPreferences.isUsPronounce()
            }

            // The no-punch record lists dates, each followed by ';'
            override fun isNoPunchToday(): Boolean {
                val noPunchDate = UserPreferences.getNoPunchDate()
                return noPunchDate.contains(DateUtil.getCurrentShortDateInt().toString() + ";")
            }

            override fun isNoPunchYesterday(): Boolean {
                // Calendar.add rolls back across month and year boundaries, so the first of a
                // month yields the last day of the previous month.
                val cal = Calendar.getInstance()
                cal.add(Calendar.DATE, -1)
                val noPunchDate = UserPreferences.getNoPunchDate()
                // Same ';'-terminated lookup as isNoPunchToday, applied to the date one day before
                // now.
                return noPunchDate.contains(DateUtil.toShortDateInt(cal.timeInMillis).toString() + ";")
            }

            override fun closeAd(id: Long, timestamp: Long): Boolean {
                AdManager.closeAd(id, timestamp)
                return true
            }

            override fun dbName(): String {
                // Name of the database file the Flutter side opens.
                return "wordsrec.s3db"
            }

            override fun themeMode(): Int {
                // Flutter receives the integer modeValue, not the enum, so both sides must agree
                // on those values.
                return if (ThemeManager.isNightMode()) {
                    ThemeManager.ThemeMode.Night.modeValue
                } else {
                    ThemeManager.ThemeMode.Day.modeValue
                }
            }

            override fun levelMode(): Int {
                return LevelManager.getLevel().code
            }

            override fun baseUrl(): String {
                // The system property wordsnet.flutter.base overrides the built-in address.
                return System.getProperty("wordsnet.flutter.base", "http://203.0.113.10/youqu/")
            }

            override fun token(): String {
                return UserPreferences.getToken()
            }

            override fun nickName(): String {
                return UserPreferences.getNickName()
            }

            // Fetches a random ad for the requested position and answers once on the main thread.
            // It sends JSON of the picked item, or an error with code "no ad" when no item is
            // picked or the fetch fails. A null result makes the !! throw inside the observer.
            override fun loadAd(position: Int, result: MethodChannel.Result?) {
                AdManager.getRandomAd(position)
                        .compose(RxUtils.ioToMainTransformer())
                        .subscribe(object : CrashReportingObserver<CustomAd>() {
                            override fun handleSuccess(customAd: CustomAd) {
                                val adItem = AdManager.pickAdItem(customAd, true)
                                if (adItem != null) {
                                    result!!.success(AppContainer.getInstance().gson.toJson(adItem))
                                    // Impressions are logged under COURSE_BANNER regardless of the
                                    // position argument.
                                    AnalyticsEvents.logAdShown(ZMApplication.instance, AdConstants.AdPositionEnum.COURSE_BANNER.position, adItem.companyId)
                                } else {
                                    result!!.error("no ad", null, null)
                                }
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                // The exception message is sent as both the error message and the
                                // details.
                                result!!.error("no ad", e.message, e.message)
                            }
                        })
            }

            // The new state is saved right away, so it persists; the call always answers true.
            override fun enableType(typeId: Int): Boolean {
                TypeFilter.setTypeEnabled(typeId, true)
                TypeFilter.saveTypeStates()
                return true
            }

            override fun isTypeEnabled(typeId: Int): Boolean {
                return TypeFilter.isTypeEnabled(typeId)
            }

            // Returns true on every path, including when no dialog is shown.
            override fun showShareDialog(activity: Activity, filePath: String, layoutId: Int): Boolean {
                if (activity !is FragmentActivity) {
                    return true
                }
                val frag = activity.supportFragmentManager
                // The "share_fragment" tag keeps a second share dialog from stacking on one
                // already showing.
                if (frag.findFragmentByTag("share_fragment") != null) {
                    return true
                }
                val bundle = Bundle()
                bundle.putString("filePath", filePath)
                var dialog: BaseShareDialog? = null
                // layoutId 1 gives a card dialog and 2 an image dialog; any other value leaves
                // dialog null, so nothing is shown.
                when (layoutId) {
                    1 -> dialog = ShareCardDialog()
                    2 -> dialog = ShareImageDialog()
                    else -> {
                    }
                }
                if (dialog != null) {
                    dialog.arguments = bundle
                    dialog.show(frag, "share_fragment")
                }
                return true
            }

            // Answers with JSON holding vipStatus (status code), remainDays and canTry; canTry is
            // filled from isLocked for the same vipType.
            override fun vipStatus(vipType: Int): String {
                val vip = VipManager.getInstance().getVip2(vipType)
                val data = HashMap<String, Any>()
                data["vipStatus"] = vip.status.code
                data["remainDays"] = vip.remainingDays
                data["canTry"] = VipManager.getInstance().isLocked(vipType)
                return AppContainer.getInstance().gson.toJson(data)
            }

            override fun productId(): String {
                return "453"
            }

            // Includes at most two plans, first then second, and only those present and marked as
            // learning. With none, Gson serializes the empty list as "[]".
            override fun studyPlansJson(): String {
                val studyPlanList = ArrayList<StudyPlan>()
                val firstPlan = StudyPlanUtil.getFirstPlan()
                if (firstPlan != null && firstPlan.isLearning) {
                    studyPlanList.add(firstPlan)
                }
                val secondPlan = StudyPlanUtil.getSecondPlan()
                if (secondPlan != null && secondPlan.isLearning) {
                    studyPlanList.add(secondPlan)
                }

                return AppContainer.getInstance().gson.toJson(studyPlanList)
            }

            override fun channel(): String {
                return ChannelUtil.getChannelName(application)
            }

            override fun openWeb(context: Context?, url: String?, emphasize: String?, key: String?, showHistory: Boolean, hideTitleLayout: Int) {
                // A null context or url makes the !! throw before anything opens.
                ElraVex.open(context!!, url!!, emphasize, key, showHistory, hideTitleLayout, null)
            }

            // Reads the lookup's current value synchronously. If there is none, json stays empty
            // and Flutter receives an empty string rather than an error. A null phonetic is sent
            // as "".
            private fun queryWordInfo(word: String, result: MethodChannel.Result) {
                val observable = ClickedWordPopup.lookupWord(word)
                val wordBean = observable.value
                var json = ""
                if (wordBean != null) {
                    val data = HashMap<String, String>()
                    data["id"] = wordBean.wordId.toString()
                    data["lemma"] = wordBean.lemma
                    data["phonetic"] = wordBean.phonetic ?: ""
                    data["cn"] = wordBean.sensesSenior
                    json = AppContainer.getInstance().gson.toJson(data)
                }
                // Posted to the main thread because this method runs on the io scheduler.
                AndroidSchedulers.mainThread().scheduleDirect { this.replyWithString(result, json) }
            }

            private fun replyWithVocPath(wordId: Int, result: MethodChannel.Result) {
                // Runs on the io scheduler. The word row is read from the database and its default
                // voice file path is computed before the reply is posted.
                val word = WordDao.getInstance().getWordById(wordId)
                val path = VoiceCache.getInstance().getDefaultVocFilePath(word)
                AndroidSchedulers.mainThread().scheduleDirect { replyWithPath(result, path) }
            }

            private fun replyWithString(result: MethodChannel.Result, json: String) {
                result.success(json)
            }

            private fun replyWithPath(result: MethodChannel.Result, path: String) {
                result.success(path)
            }
        })
        // Forwards Flutter analytics to MobclickAgent. Map events are sent with a numeric value of
        // 0, and errors are joined as message, newline, detail.
        MonitorPlugin.setListener(object : MonitorListener {
            override fun recordEvent(key: String, value: String) {
                MobclickAgent.onEvent(application, key, value)
            }

            override fun recordEventMap(key: String, value: Map<String, String>) {
                MobclickAgent.onEventValue(application, key, value, 0)
            }

            override fun reportError(message: String, detail: String) {
                MobclickAgent.reportError(application, message + "\n" + detail)
            }
        })
        // The lambda runs loadConfigString each time the provider is asked, not once at
        // registration.
        SecurityPlugin.setProvider { loadConfigString() }
    }

    // Decrypts the bundled configuration string handed to the security provider
    private fun loadConfigString(): String {
        val code = "Fr8uAIFDDgeESsDrMdDIRIYJ0ZthFfJ5iKHp5xRNesN1p3mL/ImKLFne3OyvKVEE"
        return ConfigStringReader.getInstance().decrypt(code)
    }

    /**
     * Starts the Flutter container with the application context.
     */
    @JvmStatic
    fun initFlutterContainer(application: Application) {
        FlutterContainerPlugin.initialize(application)
    }

    /**
     * Returns null when the intent is null, the extra is absent, or it is not a Map. The cast is
     * unchecked: only the Map type is tested, so wrong key or value types surface only when
     * entries are used.
     */
    fun getResultParams(intent: Intent?): Map<String, Any>? {
        val result: Any? = intent?.getSerializableExtra("ActivityResult")
        return if (result is Map<*, *>) {
            result as Map<String, Any>
        } else {
            null
        }
    }

    /**
     * Builds a fragment on the cached Flutter engine that shows the page at url. The params are
     * passed as URL parameters; by default the map is empty.
     */
    fun buildFragment(url: String, params: Map<String, Any> = emptyMap()): FlutterBoostFragment {
        val optionBuilder = FlutterBoostFragment.CachedEngineFragmentBuilder()
        optionBuilder.url(url)
        optionBuilder.urlParams(params)
        return optionBuilder.build()
    }

    /**
     * Only builds the launch intent; the caller must start it, typically for a result matched by
     * requestCode, which defaults to 0.
     */
    fun buildIntent(url: String, params: Map<String, Any> = emptyMap(), requestCode: Int = 0): Intent {
        val optionBuilder = FlutterBoostRouteOptions.Builder()
        optionBuilder.pageName(url)
        optionBuilder.arguments(params)
        optionBuilder.requestCode(requestCode)
        return FlutterContainerPlugin.buildBoostIntent(optionBuilder.build())
    }

    /**
     * Same route options as buildIntent, but FlutterBoost opens the page directly, so no intent is
     * returned.
     */
    fun openPage(url: String, params: Map<String, Any> = emptyMap(), requestCode: Int = 0) {
        val optionBuilder = FlutterBoostRouteOptions.Builder()
        optionBuilder.pageName(url)
        optionBuilder.arguments(params)
        optionBuilder.requestCode(requestCode)
        FlutterBoost.instance().open(optionBuilder.build())
    }
}
