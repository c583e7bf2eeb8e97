package cn.edu.garmero.wordsnet_d.review

/**
 * 复习模式. value is the code stored in user_word_review.model; the codes are those of
 * [ReviewModel].
 */
enum class ReviewMode(val value: Int) {
    /**
     * 拼写
     */
    SPELL(0),
    /**
     * 听音选义
     */
    LISTEN_CHECK_MEAN(1),
    /**
     * 环播
     */
    HUANBO(2),
    /**
     * 测试
     */
    TEST(3),
    /**
     * 填空选词
     */
    CHOICE_WORD_TO_FILL(4),
    /**
     * 考研拓词
     */
    KAOYAN_EXPAND(5)
}
