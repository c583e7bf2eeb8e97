/*
 * Drives the content part of the word-study screen, one current word at a time. setCurrentWord
 * stores the word and filter flag, then starts three background threads. One picks a hint mode
 * (normal, trial, empty or overdue) from the mnemonic VIP state, posts it with a WordPic to
 * hintStateData, and may post the book's similar words; the other two load mnemonics and related
 * words, posting only if their word is still current. A listener registered on ON_CREATE and
 * removed on ON_DESTROY reruns the hint refresh on Mnemonic status changes, and ON_RESUME decides
 * whether to post the image download hint.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.fragment

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.t
import cn.edu.garmero.wordsnet_d.bean.word.Mnemonic
import cn.edu.garmero.wordsnet_d.bean.word.VocItem
import cn.edu.garmero.wordsnet_d.bean.word.WordPic
import cn.edu.garmero.wordsnet_d.data.AppConfig
import cn.edu.garmero.wordsnet_d.data.db.BookDao
import cn.edu.garmero.wordsnet_d.listener.VipStateListener
import cn.edu.garmero.wordsnet_d.manager.MnemonicManager
import cn.edu.garmero.wordsnet_d.manager.pic.PicFileManager
import cn.edu.garmero.wordsnet_d.mvvm.vm.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.JudgeNetwork
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import cn.edu.garmero.wordsnet_d.util.TextUtils
import cn.edu.garmero.wordsnet_d.vip.info.VipInfo
import cn.edu.garmero.wordsnet_d.vip.info.VipInfo.VipFunction
import cn.edu.garmero.wordsnet_d.vip.info.VipInfo.VipStatusEnum
import cn.edu.garmero.wordsnet_d.vip.manager.VipManager
import kotlin.concurrent.thread

/**
 * @intro: 加背单词的内容部分
 */
class WordInnerVM(application: Application) : BaseViewModel(application) {

    /**
     * Values for the first element of the pair posted to hintStateData; each refreshHintState run
     * posts exactly one.
     */
    companion object {
        val MODE_NORMAL = 0 // 正常，显示所有内容
        val MODE_TRIAL = 1 // 试用模式
        val MODE_EMPTY = 2 // 无可显示内容
        val MODE_OVERDUE = 3 // 过期
    }

    // Read by the loader threads to check that their word is still the current one.
    @Volatile
    private var currentWord: VocItem? = null
    /**
     * Passed to getRelatedWords and used in buildWordPair to drop type-1 words above the plan
     * level.
     */
    private var isFilterEnable: Boolean = true
    /**
     * Starts unknown; the listener and every refreshHintState run overwrite it, and that run then
     * reads it to choose trial mode.
     */
    private var vipStatus: VipStatusEnum = VipStatusEnum.VIP_UNKNOWN

    val relatedWordsData = t<List<VocItem>>()
    val mnemonicsData = t<List<Mnemonic>>()
    val similarWordsData = t<List<VocItem>>()
    /**
     * The WordPic is non-null only with MODE_NORMAL or MODE_TRIAL; MODE_EMPTY and MODE_OVERDUE
     * carry null.
     */
    val hintStateData = t<Pair<Int, WordPic?>>()
    /**
     * onResume posts here only when its result differs from downloadHintShown, so false is never
     * posted until true has been posted once.
     */
    val downloadHintData = t<Boolean>()

    /**
     * 是否已显示下载提示
     */
    private var downloadHintShown = false

    fun getCurrentWord(): VocItem? = currentWord
    fun isFilterEnabled(): Boolean = isFilterEnable
    fun getVipStatus(): VipStatusEnum = vipStatus
    fun setVipStatus(vipStatus: VipStatusEnum) {
        this.vipStatus = vipStatus
    }

    @Suppress("RemoveRedundantQualifierName")
    private val vipListener: VipStateListener by lazy {
        object : VipStateListener {
            override fun onVipStatusChanged(functionEnum: VipFunction, vipStatusEnum: VipStatusEnum) {
                // Only Mnemonic changes to a different status count; with no word set the refresh
                // waits for setCurrentWord, which runs it.
                if (functionEnum == VipFunction.Mnemonic
                    && vipStatus != vipStatusEnum
                ) {
                    vipStatus = vipStatusEnum
                    if (currentWord != null) refreshHintState()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        VipInfo.registerListener(vipListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestory() {
        VipInfo.unregisterListener(vipListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // 每次回来的时候检查一下是否已下载图片
        val isImageDownloaded = PicFileManager.getInstance().isPicDownloaded()
        // True only with VIP open, no pictures downloaded and the config flag not turned off (it
        // defaults to true); for example, VIP open, pictures missing and the flag unset give true.
        val shouldShowDownloadHint = if (vipStatus == VipStatusEnum.VIP_OPEN
            && !isImageDownloaded
            && AppConfig.getBoolean(
                "show_mnemonic_download_hint", true)
        ) {
            true
        } else false

        if (downloadHintShown != shouldShowDownloadHint) {
            downloadHintShown = shouldShowDownloadHint
            downloadHintData.a(shouldShowDownloadHint)
        }
    }

    /**
     * 显示过期提示
     */
    fun recordOverdueHint() {
        // -1 fails the >= 0 check in refreshHintState, so later timeouts post MODE_EMPTY instead
        // of MODE_OVERDUE.
        AppConfig.putInt("mnemonic_vip_hint_overdue", -1)
        showTitle("如果你想念我了，可以到学习拓展包中重新开通哦")
    }

    /**
     * 刷新试用和过期的提示
     * VIP过期状态下，仅显示一次，目的是validStatus会一直变为timeout，需要记录一下
     */
    fun refreshHintState() {
        // Runs on a new thread on each call, for the word current at the call. That word must be
        // non-null when the VIP is valid, or the !! below throws on that thread.
        val word = currentWord
        thread {
            val validStatus = VipManager.getInstance().mnemonicVip.vipStatus
            // The status is stored before isValid is read, so the trial check below uses this
            // fresh value rather than the listener's.
            setVipStatus(validStatus)
            val vipOpen = VipManager.getInstance().mnemonicVip.isValid()
            if (vipOpen) {
                // VIP在有效期内，显示联想助记
                var isTrialModeHintShow = AppConfig.getInt(
                    "mnemonic_vip_hint_try", 0
                ) >= 0
                // When the word has a relation, this also posts the book's similar words.
                val (title, mnemonic) = buildWordPair(word)
                var imgPath: String? = PicFileManager.getInstance().getPicName(word!!.id.toLong())
                // A picture with no local file is kept only while the network is connected; with
                // no local path and no connection, imgPath becomes null.
                if (TextUtils.isEmpty(PicFileManager.getInstance().getLocalPath(imgPath))
                    && !JudgeNetwork.getInstance().isConnected()
                ) {
                    imgPath = null
                }
                // Null only when title, mnemonic and picture are all null or empty; any one of
                // them is enough to show the hint.
                val hintState: WordPic? =
                    // 单词无联想和助记且图片无法显示
                    if ((title == null || title.isEmpty())
                        && (mnemonic == null || mnemonic.isEmpty())
                        && (imgPath == null || imgPath.isEmpty())
                    ) {
                        null
                    } else {
                        WordPic(title, mnemonic, imgPath)
                    }

                // Trial mode needs the try-hint key still >= 0 (default 0); clearToast sets it to
                // -1, so later runs post MODE_NORMAL.
                if (hintState == null) {
                    hintStateData.a(MODE_EMPTY to null)
                } else if (vipStatus == VipStatusEnum.VIP_TRIAL && isTrialModeHintShow) {
                    //如果在试用期,显示一次提示
                    hintStateData.a(MODE_TRIAL to hintState)
                } else {
                    hintStateData.a(MODE_NORMAL to hintState)
                }

            } else if (vipStatus == VipStatusEnum.VIP_TIMEOUT) {
                // VIP过期并且未记录过期提示时将会显示过期提示
                val isOverdueModeHintShow = AppConfig.getInt(
                    "mnemonic_vip_hint_overdue", 0
                ) >= 0
                if (isOverdueModeHintShow) {
                    hintStateData.a(MODE_OVERDUE to null)
                } else {
                    hintStateData.a(MODE_EMPTY to null)
                }
            } else {
                // Any other status, such as unknown, posts MODE_EMPTY.
                hintStateData.a(MODE_EMPTY to null)
            }
        }
    }

    fun setCurrentWord(w: VocItem?, isFilterEnable: Boolean) {
        this.currentWord = w
        this.isFilterEnable = isFilterEnable
        // The word and flag are stored even when null, so loaders still running for the old word
        // drop their results; the refreshes start only for a non-null word.
        if (w == null) return
        // 首先刷新联想或者助忆的状况
        refreshHintState()
        // 加载助记和相关单词
        loadMnemonics()
        loadRelatedWords()
    }

    /**
     * 加载助记
     */
    private fun loadMnemonics() {
        // Captured before the thread starts; the !! holds because setCurrentWord calls this only
        // after its null return.
        val word = currentWord!!
        thread {
            val mnemonics = MnemonicManager.getInstance().getMnemonics(word.id)
            // A word switched or cleared meanwhile keeps this word's mnemonics from showing.
            if (word === currentWord) mnemonicsData.a(mnemonics)
        }
    }

    /**
     * 加载相关单词
     */
    private fun loadRelatedWords() {
        val word = currentWord!!
        thread {
            val relatedWords: List<VocItem>? =
                BookDao.getInstance().getRelatedWords(word.id, word.type, isFilterEnabled())
            // A null or empty result posts an empty list, so the previous word's list does not
            // stay; a word switched or cleared meanwhile posts nothing.
            if (word === currentWord) {
                relatedWordsData.a(relatedWords.orEmpty())
            }
        }
    }

    /**
     * 生成联想和助记内容
     */
    private fun buildWordPair(word: VocItem?): Pair<String?, String?> {
        var title: String? = null
        var mnemonic: String? = null
        // 生成助记内容
        if (word?.hasRelation() == true) {
            title = word!!.title
            val book = BookDao.getInstance().getBookByWordId(word!!.id)
            if (book != null) {
                mnemonic = book.name + "   " + book.description

                // An id of -1 loads the whole book; any other id also goes to getBookWords.
                var wordList: List<VocItem> = if (word!!.id == -1) {
                    BookDao.getInstance().getWordsByBookId(book.id)
                } else {
                    BookDao.getInstance().getBookWords(book.id, word!!.id)
                }
                var mLevel = 0
                // The level threshold is looked up only for type-1 words in plan mode; otherwise
                // it stays 0.
                if (word?.type == 1
                    && StudyPlanUtil.isPlanMode()
                ) {
                    // 计划学习模式下，设置等级
                    mLevel = BookDao.getInstance().getBookLevel(AppConfig.getCurrentBookId())
                }
                val filterList = ArrayList<VocItem>()
                for (vocItem in wordList) {
                    // With filtering on, type-1 words above the threshold are skipped; for
                    // example, with threshold 0 outside plan mode every type-1 word of level 1 or
                    // more is dropped, while filtering off keeps them all.
                    if (vocItem.type == 1 && isFilterEnable && vocItem.level > mLevel) {
                        continue
                    }

                    filterList.add(vocItem)
                }
                wordList = filterList
                // Posted from the calling thread, which is the refresh thread, with no check that
                // the word is still current.
                similarWordsData.a(wordList)
            }
        }
        return title to mnemonic
    }

    /**
     * 不再显示试用提示
     */
    fun clearToast() {
        // Sets the try-hint key to -1, which ends MODE_TRIAL in later refreshHintState runs; the
        // base toast holder is left untouched.
        AppConfig.putInt("mnemonic_vip_hint_try", -1)
    }
}
