/*
 * Gathers everything a word's mnemonic panel shows and posts it to LiveData: the membership-gated
 * mnemonic detail, related collocations, same-shape words, the user's note and Kaoyan detail.
 * loadWord must be called first, because most private loaders read currentWord with !! and throw
 * while it is null. Inside publishState, buildMnemonicState may store a draft collocation in
 * currentNote, and fetchMnemonicList then puts it at the front of the list, so the two must run in
 * that order. Adding and deleting a note call a remote service on the io scheduler, then update
 * the local note store and, if the same word is still loaded, noteText. All results are sent with
 * postValue, so loaders may run off the main thread.
 */
package cn.edu.garmero.wordsnet_d.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.KaoyanBean
import cn.edu.garmero.wordsnet_d.bean.word.MnemonicType
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.bean.word.WordDetail
import cn.edu.garmero.wordsnet_d.bean.word.WordRoot
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager
import cn.edu.garmero.wordsnet_d.cache.MnemonicPicCache
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.enums.VipManager
import cn.edu.garmero.wordsnet_d.enums.VipStatus
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class MnemonicViewModel() : BaseViewModel() {
    /**
     * Stays null until loadWord. refreshMnemonicState checks for null, but the other loaders
     * assume a word is set.
     */
    private var currentWord: WordBean? = null
    /**
     * Draft collocation built from the user's mnemonic detail. loadWord resets it so a previous
     * word's draft is never put at the front of the new list.
     */
    private var currentNote: Collocation? = null
    /**
     * buildMnemonicState overwrites this from VipManager on every build, and setVipStatus and
     * refreshDownloadHint compare against it.
     */
    private var vipStatus: VipStatus = VipStatus.VIP_UNKNOWN
    private var mnemonicCheckEnabled: Boolean = true
    private val _mnemonicState = MutableLiveData<Pair<Int, WordDetail?>>()
    /**
     * Holds the hint state, the collocation list (draft first, if any) and whether reporting a
     * wrong mnemonic is allowed.
     */
    private val _combinedResult = MutableLiveData<Triple<Pair<Int, WordDetail?>, List<Collocation>, Boolean>>()
    private val _noteText = MutableLiveData<String>()
    private val _mnemonicList = MutableLiveData<List<WordBean>>()
    private val _mnemonicPrompt = MutableLiveData<WordRoot?>()
    private val _downloadHint = MutableLiveData<Boolean>()
    private val _mnemonicInfo = MutableLiveData<KaoyanBean?>()

    private val currentLevel by lazy {
        LevelManager.getLevel()
    }

    val mnemonicPrompt: MutableLiveData<WordRoot?> get() = _mnemonicPrompt

    val mnemonicList: MutableLiveData<List<WordBean>> get() = _mnemonicList

    val downloadHint: MutableLiveData<Boolean> get() = _downloadHint

    val noteText: MutableLiveData<String> get() = _noteText

    val combinedResult: MutableLiveData<Triple<Pair<Int, WordDetail?>, List<Collocation>, Boolean>> get() = _combinedResult

    val mnemonicState: MutableLiveData<Pair<Int, WordDetail?>> get() = _mnemonicState

    val mnemonicInfo: MutableLiveData<KaoyanBean?> get() = _mnemonicInfo

    /**
     * The Int is a hint code: 0 shows nothing, 1 shows the mnemonic, 2 shows the overdue hint and
     * 3 shows the mnemonic with the trial hint. The method also posts mnemonicPrompt and may set
     * currentNote. Example: access is available, status is VIP_TRIAL and the try setting is still
     * at its default 0, so 0 >= 0 gives code 3. After dismissTryHint stores -1, the next build
     * gives 1.
     */
    private fun buildMnemonicState(): Pair<Int, WordDetail?> {
        val word = currentWord ?: return Pair(0, null)
        vipStatus = VipManager.getInstance().getVip(ContentType.Mnemonic.code).getVipStatus()
        val state: Pair<Int, WordDetail?>
        if (VipManager.getInstance().getVip(ContentType.Mnemonic.code).isAvailable) {
            // The setting defaults to 0, and dismissTryHint writes -1, so ">= 0" means the user
            // has not dismissed the hint.
            val displayTrialHint = UserPreferences.getIntSetting("mnemonic_vip_hint_try", 0) >= 0
            val detail = WordDao.getInstance().getUserMnemonic(word.wordId)
            // Even with access, a detail that is missing, collapsed or hidden yields (0, null).
            if (detail?.isExpanded == true && detail.isVisible) {
                if (detail.mnemonicType == MnemonicType.TYPE_ROOT.code) {
                    // Root-type mnemonics get their root relation attached before they are
                    // published.
                    detail.wordRoot = WordDao.getInstance().getWordRootRelation(word.wordId)
                }
                val hintType = if (vipStatus == VipStatus.VIP_TRIAL && displayTrialHint) 3 else 1
                state = Pair(hintType, detail)
                val collocEng = detail.collocEng
                // A draft note is built only when both the English and the Chinese collocation
                // text are present.
                if (!collocEng.isNullOrEmpty() && !detail.collocCn.isNullOrEmpty()) {
                    buildDraftNote(detail)
                }
            } else {
                state = Pair(0, null)
            }
            // When the mnemonic itself is available, the root prompt is cleared. In the other two
            // branches the word's root relation is posted in its place.
            _mnemonicPrompt.postValue(null)
        } else if (vipStatus == VipStatus.VIP_TIMEOUT) {
            val displayOverdueHint =
                UserPreferences.getIntSetting("mnemonic_vip_hint_overdue", 0) >= 0
            // Code 2 is used until dismissOverdueHint stores -1 in this setting.
            state = if (displayOverdueHint) Pair(2, null) else Pair(0, null)
            _mnemonicPrompt.postValue(WordDao.getInstance().getWordRootRelation(word.wordId))
        } else {
            state = Pair(0, null)
            _mnemonicPrompt.postValue(WordDao.getInstance().getWordRootRelation(word.wordId))
        }
        return state
    }

    private fun buildDraftNote(detail: WordDetail) {
        // This is only reached from buildMnemonicState, after its own null check on currentWord.
        val word = currentWord!!
        currentNote = Collocation(word.wordId, 1, detail.collocEng, detail.collocCn, detail.collocWordStr)
    }

    private fun fetchMnemonicList(): List<Collocation> {
        // A fresh mutable copy of the word's relations, so inserting the draft at index 0 does not
        // change the list the push manager returned.
        val localMnemonicList = StudyPushManager.getWordRelations(currentWord!!.wordId).toMutableList()
        currentNote?.let {
            localMnemonicList.add(0, it)
        }
        return localMnemonicList
    }

    private fun loadMnemonicInfo() {
        // Outside a Kaoyan level nothing is posted, and mnemonicInfo keeps whatever value it held
        // before.
        if (!LevelManager.isKaoyanLevel()) return
        val kaoyanInfo = WordDao.getInstance().getWordDetail(currentWord!!.wordId)
        _mnemonicInfo.postValue(kaoyanInfo)
    }

    private fun publishState() {
        val state = buildMnemonicState()
        val mnemonicList = fetchMnemonicList()
        // All three must hold: checks are enabled, the word's statsRank (null counts as 0) is at
        // least 30, and a detail with a positive id was built. Example: rank 45 and detail id 12
        // give true, while rank 45 with no detail gives id 0 and false.
        val canReportWrong = mnemonicCheckEnabled
                && (currentWord?.statsRank ?: 0) >= 30
                && (state.second?.id ?: 0L) > 0L
        _combinedResult.postValue(Triple(state, mnemonicList, canReportWrong))
    }

    private fun loadNoteContent() {
        val word = currentWord!!
        val localNote = WordDao.getInstance().getUserNote(word.wordId)
        // A non-empty locally stored note is used as is, and the remote service is only asked when
        // there is none.
        if (!localNote.isNullOrEmpty()) {
            _noteText.postValue(localNote)
            return
        }

        val api = AppContainer.getInstance().commonService
        api.getNote(UserPreferences.getToken(), word.wordId)
            .subscribe({
                // An unsuccessful response, like the error path below, posts an empty string, so
                // observers always receive a value for the word.
                if (it.success) {
                    _noteText.postValue(it.data?.noteContent)
                } else {
                    _noteText.postValue("")
                }
            }, {
                _noteText.postValue("")
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    private fun loadMnemonicList() {
        val mnemonicList = WordDao.getInstance().getSameShapeWords(
            currentWord!!.wordId,
            currentWord!!.lemmaType,
            mnemonicCheckEnabled
        )
        // A null or empty result posts nothing, so mnemonicList keeps the previous word's list.
        if (mnemonicList.isNullOrEmpty()) return
        _mnemonicList.postValue(mnemonicList)
    }

    fun setVipStatus(vipStatusEnum: VipStatus) {
        // A status equal to the stored one skips the rebuild. The rebuild itself rereads the
        // status from VipManager, so the value passed in is replaced.
        if (vipStatus == vipStatusEnum) return
        vipStatus = vipStatusEnum
        refreshMnemonicState()
    }

    fun refreshDownloadHint() {
        val hasMnemonicPics = MnemonicPicCache.getInstance().hasMnemonicPics()
        // The hint shows only for an open membership with no cached mnemonic pictures and the hint
        // not yet dismissed (the setting defaults to true).
        val visible = vipStatus == VipStatus.VIP_OPEN
                && !hasMnemonicPics
                && UserPreferences.getBooleanSetting("show_mnemonic_download_hint", true)
        // value is the last delivered value, so a result still waiting in an earlier postValue is
        // not seen in this comparison.
        if (_downloadHint.value != visible) {
            _downloadHint.postValue(visible)
        }
    }

    fun addNote(note: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // The id is captured before the request, so a late response saves the note under the word
        // it was written for.
        val wordId = currentWord!!.wordId
        AppContainer.getInstance().commonService.addNote(
            UserPreferences.getToken(),
            wordId,
            note
        )
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it.success) {
                    onSuccess()
                    // The shown note changes only if the user is still on the same word, but the
                    // local copy below is always saved.
                    if (currentWord?.wordId == wordId) noteText.postValue(note)
                    WordDao.getInstance().saveUserNote(wordId, note)
                } else {
                    // Both failure paths report through onError. On failure, neither noteText nor
                    // the local store is touched.
                    onError("添加失败，请稍后重试")
                }
            }, {
                onError("添加失败，请确认网络是否连接")
            }).addTo(disposables)
    }

    fun hideDownloadHint() {
        UserPreferences.putBooleanSetting("show_mnemonic_download_hint", false)
        _downloadHint.postValue(false)
    }

    fun dismissTryHint() {
        // Writing -1 makes the ">= 0" check false, so later builds give code 1 instead of 3.
        // Nothing is rebuilt here.
        UserPreferences.putIntSetting("mnemonic_vip_hint_try", -1)
    }

    fun dismissOverdueHint() {
        // Writing -1 makes later builds give code 0 instead of 2 for an expired membership.
        UserPreferences.putIntSetting("mnemonic_vip_hint_overdue", -1)
        ToastUtils.showToastAsync("如果你想念我了，可以到学习拓展包中重新开通哦")
    }

    fun deleteNote(onSuccess: () -> Unit, onError: (String) -> Unit) {
        val wordId = currentWord!!.wordId
        AppContainer.getInstance().commonService.deleteNote(UserPreferences.getToken(), wordId)
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it.success) {
                    onSuccess()
                    // As in addNote, the shown note is cleared only for the same word, while the
                    // local copy is always deleted.
                    if (currentWord?.wordId == wordId) noteText.postValue("")
                    WordDao.getInstance().deleteUserNote(wordId)
                } else {
                    onError("删除失败，请稍后重试")
                }
            }, {
                onError("删除失败，请确认网络是否连接")
            }).addTo(disposables)
    }

    fun refreshMnemonicState() {
        if (currentWord == null) return
        // Updates mnemonicState only, while combinedResult keeps the value from the last loadWord.
        _mnemonicState.postValue(buildMnemonicState())
    }

    /**
     * Resets the draft before publishState so that a draft, if one is built, belongs to this word.
     * The loaders then run one after another on the calling thread.
     */
    fun loadWord(word: WordBean, checkEnabled: Boolean) {
        currentWord = word
        mnemonicCheckEnabled = checkEnabled
        currentNote = null
        publishState()
        loadMnemonicList()
        loadNoteContent()
        loadMnemonicInfo()
    }

}
