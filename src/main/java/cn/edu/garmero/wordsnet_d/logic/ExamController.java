package cn.edu.garmero.wordsnet_d.logic;

import cn.edu.garmero.wordsnet_d.callback2.ReviewListener;

/**
 * Hands the answers of the exam fragments (ui.fragment.word.base.BaseExamRunFragment) on to the
 * screen that runs the exam, such as ExamConsolidateActivity. An answer goes on as the screen's
 * ReviewResult of the same name.
 */
public class ExamController {
    public enum ExamAnswer { RIGHT, WRONG, AGAIN }

    private final ReviewListener listener;

    public ExamController(ReviewListener listener) {
        this.listener = listener;
    }

    public void handleAnswer(ExamAnswer answer) {
        listener.onReviewed(ReviewListener.ReviewResult.valueOf(answer.name()));
    }
}
