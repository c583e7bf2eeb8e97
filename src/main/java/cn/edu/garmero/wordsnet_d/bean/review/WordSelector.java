/*
 * Picks other DyWordBean rows at random as distractors for a current word. refreshConditions
 * builds SQL where clauses that exclude the current word, first narrowing to its degree band and
 * then widening until at least five rows match, and stores the count in matchCount. pickWord draws
 * rows within the chosen clause and skips ids in seenIds, which lasts for the selector's life.
 * After many draws it skips ids in pickedIds instead, which setCurrentWord resets for each word.
 * setCurrentWord is called per word, then pickWord or getNextWords.
 */
package cn.edu.garmero.wordsnet_d.bean.review;

import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.util.DbUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WordSelector {
    String condition;
    String fullCondition;
    String degreeCondition;
    String excludeCondition;
    /**
     * Never cleared, so once most candidates have been seen, pickWord falls through to its long
     * retry loop.
     */
    private final Set<Integer> seenIds = new HashSet<>();
    private final Set<Integer> pickedIds = new HashSet<>();
    int matchCount = -1;
    private final WordDao database;
    private DyWordBean currentWord;

    public WordSelector(ReviewSession word) {
        this.database = WordDao.getInstance();
        this.currentWord = word.getWord();
        refreshConditions();
    }

    /**
     * Replaces each #...# span, hashes included, with seven underscores and recurses on the rest:
     * "a#b#c#d#e" becomes "a_______c_______e", and an unpaired # is left as is.
     */
    private String maskHashSegments(String input) {
        int firstIndex = input.indexOf("#");
        int secondIndex = input.indexOf("#", firstIndex + 1);
        if (firstIndex < 0 || secondIndex < 0) {
            return input;
        }
        return new StringBuffer()
                .append(input.substring(0, firstIndex))
                .append("_______")
                .append(maskHashSegments(input.substring(secondIndex + 1)))
                .toString();
    }

    private void refreshConditions() {
        excludeCondition = "dyword_id!=" + currentWord.getId();
        degreeCondition = "degree_fm>0 and degree_fm<99 and " + excludeCondition;
        // Band by integer division: degree 20 gives (20+5)/10 = 2, which matches degree_fm 15 to
        // 24.
        condition = fullCondition = "(degree_fm + 5 ) / 10=" + ((currentWord.getDegree() + 5) / 10) + " and " + degreeCondition;

        matchCount = DbUtil.queryInt(database.getDatabaseManager().getDatabase(),
                "select count(1) from dyword inner join dyword_log using (dyword_id) where " + condition);

        // Fewer than five matches drops the band, and fewer than five again keeps only the
        // exclusion, so matchCount may still be 0.
        if (matchCount < 5) {
            condition = degreeCondition;
            matchCount = DbUtil.queryInt(database.getDatabaseManager().getDatabase(),
                    "select count(1) from dyword inner join dyword_log using (dyword_id) where " + condition);

            if (matchCount < 5) {
                condition = excludeCondition;
                matchCount = DbUtil.queryInt(database.getDatabaseManager().getDatabase(),
                        "select count(1) from dyword inner join dyword_log using (dyword_id) where " + condition);
            }
        }
        String dbg = "" + matchCount;
    }

    /**
     * Two separate picks, so either entry can be null when the fallback finds nothing.
     */
    public List<DyWordBean> getNextWords() {
        List<DyWordBean> wordList = new ArrayList<>();
        wordList.add(pickWord());
        wordList.add(pickWord());
        return wordList;
    }

    /**
     * Re-targets the current word like setCurrentWord but keeps pickedIds; the session's example
     * must not be null.
     */
    public String getExampleText(ReviewSession word) {
        currentWord = word.getWord();
        refreshConditions();
        ExampleSentence example = word.getExample();
        return maskHashSegments(example.getExampleOne());
    }

    public DyWordBean pickWord() {
        DyWordBean selected = null;

        if (matchCount > 0) {
            int maxAttempts = 10;
            // Up to ten draws at offset WordDao.randomInt(matchCount), repeating while the draw is
            // null or already seen.
            while (maxAttempts-- > 0 && (selected == null || seenIds.contains(selected.getId()))) {
                if (!condition.equals(excludeCondition)) {
                    selected = database.queryDyWord(condition + " limit " + WordDao.randomInt(matchCount) + ",1", true);
                } else {
                    selected = database.queryDyWord(condition + " limit " + WordDao.randomInt(matchCount) + ",1", false);
                }
            }
        }
        // Reached when nothing matched or all ten draws failed. This loop draws under the
        // exclusion alone at offsets from WordDao.randomInt(50), and the first non-null unseen
        // draw is accepted below.
        if (matchCount == 0 || selected == null || seenIds.contains(selected.getId())) {
            int retries = 0;
            do {
                if (selected == null || seenIds.contains(selected.getId())) {
                    selected = database.queryDyWord(excludeCondition + " limit " + WordDao.randomInt(50) + ",1", false);
                    // For the first 499 draws, only an unseen word is accepted. After that, a seen
                    // word is accepted if it was not picked in this round, and it is not added to
                    // seenIds. After 999 draws, the last draw is returned even if picked, or the
                    // first other word when that draw is empty; null only when there is none.
                    if (++retries < 500) continue;
                    if ((selected == null || pickedIds.contains(selected.getId())) && retries < 1000) continue;
                    if (selected == null)
                        selected = database.queryDyWord(excludeCondition + " limit 0,1", false);
                    if (selected != null) pickedIds.add(selected.getId());
                    return selected;
                }
                pickedIds.add(selected.getId());
                seenIds.add(selected.getId());
                selected.getSpelling();
                return selected;
            } while (true);
        }
        // Accepted words go into both sets, so later picks in this round, and in later rounds,
        // avoid them.
        pickedIds.add(selected.getId());
        seenIds.add(selected.getId());
        selected.getSpelling();
        return selected;
    }

    public void setCurrentWord(DyWordBean word) {
        pickedIds.clear();
        pickedIds.add(word.getId());
        currentWord = word;
        refreshConditions();
    }

    /** Same as setCurrentWord: starts a round for this word. */
    public void markSeen(DyWordBean word) {
        setCurrentWord(word);
    }

    /** Same as pickWord: one distractor for the current word. */
    public DyWordBean pickDistractor() {
        return pickWord();
    }
}
