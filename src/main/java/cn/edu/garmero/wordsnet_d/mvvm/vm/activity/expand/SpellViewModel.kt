/*
 * Spelling review screen: it loads the saved spell mode and starts the SpellReviewQuestions
 * session on IO, exposes the current word with its collocation, and lets the user flip between
 * hand and spell modes. The IO loader and toggleSpellMode share spellMode and modeToggled, and
 * both change them only under the ViewModel's lock.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.review.SpellReviewQuestions
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ReviewMode
import java.text.Normalizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpellViewModel(application: Application, state: SavedStateHandle) :
    BaseReviewViewModel(application, state) {

    override val repository = SpellReviewQuestions(reviewRange)

    /**
     * This stays HAND until the stored preference has been read on IO, unless toggled first.
     */
    @Volatile
    var spellMode = ReviewMode.HAND.value

    private var modeToggled = false

    val wordsLiveData: LiveData<Pair<WordBean, Collocation>?> = repository.wordLive

    val modeLiveData = MutableLiveData<Int>()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val storedMode = UserPreferences.getIntSetting("spell_mode", ReviewMode.HAND.value)
            // If the user toggled before the preference arrived, the toggle wins and the stored
            // value is dropped.
            synchronized(this@SpellViewModel) {
                if (!modeToggled) spellMode = storedMode
            }
            repository.startSession()
        }
    }

    // Reduces a word to lower-case ASCII letters so spellings can be compared.
    fun normalizeWord(word: String?): String? {
        // For example, "Café (n.)" first keeps only letters, parentheses, é and è, giving
        // "Café(n)". Lower-casing and dropping the parentheses as punctuation give "cafén". NFD
        // then splits off the accent, and stripping non-ASCII leaves "cafen". Other accented
        // letters are removed in the first step, and a null input stays null.
        return word?.let {
            it.replace("[^(A-Za-zéè)]".toRegex(), "")
                .trim { c -> c <= ' ' }
                .lowercase()
                .let { norm ->
                    Normalizer.normalize(norm.replace("\\p{P}+|\\s".toRegex(), ""), Normalizer.Form.NFD)
                }
                .replace("[^\\p{ASCII}]".toRegex(), "")
        }
    }

    fun toggleSpellMode() {
        val newMode = synchronized(this) {
            modeToggled = true
            spellMode = if (spellMode == ReviewMode.SPELL.value) ReviewMode.HAND.value else ReviewMode.SPELL.value
            UserPreferences.putIntSetting("spell_mode", spellMode)
            spellMode
        }
        // postValue lets this toggle be called from any thread.
        modeLiveData.postValue(newMode)
    }

}
