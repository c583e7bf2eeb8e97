/*
 * Reads and updates a vocabulary database through one shared SQLCipher connection, held in a
 * static field that the private constructor opens once and every query method reuses. Words move
 * between states by their degree_fm column (0, 10 and 20 appear in the queries) and, within degree
 * 10, by sense_degree_fm. Most list and count queries join words_levels so that only the book
 * picked by AppPreference.getBook is seen. Review timing compares last_test_time against the
 * getTime minute clock minus a per-level interval. Static string helpers blank out a word or an
 * affix meaning in a sentence to build fill-in tests.
 */
package cn.edu.garmero.wordsnet_d.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.edu.garmero.wordsnet_d.data.Affix;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.RelationShip;
import cn.edu.garmero.wordsnet_d.data.Sentence;
import cn.edu.garmero.wordsnet_d.bean.word.SearchData;
import cn.edu.garmero.wordsnet_d.datapersistent.AppPreference;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class WordFactory {

	public static final String TABLE_WORDS = "words";
	public static final String TABLE_EXA_SENTENCE = "exa_sentence";
	public static final String TABLE_COLLOC = "colloc";
	public static final String TABLE_AFFIX_INFO = "affix_info";
	public static final String TABLE_AFFIX_NODE = "affix_node";
	public static final String TABLE_WORD_BOOK = "word_book";
	public static final String TABLE_WORDS_LEVELS = "words_levels";
	/**
	 * Indexed by the value of AppPreference.getBook(context) or by a caller's bookID, so that
	 * value must be 0, 1 or 2; the chosen entry is spliced into the words_levels.book_id join
	 * condition.
	 */
	public static final int[] BOOK_ID = { 300, 311, 320 };
	/**
	 * Set by the constructor or by getInstance, and cleared by tabbleIsExist, which makes the next
	 * getInstance build a fresh object.
	 */
	public static WordFactory instance = null;
	/**
	 * Static, so every WordFactory object shares one connection; it is opened lazily in the
	 * constructor and reopened there only when null or closed.
	 */
	private static SQLiteDatabase db;
	public static final double MAGICRATE = 0.618;// 魔法数字
	private Context context;

	// 各熟悉度对应的复习间隔（分钟）
	public static int wordReviewTime[] = new int[6];
	/**
	 * Only indices 2 to 5 are assigned, so indices 0 and 1 stay at Java's default of 0. The values
	 * are minutes, matching getTime, for example 16 * 60 = 960 and 7 * 24 * 60 = 10080.
	 */
	static 
	{
		wordReviewTime[2] = 16 * 60;
		wordReviewTime[3] = 40 * 60;
		wordReviewTime[4] = 4 * 24 * 60;
		wordReviewTime[5] = 7 * 24 * 60;
	}

	/**
	 * Shared static formatters: df yields the eight-digit yyyyMMdd form that getDate stores in
	 * time_set, and df2 is the dashed form that getDate2 strips back to the same digits.
	 */
	public static DateFormat df = new SimpleDateFormat("yyyyMMdd");
	public static DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Any failure while opening the database ends the whole process with exit status 0 after one
	 * log line, so callers never receive a factory without a connection.
	 */
	private WordFactory(Context context) {
		if (db == null || !db.isOpen()) {
			try {
				db = DatabaseKey.getReadableDatabase(new DatabaseHelper(context));
				
			} catch (Throwable e) {
				Log.e("error", "exit");
				System.exit(0);
			}
		}
		// Guarded so that a direct construction never replaces an existing singleton; getInstance
		// is the path that normally assigns it.
		if (instance == null) {
			instance = this;
		}
		this.context = context;

	}

	/**
	 * Synchronized so that two threads cannot both see a null instance and open two objects; the
	 * context passed on the first call is the one kept for book lookups.
	 */
	public static synchronized WordFactory getInstance(Context context) {
		if (instance == null) {
			instance = new WordFactory(context);
		}
		return instance;
	}

	/**
	 * Logs how many degree-10 words have sense_degree_fm above 5 and changes nothing.
	 */
	public void updateTest() {
		String sql = "select count(1) from words where degree_fm=10 and sense_degree_fm>5";
		 int num = getInt(sql);
		 Log.e("update test", "词义熟悉度大于5的单词数为:"+num);
	}

	public int getTotalCount() {
		String sql = "select count(1) from words";
		return getInt(sql);
	}

	/**
	 * A word counts as not yet learned when degree_fm is 0, or when it is 10 with sense_degree_fm
	 * still 0; only rows linked to the current book are returned, with no ordering.
	 */
	public List<OneWord> getUnLnWords() {

		List<OneWord> words = new ArrayList<OneWord>();
		String sql = "select * from words inner join words_levels on words.index_word_id=words_levels.index_word_id and words_levels.book_id="
				+ BOOK_ID[AppPreference.getBook(context)]
				+ " where (degree_fm=0 or (degree_fm=10 and sense_degree_fm=0))";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			OneWord word = new OneWord(c);
			words.add(word);
		}
		c.close();
		return words;
	}
	/**
	 * Same filter as the no-argument version, capped by a SQL limit; num is appended as text, so a
	 * negative value reaches SQLite unchanged.
	 */
	public List<OneWord> getUnLnWords(int num) {

		List<OneWord> words = new ArrayList<OneWord>();
		String sql = "select * from words inner join words_levels on words.index_word_id=words_levels.index_word_id and words_levels.book_id="
				+ BOOK_ID[AppPreference.getBook(context)]
				+ " where (degree_fm=0 or (degree_fm=10 and sense_degree_fm=0)) limit " + num;
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			OneWord word = new OneWord(c);
			words.add(word);
		}
		c.close();
		return words;
	}

	/**
	 * Unlike the book-filtered queries, this one and getFamiliarWords scan the whole words table,
	 * newest time_set first.
	 */
	public List<OneWord> getUnFamiliarWords() {
		List<OneWord> words = new ArrayList<OneWord>();
		String sql = "degree_fm=10 and sense_degree_fm>0";
		Cursor c = db.query("words", null, sql, null, null, null, "time_set DESC");
		while (c.moveToNext()) {
			OneWord word = new OneWord(c);
			words.add(word);
		}
		c.close();
		return words;
	}

	public List<OneWord> getFamiliarWords() {
		List<OneWord> words = new ArrayList<OneWord>();
		Cursor c = db.query("words", null, "degree_fm=20", null, null, null,
				"time_set DESC");
		while (c.moveToNext()) {
			OneWord word = new OneWord(c);
			words.add(word);
		}
		c.close();
		return words;
	}

	/**
	 * Count of the rows getUnLnWords returns, through getInt.
	 */
	public int getUnLearnedWordCount() {
		String sql = "select count(1) from words inner join words_levels on words.index_word_id=words_levels.index_word_id and words_levels.book_id="
				+ BOOK_ID[AppPreference.getBook(context)]
				+ " where (degree_fm=0 or (degree_fm=10 and sense_degree_fm=0))";
		return getInt(sql);
	}
	/**
	 * Counts degree-10 words at sense level 1 or 2, across all books.
	 */
	public int getWordsFmDegree() {
		String sql = "select count(1) from words where degree_fm=10 and (sense_degree_fm=1 or sense_degree_fm=2)";
		return getInt(sql);
	}
	public int getWordsFmDegree(int fmDegree) {
		String sql = "select count(1) from words where degree_fm=10 and sense_degree_fm="+fmDegree;
		return getInt(sql);
	}
	/**
	 * bookID is an index into BOOK_ID, not a raw book id, so for example 1 selects book 311.
	 */
	public int getUnLearnedWordCount(int bookID) {
		String sql = "select count(1) from words inner join words_levels on words.index_word_id=words_levels.index_word_id and words_levels.book_id="
				+ BOOK_ID[bookID]
				+ " where (degree_fm=0 or (degree_fm=10 and sense_degree_fm=0))";
		return getInt(sql);
	}

	/**
	 * Only the degree-10, sense-0 half of the not-learned filter: words already queued by
	 * addToUnFamiliarWordList but not yet studied.
	 */
	public int getPlanToLearnedWordCount() {
		String sql = "select count(1) from words inner join words_levels on words.index_word_id=words_levels.index_word_id and words_levels.book_id="
				+ BOOK_ID[AppPreference.getBook(context)]
				+ " where degree_fm=10 and sense_degree_fm=0";
		return getInt(sql);
	}

	public int getUnFamiliarWordCount() {
		String sql = "select count(1) from words where degree_fm=10 and sense_degree_fm>0";
		return getInt(sql);
	}

	public int getFamiliarWordCount() {
		String sql = "select count(1) from words where degree_fm=20";
		return getInt(sql);
	}

	/**
	 * Returns column 0 of the first row, or 0 when the query yields no rows, so a count query on
	 * an empty table and an empty result look the same.
	 */
	public int getInt(String sql) {

		Cursor c = db.rawQuery(sql, null);
		int ret = 0;
		if (c.moveToNext()) {
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}

	/**
	 * Walks affix_node rows for the word in ind order and uses column 1 of each as the aff_id for
	 * a second query on affix_info; node rows whose affix is missing are skipped, so the list can
	 * be shorter than the node count.
	 */
	public List<Affix> getAffixList(int word_id) {
		List<Affix> list = new ArrayList<Affix>();
		Cursor cursor = db.query(TABLE_AFFIX_NODE, null, "index_word_id="
				+ word_id, null, null, null, "ind");
		while (cursor.moveToNext()) {
			Cursor c = db.query(TABLE_AFFIX_INFO, null, "aff_id="
					+ cursor.getInt(1), null, null, null, null);
			if (c.moveToFirst()) {
				Affix affix = new Affix(c);
				list.add(affix);
			}
			c.close();
		}
		cursor.close();
		return list;
	}

	/**
	 * Prefers the first affix whose aff_type is 2, falls back to the first in ind order, and
	 * returns null for a word with no affixes.
	 */
	public Affix getAffixForTest(int word_id) {
		List<Affix> affixList = getAffixList(word_id);
		if (affixList.size() == 0) {
			return null;
		} else {
			for (int i = 0; i < affixList.size(); i++) {
				if (affixList.get(i).getAff_type() == 2) {
					return affixList.get(i);
				}
			}
			return affixList.get(0);
		}
	}

	/**
	 * Returns column 2 of the first matching node row in ind order, or -1 when the word has no
	 * node for that affix; the loop breaks after one row.
	 */
	public int getAffixNodeIndex(int word_id, int aff_id) {
		int index = -1;
		Cursor cursor = db.query(TABLE_AFFIX_NODE, null, "index_word_id="
				+ word_id + " and aff_id=" + aff_id, null, null, null, "ind");
		while (cursor.moveToNext()) {
			index = cursor.getInt(2);
			break;
		}
		cursor.close();
		return index;
	}

	/**
	 * Levels 0 and 1 are always due; levels 2 to 5 are due only once last_test_time is older than
	 * now minus that level's interval. Example: at getTime() = 100000, a level-2 word is due when
	 * last_test_time < 100000 - 960 = 99040. Higher levels come first, then the longest-waiting
	 * word.
	 */
	public List<OneWord> getWordsForTestOfDegree(int degree) {
		List<OneWord> list = new ArrayList<OneWord>();
		String sql = "select * from " + TABLE_WORDS + " where degree_fm="
				+ degree
				+ " and (sense_degree_fm=0 or sense_degree_fm=1 "
				+ "or (sense_degree_fm=2 and last_test_time<"
				+ (getTime() - wordReviewTime[2])
				+ ") "
				+ "or (sense_degree_fm=3 and last_test_time<"
				+ (getTime() - wordReviewTime[3])
				+ ") "
				+ "or (sense_degree_fm=4 and last_test_time<"
				+ (getTime() - wordReviewTime[4])
				+ ") "
				+ "or (sense_degree_fm=5 and last_test_time<"
				+ (getTime() - wordReviewTime[5])
				+ ")) "
				+ "order by sense_degree_fm desc,last_test_time asc";

		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			OneWord rl = new OneWord(cursor);
			list.add(rl);
		}
		cursor.close();
		return list;
	}

	/**
	 * Must keep the same WHERE clause as getWordsForTestOfDegree so that this count equals that
	 * list's size.
	 */
	public int getNumberOfWordsForTestOfDegree(int degree) {
		String sql = "select count(1) from "
				+ TABLE_WORDS
				+ " where degree_fm="
				+ degree
				+ " and (sense_degree_fm=0 or sense_degree_fm=1 "
				+ "or (sense_degree_fm=2 and last_test_time<"
				+ (getTime() - wordReviewTime[2])
				+ ") "
				+ "or (sense_degree_fm=3 and last_test_time<"
				+ (getTime() - wordReviewTime[3])
				+ ") "
				+ "or (sense_degree_fm=4 and last_test_time<"
				+ (getTime() - wordReviewTime[4])
				+ ") "
				+ "or (sense_degree_fm=5 and last_test_time<"
				+ (getTime() - wordReviewTime[5]) + "))";
		return getInt(sql);
	}
	
	/**
	 * Up to 20 degree-10 words of the current book, most recently forgotten first; time_forget is
	 * written by markCurrentForgetWord.
	 */
	public List<OneWord> getLastForgetWords() {
		List<OneWord> list = new ArrayList<OneWord>();
		String sql = "select * from " + TABLE_WORDS + " inner join words_levels on words.index_word_id=words_levels.index_word_id and words_levels.book_id="
				+ BOOK_ID[AppPreference.getBook(context)]
				+ " and words.degree_fm=10 order by time_forget desc limit 20";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			OneWord rl = new OneWord(cursor);
			list.add(rl);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Fills up to three words in stages. First come degree-10, studied words whose time_set is
	 * today or two days back, oldest time_lock first. If fewer than three are found, any studied
	 * degree-10 word is added. After that, not-yet-learned words are added.
	 */
	public List<OneWord> getWordForLock() {
		List<OneWord> list = new ArrayList<OneWord>();
		String sql = "select * from " + TABLE_WORDS + " where degree_fm=10 and sense_degree_fm>0 and (time_set = "+
				getTheDayBeforeYestorday() + " or time_set = " + getDate() +") order by time_lock asc limit 3";
		
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			OneWord rl = new OneWord(cursor);
			list.add(rl);
		}
		// notFound skips words already taken in the first stage; because the limit was 3 - size,
		// skipped duplicates can leave the list still short, which the third stage covers.
		if(list.size() < 3){
			sql = "select * from " + TABLE_WORDS + " where degree_fm=10 and sense_degree_fm>0" +
					" order by " +
					"+ time_lock asc, last_test_time asc limit " + (3 - list.size());
			 cursor.close();
			 cursor = db.rawQuery(sql, null);
			 while (cursor.moveToNext()) {
					OneWord rl = new OneWord(cursor);
					if(notFound(list, rl))
						list.add(rl);
					else
						continue;
					if(list.size() >= 3)
						break;
			 }
		}
		// No duplicate check is needed here: these rows have degree_fm 0 or sense_degree_fm 0,
		// while the first two stages only took rows with sense_degree_fm above 0.
		if(list.size() < 3){
			sql = "select * from " + TABLE_WORDS + " where (degree_fm=0 or (degree_fm=10 and sense_degree_fm=0)) order by time_lock asc limit "
			+ (3 - list.size());
			cursor.close();
			cursor = db.rawQuery(sql, null);
			 while (cursor.moveToNext()) {
					OneWord rl = new OneWord(cursor);
					list.add(rl);
			 }
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Linear scan that relies on OneWord.equals to decide whether two cursor-built words are the
	 * same.
	 */
	boolean notFound(List<OneWord> list, OneWord word){
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).equals(word)){
				return false;
			}
		}
		return true;
	}
	/**
	 * The join already limits rows to the current book at degree_fm 10. The WHERE keeps sense
	 * levels 1 to 3, or any word forgotten within the last 24 * 60 = 1440 minutes, newest forget
	 * first.
	 */
	public List<OneWord> getNewWordOrLastForgetWords() {
		List<OneWord> list = new ArrayList<OneWord>();
		String sql = "select * from " + TABLE_WORDS + " inner join words_levels on words.index_word_id=words_levels.index_word_id and words_levels.book_id="
				+ BOOK_ID[AppPreference.getBook(context)]
				+ " and words.degree_fm=10 where sense_degree_fm = 1 or sense_degree_fm = 2 or " +
						"sense_degree_fm = 3 or time_forget > "+(getTime() - 24 * 60)+ " order by time_forget desc";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			OneWord rl = new OneWord(cursor);
			list.add(rl);
		}
		cursor.close();
		return list;
	}
	public List<RelationShip> getRelationShipsForTestOfDegree(int degree) {
		List<RelationShip> list = new ArrayList<RelationShip>();
		String sql = "select * from "
				+ TABLE_COLLOC
				+ " inner join "
				+ TABLE_WORDS
				+ " on colloc.index_word_id=words.index_word_id and words.degree_fm="
				+ degree
				+ " where colloc.degree_fm=0 or "
				+ "(colloc.degree_fm=1 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[1])
				+ ") or "
				+ "(colloc.degree_fm=2 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[2])
				+ ") or "
				+ "(colloc.degree_fm=3 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[3])
				+ ") or "
				+ "(colloc.degree_fm=4 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[4])
				+ ") or "
				+ "(colloc.degree_fm=5 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[5])
				+ ") or "
				+ "(colloc.degree_fm=6 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[6])
				+ ") "
				+ "order by colloc.last_test_time asc,colloc.degree_fm asc,colloc.node_index asc";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			RelationShip rl = new RelationShip(cursor);
			list.add(rl);
		}
		cursor.close();
		return list;
	}

	public int getNumberOfRelationShipsForTestOfDegree(int degree) {
		String sql = "select count(1) from "
				+ TABLE_COLLOC
				+ " inner join "
				+ TABLE_WORDS
				+ " on colloc.index_word_id=words.index_word_id and words.degree_fm="
				+ degree
				+ " where colloc.degree_fm=0 or "
				+ "(colloc.degree_fm=1 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[1])
				+ ") or "
				+ "(colloc.degree_fm=2 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[2])
				+ ") or "
				+ "(colloc.degree_fm=3 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[3])
				+ ") or "
				+ "(colloc.degree_fm=4 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[4])
				+ ") or "
				+ "(colloc.degree_fm=5 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[5])
				+ ") or "
				+ "(colloc.degree_fm=6 and colloc.last_test_time<"
				+ (getTime() - wordReviewTime[6]) + ")";

		return getInt(sql);
	}

	/**
	 * Counts collocations never tested (colloc.degree_fm 0) whose word sits at the given word
	 * degree.
	 */
	public int getNumberOfRelationShipsNotStudyOfDegree(int degree) {
		String sql = "select count(1) from "
				+ TABLE_COLLOC
				+ " inner join "
				+ TABLE_WORDS
				+ " on colloc.index_word_id=words.index_word_id and words.degree_fm="
				+ degree
				+ " where colloc.degree_fm=0";
		return getInt(sql);
	}

	/**
	 * Only sense level 0 is listed, in time_set then ind order, while
	 * getNumberOfWordListNotStudyOfDegree counts levels 0 and 1, so the two numbers can differ.
	 */
	public List<OneWord> getWordListNotStudyOfDegree(int degree) {
		List<OneWord> list = new ArrayList<OneWord>();
		String sql = "select * from "
				+ TABLE_WORDS
				+ " where degree_fm="
				+ degree
				+ " and sense_degree_fm=0"
				+ " order by time_set asc,ind asc";

		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			OneWord rl = new OneWord(cursor);
			list.add(rl);
		}
		cursor.close();
		return list;
	}

	public int getNumberOfWordListNotStudyOfDegree(int degree) {
		String sql = "select count(1) from " + TABLE_WORDS + " where degree_fm="
				+ degree + " and sense_degree_fm<2";
		return getInt(sql);
	}

	/**
	 * Lists every word at the degree, ordered by voice_degree_fm highest first, then longest since
	 * last_huanbo_time, then ind.
	 */
	public List<OneWord> getAllWordListForHuanboOfDegree(int degree) {
		List<OneWord> list = new ArrayList<OneWord>();
		String sql = "select * from "
				+ TABLE_WORDS
				+ " where degree_fm="
				+ degree
				+ " order by voice_degree_fm desc,last_huanbo_time asc,ind asc";

		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			OneWord rl = new OneWord(cursor);
			list.add(rl);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Compares last_huanbo_time with today's getDate value, so it matches only rows whose
	 * last_huanbo_time holds today's yyyyMMdd number.
	 */
	public List<OneWord> getAllTodayListenedWordListForHuanboOfDegree(
			int degree) {
		List<OneWord> list = new ArrayList<OneWord>();
		String sql = "select * from " + TABLE_WORDS + " where degree_fm="
				+ degree + " and last_huanbo_time=" + getDate()
				+ " order by last_test_time asc,sense_degree_fm asc";

		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			OneWord rl = new OneWord(cursor);
			list.add(rl);
		}
		cursor.close();
		return list;
	}

	/**
	 * Builds the Sentence from the first three columns of exa_sentence by position; returns null
	 * when no row has that exa_id.
	 */
	public Sentence getSentence(int exaSentenceId) {
		Cursor cursor = db.query(TABLE_EXA_SENTENCE, null, "exa_id="
				+ exaSentenceId, null, null, null, null);
		Sentence sentence = null;
		if (cursor.moveToFirst()) {
			sentence = new Sentence(cursor.getInt(0), cursor.getString(1),
					cursor.getString(2));
		}
		cursor.close();
		return sentence;
	}

	/**
	 * Moves the first num not-yet-queued words of the current book, in ind order, to degree_fm 10
	 * and stamps time_set with today. SQL errors are printed and swallowed, so the caller cannot
	 * tell whether rows changed.
	 */
	public void addToUnFamiliarWordList(int num) {
		String sql = "select words.index_word_id from words_levels inner join words on words.index_word_id=words_levels.index_word_id and words_levels.book_id="
				+ BOOK_ID[AppPreference.getBook(context)]
				+ " where degree_fm=0 order by ind asc limit " + num;
		String sql1 = "update words set degree_fm=10,time_set=" + getDate()
				+ " where index_word_id in (" + sql + ")";
		try {
			db.execSQL(sql1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes addToUnFamiliarWordList for the num highest-ind queued but unstudied words of the
	 * current book by putting them back to degree_fm 0.
	 */
	public void deleteFromUnFamiliarWordList(int num) {
		String sql = "select words.index_word_id from words inner join words_levels on words.index_word_id=words_levels.index_word_id and words_levels.book_id="
				+ BOOK_ID[AppPreference.getBook(context)]
				+ " where degree_fm=10 and sense_degree_fm=0 order by ind desc limit "
				+ num;
		String sql1 = "update words set degree_fm=0 where index_word_id in ("
				+ sql + ")";
		try {
			db.execSQL(sql1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reset with no book filter and no limit: every degree-10 word still at sense level 0
	 * returns to degree 0.
	 */
	public void deleteFromUnFamiliarWordList() {
		String sql = "update words set degree_fm=0 where degree_fm=10 and sense_degree_fm=0";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the word's degree and also restamps time_set with today, which feeds the per-day counts
	 * below.
	 */
	public void markWordDegree(int wordId, int familiarDegree) {
		String sql = "update words set degree_fm=" + familiarDegree
				+ ",time_set=" + getDate() + " where index_word_id=" + wordId;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Persists the degree and test time already set on the RelationShip object; the caller must
	 * update those fields before calling.
	 */
	public void markCurrentTestedRelationShip(RelationShip relation) {
		String sql = "update colloc set degree_fm=" + relation.getDegree_fm()
				+ ",last_test_time=" + relation.getLast_test_time()
				+ " where node_id=" + relation.getNode_id();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes back sense_degree_fm and last_test_time from the object, so the in-memory word must
	 * already hold the new level and getTime-style minute stamp.
	 */
	public void markCurrentTestedWord(OneWord word) {
		String sql = "update " + TABLE_WORDS + " set sense_degree_fm="
				+ word.getSense_degree_fm() + ",last_test_time="
				+ word.getLast_test_time() + " where index_word_id="
				+ word.getIndex_word_id();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stamps time_forget with the current getTime minute, which getLastForgetWords and
	 * getNewWordOrLastForgetWords sort and filter on.
	 */
	public void markCurrentForgetWord(OneWord word) {
		String sql = "update " + TABLE_WORDS + " set time_forget="
				+ getTime() + " where index_word_id="
				+ word.getIndex_word_id();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Forces sense level 2 whatever the object holds, leaving last_test_time as it was.
	 */
	public void markCurrentStudyWord(OneWord word) {
		String sql = "update " + TABLE_WORDS + " set sense_degree_fm="
				+ 2
				+ " where index_word_id="
				+ word.getIndex_word_id();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateWordSenseFamiliarDegree(OneWord word) {
		String sql = "update " + TABLE_WORDS + " set sense_degree_fm="
				+ word.getSense_degree_fm() + " where index_word_id="
				+ word.getIndex_word_id();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes back the playback fields the caller has set on the word.
	 */
	public void markCurrentHuanboWord(OneWord word) {
		String sql = "update " + TABLE_WORDS + " set voice_degree_fm="
				+ word.getVoice_degree_fm() + ",last_huanbo_time="
				+ word.getLast_huanbo_time() + " where index_word_id="
				+ word.getIndex_word_id();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single quotes in the name are doubled so the name stays one SQL literal. After the check the
	 * shared database is closed and instance is cleared, so the next getInstance builds a new
	 * factory whose constructor reopens it.
	 */
	public boolean tabbleIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		String sql = "select count(1) as c from Sqlite_master where type ='table' and name ='"
				+ tableName.trim().replace("'", "''") + "' ";
		int count = this.getInt(sql);
		if (count > 0) {
			result = true;
		}
		db.close();
		instance=null;
		return result;
	}
	
	public OneWord getOneWord(int word_id) {
		OneWord word = null;
		Cursor c = db.query(TABLE_WORDS, null, "index_word_id=" + word_id, null, null, null, null);
		if (c.moveToFirst()) {
			word = new OneWord(c);
		}
		c.close();
		return word;
	}
	
	/**
	 * Quotes are removed from the lemma before it is spliced in. For the first match, words_levels
	 * rows are read in ascending book_id order, and column 1 of each is summed until the running
	 * total equals exactly 100. For example, values 40 then 60 stop at 100, while a total that
	 * passes 100 keeps adding every row.
	 */
	public OneWord getOneWordByLemma(String lemma){
		OneWord word = null;
		int book_id = 0;
		String sql = "select * from words where lemma='"+lemma.replace("'", "")+"'";
						
		Cursor c = db.rawQuery(sql, null);	
		if (c.moveToFirst()) {		
			sql = "select * from words_levels where index_word_id='"+c.getInt(0)+"' order by book_id asc";
			Cursor c1 = db.rawQuery(sql, null);
			
			while(c1.moveToNext()){				
				book_id += c1.getInt(1);
				if(book_id == 100)
					break;
			}
			
			
			word = new OneWord(c, book_id);
			c1.close();
		}
		c.close();
		return word;
	}
	
	/**
	 * SQLite matches column names without regard to case, so Index_word_id reaches the
	 * index_word_id column.
	 */
	public OneWord getOneWordById(int id) {
		return getOneWordOfWhere("Index_word_id="+id);
	}
	public List<RelationShip> getRelationshipOfWord(int index_word_id, int num) {
		List<RelationShip> list = new ArrayList<RelationShip>();
		String sql = "select * from colloc where index_word_id=" + index_word_id + " order by node_index asc limit " + num;
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			list.add(new RelationShip(c));
		}
		c.close();
		return list;
	}
	
	/**
	 * The limit of 1 means the loop sets r at most once; null means the word has no collocation
	 * rows.
	 */
	public RelationShip getRelationshipOfWord(int index_word_id) {
		RelationShip r = null;
		String sql = "select * from colloc where index_word_id=" + index_word_id + " order by node_index asc limit 1";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {

			r = new RelationShip(c);
		}
		c.close();
		return r;
	}
	
	/**
	 * If several rows share the node_index, the loop keeps the last one the cursor returns.
	 */
	public RelationShip getRelationshipOfWordForTest(int index_word_id, int node_index) {
		RelationShip r = null;
		String sql = "select * from " + TABLE_COLLOC + " where index_word_id=" + index_word_id + " and node_index="+node_index;
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {

			r = new RelationShip(c);
		}
		c.close();
		return r;
	}	


	/**
	 * Up to the four most recent distinct time_set days at the given degree, newest first, as
	 * yyyyMMdd integers.
	 */
	public ArrayList<Integer> getLastStudyDays(int familiarDegree) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		String sql = "select distinct time_set from words where degree_fm="
				+ familiarDegree + " order by time_set DESC limit 4";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			int id = c.getInt(0);
			ret.add(id);
		}
		c.close();
		return ret;
	}

	public int getStudyWordsCountInOneDay(int day, int familiarDegree) {
		String sql = "select count(1) from words where degree_fm="
				+ familiarDegree + " and time_set=" + day;
		return getInt(sql);
	}

	/**
	 * Cumulative count: every word at the degree whose time_set is on or before the given yyyyMMdd
	 * day.
	 */
	public int getStudyWordsCountBeforeOneDay(int day, int familiarDegree) {
		String sql = "select count(1) from words where degree_fm="
				+ familiarDegree + " and time_set<=" + day;
		return getInt(sql);
	}

	/**
	 * where is appended as raw SQL, so the caller must pass a complete, valid condition with its
	 * own quoting.
	 */
	public ArrayList<OneWord> getWordsOfWhere(String where) {
		ArrayList<OneWord> ret = new ArrayList<OneWord>();
		String sql = "select * from words where " + where;
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			OneWord word = new OneWord(c);
			ret.add(word);
		}
		c.close();
		return ret;
	}

	public OneWord getOneWordOfWhere(String where) {
		String sql = "select * from words where " + where;
		Cursor c = db.rawQuery(sql, null);
		OneWord word = null;
		if (c.moveToNext()) {
			word = new OneWord(c);
		}
		c.close();
		return word;
	}

	public Affix getOneAffixOfWhere(String where) {
		String sql = "select * from affix_info where " + where;
		Cursor c = db.rawQuery(sql, null);
		Affix aff = null;
		if (c.moveToNext()) {
			aff = new Affix(c);
		}
		c.close();
		return aff;
	}

	/**
	 * Returns column 0 of the first row as a string, or null when there are no rows.
	 */
	public String getStringBySQL(String sql) {
		Cursor c = db.rawQuery(sql, null);
		String ret = null;
		if (c.moveToNext()) {
			ret = c.getString(0);
		}
		c.close();
		return ret;
	}

	/**
	 * Keeps the order of getUnLnWords, which applies no ORDER BY.
	 */
	public ArrayList<Integer> getUnLnWordsID() {
		List<OneWord> list = getUnLnWords();
		ArrayList<Integer> word_ids = new ArrayList<Integer>();

		for (Iterator<OneWord> i = list.iterator(); i.hasNext();) {
			OneWord word = i.next();
			word_ids.add(word.getIndex_word_id());
		}
		return word_ids;
	}

	/**
	 * Every learned word that has isinc above 0, in ind order, each with its group set to 0 before
	 * it is returned.
	 */
	public List<OneWord> getLnWords() {
		List<OneWord> words = new ArrayList<OneWord>();
		Cursor c = db.query("words", null, "degree_fm>0 AND isinc>0", null,
				null, null, "ind ASC");
		while (c.moveToNext()) {
			OneWord word = new OneWord(c);
			word.setGroupBy(0);
			words.add(word);
		}
		c.close();
		return words;
	}

	public ArrayList<Integer> getLnWordsID() {
		List<OneWord> list = getLnWords();
		ArrayList<Integer> word_ids = new ArrayList<Integer>();

		for (Iterator<OneWord> i = list.iterator(); i.hasNext();) {
			OneWord word = i.next();
			word_ids.add(word.getIndex_word_id());
		}
		return word_ids;
	}

	public ArrayList<Integer> getUnFamiliarWordsID() {
		List<OneWord> list = getUnFamiliarWords();
		ArrayList<Integer> word_ids = new ArrayList<Integer>();

		for (Iterator<OneWord> i = list.iterator(); i.hasNext();) {
			OneWord word = i.next();
			word_ids.add(word.getIndex_word_id());
		}
		return word_ids;
	}

	public int getTodayUnFamiliarWordCount() {
		String sql = "select count(1) from words where degree_fm=10 AND time_set="
				+ getDate();
		return getInt(sql);
	}

	public ArrayList<Integer> getFamiliarWordsID() {
		List<OneWord> list = getFamiliarWords();
		ArrayList<Integer> word_ids = new ArrayList<Integer>();

		for (Iterator<OneWord> i = list.iterator(); i.hasNext();) {
			OneWord word = i.next();
			word_ids.add(word.getIndex_word_id());
		}
		return word_ids;
	}

	public int getTodayFamiliarWordCount() {
		String sql = "select count(1) from words where degree_fm=20 AND time_set="
				+ getDate();
		return getInt(sql);
	}

	/**
	 * pos picks a space-separated token of src as the word to hide; -1 or a position past the last
	 * token falls back to lemma.
	 */
	public static String hideWord(String src, int pos, String lemma) {
		if (src == null)
			return null;
		String[] rsEng = src.split(" ");
		String word;
		if (pos == -1 || pos >= rsEng.length)
			word = lemma;
		else
			word = rsEng[pos];
		return hideWord(src, word);
	}
	
	public static String hideWord(String src, String word) {
		if (src != null) {
			String underline = "";
			for (int i = 0; i < word.length(); i++) {
				underline += "_";
			}
			String[] words = src.split(" ");
			int i = 0;
			for (i = 0; i < words.length; i++) {
				if (words[i].toLowerCase().equals(word.toLowerCase()))
					break;
			}
			// 句子里没有与word完全相同的单词时，改为按子串查找
			if (i == words.length)
				return hideWordBySubstring(src, word);
			if (i == 0) {
				words[i] += ' ';
				underline += ' ';
			} else if (i == words.length - 1) {
				words[i] = ' ' + words[i];
				underline = ' ' + underline;
			} else {
				words[i] = ' ' + words[i] + ' ';
				underline = ' ' + underline + ' ';
			}
			return src.replace(words[i], underline);
		}
		return null;
	}

	/**
	 * Case-insensitive search for word; the hit is extended to the next space and replaced by the
	 * same number of underscores. If there is no hit, hideWord is retried with the last letter
	 * dropped. Example: "He studies" with "study" finds nothing, so "stud" is tried; no token
	 * equals it, the substring search matches at 3, extends to "studies", and returns "He
	 * _______".
	 */
	public static String hideWordBySubstring(String src, String word) {
		if (src == null)
			return null;
		int i = src.toLowerCase().indexOf(word.toLowerCase());

		if (i != -1) {
			int j = src.indexOf(" ", i);
			String word2;
			if (j == -1)
				word2 = src.substring(i);
			else
				word2 = src.substring(i, j);
			String underline = "";
			while (underline.length() < word2.length())
				underline += "_";
			return src.replace(word2, underline);
		}
		// 仍然找不出去掉最后一个字母继续找
		return hideWord(src, word.substring(0, word.length() - 1));
	}

	/**
	 * affix holds comma-separated forms, and the first form found in aff_content wins. Text after
	 * it is skipped up to the first Chinese character, and that run of Chinese characters is
	 * replaced once by five underscores. Example: "bio" in "bio- 生命" moves index from 0 to 3,
	 * skips "- ", and takes "生命", giving "bio- _____".
	 */
	public static String hideAffixSense(String aff_content, String affix) {
		if (aff_content == null) {
			return null;
		}
		// 找到第一次在句子中出现的词根或相应形式，然后取到第一个中文的位置
		String[] affs = affix.split(",");
		int index = -1;
		int i;
		for (i = 0; i < affs.length; i++) {// 找到第一次在句子中出现的词根或相应形式
			index = aff_content.toLowerCase().indexOf(affs[i].toLowerCase());
			if (index != -1) {
				break;
			}
		}
		// None of the forms occurs, so the text is returned unchanged.
		if (index == -1) {
			return aff_content;
		}
		index += affs[i].length();// 定位到词根或相应形式后
		while (index < aff_content.length()
				&& !isChinese(aff_content.charAt(index))) {
			index++;
		}
		String word2 = "";
		String underline = "_____";
		while (index < aff_content.length()
				&& isChinese(aff_content.charAt(index))) {
			word2 += aff_content.charAt(index);// 取汉字文字串
			index++;
		}
		return aff_content.replaceFirst(word2, underline);
	}

	/**
	 * Handles every affix of the word in list order: the one whose id equals affix_id gets its
	 * Chinese meaning masked, and every other affix gets its meaning replaced by its own
	 * aff_sense. Unlike the two-argument form, only lowercase ASCII letters are skipped after the
	 * form. When no Chinese run follows, the mask or sense is inserted at that spot instead.
	 */
	public static String hideAffixSense(String aff_content,
			List<Affix> affixList, int affix_id) {
		if (aff_content == null) {
			return null;
		}
		// 找到第一次在句子中出现的词根或相应形式，然后取到第一个中文的位置
		int index = -1;
		int i;

		for (int j = 0; j < affixList.size(); j++) {
			String[] affs = affixList.get(j).getAffix().split(",");
			for (i = 0; i < affs.length; i++) {// 找到第一次在句子中出现的词根或相应形式
				index = aff_content.toLowerCase().indexOf(
						affs[i].toLowerCase());
				if (index != -1) {
					break;
				}
			}
			// An affix with no form in the text leaves the content as it is and moves on to the
			// next affix.
			if (index == -1) {
				continue;
			}
			index += affs[i].length();// 定位到词根或相应形式后
			while (index < aff_content.length()
					&& aff_content.charAt(index) >= 'a'
					&& aff_content.charAt(index) <= 'z') {
				index++;
			}
			String word2 = "";
			String underline = "_____";
			while (index < aff_content.length()
					&& isChinese(aff_content.charAt(index))) {
				word2 += aff_content.charAt(index);// 取汉字文字串
				index++;
			}
			if (affixList.get(j).getAffix_id() == affix_id) {
				if (word2.length() > 0) {
					aff_content = aff_content.replaceFirst(word2, underline);
				} else {
					aff_content = aff_content.substring(0, index) + underline
							+ aff_content.substring(index);
				}
			} else {
				if (word2.length() > 0) {
					aff_content = aff_content.replaceFirst(word2,
							affixList.get(j).getAff_sense());
				} else {
					aff_content = aff_content.substring(0, index)
							+ affixList.get(j).getAff_sense()
							+ aff_content.substring(index);
				}
			}
		}
		return aff_content;
	}

	/**
	 * Cuts the text at the first character with code 8594, splits the rest on '+', and picks part
	 * affix_id. The leading lowercase letters of that part are kept and the rest becomes five
	 * underscores. Example: "spect看" keeps "spect" and becomes "spect_____". affix_id must be
	 * below the number of parts.
	 */
	public static String hideAffixSense(String aff_content, int affix_id) {
		if (aff_content == null) {
			return null;
		}
		int index = aff_content.indexOf((char) 8594);
		if (index >= 0) {
			aff_content = aff_content.substring(0, index);
		}
		String[] affs = aff_content.split("\\+");
		String affix = affs[affix_id];
		int i;
		for (i = 0; i < affix.length(); i++) {
			if (affix.charAt(i) >= 'a' && affix.charAt(i) <= 'z')
				continue;
			else
				break;
		}
		String maskedAffix = affix.substring(0, i) + "_____";
		// replaceAll reads the part as a regular expression and applies it to the trimmed text, so
		// anything after the cut point is dropped from the result.
		return aff_content.replaceAll(affix, maskedAffix);
	}

	public static boolean isChinese(char c) {
			int code = c;
			return (code >= 19968 && code <= 171941);// 汉字的数字区间
	}

	/**
	 * Raising a uniform value in [0, 1) to a power above 1 biases picks toward low indices.
	 * Example: 0.5 becomes about 0.326, so with total 10 the result is 3; the modulo keeps the
	 * result below total. A total of 0 throws ArithmeticException from the integer modulo.
	 */
	public static int rand(int total) {
		return (int) (Math.pow(Math.random(), 1.6179999999999999) * total) % total;
	}

	/**
	 * Finds the first '.', then walks left while characters lie between 'A' and 'z'. The letters
	 * found are returned as the part-of-speech tag. Example: " a.快速 n.速度" has '.' at 2, stops at
	 * the space at 0, and returns "a".
	 */
	public static String getType(String senses) {
		String text = senses;
		int i = text.indexOf('.');
		int j;
		for (j = i - 1; j >= 0; j--) {
			char x = text.charAt(j);
			if (x < 'A' || x > 'z')
				break;
		}
		return text.substring(j + 1, i);
	}

	public static void main(String args[]) {
		System.out.println(WordFactory.getType(" a.快速 n.速度"));
	}
	
	//----------------get search data----------------
	
	public List<SearchData> getSearchData(String in) {
		// Single quotes are stripped so the input stays inside the LIKE literal. Prefix match on
		// lemma gives at most 10 rows, and each "#n" in senses_senior becomes two spaces for
		// display.
		List<SearchData> searchs= new ArrayList<SearchData>();
		in = in.replace("'", "");
		Log.e("search", in);
		Cursor cursor = db.rawQuery("select * from words where lemma like '" + in + "%' limit 10",null);
		while(cursor.moveToNext()){
			String lemma = cursor.getString(cursor.getColumnIndex("lemma"));
			String senses = cursor.getString(cursor.getColumnIndex("senses_senior"));
			senses = senses.replace("#n", "  ");
			String phonetic = cursor.getString(cursor.getColumnIndex("phonetic"));
			SearchData search = new SearchData(lemma, senses, phonetic);
			searchs.add(search);
		}
		cursor.close();
		
		return searchs;
	}
	//---------------Time Tools-----------------------------
	public static int getDate() {
		Date now = new Date();
		return Integer.parseInt(df.format(now));
	}

	/**
	 * Subtracts 48 hours from now before formatting, so it gives the yyyyMMdd value two days
	 * earlier.
	 */
	public static int getTheDayBeforeYestorday() {
		Date now = new Date();
		now.setTime(now.getTime() - 48 * 60 * 60 * 1000);
		return Integer.parseInt(df.format(now));
	}

	/**
	 * Minutes since the Unix epoch, the unit used by last_test_time, time_forget and the
	 * wordReviewTime intervals.
	 */
	public static int getTime() {
		Date now = new Date();
		return (int) (now.getTime() / 1000 / 60);
	}
	
	/**
	 * A stored "0" is widened to eight zeros so it parses with the yyyyMMdd format instead of
	 * failing.
	 */
	public static int getDaysBeforeToday(String dateStr){
		long days = 0;
		if(dateStr.equals("0")){
			dateStr = "00000000";
		}
		try {
			Date date = df.parse(dateStr);
			// Both dates are taken at midnight, so the difference, rounded, counts whole days. A
			// parse failure returns 0.
			Date now = df.parse(df.format(new Date()));
			days = now.getTime() - date.getTime();
			days = Math.round(days / 1000.0 / 60 / 60 / 24);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (int)days;
	}
	
	/**
	 * Same value as getDate, built from the dashed format with its dashes removed.
	 */
	public static int getDate2() {
		Date now = new Date();
		return Integer.parseInt(df2.format(now).replace("-", ""));
	}
	
}
