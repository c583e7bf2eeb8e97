/*
 * Schedules a loop-play word list: the head of the list is always the current word, and each
 * next() call moves it forward. After a repeat round (onEndRepeatOneWord), a word is put back at
 * positions 4 and then 8, and after that at the tail. It then goes to the tail up to three more
 * times; on the next turn it is written to the database and dropped from the list. The list given
 * to the constructor is stored by reference, so the caller sees every change.
 */
package cn.edu.garmero.wordsnet_d.data.huanbo;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

import java.util.List;

public class HuanboListManager1 {

	int unRepeatWordCount = 0;
	boolean firstRound = true;
	
	Context mContext;
	
	public static int INTERVAL_PER_WORD = 3000;
	public static int INTERVAL_DISPLAY_AFTER_VOCIE_PLAY = 1000;
	List<OneWord> words;
	int count = -1;

	OneWord curWordItem = null;

	public boolean repeating;
	final int REPEATING_COUNT_THRESHOLD = 2;
	/**
	 * insertCurWord adds one to readTime before looking up this table, so readTime 0 puts the word
	 * at position 4 and readTime 1 at position 8.
	 */
	final int[] INSERT_POSITION = { 0, 4, 8, 16, 32, 64 };

	WordFactory wf;

	public HuanboListManager1(List<OneWord> wordsList, Context mContext) {
		this.words = wordsList;
		wf = WordFactory.getInstance(mContext);
	}

	public boolean next() {
		boolean isHaveNext = false;
		if (curWordItem != null) {
			// 当前单词播放完毕后将其从列表中删除
			words.remove(0);
			 // Example with repeateTime 2: the first call makes readTime 1 and inserts at 4, the
			 // second makes it 2 and inserts at 8, and the third matches the next branch.
			 if (!repeating && curWordItem.getReadTime() < curWordItem.getRepeateTime()) {
				// 按间隔序列插入列表中
				 insertCurWord();
			} else if (!repeating && curWordItem.getRepeateTime() > 0
					&& curWordItem.getReadTime() == curWordItem.getRepeateTime()) {
				// 间隔播放次数已满，清零后放到列表末尾
				curWordItem.setRepeateTime(0);
				curWordItem.setReadTime(0);
				words.add(curWordItem);
			} else {
				if (!repeating)
					// 未重复情况下，递增未重复播放次数
					curWordItem.addReadTimeNotRepeat();
				// Once readTimeNotRepeat reaches 3, the word is saved and not put back, so the
				// list shrinks.
				if (curWordItem.getReadTimeNotRepeat() < 3) {
					// 前三次未重复播放，放到列表末尾
					addWord(words.size(), curWordItem);
				}else{
					
					//向数据库中更新记录
					updateCurWord();
				}
			}
		}
		// If the list is empty, there is no current word and next() returns false.
		if (words.size() == 0) {
			curWordItem = null;
		} else {
			// 选出当前列表中的第一个位置上的单词返回给外界
			isHaveNext = true;
			curWordItem = words.get(0);
		}
		return isHaveNext;
	}

	/**
	 * Turns the last word into the current one by moving it to the front.
	 */
	public void pre() {
		if (words.size() != 0) {
			// add this word to first position
			curWordItem = words.get(words.size() - 1);
			if (curWordItem != null) {
				words.remove(curWordItem);
				words.add(0, curWordItem);
			}
		}
	}

	/*
	 * 词汇列表中剩余单词个数
	 */
	int size() {
		return words.size();
	}

	public OneWord getCurWord() {
		return curWordItem;
	}

	/**
	 * 在一轮重复过程中，增加单词重复的次数
	 */
	public void addCurWordRepeatingCount() {
		curWordItem
				.setRepeatingCount(curWordItem.getRepeatingCount() + 1);
	}

	/**
	 * 查询当前单词一轮已经重复的次数
	 */
	int getCurWordRepeatingCount() {
		return curWordItem.getRepeatingCount();
	}

	/**
	 * 结束一轮单词重复的处理，提高音频熟知度并清空播放计数
	 */
	public void onEndRepeatOneWord() {
		// Setting repeateTime to 2 makes next() use the two interval insertions before the word
		// goes to the tail.
		curWordItem.setRepeateTime(2);
		changeCurWordVoiceFamiliarDegree(3);

		curWordItem.setReadTime(0);
		curWordItem.setReadTimeNotRepeat(0);
	}

	void insertCurWord() {
		// 已读次数
		curWordItem.setReadTime(curWordItem.getReadTime() + 1);
		// Once readTime went past the last table index, this lookup would throw.
		addWord(INSERT_POSITION[curWordItem.getReadTime()], curWordItem);
	}

	/**
	 * 按位置插入单词，位置超出列表长度时加到末尾
	 */
	void addWord(int location, OneWord word) {
		// A position at or past the end of the list becomes an append.
		if (location < words.size()) {
			words.add(location, word);
		} else {
			words.add(word);
		}
	}

	/**
	 * 
	 * @param change
	 *            当前单词音频熟知度的变化量
	 */
	public void changeCurWordVoiceFamiliarDegree(int change) {
		if (!(curWordItem == null)) {
			
			curWordItem
			.setVoice_degree_fm(curWordItem
					.getVoice_degree_fm() + change);
			
		}
	}

	void updateCurWord() {
		if (curWordItem != null) {
			// 重复一定次数播放后，保持音频熟知度不改变
			curWordItem.setVoice_degree_fm(curWordItem
					.getVoice_degree_fm());
			// The play date is set before the database write so that the write includes it.
			curWordItem.setLast_huanbo_time(WordFactory.getDate());
			
			/**
			 * 对数据库中本轮复习过的词语进行仍和环播相关参数的修改 
			 */
			wf.markCurrentHuanboWord(curWordItem);
		}
	}
}
