/*
 * Holds one quiz stage: question count, test mode, round flags, and the levels given after correct
 * or wrong answers.
 */
package cn.edu.garmero.wordsnet_d.bean.word

class QuestionMode(
    val totalCount: Int, val testMode: TestMode, val correctLevel: Int, val isFirstRound: Boolean,
    val reviewLevel: Int, val wrongLevel: Int, val isLastRound: Boolean, val maxLevel: Int
) {
    enum class TestMode(val value: Int) {
        TEST_MODE_1(1), TEST_MODE_2(2), TEST_MODE_3(3), TEST_MODE_4(4),
        TEST_MODE_5(5), TEST_MODE_6(6), TEST_MODE_9(9),
        TEST_MODE_10(10), TEST_MODE_11(11);

        /**
         * Only modes 1, 2, 10 and 11 are typing modes.
         */
        val isTypingMode: Boolean
            get() = this == TEST_MODE_1 || this == TEST_MODE_2
                    || this == TEST_MODE_10 || this == TEST_MODE_11
    }
}
