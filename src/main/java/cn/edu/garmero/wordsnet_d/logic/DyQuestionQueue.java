/*
 * Builds the phrase exam's two queues of review sessions and decides which one is asked next. New
 * sessions (score 0) come from the low-degree phrases. Review sessions (score 1) come from the due
 * phrases: up to five load at once and the rest are appended by a background thread. nextQuestion
 * serves the head of the new queue before the review queue, and the answer and skip methods then
 * remove that same head by index 0. Each session then either goes back into the review queue or
 * ends in jumpToExam, which writes the test time and reports a degree to the ExamDYActivity that
 * must be the context.
 */
package cn.edu.garmero.wordsnet_d.logic;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.bean.review.ReviewSession;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.util.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DyQuestionQueue {

    private final List<ReviewSession> newQuestions = new LinkedList<>();/* 新词队列 */
    /**
     * Synchronized because the thread started in loadQuestions appends to this list while the
     * other methods read it and insert into it.
     */
    private final List<ReviewSession> reviewQuestions = Collections.synchronizedList(new LinkedList<ReviewSession>());/* 复习词队列 */
    private ReviewSession currentQuestion = null;/* 当前词 */

    private final Context context;
    private final WordDao database;

    public DyQuestionQueue(Context context) {
        this.context = context;
        this.database = WordDao.getInstance();
        loadQuestions();
    }

    private void loadQuestions() {
        // 加载新词
        List<DyWordBean> unlearned = database.getDegreeLowDyWords();
        Collections.shuffle(unlearned);//打乱顺序
        for (DyWordBean word : unlearned) {
            // Score 0 marks a new session; the removal methods choose which queue to pop by this
            // value.
            newQuestions.add(new ReviewSession(word,context, 0));
        }

        // 加载复习词
        int remaining = StudyPlanManager.getInstance().getRemainingCount();
        // At most 5 due words load now. Above 5, a background thread also
        // appends getDueDyWords(remaining - 5); for example, remaining 12 asks for 7 more.
        if (remaining <= 5) {
            // remaining is never negative, because getRemainingCount floors it at 0.
            List<DyWordBean> words = database.getDueDyWordsLimited(remaining);
            appendReviewQuestions(words);
        }else {
            List<DyWordBean> words = database.getDueDyWordsLimited(5);
            appendReviewQuestions(words);

            // 剩下的在线程中加载
            new Thread() {
                @Override
                public void run() {
                    // Runs after the first five are queued, so these sessions land behind them and
                    // behind anything requeued in the meantime.
                    List<DyWordBean> wordList = database.getDueDyWords(remaining - 5);
                    appendReviewQuestions(wordList);

                }
            }.start();
        }

    }

    /**
     * 将数据添加到复习词队列
     */
    private void appendReviewQuestions(List<DyWordBean> words) {
        Collections.shuffle(words);
        for (DyWordBean session : words) {
            reviewQuestions.add(new ReviewSession(session, context,1));
        }
    }

    /**
     * 将词重新加入复习词队列：新词插入随机位置，复习词插入第10位（队列不够长时加到队尾）
     */
    void addQuestion(ReviewSession dyQuestion) {
        if(dyQuestion.getScore() == 0){//一开始是新词
            Logger.logInfo("调用addQuestion,dyQuestion为新词");
            dyQuestion.setScore(1);//设为1, 避免再作为新词被添加
            // Math.random() is below 1, so index lies in [0, size); for example, size 4 with 0.6
            // gives 2, and an empty queue gives 0.
            int index = (int)(reviewQuestions.size() * Math.random());
            Logger.logDebug("要插入的位置:" + index);
            reviewQuestions.add(index, dyQuestion);
        }else {//本来就是复习的词
            Logger.logInfo("调用addQuestion,dyQuestion为复习词，复习队列的size=" +reviewQuestions.size() );
            // With 12 queued the session goes in at index 9, so nine questions come before it;
            // with 7 queued it goes to the tail.
            if (9 < reviewQuestions.size()) {
                reviewQuestions.add(9, dyQuestion);
            } else {
                reviewQuestions.add(dyQuestion);
            }
        }

    }



    /**
     * 更新单词的测试时间，并通知考试页面
     */
    void jumpToExam(ReviewSession dyQuestion, int degree) {
        /* 注意是先修改数据库再计算经验值 */
        database.updateDyWordTestTime(dyQuestion.example());

        ((ExamDYActivity) context).onExpGained(degree);

    }

    public int getTestMode() {
        // currentQuestion stays null until nextQuestion finds a session, and becomes null again
        // once both queues are empty.
        return currentQuestion.getStage().getDegree();
    }

    public ReviewSession nextQuestion() {
        Logger.logDebug("nextQuestion中,newDYQuestionList.size=" + newQuestions.size() + ",reviewDYQuestionList.size=" + reviewQuestions.size());
        // Review sessions are served only after the new queue is empty; requeued new words already
        // carry score 1, so they wait in the review queue.
        if (newQuestions.size() > 0) {
            Logger.logDebug("nextQuestion中,取新词");
            currentQuestion = newQuestions.get(0);
        } else if (reviewQuestions.size() > 0) {
            Logger.logDebug("nextQuestion中,取复习词");
            currentQuestion = reviewQuestions.get(0);
        } else {
            currentQuestion = null;
        }
        return currentQuestion;
    }

    /**
     * 跳过这个单词的考试，进行跳转
     */
    public void removeQuestion(ReviewSession dyQuestion) {
        // The head is popped on the assumption that dyQuestion came from nextQuestion; any score
        // other than 0 or 1 pops nothing but still reaches jumpToExam.
        if (dyQuestion.getScore() == 0) {
            if (newQuestions.size() > 0) {
                newQuestions.remove(0);
            }
        } else if (dyQuestion.getScore() == 1) {
            if (reviewQuestions.size() > 0) {
                reviewQuestions.remove(0);
            }
        }

        // A skip always reports degree 10 to the exam page.
        jumpToExam(dyQuestion, 10);
    }

    /**
     * 回答对了调用这里
     */
    public void onAnswerRight(ReviewSession dyQuestion) {
        Logger.logDebug("调用rightAnswer");
        if (dyQuestion.getScore() == 0) {//新词
            Logger.logDebug("dyQuestion是新词");
            newQuestions.remove(0);
        } else if (dyQuestion.getScore() == 1) {//复习的词
            Logger.logDebug("dyQuestion是复习的词");
            reviewQuestions.remove(0);
        }

        if (dyQuestion == null) {
            Logger.logDebug("dyQuestion为空");
            return;
        }

        // 向后提升一个学习阶段
        dyQuestion.advanceWord();

        // At the last stage the session leaves the queues with its pass degree; otherwise its
        // stage and example are reloaded and addQuestion puts it back, with score 1 from then on.
        if (dyQuestion.getStage().isLastStage()) {

            /* 根据词的等级情况进行跳转考试页面 */
            jumpToExam(dyQuestion, dyQuestion.getStage().getPassDegree());
        } else {
            dyQuestion.loadStageAndExample();
            addQuestion(dyQuestion);
        }
    }



    /**
     * 回答错了调用这个方法
     */
    public void onAnswerWrong(ReviewSession dyQuestion) {
        Logger.logDebug("调用wrongAnswer");

        if (dyQuestion.getScore() == 0) {//新词
            newQuestions.remove(0);
        } else if (dyQuestion.getScore() == 1) {//复习队列的词
            reviewQuestions.remove(0);
        }


        if (dyQuestion == null) {
            return;
        }

        // 向前退回一个学习阶段
        dyQuestion.startLearning();

        // Once the session is back at the first stage it leaves the queues with the fail degree
        // instead of being requeued.
        if (dyQuestion.getStage().isFirstStage()) { //到第一阶段的时候
            jumpToExam(dyQuestion, dyQuestion.getStage().getFailDegree());
        } else {
            dyQuestion.loadStageAndExample();
            addQuestion(dyQuestion);
        }


    }
}
