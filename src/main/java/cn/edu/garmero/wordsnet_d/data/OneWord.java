/*
 * Record for one vocabulary word, built from a cursor, the 14-argument constructor or a Parcel.
 * degree_fm marks it as unlearned (0), unfamiliar (10) or familiar (20). The answer methods move
 * sense_degree_fm up or down, and testCount tracks two correct answers per session. getGroupBy
 * gives the ChildItem grouping key, and compareTo sorts words by unit id.
 */
package cn.edu.garmero.wordsnet_d.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.syteria.test.metadata.ChildItem;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OneWord implements ChildItem<Integer>, Comparable<OneWord>,
		Serializable, Parcelable {
	private static final long serialVersionUID = 3492923448498379093L;
	/**
	 * Values stored in degree_fm; DataManager chooses its cached list by these numbers.
	 */
	public static final int DEGREE_UNFAMILIAR = 10;
	public static final int DEGREE_FAMILIAR = 20;
	public static final int DEGREE_UNLEARN = 0;
	/**
	 * Selects which field getGroupBy returns: the unit id or time_set.
	 */
	public static final int GROUP_BY_UNIT = 0;
	public static final int GROUP_BY_DATE = 1;

	private int index_word_id;// 单词id
	private String lemma;// 单词本身，如a
	private String phonetic;// 音标，如[ei]
	private String senses_senior;// 释义，如 art.一(用于辅音音素前)；一个
	private String aff_content;// 词根词缀内容
	private String senses_sch;// 初中释义
	private int haveaudio;// 是否有发音资源
	private int last_huanbo_time;// 上次幻播时间
	private int time_set;// 学习时间
	private int degree_fm;// 熟悉度：0表示未学单词，10表示生词，20表示熟词
	private int voice_degree_fm;// 语音熟悉度
	private int sense_degree_fm;// 词义熟悉度
	private int book_id;// 书本id
	private int forget_time;// 遗忘时间
	private int last_test_time;// 上次测试时间
	private int ind;// 单元id

	public int getReadTimeNotRepeat() {
		return readTimeNotRepeat;
	}

	public void setReadTimeNotRepeat(int readTimeNotRepeat) {
		this.readTimeNotRepeat = readTimeNotRepeat;
	}

	private int readTimeNotRepeat;// 非重复阅读次数
	private int repeatingCount;// 重复计数
	private int readTime;// 阅读时间
	private int repeateTime;// 重复测试时间

	/**
	 * Starts at 2 and is lowered by testCorrect. isFinishTest is true only at exactly 0, so a
	 * third correct answer makes it -1 and false again.
	 */
	private int testCount = 2;// 考试次数

	/**
	 * 非重复阅读次数加1
	 */
	public void addReadTimeNotRepeat(){
		this.readTimeNotRepeat++;
	}
	public OneWord() {

	}

	/**
	 * Column order is 0 id, 1 lemma, 2 senses_senior, 3 senses_sch, 4 phonetic, 5 aff_content, 6
	 * haveaudio, 7 time_set, 8 degree_fm, 9 voice, 10 last_huanbo_time, 11 sense, 12
	 * last_test_time, 13 forget_time; ind is read by its name, book_id is not read.
	 */
	public OneWord(Cursor c) {
		this(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
				c.getString(4), c.getString(5), c.getInt(6), c.getInt(7),
				c.getInt(8), c.getInt(9), c.getInt(10), c.getInt(11),
				c.getInt(12), c.getInt(13));
		// ind is looked up by column name, so the query must include a column called "ind".
		this.ind = c.getInt(c.getColumnIndex("ind"));
	}

	/**
	 * book_id is not in the cursor, so the caller supplies it.
	 */
	public OneWord(Cursor c, int book_id) {
		this(c);
		this.book_id = book_id;
	}

	public OneWord(int index_word_id, String lemma, String senses_senior,
			String senses_sch, String phonetic, String aff_content,
			int haveaudio, int time_set, int degree_fm, int voice_degree_fm,
			int last_huanbo_time, int sense_degree_fm, int last_test_time, int forget_time) {
		super();
		this.index_word_id = index_word_id;
		this.lemma = lemma;
		// senses_senior must not be null. Each "#n" becomes two spaces, so "art.一#n一个" becomes
		// "art.一  一个".
		this.senses_senior = senses_senior.replace("#n", "  ");
		this.senses_sch = senses_sch;
		this.phonetic = phonetic;
		this.aff_content = aff_content;
		this.haveaudio = haveaudio;
		this.time_set = time_set;
		this.degree_fm = degree_fm;
		this.voice_degree_fm = voice_degree_fm;
		this.last_huanbo_time = last_huanbo_time;
		this.sense_degree_fm = sense_degree_fm;
		this.last_test_time = last_test_time;
		this.forget_time = forget_time;
	}

	// Getter and Setter method
	public int getSense_degree_fm() {
		return sense_degree_fm;
	}

	public String getSense_degree_fm_str() {
		// last_test_time is minutes since the epoch. The long literals keep the millisecond
		// product out of int range; for example, 1 becomes 60000 ms. The string starts with
		// sense_degree_fm + 1, so a degree of 2 prints "3 " followed by the date in the default
		// time zone.
		Date d = new Date(getLast_test_time() * 60l * 1000l);
		DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm");
		return sense_degree_fm + 1 + " " + df.format(d);
	}

	public void setSense_degree_fm(int sense_degree_fm) {
		this.sense_degree_fm = sense_degree_fm;
	}

	public int getIndex_word_id() {
		return index_word_id;
	}

	public void setIndex_word_id(int index_word_id) {
		this.index_word_id = index_word_id;
	}

	/**
	 * The unit id is the ind value read from the cursor.
	 */
	public int getUnit_id() {
		return ind;
	}

	public int getRepeatingCount() {
		return repeatingCount;
	}

	public void setRepeatingCount(int repeatingCount) {
		this.repeatingCount = repeatingCount;
	}

	public String getLemma() {
		return lemma;
	}

	public void setLemma(String lemma) {
		this.lemma = lemma;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public String getSensesSenior() {
		return senses_senior;
	}

	public void setSensesSenior(String senses_senior) {
		this.senses_senior = senses_senior;
	}

	public String getSenses_sch() {
		return senses_sch;
	}

	public void setSenses_sch(String senses_sch) {
		this.senses_sch = senses_sch;
	}

	public String getAff_content() {
		return aff_content;
	}

	public void setAff_content(String aff_content) {
		this.aff_content = aff_content;
	}

	public int getTime_set() {
		return time_set;
	}

	public void setTime_set(int time_set) {
		this.time_set = time_set;
	}

	public int getDegree_fm() {
		return degree_fm;
	}

	public void setDegree_fm(int degree_fm) {
		this.degree_fm = degree_fm;
	}

	/********************************* override ******************************************/

	/**
	 * For debug
	 */
	@Override
	public String toString() {
		return lemma + "\n" + "音标 " + phonetic + "\n" + "释义 "
				+ senses_senior + "\n" + "学习时间 " + time_set + "\n" + "熟悉度 "
				+ degree_fm + "\n";
	}

	/**
	 * 答对时词义熟悉度加1
	 */
	public void setSenseDegree_fmWhenRightAnswer() {
		// There is no upper bound; each right answer adds 1.
		int temp = sense_degree_fm;
		++sense_degree_fm;
		Log.e("熟悉度变化", lemma + ":" + temp + "-" + sense_degree_fm);
	}

	/**
	 * 答错时词义熟悉度减1
	 */
	public void setSenseDegree_fmWhenWrongAnswer() {
		int temp = sense_degree_fm;
		// After decrementing, the value is clamped to at least 2: 5 becomes 4, 3 becomes 2, 2
		// stays 2, and 0 becomes 2.
		--sense_degree_fm;
		if (sense_degree_fm < 2)
			sense_degree_fm = 2;// 错误情况下熟悉度最小为2
		Log.e("熟悉度变化", lemma + ":" + temp + "-" + sense_degree_fm);
	}
	
	@Override
	public int compareTo(OneWord another) {
		// Orders words ascending by unit id; words with the same unit compare as 0.
		return ind - another.ind;
	}

	private int groupBy = GROUP_BY_DATE;

	@Override
	public Integer getGroupBy() {
		// The grouping key is the unit id when grouping by unit, otherwise time_set.
		return groupBy == GROUP_BY_UNIT ? ind : time_set;
	}

	public void setGroupBy(int groupBy) {
		this.groupBy = groupBy;
	}

	/**
	 * Every word is included in grouped lists.
	 */
	public boolean isInclude() {
		return true;
	}

	public int getDegree() {
		// Maps 10 to 10 and 20 to 20; 0 and any other value give 0.
		int degree = 0;
		switch (getDegree_fm()) {
		case DEGREE_UNFAMILIAR:
			degree = 10;
			break;
		case DEGREE_FAMILIAR:
			degree = 20;
			break;
		}
		return degree;
	}

	/**
	 * 答对一个测试 默认可以减1
	 */
	public void testCorrect() {
		// There is no floor, so calls beyond two push the count below zero.
		--testCount;
	}

	/**
	 * 答完两个测试
	 */
	public boolean isFinishTest() {
		return (testCount == 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// 写入顺序与CREATOR中构造函数的读取顺序一致
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Only the 14 constructor fields are written. ind, book_id, the read and repeat counters,
		// testCount and groupBy come back with their defaults: testCount 2 and grouping by date.
		parcel.writeInt(index_word_id);
		parcel.writeString(lemma);
		parcel.writeString(senses_senior);
		parcel.writeString(senses_sch);
		parcel.writeString(phonetic);
		parcel.writeString(aff_content);
		parcel.writeInt(haveaudio);
		parcel.writeInt(time_set);
		parcel.writeInt(degree_fm);
		parcel.writeInt(voice_degree_fm);
		parcel.writeInt(last_huanbo_time);
		parcel.writeInt(sense_degree_fm);
		parcel.writeInt(last_test_time);
		parcel.writeInt(forget_time);

	}

	public static final Parcelable.Creator<OneWord> CREATOR = new Parcelable.Creator<OneWord>() {
		@Override
		public OneWord[] newArray(int size) {
			return new OneWord[size];
		}

		@Override
		public OneWord createFromParcel(Parcel parcel) {
			// Arguments are read in constructor parameter order, and senses_senior passes through
			// the "#n" replacement again.
			return new OneWord(parcel.readInt(), parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readInt(), parcel.readInt(), parcel.readInt(),
					parcel.readInt(), parcel.readInt(), parcel.readInt(),
					parcel.readInt(), parcel.readInt());
		}
	};

	public void setRepeateTime(int repeateTime) {
		this.repeateTime = repeateTime;
	}

	public int getRepeateTime() {
		return repeateTime;
	}

	public void setReadTime(int readTime) {
		this.readTime = readTime;
	}

	public int getReadTime() {
		return readTime;
	}

	public void setVoice_degree_fm(int voice_degree_fm) {
		this.voice_degree_fm = voice_degree_fm;
	}

	public int getVoice_degree_fm() {
		return voice_degree_fm;
	}

	public void setLast_huanbo_time(int last_huanbo_time) {
		this.last_huanbo_time = last_huanbo_time;
	}

	public int getLast_huanbo_time() {
		return last_huanbo_time;
	}

	public void setLast_test_time(int last_test_time) {
		this.last_test_time = last_test_time;
	}

	public int getLast_test_time() {
		return last_test_time;
	}

	public int getBook_id() {
		return book_id;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}
	
	/**
	 * Two words count as equal here when their ids match, whatever their other fields hold.
	 */
	public boolean equals(OneWord w) {
		return this.index_word_id == w.getIndex_word_id();
	}

}
