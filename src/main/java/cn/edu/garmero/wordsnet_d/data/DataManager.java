/*
 * Singleton that drives the daily study plan and caches the unfamiliar and familiar word lists in
 * memory. doStudyProgress decides whether to push today's new words through addWordsForStudy and
 * then reschedules the alarm. Each change* method first writes the word's new degree to the
 * database through WordFactory, then moves the same object between the cached lists with
 * changeWordDegree. The lists are loaded lazily by getWordList through init, and unlearned words
 * are never cached.
 */
package cn.edu.garmero.wordsnet_d.data;

import android.content.Context;
import android.util.Log;

import cn.edu.garmero.wordsnet_d.broadcast.AlarmReceiver;
import cn.edu.garmero.wordsnet_d.activity.LogActivity;
import cn.edu.garmero.wordsnet_d.app.WordApp;
import cn.edu.garmero.wordsnet_d.datapersistent.AppPreference;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

import com.common.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
	/**
	 * Created on the first getInstance call; every later call returns that same object.
	 */
	private static DataManager instantce;

	/**
	 * Copies of the degree-10 and degree-20 words from the database; both stay null until init
	 * runs.
	 */
	private ArrayList<OneWord> mUnFamiliarList;
	private ArrayList<OneWord> mFamiliarList;
	/**
	 * Session counters that only the plus methods change; nothing here resets them.
	 */
	private int addToUnFamiliarWordNum, addToFamiliarWordNum;

	private DataManager() {

	}

	public static DataManager getInstance() {
		if (instantce == null) {
			instantce = new DataManager();
			
		}
		return instantce;
	}

	/**
	 * 学习计划推进，增加新词和闹钟
	 * 
	 * @param context
	 */
	public void doStudyProgress(Context context) {
		// Words are pushed on first run (stored date -1), on a day other than the stored one, or
		// once the plan has no days left. For example, a stored date of 20 and today 21 pushes; a
		// stored date of 21 on day 21 does not.
		int today = WordFactory.getDate();
		int lastStudyDate = AppPreference.getStudyDate(context);
		LogActivity.addLog("原学习日期为" + lastStudyDate);
		// 今天还未推送过新词，或已不在学习计划期内
		if (lastStudyDate == -1 || lastStudyDate != today
				|| DateTimeUtils.getPlanLastDay(context) <= 0) {
			addWordsForStudy(context);
		}
		// The alarm is rescheduled on every call, whether or not words were pushed.
		AlarmReceiver.scheduleAlarm(context);
	}

	/**
	 * 统计单词熟悉度单元数
	 */
	public void countNewWordsFmDegree(Context context) {
		// Writes six counts into preference slots 0 to 5 in this order: unlearned words, the
		// no-argument fm-degree count, fm degrees 3, 4 and 5, then familiar words.
		WordFactory wf = WordFactory.getInstance(context);
		AppPreference.setNewWordsFmDegree(context,
				wf.getUnLearnedWordCount(), 0);
		AppPreference.setNewWordsFmDegree(context,
				wf.getWordsFmDegree(), 1);
		AppPreference.setNewWordsFmDegree(context,
				wf.getWordsFmDegree(3), 2);
		AppPreference.setNewWordsFmDegree(context,
				wf.getWordsFmDegree(4), 3);
		AppPreference.setNewWordsFmDegree(context,
				wf.getWordsFmDegree(5), 4);
		AppPreference.setNewWordsFmDegree(context,
				wf.getFamiliarWordCount(), 5);

	}

	/**
	 * 清除当日计划单词
	 */
	public void clearPlanToLearnWordList(Context context) {
		WordFactory wf = WordFactory.getInstance(context);
		LogActivity.addLog("清除未学单词开始");
		wf.deleteFromUnFamiliarWordList();
		LogActivity.addLog("清除未学单词完成");

	}

	/**
	 * 每日推送新词(日常学习)
	 * 
	 * @param context
	 */
	public void addWordsForStudy(Context context) {
		WordFactory wf = WordFactory.getInstance(context);
		// The plan's daily target minus the words already planned. For example, a target of 20
		// with 25 planned gives -5, so five are deleted. At 0 the lists are left unchanged, but
		// today's date is still stored.
		int num = DateTimeUtils.getWordsNumPerDayForPlan(context) - wf.getPlanToLearnedWordCount();
		LogActivity.addLog("推送新词" + num + "个开始");
		if (num > 0) {
			wf.addToUnFamiliarWordList(num);
		} else if (num < 0) {// 减少
			wf.deleteFromUnFamiliarWordList(-num);
		}
		LogActivity.addLog("推送新词" + num + "个完成");
		int today = WordFactory.getDate();
		// Storing today's date makes later doStudyProgress calls on the same day skip the push,
		// unless the plan has run out.
		AppPreference.setStudyDate(context, today);
		LogActivity.addLog("修改学习日期为" + today);
	}

	/**
	 * 额外增加新词
	 * 
	 * @param context
	 * @param wordNum
	 *            增加的单词数量
	 */
	public void addExtraWordsForStudy(Context context, int wordNum) {
		WordFactory wf = WordFactory.getInstance(context);
		LogActivity.addLog("推送新词" + wordNum + "个开始");
		// wordNum goes straight to WordFactory without any range check, and the study date is not
		// updated.
		wf.addToUnFamiliarWordList(wordNum);
		LogActivity.addLog("推送新词" + wordNum + "个完成");
	}

	/**
	 * 对后台进行单词初始化，读入生词与熟词列表
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Builds fresh lists from the database, so any object references held in the old lists no
		// longer match the cached ones.
		mUnFamiliarList = new ArrayList<OneWord>();
		mFamiliarList = new ArrayList<OneWord>();

		WordFactory wf = WordFactory.getInstance(context);
		mUnFamiliarList.addAll(wf.getUnFamiliarWords());
		mFamiliarList.addAll(wf.getFamiliarWords());
	}

	/**
	 * 
	 * @param wordDegress
	 *            DEGREE_UNLEARN,DEGREE_UNFAMILIAR,DEGREE_FAMILIAR
	 */
	public ArrayList<OneWord> getWordList(int wordDegress, Context context) {
		// Loads both lists on first use; an unknown degree, or DEGREE_UNLEARN, returns null.
		if (mUnFamiliarList == null || mFamiliarList == null)
			init(context);
		switch (wordDegress) {
		case OneWord.DEGREE_UNLEARN:
			return null;
		case OneWord.DEGREE_UNFAMILIAR:
			return mUnFamiliarList;
		case OneWord.DEGREE_FAMILIAR:
			return mFamiliarList;
		}
		return null;
	}

	/**
	 * 在已保存单词列表中找该单词
	 * 
	 * @param w
	 */
	public OneWord findWord(OneWord w, Context context) {
		int familiarDegree = w.getDegree_fm();
		// An unfamiliar word whose sense degree is 0 is treated as unlearned. Because no list
		// exists for that degree, the search is skipped and null is returned.
		if (w.getDegree_fm() == OneWord.DEGREE_UNFAMILIAR && w.getSense_degree_fm() == 0)
			familiarDegree = OneWord.DEGREE_UNLEARN;
		List<OneWord> list = getWordList(familiarDegree, context);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Matches by word id and returns the cached instance rather than w itself.
				if (list.get(i).getIndex_word_id() == w.getIndex_word_id()) {
					return list.get(i);
				}
			}
			Log.e("单词列表没找到1", familiarDegree + ":" + w.getIndex_word_id());
		}
		return null;
	}

	/**
	 * 生词本单词变熟词
	 * 
	 * @param word
	 */
	public void changeUnFamiliarToFamiliar(OneWord word, Context context) {
		// 10 and 20 are the values of DEGREE_UNFAMILIAR and DEGREE_FAMILIAR. Unlike the other
		// change methods, this one does not modify the sense degree.
		int fromDegree = 10;
		int toDegree = 20;
		word.setDegree_fm(20);
		WordFactory.getInstance(context).markWordDegree(word.getIndex_word_id(),
				toDegree);// 更新后台数据
		changeWordDegree(word, fromDegree, toDegree, context);// 更新前台数据
	}

	/**
	 * 熟词变生词本单词
	 * 
	 * @param word
	 */
	public void changeFamiliarToUnFamiliar(OneWord word, Context context) {
		// The sense degree is reset to 1 and saved before the degree change, so the word restarts
		// its review progress.
		word.setSense_degree_fm(1);
		WordFactory.getInstance(context).updateWordSenseFamiliarDegree(word);
		int fromDegree = 20;
		int toDegree = 10;
		word.setDegree_fm(toDegree);
		WordFactory.getInstance(context).markWordDegree(word.getIndex_word_id(),
				toDegree);// 更新后台数据
		changeWordDegree(word, fromDegree, toDegree,context);// 更新前台数据
		WordApp.getAppInstance().notifyInstantiateItem(0);
		WordApp.getAppInstance().notifyInstantiateItem(1);
	}

	/**
	 * 未学单词变生词本单词
	 * 
	 * @param word
	 */
	public void changeUnLearnToUnFamiliar(OneWord word, Context context) {
		
		word.setSense_degree_fm(1);
		WordFactory.getInstance(context).updateWordSenseFamiliarDegree(word);
		int fromDegree = OneWord.DEGREE_UNLEARN;
		int toDegree = OneWord.DEGREE_UNFAMILIAR;
		word.setDegree_fm(toDegree);
		WordFactory.getInstance(context).markWordDegree(word.getIndex_word_id(),
				toDegree);// 更新后台数据
		changeWordDegree(word, fromDegree, toDegree,context);// 更新前台数据
		WordApp.getAppInstance().notifyInstantiateItem(0);
	}

	/**
	 * 未学单词变熟词
	 * 
	 * @param word
	 */
	public void changeUnLearnToFamiliar(OneWord word, Context context) {
		// Setting the sense degree to the length of the review-time table puts the word at the top
		// sense level.
		word.setSense_degree_fm(WordFactory.wordReviewTime.length);
		WordFactory.getInstance(context).updateWordSenseFamiliarDegree(word);
		int fromDegree = OneWord.DEGREE_UNLEARN;
		int toDegree = OneWord.DEGREE_FAMILIAR;
		word.setDegree_fm(toDegree);
		WordFactory.getInstance(context).markWordDegree(word.getIndex_word_id(),
				toDegree);// 更新后台数据
		changeWordDegree(word, fromDegree, toDegree,context);// 更新前台数据
	}

	/**
	 * 某词条变未学
	 * 
	 * @param word
	 */
	public void changeWordToUnLearn(OneWord word, Context context) {
		word.setSense_degree_fm(0);
		WordFactory.getInstance(context).updateWordSenseFamiliarDegree(word);
		// The old degree is read before it is overwritten, so the word leaves whichever cached
		// list it was in.
		int fromDegree = word.getDegree_fm();
		int toDegree = OneWord.DEGREE_UNLEARN;
		word.setDegree_fm(toDegree);
		WordFactory.getInstance(context).markWordDegree(word.getIndex_word_id(),
				toDegree);
		changeWordDegree(word, fromDegree, toDegree, context);// 更新前台数据
		WordApp.getAppInstance().notifyInstantiateItem(0);
	}

	/**
	 * 单词熟悉度转换
	 * 
	 * @param word
	 * @param fromDegree
	 *            原来所在列表
	 * @param toDegree
	 *            要转换到的列表
	 */
	public void changeWordDegree(OneWord word, int fromDegree, int toDegree,
			Context context) {
		if (word != null) {
			// There is no unlearned list, so leaving or entering degree 0 only touches the other
			// side. The word is inserted at index 0, so recently moved words come first.
			if (fromDegree != OneWord.DEGREE_UNLEARN)
				getWordList(fromDegree,context).remove(word);// 原列表若不是未学 删除
			if (toDegree != OneWord.DEGREE_UNLEARN)
				getWordList(toDegree,context).add(0, word);
		}

	}

	/**
	 * 对某个词进行更新
	 * 
	 * @param word
	 */
	public void updateWord(OneWord word, Context context) {
		// Finds the cached word in the list for the word's current degree. Only its sense degree
		// and last test time are copied, and only on the first id match.
		List<OneWord> list = getWordList(word.getDegree_fm(),context);
		for (int i = 0; i < list.size(); i++) {
			OneWord w = list.get(i);
			if (w.getIndex_word_id() == word.getIndex_word_id()) {
				w.setSense_degree_fm(word.getSense_degree_fm());
				w.setLast_test_time(word.getLast_test_time());
				break;
			}
		}
	}

	/**
	 * 根据id获得单词
	 * 
	 */
	public OneWord getWord(Context context, int wordId) {

		// Reads straight from the database rather than from the cached lists.
		WordFactory wordFactory = WordFactory.getInstance(context);

		return wordFactory.getOneWord(wordId);

	}

	/**
	 * 根据id获得对应关系联系
	 * 
	 * @param context
	 * @param wordId
	 */
	public List<RelationShip> getRelationShipList(Context context, int wordId) {
		return WordFactory.getInstance(context).getRelationshipOfWord(wordId,
				2);
	}

	/**
	 * 根据例句id获得例句详细信息
	 * 
	 * @param exa_sentence_id
	 */
	public Sentence getSentence(Context context, int exa_sentence_id) {

		return WordFactory.getInstance(context).getSentence(exa_sentence_id);
	}

	public void plusAddToUnFamiliarWordNum() {
		addToUnFamiliarWordNum++;
	}

	public void plusAddToFamiliarWordNum() {
		addToFamiliarWordNum++;
	}

	public int getAddToUnFamiliarWordNum() {
		return addToUnFamiliarWordNum;
	}

	public int getAddToFamiliarWordNum() {
		return addToFamiliarWordNum;
	}

}
