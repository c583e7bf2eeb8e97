package cn.edu.garmero.wordsnet_d.callback;

/**
 * What a question fragment tells the exam screen that hosts it.
 */
public interface ExamCallback {

    enum AnswerResult {
        RIGHT, WRONG
    }

    void onAnswered(AnswerResult result);

    /** The question page makes way for a blurred copy of itself, under the write window. */
    void showBlurBackground();

    void showWriteWindow();

    void onResult(int result);
}
