/*
 * Backs a word-detail screen. setCurrentWord stores a word and starts background threads that load
 * a picture tip, example items, mnemonic info and a related-word collection, each posting its
 * result to its own LiveData. Most loaders capture the word first and check it against the
 * volatile currentWord before posting, so a word switched meanwhile does not overwrite newer
 * results. A VIP listener, registered on ON_CREATE and removed on ON_DESTROY, reloads the picture
 * or mnemonic tip when that function's status changes. Picture-prompt progress is kept in
 * AppSettings as a single encoded integer.
 */
package cn.edu.garmero.wordsnet_d.vm.fragment

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import cn.edu.garmero.wordsnet_d.bean.m.ExampleItem
import cn.edu.garmero.wordsnet_d.bean.m.MnemonicInfo
import cn.edu.garmero.wordsnet_d.bean.m.Word
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.e.g.VipContract
import cn.edu.garmero.wordsnet_d.e.h.VipManager
import cn.edu.garmero.wordsnet_d.h.AppSettings
import cn.edu.garmero.wordsnet_d.h.g.WordRepository
import cn.edu.garmero.wordsnet_d.k.VipChangeListener
import cn.edu.garmero.wordsnet_d.l.PlanManager
import cn.edu.garmero.wordsnet_d.l.d0.PicRepository
import cn.edu.garmero.wordsnet_d.o.DateFormatter
import cn.edu.garmero.wordsnet_d.o.JudgeNetwork
import cn.edu.garmero.wordsnet_d.o.StringUtils
import cn.edu.garmero.wordsnet_d.vm.base.BaseViewModel
import kotlin.concurrent.thread

class WordInnerVM(application: Application): BaseViewModel(application) {

    /**
     * Kind codes sent as the first element of tipLive and wordLive values; observers branch on
     * them.
     */
    companion object {
        val KIND_NORMAL = 1
        val KIND_NOT_OPEN = 0
        val KIND_TIMEOUT = 2
        val KIND_SCENE_TIP = 3
    }

    // Read by the loader threads to check that their word is still the current one.
    @Volatile
    private var currentWord: Word? = null
    /**
     * Set per word by setCurrentWord and read from loader threads: it is passed to the collection
     * query and hides unlearned book words from mnemonic results.
     */
    private var filterEnabled: Boolean = true
    /**
     * Both statuses are overwritten by the loader threads from VipManager, and the listener
     * compares against them. They stay UNKNOWN until the first load or notification.
     */
    private var picVipStatus: VipContract.VipStatus = VipContract.VipStatus.VIP_UNKNOWN
    private var mnemonicVipStatus: VipContract.VipStatus = VipContract.VipStatus.VIP_UNKNOWN

    // first -> kind, second -> KIND_NORMAL: 图片路径, 其余为提示文字, third -> 场景提示的情况下表示提示的阶段状态
    private val tipLive = MutableLiveData<Triple<Int, String, Int>>()
    /**
     * Set to true only when the listener sees the picture function switch into VIP_TRIAL.
     */
    private val vipTrialLive = MutableLiveData<Boolean>()
    private val cardsLive = MutableLiveData<List<ExampleItem>>()
    // first -> KIND_NORMAL / KIND_TIMEOUT
    // Triple -> 释义, 联想, 词汇
    private val wordLive = MutableLiveData<Pair<Int, Triple<String?, String?, List<Word>?>>>()
    private val wordListLive = MutableLiveData<List<Word>>()

    init {
        MutableLiveData<Any>()
    }

    // 注册和注销时使用同一个监听实例
    private val vipListener by lazy {
        object : VipChangeListener {
            /**
             * Each branch reacts only when the status differs from the stored one, so repeated
             * notifications of the same status do not restart the loaders.
             */
            override fun onVipStatusChanged(functionEnum: VipContract.VipFunction, vipStatusEnum: VipContract.VipStatus) {
                if (functionEnum === VipContract.VipFunction.PIC) {
                    if (picVipStatus !== vipStatusEnum) {
                        picVipStatus = vipStatusEnum
                        loadPicTip()
                        if (vipStatusEnum === VipContract.VipStatus.VIP_TRIAL) {
                            vipTrialLive.postValue(true)
                        }
                    }
                } else if (functionEnum === VipContract.VipFunction.Mnemonic) {
                    if (mnemonicVipStatus != vipStatusEnum) {
                        mnemonicVipStatus = vipStatusEnum
                        loadMnemonicWords()
                    }
                }
            }
        }
    }


    private fun onCurrentWordChanged() {

    }

    fun resetPicVip() {
        VipManager.getInstance().picInstance.refresh()
    }

    fun isFilterEnabled() = filterEnabled

    /**
     * Storing -2 makes loadPicTip post KIND_NOT_OPEN instead of the expiry prompt once the picture
     * VIP has timed out.
     */
    fun markExtensionDismissed() {
        AppSettings.setPicTipState(-2)
        setStatusText("以后可到个人中心 - 学习扩展包中开通")
    }

    fun recordPicViewed(index: Int) {
        // Packs index + 1 above 100000000 and today's key below it. For example, index 1 with key
        // 123 stores 200000123, which loadPicTip splits back into day 2 and count 123, as long as
        // the key stays below 100000000.
        AppSettings.setPicTipState(DateFormatter.getTodayKey() + (index + 1) * 100000000)
        // Index 2 stores day 3, and loadPicTip hides the scene tip once day exceeds 2, so this is
        // the last prompt.
        if (index >= 2) setStatusText("人家不会再出现了哦，以后只能去“我 - 学习扩展包”找我啦")
    }

    fun clearMessageText() {
        // Turns the extension tip off in settings and shows the same hint as
        // markExtensionDismissed.
        AppSettings.setExtensionTipEnabled(false)
        setStatusText("以后可到个人中心 - 学习扩展包中开通")
    }

    fun getCardsLive() = cardsLive

    fun getTipLive() = tipLive

    fun getVipTrialLive() = vipTrialLive

    fun getWordListLive() = wordListLive

    fun getWordLive() = wordLive

    fun getPicVipStatus() = picVipStatus

    fun getCurrentWord() = currentWord

    fun setPicVipStatus(picVipStatus: VipContract.VipStatus) {
        this.picVipStatus = picVipStatus
    }

    fun getMnemonicVipStatus() = mnemonicVipStatus

    fun setMnemonicVipStatus(mnemonicVipStatus: VipContract.VipStatus) {
        this.mnemonicVipStatus = mnemonicVipStatus
    }

    /**
     * The filter flag is stored before the loaders start because two of them read it from their
     * threads. A null word only clears currentWord; nothing is posted, so observers keep their
     * last values.
     */
    fun setCurrentWord(word: Word?, filterEnabled: Boolean) {
        currentWord = word
        this.filterEnabled = filterEnabled
        if (word != null) {
            loadPicTip()
            loadStudyPlans()
            loadMnemonicWords()
            loadWordCollection()
            if (filterEnabled) {
                onCurrentWordChanged()
            }
        }
    }

    private fun loadWordCollection() {
        // Captured before the thread starts so the later identity check can spot a word change.
        // The !! relies on setCurrentWord calling this only with a non-null word.
        val curWord = currentWord!!
        thread {
            val items = WordRepository.getInstance().getWordCollection(curWord.id,
                curWord.type, isFilterEnabled())
            // A null or empty collection posts an empty list, so the last list does not stay on
            // screen; a word switched or cleared meanwhile posts nothing.
            if (curWord === currentWord) {
                wordListLive.postValue(items.orEmpty())
            }
        }
    }

    private fun loadMnemonicWords() {
        // This can be null when the VIP listener calls it after the word was cleared. The
        // hasPicTip check below then skips all work.
        val word = currentWord
        thread {
            val mnemonicVip = VipManager.getInstance().mnemonicInstance
            mnemonicVipStatus = mnemonicVip.vipStatus
            val vipOpen = mnemonicVip.isOpened
            // Mnemonics appear only for words flagged hasPicTip. Without an open mnemonic VIP, the
            // book-tip setting alone leads to the expiry message instead.
            if (word?.hasPicTip == true && (vipOpen || AppSettings.isBookTipOpen())) {
                var collocation: MnemonicInfo? = null
                var words: MutableList<Word>? = null

                if (!vipOpen) {
                    if (word === currentWord) wordLive.postValue(KIND_TIMEOUT to Triple("词根词缀到期了哦~快重新开通吧！", null, null))
                } else {
                    val rawTrans = word!!.text
                    collocation = WordRepository.getInstance()
                        .getMnemonicInfo(word!!.id)

                    if (collocation != null) {
                        // An id of -1 uses the query keyed only by the mnemonic id; any other id
                        // also passes the word id.
                        var tmpWords = if (word!!.id == -1) {
                            WordRepository.getInstance().getMnemonicWords(collocation.id)
                        } else {
                            WordRepository.getInstance().getMnemonicWordsOf(
                                collocation.id,
                                word!!.id
                            )
                        }

                        // Only type-1 words, while a word book is being learned, get a learned
                        // count. Otherwise it is 0, so with the filter on, every type-1 related
                        // word with a positive sequence is dropped.
                        val webBookLearnedCount = if (word?.type == 1 && StudyPlan.isLearningWordBook()) {
                            WordRepository.getInstance()
                                .getLearningWordCount(AppSettings.getCurrentBookId())
                        } else {
                            0
                        }

                        words = mutableListOf<Word>()
                        for (tmpWord in tmpWords.iterator()) {
                            // Example: with a learned count of 50 and the filter on, a type-1 word
                            // at sequence 50 is kept and one at 51 is dropped. Words of other
                            // types are always kept.
                            if (tmpWord.type == 1 && filterEnabled
                                && tmpWord.sequence > webBookLearnedCount
                            ) {
                                // 筛选开启,并且根据联想找到的在网络书籍中未学习过的单词不显示
                            } else {
                                words.add(tmpWord)
                            }
                        }

                    }

                    // With no translation, no mnemonic and no related words, nothing is posted and
                    // the last wordLive value stays.
                    if (rawTrans.isNullOrBlank() && collocation == null && (words == null || words.isEmpty())) {
                        return@thread
                    }

                    // A word switched or cleared meanwhile keeps this word's mnemonics from showing.
                    if (word === currentWord) wordLive.postValue(KIND_NORMAL to Triple(rawTrans, collocation?.let { "${it.name}   ${it.desc}" }, words))
                }
            }
        }
    }

    private fun loadPicTip() {
        thread {
            // Reads currentWord inside the thread, so it loads whatever word is current when it
            // runs and posts without an identity check.
            val word = currentWord ?: return@thread
            val definition = PicRepository.getInstance().getPicPath(word.id.toLong())
            val picVip = VipManager.getInstance().picInstance
            picVipStatus = picVip.vipStatus

            var sceneTip = ""
            // Open or trial posts the resolved path as KIND_NORMAL. The exception is a non-empty
            // path with no network, which posts KIND_NOT_OPEN.
            if (picVipStatus === VipContract.VipStatus.VIP_OPEN || picVipStatus === VipContract.VipStatus.VIP_TRIAL) {
                var def = definition
                def = PicRepository.getInstance().resolvePicPath(def)
                if (StringUtils.isNotEmpty(def) && !JudgeNetwork.getInstance().isNetworkAvailable) {
                    tipLive.postValue(Triple(KIND_NOT_OPEN, "", 0))
                    return@thread
                }
                tipLive.postValue(Triple(KIND_NORMAL, def, 0))
            } else {
                // Prompts apply only when the current book id is 7 or appears in the comma-wrapped
                // list. Wrapping the id in commas keeps 5 from matching inside 15.
                val isWordDict = AppSettings.getCurrentBookId() == 7 || ",0,15,128,155,156,6,3,2,17,130,159,5,11,12,".contains(
                    "," + AppSettings.getCurrentBookId() + ",")
                if (!isWordDict || !AppSettings.isPicTipEnabled()) {
                    tipLive.postValue(Triple(KIND_NOT_OPEN, "", 0))
                } else if (picVipStatus === VipContract.VipStatus.VIP_TIMEOUT) {
                    if (AppSettings.getPicTipState() == -2) {
                        tipLive.postValue(Triple(KIND_NOT_OPEN, "", 0))
                    } else {
                        tipLive.postValue(Triple(KIND_TIMEOUT, "单词配图到期了哦~快重新开通吧！", 0))
                    }
                } else if (picVipStatus === VipContract.VipStatus.VIP_NOT_OPEN) {
                    var count = 0
                    var day = 0
                    // A positive state holds what recordPicViewed wrote. A zero or negative state
                    // leaves both parts at 0.
                    if (AppSettings.getPicTipState() > 0) {
                        count = AppSettings.getPicTipState() % 100000000
                        day = AppSettings.getPicTipState() / 100000000
                    }
                    // A state of -1 always reaches the scene tip. Otherwise the tip is hidden
                    // after day passes 2, or when getCountByKey on the stored count returns less
                    // than 3.
                    if (AppSettings.getPicTipState() != -1 && (day > 2 || DateFormatter.getCountByKey(
                            "" + count) < 3)
                    ) {
                        tipLive.postValue(Triple(KIND_NOT_OPEN, "", 0))
                    } else {
                        // The day also goes out as the third element, so the observer knows which
                        // prompt stage it is showing.
                        when (day) {
                            1 -> sceneTip = "记不住单词？试试插图场景"
                            2 -> sceneTip = "看图背单词，试试看"
                            0 -> sceneTip = "在插图场景中背单词，试试看"
                            else -> {
                            }
                        }
                        tipLive.postValue(Triple(KIND_SCENE_TIP, sceneTip, day))
                    }
                }
            }
        }
    }

    private fun loadStudyPlans() {
        // Captured before the thread starts so the identity check below can drop results for a
        // word that is no longer current.
        val word = currentWord!!
        thread {
            val items = PlanManager.getInstance().getExampleItems(word.id)
            // A word switched or cleared meanwhile keeps this word's items from showing.
            if (word === currentWord) cardsLive.postValue(items)
        }
    }

    /**
     * These annotated methods run only when this ViewModel is added as an observer of a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        VipContract.register(vipListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestory() {
        VipContract.unregister(vipListener)
    }
}
