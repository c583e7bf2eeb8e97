/*
 * Fixed table of review stages keyed by degree: ten shared instances, and fromId returns the one
 * whose id equals a given degree. ReviewSession reads getScore as the degree after advanceWord and
 * getPromoteStageId as the degree after startLearning.
 */
package cn.edu.garmero.wordsnet_d.bean.review;

public class ReviewStage {
    private int fromStageId;
    private int group;
    private final int score;
    private final boolean autoAdvance;
    private final int demoteScore;
    private final int promoteStageId;
    private final boolean finalFlag;
    private final int extra;

    /**
     * Stages pair up. From 10, 20, 30 and 60 the score path climbs to 20, 30, 60 and 99, and the
     * promote path moves to 11, 21, 31 and 61. From those, the score path returns to the paired
     * stage (11 to 10, 21 to 20) and the promote path stays put. All ten have autoAdvance true,
     * finalFlag false and extra 0. The fields are not final, so assigning one changes what fromId
     * returns.
     */
    public static ReviewStage STAGE_0 = new ReviewStage(0, 1, 100, true, 10, 5, false, 0);
    public static ReviewStage STAGE_5 = new ReviewStage(5, 2, 10, true, 10, 5, false, 0);
    public static ReviewStage STAGE_10 = new ReviewStage(10, 4, 20, true, 10, 11, false, 0);
    public static ReviewStage STAGE_11 = new ReviewStage(11, 4, 10, true, 0, 11, false, 0);
    public static ReviewStage STAGE_20 = new ReviewStage(20, 4, 30, true, 10, 21, false, 0);
    public static ReviewStage STAGE_21 = new ReviewStage(21, 4, 20, true, 0, 21, false, 0);
    public static ReviewStage STAGE_30 = new ReviewStage(30, 5, 60, true, 10, 31, false, 0);
    public static ReviewStage STAGE_31 = new ReviewStage(31, 5, 30, true, 0, 31, false, 0);
    public static ReviewStage STAGE_60 = new ReviewStage(60, 5, 99, true, 10, 61, false, 0);
    public static ReviewStage STAGE_61 = new ReviewStage(61, 5, 60, true, 0, 61, false, 0);

    public ReviewStage(int stageId, int group, int score, boolean autoAdvance, int demoteScore, int promoteStageId, boolean finalFlag, int extra) {
        this.fromStageId = stageId;
        this.group = group;
        this.score = score;
        this.autoAdvance = autoAdvance;
        this.demoteScore = demoteScore;
        this.promoteStageId = promoteStageId;
        this.finalFlag = finalFlag;
        this.extra = extra;
    }


    /**
     * Only the ten listed degrees map to a stage; any other returns null, including 100 and 99,
     * which are the scores of STAGE_0 and STAGE_60.
     */
    public static ReviewStage fromId(int degree) {
        switch (degree) {
            case 0:
                return STAGE_0;
            case 5:
                return STAGE_5;
            case 10:
                return STAGE_10;
            case 11:
                return STAGE_11;
            case 20:
                return STAGE_20;
            case 21:
                return STAGE_21;
            case 30:
                return STAGE_30;
            case 31:
                return STAGE_31;
            case 60:
                return STAGE_60;
            case 61:
                return STAGE_61;
            default:
                return null;
        }
    }

    public int getDemoteScore() {
        return demoteScore;
    }

    public int getExtra() {
        return extra;
    }

    public int getScore() {
        return score;
    }

    public int getPromoteStageId() {
        return promoteStageId;
    }

    /**
     * Returns the id the stage was built with, which equals the degree fromId matched.
     */
    public int getStageId() {
        return fromStageId;
    }

    public int getGroup() {
        return group;
    }

    public boolean isAutoAdvance() {
        return autoAdvance;
    }

    public boolean isFinal() {
        return finalFlag;
    }

    /*
     * Names the review queue uses. The constructor pairs each path: score, autoAdvance and
     * demoteScore are the right-answer degree, the last-stage flag and the pass degree;
     * promoteStageId, finalFlag and extra the wrong-answer degree, the first-stage flag and the
     * fail degree. group is the test mode (1, 2, 4, 5) ExamDYActivity shows.
     */
    public int getDegree() {
        return group;
    }

    public boolean isLastStage() {
        return autoAdvance;
    }

    public int getPassDegree() {
        return demoteScore;
    }

    public boolean isFirstStage() {
        return finalFlag;
    }

    public int getFailDegree() {
        return extra;
    }
}
