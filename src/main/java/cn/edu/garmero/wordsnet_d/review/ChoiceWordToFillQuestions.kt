/*
 * Builds fill-in-the-blank rounds of up to three questions. Each question word yields a
 * ChoiceWordQuestion pairing its lemma with the collocation that WordDao returns for that word
 * with index 0. The word list is then padded to four options, first with ids from the end of
 * pendingIds and then with random ids, and shuffled before both lists are posted together.
 */
package cn.edu.garmero.wordsnet_d.review

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.database.WordDao

/**
 * 给出几个词，选择能填入空的词。
 *
 * @property reviewRange 配置项。
 */
class ChoiceWordToFillQuestions(private val reviewRange: ReviewRange) : QuestionQueue(ReviewMode.CHOICE_WORD_TO_FILL) {

    /**
     * Both counts are computed on first use and reused for every later random-option lookup made
     * by this instance.
     */
    private val optionCount by lazy { WordDao.getInstance().getPendingDyWordCount() } // 防止重复查询
    private val distractorCount by lazy { WordDao.getInstance().countUnfamiliarSenseLow() } // 防止重复查询

    // 数据相关 LiveData
    val questionLiveData = MutableLiveData<Pair<List<WordBean>, List<ChoiceWordQuestion>>?>()
    override val liveData get() = questionLiveData

    override fun loadIds(): List<Int> {
        return WordDao.getInstance().getWordIdsForStudy(reviewRange, ReviewMode.CHOICE_WORD_TO_FILL).first
    }

    override fun advance() {
        // Each round draws up to three words, using pending ids first and then ids that were
        // answered wrong.
        nextQuestion(3)
    }

    override fun deliverWords(words: MutableList<WordBean>) {
        if (words.isEmpty()) {
            questionLiveData.postValue(null)
        } else {
            val choices = mutableListOf<ChoiceWordQuestion>()
            // Choices are built before any padding, so only the drawn words become questions and
            // the added words serve only as options.
            words.forEach { choices.add(ChoiceWordQuestion(WordDao.getInstance().getCollocation(it.wordId, 0), it.lemma)) }
            if (words.size < 4) {
                // Example: with 1 drawn word and 2 pending ids, both pending words are added,
                // giving 3 options. They stay in pendingIds, so they still come up later as
                // questions.
                words += pendingIds.takeLast(4 - words.size).map { getWord(it) }
            }
            if (words.size < 4) {
                val ids = words.map { it.wordId }.toMutableList()
                while (words.size < 4) {
                    // The ids already in the list are passed as a comma-joined string. A result of
                    // 0 or less adds nothing, and the loop asks again.
                    val wordId = WordDao.getInstance().getRandomWordId(optionCount, distractorCount, ids.joinToString(separator = ","))
                    if (wordId > 0) {
                        words.add(getWord(wordId))
                        ids.add(wordId)
                    }
                }
            }
            // Only the options are shuffled, and the choices keep the order in which the words
            // were drawn.
            words.shuffle()
            questionLiveData.postValue(words to choices)
        }
    }

    data class ChoiceWordQuestion(val relationShip: Collocation, val lemma: String)
}
