/*
 * Holds fixed QuestionMode presets and lookups that pick one by an integer level. getStage serves
 * the main sequence, getAltStage offers alternates for two levels, and getRangeStage serves a
 * separate range family with a fallback to the level's tens. adjustStage can swap an already
 * chosen preset for a variant based on the word being tested. Every lookup hands back one of these
 * static instances rather than a new object, so all callers share the same objects.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.text.TextUtils;

import cn.edu.garmero.wordsnet_d.bean.word.QuestionMode;
import cn.edu.garmero.wordsnet_d.bean.word.WordDetail;

public class StageConfigs {
    /**
     * Returned by getStage for level 0 and for any unlisted level. It is built with the same
     * arguments as rangeStageDefault but is a separate instance.
     */
    public static QuestionMode defaultStage = new QuestionMode(
            0, QuestionMode.TestMode.TEST_MODE_1, 20, true,
            10, 10, false, 0);

    /**
     * In each main preset the first constructor argument equals the getStage key it is registered
     * under. Shared keys are the exception: key 25, for example, returns stage22, whose first
     * argument is 22.
     */
    public static QuestionMode stage10a = new QuestionMode(
            10, QuestionMode.TestMode.TEST_MODE_5, 11, false,
            0, 10, false, 0);
    /**
     * stage10b and stage10d are built from identical arguments but are distinct objects, so
     * editing one does not affect the other. The same holds for stage11c and stage11d.
     */
    public static QuestionMode stage10b = new QuestionMode(
            10, QuestionMode.TestMode.TEST_MODE_10, 11, false,
            0, 10, false, 0);
    public static QuestionMode stage10c = new QuestionMode(
            10, QuestionMode.TestMode.TEST_MODE_9, 11, false,
            0, 10, false, 0);
    public static QuestionMode stage10d = new QuestionMode(
            10, QuestionMode.TestMode.TEST_MODE_10, 11, false,
            0, 10, false, 0);
    public static QuestionMode stage11a = new QuestionMode(
            11, QuestionMode.TestMode.TEST_MODE_4, 12, false,
            0, 11, false, 0);

    public static QuestionMode stage11b = new QuestionMode(
            11, QuestionMode.TestMode.TEST_MODE_11, 12, false,
            0, 11, false, 0);
    public static QuestionMode stage11c = new QuestionMode(
            11, QuestionMode.TestMode.TEST_MODE_5, 12, false,
            0, 11, false, 0);
    public static QuestionMode stage11d = new QuestionMode(
            11, QuestionMode.TestMode.TEST_MODE_5, 12, false,
            0, 11, false, 0);
    public static QuestionMode stage12 = new QuestionMode(
            12, QuestionMode.TestMode.TEST_MODE_2, 20, true,
            10, 11, false, 0);

    public static QuestionMode stage20a = new QuestionMode(
            20, QuestionMode.TestMode.TEST_MODE_2, 22, false,
            0, 21, false, 0);
    public static QuestionMode stage21 = new QuestionMode(
            21, QuestionMode.TestMode.TEST_MODE_5, 23, false,
            0, 21, false, 0);
    public static QuestionMode stage22 = new QuestionMode(
            22, QuestionMode.TestMode.TEST_MODE_5, 30, true,
            10, 22, false, 0);
    public static QuestionMode stage23 = new QuestionMode(
            23, QuestionMode.TestMode.TEST_MODE_2, 20, true,
            0, 24, false, 0);

    public static QuestionMode stage24 = new QuestionMode(
            24, QuestionMode.TestMode.TEST_MODE_4, 23, false,
            0, 24, false, 0);

    /**
     * Alternate for level 20, reachable only through getAltStage and never through getStage.
     */
    public static QuestionMode stage20b = new QuestionMode(
            20, QuestionMode.TestMode.TEST_MODE_2, 60, true,
            30, 21, false, 0);

    public static QuestionMode stage30a = new QuestionMode(
            30, QuestionMode.TestMode.TEST_MODE_2, 32, false,
            0, 31, false, 0);
    public static QuestionMode stage31 = new QuestionMode(
            31, QuestionMode.TestMode.TEST_MODE_5, 33, false,
            0, 31, false, 0);
    public static QuestionMode stage32 = new QuestionMode(
            32, QuestionMode.TestMode.TEST_MODE_5, 40, true,
            10, 32, false, 0);
    public static QuestionMode stage33 = new QuestionMode(
            33, QuestionMode.TestMode.TEST_MODE_2, 20, true,
            -10, 34, false, 0);
    public static QuestionMode stage34 = new QuestionMode(
            34, QuestionMode.TestMode.TEST_MODE_4, 33, false,
            0, 34, false, 0);

    public static QuestionMode stage30b = new QuestionMode(
            30, QuestionMode.TestMode.TEST_MODE_2, 40, true,
            10, 31, false, 0);

    public static QuestionMode stage40 = new QuestionMode(
            40, QuestionMode.TestMode.TEST_MODE_2, 60, true,
            10, 41, false, 0);

    public static QuestionMode stage41 = new QuestionMode(
            41, QuestionMode.TestMode.TEST_MODE_5, 43, false,
            0, 41, false, 0);
    public static QuestionMode stage43 = new QuestionMode(
            43, QuestionMode.TestMode.TEST_MODE_2, 30, true,
            -10, 44, false, 0);

    public static QuestionMode stage44 = new QuestionMode(
            44, QuestionMode.TestMode.TEST_MODE_4, 43, false,
            0, 44, false, 0);

    public static QuestionMode stage50 = new QuestionMode(
            50, QuestionMode.TestMode.TEST_MODE_2, 60, true,
            10, 51, false, 0);

    public static QuestionMode stage51 = new QuestionMode(
            51, QuestionMode.TestMode.TEST_MODE_5, 52, false,
            0, 51, false, 0);
    public static QuestionMode stage52 = new QuestionMode(
            52, QuestionMode.TestMode.TEST_MODE_2, 40, true,
            -10, 53, false, 0);

    public static QuestionMode stage53 = new QuestionMode(
            53, QuestionMode.TestMode.TEST_MODE_5, 52, false,
            0, 53, false, 0);

    /**
     * Differs from rangeStageDefault only in its third argument (1000 versus 20). It is used for
     * levels 1–9, not for level 0 itself.
     */
    public static QuestionMode rangeStage0 = new QuestionMode(
            0, QuestionMode.TestMode.TEST_MODE_1, 1000, true,
            10, 10, false, 0);
    public static QuestionMode rangeStageDefault = new QuestionMode(
            0, QuestionMode.TestMode.TEST_MODE_1, 20, true,
            10, 10, false, 0);
    public static QuestionMode rangeStage10 = new QuestionMode(
            10, QuestionMode.TestMode.TEST_MODE_2, 20, true,
            10, 10, false, 0);
    public static QuestionMode rangeStage20 = new QuestionMode(
            20, QuestionMode.TestMode.TEST_MODE_2, 30, true,
            10, 25, false, 0);
    public static QuestionMode rangeStage25 = new QuestionMode(
            25, QuestionMode.TestMode.TEST_MODE_2, 20, true,
            0, 25, false, 0);
    public static QuestionMode rangeStage30 = new QuestionMode(
            30, QuestionMode.TestMode.TEST_MODE_2, 40, true,
            10, 35, false, 0);
    public static QuestionMode rangeStage35 = new QuestionMode(
            35, QuestionMode.TestMode.TEST_MODE_2, 20, true,
            -10, 35, false, 0);
    public static QuestionMode rangeStage40 = new QuestionMode(
            40, QuestionMode.TestMode.TEST_MODE_2, 60, true,
            10, 45, false, 0);
    public static QuestionMode rangeStage45 = new QuestionMode(
            45, QuestionMode.TestMode.TEST_MODE_2, 30, true,
            -10, 45, false, 0);
    public static QuestionMode rangeStage50 = new QuestionMode(
            50, QuestionMode.TestMode.TEST_MODE_2, 60, true,
            10, 55, false, 0);
    public static QuestionMode rangeStage55 = new QuestionMode(
            55, QuestionMode.TestMode.TEST_MODE_2, 40, true,
            -10, 55, false, 0);

    /**
     * Works from two inputs: currentLevel comes from the mode's getTotalCount, and fromStage comes
     * from the word's processType. Only process types 1, 2 and 4 combined with a count of 10 or 11
     * can produce a variant. Any other combination returns the passed mode unchanged.
     */
    public static QuestionMode adjustStage(QuestionMode testMode, WordDetail word) {
        int currentLevel = testMode.getTotalCount();
        int fromStage = word.getProcessType();
        // For type 1, both branches need non-empty text: count 10 checks condition and count 11
        // checks context. If that text is empty, the input mode is returned.
        if (fromStage == 1) {
            if (currentLevel == 10 && !TextUtils.isEmpty(word.getCondition())) {
                return stage10b;
            } else if (currentLevel == 11 && !TextUtils.isEmpty(word.getContext())) {
                return stage11b;
            }
        } else if (fromStage == 2) {
            // Example: type 2 with count 10 and three tags gives stage10c. With only two tags the
            // count-11 branch is skipped, because currentLevel is 10, and the input mode is
            // returned.
            if (currentLevel == 10 && word.getTags() != null && word.getTags().size() >= 3) {
                return stage10c;
            } else if (currentLevel == 11) {
                return stage11c;
            }
        } else if (fromStage == 4) {
            if (currentLevel == 10 && !TextUtils.isEmpty(word.getCondition())) {
                return stage10d;
            } else if (currentLevel == 11) {
                return stage11d;
            }
        }
        // Reached for other process types, other counts, or unmet conditions. The same object
        // passed in is returned.
        return testMode;
    }

    /**
     * Several levels share one preset: 22 and 25 give stage22, 32 and 35 give stage32, 41, 42 and
     * 45 give stage41, and 51 and 55 give stage51.
     */
    public static QuestionMode getStage(int level) {
        switch (level) {
            case 0:
                return defaultStage;
            case 10:
                return stage10a;
            case 11:
                return stage11a;
            case 12:
                return stage12;
            case 20:
                return stage20a;
            case 21:
                return stage21;
            case 22:
            case 25:
                return stage22;
            case 23:
                return stage23;
            case 24:
                return stage24;
            case 30:
                return stage30a;
            case 31:
                return stage31;
            case 32:
            case 35:
                return stage32;
            case 33:
                return stage33;
            case 34:
                return stage34;
            case 40:
                return stage40;
            case 41:
            case 42:
            case 45:
                return stage41;
            case 43:
                return stage43;
            case 44:
                return stage44;
            case 50:
                return stage50;
            case 51:
            case 55:
                return stage51;
            case 52:
                return stage52;
            case 53:
                return stage53;
        }
        // Any level without a case, such as 13 or 60, falls back to defaultStage rather than null.
        return defaultStage;
    }

    /**
     * Only levels 20 and 30 have an alternate.
     */
    public static QuestionMode getAltStage(int level) {
        switch (level) {
            case 20:
                return stage20b;
            case 30:
                return stage30b;
        }
        // All other levels get null, so callers must check for null before using the result.
        return null;
    }

    /**
     * An exact match on a listed level wins first. Otherwise the level is rounded down to its
     * tens.
     */
    public static QuestionMode getRangeStage(int level) {
        switch (level) {
            case 0:
                return rangeStageDefault;
            case 10:
                return rangeStage10;
            case 20:
                return rangeStage20;
            case 25:
                return rangeStage25;
            case 30:
                return rangeStage30;
            case 35:
                return rangeStage35;
            case 40:
                return rangeStage40;
            case 45:
                return rangeStage45;
            case 50:
                return rangeStage50;
            case 55:
                return rangeStage55;
        }

        // Integer division truncates toward zero. So 37 becomes 30 (rangeStage30), 7 becomes 0
        // (rangeStage0), and -5 also becomes 0. But -15 becomes -10, which falls to the default.
        int tenNum = 10 *(level / 10);
        switch (tenNum) {
            case 0:
                return rangeStage0;
            case 10:
                return rangeStage10;
            case 20:
                return rangeStage20;
            case 30:
                return rangeStage30;
            case 40:
                return rangeStage40;
            case 50:
                return rangeStage50;
            // Levels of 60 and above, and negatives of -10 or below, get rangeStageDefault.
            default:
                return rangeStageDefault;
        }
    }
}
