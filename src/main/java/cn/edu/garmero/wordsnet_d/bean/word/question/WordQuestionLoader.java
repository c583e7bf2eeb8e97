/*
 * Builds one question: the collocation's English text with the word masked, paired with three
 * other words of the same lemma type drawn at random. load resets the shared state, buildQueries
 * sets the filter text and row count, and then pickRandomWord draws from them. Each pick adds its
 * word id to usedIndexIds so that later picks in the same load avoid it.
 */
package cn.edu.garmero.wordsnet_d.bean.word.question;

import android.util.Pair;

import cn.edu.garmero.wordsnet_d.bean.word.Collocation;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.util.DbUtil;
import cn.edu.garmero.wordsnet_d.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

import io.reactivex.Observable;

public class WordQuestionLoader {
    /**
     * Word ids already taken in the current load, seeded with the answer's own id so that picks
     * steer away from it.
     */
    protected List<Integer> usedIndexIds = new LinkedList<>();
    private WordBean currentWord;
    private String senseQuery;
    private String degreeQuery;
    private String lemmaQuery;
    private String senseClause;
    /**
     * Stays -1 until buildQueries runs; after that it is the row count for whichever filter
     * senseQuery ended up holding.
     */
    private int wordCount = -1;

    private final WordDao db;


    public WordQuestionLoader() {
        db = WordDao.getInstance();
    }

    private Observable<String> loadOptions(Collocation correctCol) {
        return Observable.just(currentWord)
                .map(word -> {
                    int[] wordIndex = Collocation.getWordIndexes(correctCol);
                    return StringUtils.maskWords(correctCol.getCollocEng(), wordIndex, currentWord.getLemma());
                });
    }

    private WordBean pickRandomWord() {
        WordBean wordBean = null;

        if (wordCount > 0) {
            // up to ten random picks from the narrowed query
            for (int i = 0; i < 10; i++) {
                // Tested before each query, so the tenth pick is judged only by the fallback test
                // below.
                if (wordBean != null && !usedIndexIds.contains(wordBean.getWordId()))
                    break;

                wordBean = db.queryWordWithLog(senseQuery
                        + " limit " + WordDao.randomInt(wordCount) + ",1");
            }
        }

        // The offset comes from WordDao.randomInt(50), whatever the row count; if that pick is
        // missing or used, the rows are read from the first on until an unused word comes back.
        // One of the first usedIndexIds.size() + 1 rows is unused; when the rows run out first,
        // the last row read is taken again.
        if (wordCount == 0 || wordBean == null || usedIndexIds.contains(wordBean.getWordId())) {
            // fall back to any unused word of the same lemma type
            wordBean = db.findWordByCondition(lemmaQuery
                    + " limit " + WordDao.randomInt(50) + ",1");
            for (int i = 0; i <= usedIndexIds.size()
                    && (wordBean == null || usedIndexIds.contains(wordBean.getWordId())); i++) {
                WordBean row = db.findWordByCondition(lemmaQuery + " limit " + i + ",1");
                if (row == null)
                    break;
                wordBean = row;
            }
        }

        usedIndexIds.add(wordBean.getWordId());
        return wordBean;
    }

    private Observable<List<WordBean>> pickWords() {
        // Three sequential pickRandomWord calls, each seeing the ids the earlier ones added,
        // gathered into one emitted list.
        return Observable.range(0, 3)
                .map(i -> pickRandomWord())
                .toList()
                .toObservable();
    }

    private void buildQueries() {
        // Three filters from broad to narrow: lemmaQuery excludes the current word and keeps its
        // lemma type, degreeQuery adds degree_fm equal to its review count, and the sense filter
        // adds sense_degree_fm strictly between 0 and 1000.
        lemmaQuery = "words.index_word_id!=" + currentWord.getWordId() + " and lemma_type =" + currentWord.getLemmaType();
        degreeQuery = "degree_fm=" + currentWord.getReviewCount() + " and " + lemmaQuery;
        senseQuery = senseClause = "sense_degree_fm>0 and sense_degree_fm<1000 and "  + degreeQuery;

        wordCount = DbUtil.queryInt(db.getDatabaseManager().getDatabase(), "select count(1) from words_log inner join words using (index_word_id) where " + senseQuery);
        // Widens the filter when fewer than five rows match. For example, counts of 3 for the
        // sense filter and 12 for degreeQuery leave senseQuery as degreeQuery with wordCount 12,
        // while senseClause keeps the narrowest text.
        if (wordCount < 5) {
            senseQuery = degreeQuery;
            wordCount = DbUtil.queryInt(db.getDatabaseManager().getDatabase(), "select count(1) from words_log inner join words using (index_word_id) where " + senseQuery);
            if (wordCount < 5) {
                senseQuery = lemmaQuery;
                wordCount = DbUtil.queryInt(db.getDatabaseManager().getDatabase(), "select count(1) from words_log inner join words using (index_word_id) where " + senseQuery);
            }
        }

    }

    public Observable<Pair<String, List<WordBean>>> load(Collocation correctCol, WordBean word) {
        return Observable.just(word)
                .doOnSubscribe(currentWord -> {
                    // 记录已使用的index_word_id
                    usedIndexIds.clear();
                    usedIndexIds.add(correctCol.getWordId());

                    // 当前的主词
                    this.currentWord = word;
                })
                // 选出三个干扰词
                .doOnNext(currentWord -> buildQueries())
                .flatMap(currentWord -> {
                    // Zips the single masked string with the single three-word list into one Pair.
                    return loadOptions(correctCol).zipWith(pickWords(), Pair::new);
                });
    }

    public String getWordText() {
        // currentWord is set only by a subscribed load, so this needs one first.
        return currentWord.getLemma();
    }

}
