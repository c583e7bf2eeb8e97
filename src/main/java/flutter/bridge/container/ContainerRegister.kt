package flutter.bridge.container

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.MethodChannel

/**
 * The app side of the Flutter container: FlutterContainerPlugin answers the Dart method calls
 * through the implementation registered with FlutterContainerPlugin.registerContainer.
 * The methods that take a MethodChannel.Result reply through it themselves, possibly later.
 */
interface ContainerRegister {

    /** "wordProps": replies with the word's details. */
    fun queryWord(word: String, result: MethodChannel.Result)

    /** "wordVocPath": replies with the path of the word's voice file. */
    fun queryVocPath(wordId: Int, result: MethodChannel.Result)

    /** "externalStorageDirectoryPath" */
    fun externalFilesDir(): String

    /** "doRoute": opens the app page the url names; true when handled. */
    fun openUrl(activity: Activity, url: String): Boolean

    /** "clickAd": opens the banner's link; true when handled. */
    fun onBannerClick(activity: Activity?, adId: Long, companyId: Long, url: String?): Boolean

    /** "officialMnemonicPicUrl" */
    fun mnemonicOnlinePic(): String

    /** "userMnemonicPicUrl" */
    fun userMnemonicPicOnline(): String

    /** "mnemonicPicPath" */
    fun mnemonicPicDirPath(): String

    /** "youDaoId" */
    fun secretKey(): String

    /** "youDaoKey" */
    fun secretSalt(): String

    /** "isVocUs" */
    fun isUsPronounce(): Boolean

    /** "todayStudyPlanIsFinish" */
    fun isNoPunchToday(): Boolean

    /** "yesterdayStudyPlanIsFinish" */
    fun isNoPunchYesterday(): Boolean

    /** "closeAd" */
    fun closeAd(id: Long, timestamp: Long): Boolean

    /** "nativeDBName" */
    fun dbName(): String

    /** "themeMode" */
    fun themeMode(): Int

    /** "bookGroupId" */
    fun levelMode(): Int

    /** "baseUrl" */
    fun baseUrl(): String

    /** "userToken" */
    fun token(): String

    /** "nickName" */
    fun nickName(): String

    /** "getAd": replies with an ad of the position, or an error when there is none. */
    fun loadAd(position: Int, result: MethodChannel.Result?)

    /** "openMnemonicSetting" */
    fun enableType(typeId: Int): Boolean

    /** "isMnemonicSettingOpen" */
    fun isTypeEnabled(typeId: Int): Boolean

    /** "nativeShareAction" */
    fun showShareDialog(activity: Activity, filePath: String, layoutId: Int): Boolean

    /** "getVip": the VIP state of the type as JSON. */
    fun vipStatus(vipType: Int): String

    /** "appVersion" */
    fun productId(): String

    /** "getCurBook": the plans being learned as JSON. */
    fun studyPlansJson(): String

    /** "channel" */
    fun channel(): String

    /** Opens a web page for the container's "Web" route. */
    fun openWeb(context: Context?, url: String?, emphasize: String?, key: String?, showHistory: Boolean, hideTitleLayout: Int)
}
