/*
 * Builds a queue of test questions for one familiarity level and reschedules each question from
 * the learner's answers. The constructor fills the queue from WordFactory. Degree 10 loads
 * word-sense questions, degree 20 loads shuffled relationship questions, and any other value
 * leaves the queue empty. The caller takes the head with nextQuestion and then reports it through
 * rightAnswer or wrongAnswer. Those remove the head and may put it, or a derived question, back
 * TEST_INTERVAL places later, using the question's degree and round to decide. When a word's
 * sequence ends, finishCurWordTest updates the word's sense degree and asks the hosting
 * ExamRunActivity to refresh.
 */
package cn.edu.garmero.wordsnet_d.data.test;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.RelationShip;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TestManager {

	/**
	 * Queue of pending questions; index 0 is always the question currently shown.
	 */
	List<Question> allQuestionList = new LinkedList<Question>();
	WordFactory wf;
	int familiarDegree;
	Context mContext;
	/**
	 * Insert position for requeued questions, so about nine other questions come before a retry;
	 * shorter queues get it appended at the end.
	 */
	public int TEST_INTERVAL = 9;

	public TestManager(int familiarDegree, Context mContext) {
		super();
		this.familiarDegree = familiarDegree;
		this.mContext = mContext;
		wf = WordFactory.getInstance(mContext);
		// Runs in the constructor, so the queue is filled before the first nextQuestion call.
		getAllQuestions();
	}

	void getAllQuestions() {
		if (familiarDegree == 10) {
			List<OneWord> list = wf.getWordsForTestOfDegree(familiarDegree);
			for (int i = 0; i < list.size(); i++) {
				OneWord r = list.get(i);
				// Word questions start at the word's stored sense degree and round 0, while
				// relationship questions below start at degree 0.
				allQuestionList.add(new WordSenseQuestion(r, r.getSense_degree_fm(), 0, 0, 0, mContext));
			}
		} else if (familiarDegree == 20) {
			List<RelationShip> list = wf.getRelationShipsForTestOfDegree(familiarDegree);
			// 打乱关系题的顺序
			Collections.shuffle(list);
			for (int i = 0; i < list.size(); i++) {
				RelationShip r = list.get(i);
				allQuestionList.add(new RelationShipQuestion(r, 0, 0, 0, 0, mContext));
			}
		}
	}

	public Question nextQuestion() {

		Question tq;
		Question q;
		if (allQuestionList.size() > 0) {
			q = allQuestionList.get(0);
			// A degree-1 word question on round 0 is replaced by a relationship question on the
			// same word before it is shown. If the word has no relationship, the word question is
			// kept but marked as round 2 with a degree change of 1, so a right answer finishes the
			// word at once.
			if (q.getDegree() == 1 && q.getRound() == 0 && q instanceof WordSenseQuestion) {
				tq = createRqFromWq(q);
				if (tq == null) {
					q.setDegreeChange(1);
					q.setRound(2);
				} else {
					tq.setDegreeChange(1);
					tq.setRound(0);
					allQuestionList.remove(0);
					allQuestionList.add(0, tq);
				}
			}
			return allQuestionList.get(0);
		} else
			return null;
	}

	/**
	 * Removes index 0 rather than the passed object, so the caller must pass the question last
	 * returned by nextQuestion. In the round-1 branch below, the word question copies the answered
	 * question's degree change. If that is already 1, the word is finished instead of getting a
	 * second-round question.
	 */
	public void rightAnswer(Question rQuestion) {
		if (allQuestionList.size() > 0)
			allQuestionList.remove(0);
		rQuestion.setDegree_fmWhenRightAnswer();
		// A new word answered right moves to degree 1 and comes back later.
		if (rQuestion.getDegree() == 0) {
			rQuestion.setDegree(1);
			addQuestion(this.TEST_INTERVAL, rQuestion);
		}
		// 等级为1的测试
		else if (rQuestion.getDegree() == 1) {
			// round=0时答对后，round+1，原题加回队列。
			if (rQuestion.getRound() == 0) {
				rQuestion.setRound(rQuestion.getRound() + 1);
				addQuestion(this.TEST_INTERVAL, rQuestion);
			}
			// round=1时，由关系题转为单词题。
			else if (rQuestion.getRound() == 1) {
				addQuestion(this.TEST_INTERVAL, createWqFromRq(rQuestion));
			}
			// round=2时，说明该词已为第二轮。该词测试即可结束。
			else if (rQuestion.getRound() == 2) {
				finishCurWordTest(rQuestion);
			}
			// round=3时，表示用户第2轮答错一次，需要补选择题。再出一个选择，round=2.
			else if (rQuestion.getRound() == 3) {
				Question question = createWqFromWqOrRq(rQuestion);
				question.setRound(2);
				addQuestion(this.TEST_INTERVAL, question);
			}

		}
		// 等级为7时，答对即结束该词测试。
		else if (rQuestion.getDegree() == 7) {
			finishCurWordTest(rQuestion);
		}
		// 其他等级的第一轮答对，出下一轮的题。
		else if (rQuestion.getRound() == 0) {
			createQuestionForRound1(rQuestion);
		}
		// 第二轮，添加一个单词题
		else if (rQuestion.getRound() == 1) {
			// 根据rQuestion的类型选择出什么题。
			Question question = createWqFromWqOrRq(rQuestion);
			question.setRound(2);
			// 等级已升级时，直接结束该词测试。
			if (question.getDegreeChange() == 1) {
				finishCurWordTest(rQuestion);
			}
			// 否则添加第2轮测试。
			else {
				addQuestion(this.TEST_INTERVAL, question);
			}
		}
		// 第二轮测试的第二个测试。
		else if (rQuestion.getRound() == 2) {
			finishCurWordTest(rQuestion);
		}
		// 补出的题答对。
		else if (rQuestion.getRound() == 3) {
			Question question = createWqFromWqOrRq(rQuestion);
			question.setRound(2);
			addQuestion(this.TEST_INTERVAL, question);
		}

	}

	/**
	 * Removes the head unconditionally, so on an empty queue LinkedList throws
	 * IndexOutOfBoundsException.
	 */
	public void wrongAnswer(Question rQuestion) {
		allQuestionList.remove(0);
		rQuestion.setDegree_fmWhenWrongAnswer();
		// 生词测试答错
		if (rQuestion.getDegree() == 0) {
			finishCurWordTest(rQuestion);
		}
		// 等级为1的测试答错
		else if (rQuestion.getDegree() == 1) {
			// round=2时答错，补出一题。
			if (rQuestion.getRound() == 2) {
				Question question = createWqOrRqFromWq(rQuestion);
				// 若没有可用的关系题，则原题加回队列
				if (question == null) {
					addQuestion(this.TEST_INTERVAL, rQuestion);
				}
				// 否则，后续添加一个关系题。round=3
				else {
					question.setRound(3);
					addQuestion(this.TEST_INTERVAL, question);
				}
			} else
				addQuestion(this.TEST_INTERVAL, rQuestion);
		}
		// 等级为7时答错，同样结束该词测试。
		else if (rQuestion.getDegree() == 7) {
			finishCurWordTest(rQuestion);
		}
		// 其他等级第一轮答错时，有关系题则出题，否则原题加回队列。
		else if (rQuestion.getRound() == 0) {
			// The result here only checks whether a relationship exists; createQuestionForRound1
			// builds the question that is actually queued.
			Question question = createWqOrRqFromWq(rQuestion);
			if (question == null) {
				addQuestion(this.TEST_INTERVAL, rQuestion);
			}
			// 否则，创建正题，进行测试。
			else {
				createQuestionForRound1(rQuestion);
			}
		}
		// round=2时答错，补出一题，round=3
		else if (rQuestion.getRound() == 2) {
			Question question = createWqOrRqFromWq(rQuestion);
			if (question == null) {
				addQuestion(this.TEST_INTERVAL, rQuestion);
			} else {
				question.setRound(3);
				addQuestion(this.TEST_INTERVAL, question);
			}
		}
		// 其他情况，原题加入队列。（round=1,3）
		else
			addQuestion(this.TEST_INTERVAL, rQuestion);
	}

	/**
	 * Degree 2 keeps the default question type. Other degrees use type 1 for 3 or 6 and type 0
	 * otherwise. A word with no relationship is finished instead of queued.
	 */
	void createQuestionForRound1(Question rQuestion) {
		Question question;
		if (rQuestion.getDegree() == 2) {
			question = createWqOrRqFromWq(rQuestion);
			// 没有可出的题时，结束本次测试。
			if (question == null) {
				finishCurWordTest(rQuestion);
				return;
			}
		} else {
			// 生成关系题，若为null，即表明没有可出的题，结束本次测试。
			question = createRqFromWq(rQuestion);
			if (question == null) {
				finishCurWordTest(rQuestion);
				return;
			}
			// 等级为3或6时使用题型1，否则使用题型0。
			if (rQuestion.getDegree() == 3 || rQuestion.getDegree() == 6)
				question.setQuestionType(1);
			else
				question.setQuestionType(0);
		}
		addQuestion(this.TEST_INTERVAL, question);
	}

	RelationShipQuestion createRqFromWq(Question rQuestion) {
		// Integer division maps degrees to relationship levels: 1–3 give 0, 4–6 give 1, and 7
		// gives 2. The new question keeps the degree and degree change, uses question type 0, and
		// advances the round by one.
		RelationShip r = wf.getRelationshipOfWordForTest(rQuestion.getID(), (rQuestion.getDegree() - 1) / 3);
		return r == null ? null : new RelationShipQuestion(r, rQuestion.getDegree(), 0, rQuestion.getRound() + 1, rQuestion.getDegreeChange(), mContext);
	}

	WordSenseQuestion createWqFromRq(Question rQuestion) {
		RelationShip r = (RelationShip) rQuestion.getQuestion();
		// Rebuilds the word from the relationship's index_word_id, advancing the round by one.
		OneWord w = wf.getOneWord(r.getIndex_word_id());
		return new WordSenseQuestion(w, rQuestion.getDegree(), 0, rQuestion.getRound() + 1, rQuestion.getDegreeChange(), mContext);
	}

	Question createWqOrRqFromWq(Question rQuestion) {
		OneWord question = (OneWord) rQuestion.getQuestion();
		// Always asks createRqFromWq, so a null result means no relationship is available for this
		// word.
		return createRqFromWq(rQuestion);
	}

	Question createWqFromWqOrRq(Question rQuestion) {
		// Returns the same object, so callers that set the round on the result change the answered
		// question itself.
		if (rQuestion instanceof WordSenseQuestion)
			return rQuestion;
		else
			return createWqFromRq(rQuestion);
	}

	/**
	 * The context must be an ExamRunActivity, because the cast at the end fails otherwise.
	 */
	void finishCurWordTest(Question rQuestion) {
		// 若是单词层面的测试，则修改单词层面的等级。
		if (rQuestion instanceof WordSenseQuestion) {
			((WordSenseQuestion) rQuestion).updateWordSenseDegree();
		} 
		// 若是关系层面的测试
		else {
			// The rebuilt word question carries the relationship question's degree change, so the
			// word's sense degree moves by that amount.
			WordSenseQuestion question = createWqFromRq(rQuestion);
			// 则通过该关系对应的单词更新单词层面的等级。
			question.updateWordSenseDegree();
		}

		((ExamRunActivity) mContext).updateResult();
	}

	void addQuestion(int location, Question question) {
		// For example, with 4 queued and location 9 the question is appended; with 20 queued it
		// goes to index 9.
		if (location < allQuestionList.size())
			allQuestionList.add(location, question);
		else
			allQuestionList.add(question);
	}

	public int size() {
		return allQuestionList.size();
	}

}
