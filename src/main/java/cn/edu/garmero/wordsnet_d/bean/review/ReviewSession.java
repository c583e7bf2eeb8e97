/*
 * Holds one review step for a DyWordBean: construction loads its example text from WordDao and its
 * ReviewStage from the word's degree. advanceWord moves the degree to the stage's score, and
 * startLearning moves it to the stage's promoteStageId. Each calls a StudyPlanManager hook for
 * certain transitions and saves through updateDyWordDegree. Neither reloads the stage, so
 * loadStageAndExample must be called before the session is used for the next step.
 */
package cn.edu.garmero.wordsnet_d.bean.review;

import android.content.Context;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.logic.StudyPlanManager;

public class ReviewSession {
    private final Context context;
    private final DyWordBean word;
    private ExampleSentence example;
    /**
     * Null when the degree is not one of the ten that ReviewStage.fromId knows, such as 99 or 100;
     * getNextStageId, advanceWord and startLearning then throw.
     */
    private ReviewStage stage;
    private int score;

    public ReviewSession(DyWordBean dyWord, Context context, int score) {
        this.word = dyWord;
        this.context = context;
        this.score = score;
        loadStageAndExample();
    }

    public ExampleSentence getExample() {
        return example;
    }

    public ReviewStage getStage() {
        return stage;
    }

    public int getScore() {
        return score;
    }

    public DyWordBean getWord() {
        return word;
    }

    /** Same as getWord: the phrase being reviewed. */
    public DyWordBean getDyWord() {
        return word;
    }

    /** Same as getWord: the phrase shown on the answer side. */
    public DyWordBean example() {
        return word;
    }

    /** Same as getExample: the phrase's example texts. */
    public ExampleSentence context() {
        return example;
    }

    /** Same as getExample: the phrase's example texts. */
    public ExampleSentence getWordInfo() {
        return example;
    }

    public int getNextStageId() {
        return stage.getStageId();
    }

    /**
     * True at the first word id whose WordBean exists and has more than one meaning; an empty id
     * list, or only missing words, gives false.
     */
    public boolean hasMasteredWord() {
        boolean hasMastered = false;
        for (int wordIdx : getWord().getWordIds()) {
            WordBean word = WordDao.getInstance().getWordByIndex(wordIdx);
            if (word != null && word.getMeaningCount() > 1) {
                hasMastered = true;
                break;
            }
        }
        return hasMastered;
    }

    public void loadStageAndExample() {
        example = WordDao.getInstance().getDyWordExample(word.getId());
        stage = ReviewStage.fromId(word.getDegree());
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Example: degree 30 loads STAGE_30, whose score is 60, so promoteWord runs, a toast shows and
     * 60 is saved; degree 5 gives score 10 with no hook.
     */
    public void advanceWord() {
        int fromStage = word.getDegree();
        int targetStage = stage.getScore();

        if (fromStage == 0 && targetStage == 100) {
            StudyPlanManager.getInstance().markUnknown(word);
            Toast.makeText(context, word.getSpelling() + "已升级为无需再学", Toast.LENGTH_SHORT).show();
        } else if (fromStage == 10 && targetStage == 20) {
            StudyPlanManager.getInstance().advanceFirstStage(word);
        } else if (fromStage == 20 && targetStage == 30) {
            StudyPlanManager.getInstance().advanceSecondStage(word);
        } else if (fromStage == 30 && targetStage == 60) {
            StudyPlanManager.getInstance().promoteWord(word);
            Toast.makeText(context, word.getSpelling() + "已升级为熟词", Toast.LENGTH_SHORT).show();
        } else if (fromStage == 60 && targetStage == 99) {
            StudyPlanManager.getInstance().markFamiliar(word);
        }

        word.setDegree(targetStage);
        WordDao.getInstance().updateDyWordDegree(word);
    }

    // 将degree设为当前阶段的下一阶段
    public void startLearning() {
        int fromStage = word.getDegree();
        // Example: degree 0 gives 5 and calls markNewKnown; degree 10 gives 11 with no hook, and
        // 11 stays 11.
        int targetStage = stage.getPromoteStageId();
        word.setDegree(targetStage);
        if (fromStage == 0 && targetStage == 5) {
            StudyPlanManager.getInstance().markNewKnown(word);
        }
        WordDao.getInstance().updateDyWordDegree(word);
    }
}
