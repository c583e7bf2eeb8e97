/*
 * Models one word row for study screens: dictionary columns read from a Cursor, plus the user's
 * review log (UserWordLog) and study flags (WordStudyState). Constructors chain so the
 * column-reading one runs first and builds stats and flags from the word id. The Cursor-only
 * constructor then replaces them with values read from the same row. The phonetic and audio
 * getters check UserPreferences on each call, and getLevelLabel, getNote and getSentence query
 * WordDao. getShortMeanings derives altered variants of the meanings through a letter-swap table.
 */
package cn.edu.garmero.wordsnet_d.bean.word;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;

public class WordBean implements Comparable<WordBean>, Serializable {

	private int wordId;
	private String lemma;
	private final String lemmaMark;
	private String senses;
	private final String sensesBasic;
	private String phonetic;
	private final String phoneticUk;
	private final int lemmaType;
	private final int levelMin;
	private final int haveAudioUs;
	private final int haveAudioUk;
	private UserWordLog stats;
	private WordStudyState flags;
	private int wordType;
	/** Marked once the word has been added to the user's word list while reading an essay. */
	private boolean added;

	/**
	 * The cursor must also carry the log and flag columns; the stats and flags the chained
	 * constructor built from the word id are replaced here.
	 */
	public WordBean(Cursor cursor) {
		this(cursor, false);
		this.stats = new UserWordLog(cursor);
		this.flags = new WordStudyState(cursor);
	}

	/**
	 * Per-instance swap table shared by both substitute methods. Each lowercase letter has an
	 * entry, and some swaps are one-way, such as j to g while g goes to k. Characters like digits
	 * or punctuation have no entry.
	 */
	private final Map<Character, Character> letterSwaps = new HashMap<Character, Character>() {
		{
			put('a', 'e');
			put('e', 'i');
			put('i', 'e');
			put('o', 'u');
			put('u', 'o');
			put('m', 'n');
			put('n', 'm');
			put('b', 'p');
			put('p', 'b');
			put('d', 't');
			put('t', 'd');
			put('s', 'z');
			put('z', 's');
			put('k', 'g');
			put('g', 'k');
			put('f', 'v');
			put('v', 'f');
			put('l', 'r');
			put('r', 'l');
			put('j', 'g');
			put('w', 'y');
			put('x', 'y');
			put('y', 'w');
			put('c', 'k');
			put('q', 'w');
			put('h', 'g');
		}
	};

	/**
	 * Skips leading vowels and swaps the first other character, keeping its case. For example,
	 * "Apple" skips A and swaps p to b, giving "Abple". An all-vowel string, or a character with
	 * no entry, comes back unchanged.
	 */
	private String substituteFirstConsonant(String str) {
		int i = 0;
		char currentChar = 0;
		while (i < str.length()) {
			currentChar = Character.toLowerCase(str.charAt(i));
			if (!(currentChar == 'a' || currentChar == 'e'
					|| currentChar == 'i' || currentChar == 'o' || currentChar == 'u'))
				break;
			i++;
		}
		Character swap = i < str.length() ? letterSwaps.get(currentChar) : null;
		if (swap == null)
			return str;
		char swapChar = swap;
		if (Character.isUpperCase(str.charAt(i)))
			swapChar = Character.toUpperCase(swapChar);
		String result = (i > 0 ? str.substring(0, i) : "");
		result += swapChar;
		result += ++i < str.length() ? str.substring(i) : "";
		return result;
	}

	/**
	 * Swaps the first vowel and keeps its case, returning null when there is none: "cat" gives
	 * "cet" and "Ox" gives "Ux". The lookup is unboxed directly, which relies on every vowel
	 * having an entry.
	 */
	private String substituteFirstVowel(String str) {
		int i = 0;
		char currentChar = 0;
		while (i < str.length()) {
			currentChar = Character.toLowerCase(str.charAt(i));
			if (currentChar == 'a' || currentChar == 'e' || currentChar == 'i'
					|| currentChar == 'o' || currentChar == 'u')
				break;
			i++;
		}
		if (i >= str.length())
			return null; // no vowels
		char swapChar = letterSwaps.get(currentChar);
		if (Character.isUpperCase(str.charAt(i)))
			swapChar = Character.toUpperCase(swapChar);
		String result = (i > 0 ? str.substring(0, i) : "");
		result += swapChar;
		result += ++i < str.length() ? str.substring(i) : "";
		return result;
	}

	public static enum WordStatus {
		TYPE_UNLEARN(-1), // 未学习
		TYPE_UNFAMILIAR(0), // 不熟悉
		TYPE_FAMILIAR(1), // 很熟悉
		TYPE_TOO_EASY(2);// 简单

		WordStatus(int status) {

		}
	}

	/**
	 * Same as the Cursor constructor, then sets the word type that getLevelLabel tests.
	 */
	public WordBean(Cursor cursor, int type) {
		this(cursor);
		this.wordType = type;
	}

	public boolean isWordStarred() {
		return this.flags.isDifficult();
	}

	public boolean isWordHidden() {
		return this.flags.isMarked();
	}

	public void setWordType(int wordType) {
		this.wordType = wordType;
	}

	/**
	 * Reads the word's dictionary columns; stats and flags are then built from the word id alone.
	 */
	public WordBean(Cursor cursor, boolean fromSimpleWordTable) {
		this(
				cursor.getInt(cursor.getColumnIndex("index_word_id")),
				cursor.getString(cursor.getColumnIndex("lemma")),
				cursor.getString(cursor.getColumnIndex("lemma_mark")),
				cursor.getString(cursor.getColumnIndex("senses_senior")),
				cursor.getString(cursor.getColumnIndex("senses_basic")),
				cursor.getString(cursor.getColumnIndex("phonetic")),
				cursor.getString(cursor.getColumnIndex("phonetic_uk")),
				cursor.getInt(cursor.getColumnIndex("lemma_type")),
				cursor.getInt(cursor.getColumnIndex("level_min")),
				cursor.getInt(cursor.getColumnIndex("haveaudio_us")),
				cursor.getInt(cursor.getColumnIndex("haveaudio_uk")));
		this.stats = new UserWordLog(this.wordId);
		this.flags = new WordStudyState(this.wordId);
	}

	/**
	 * senses must not be null; both the "#n" marker and a literal backslash-n are turned into two
	 * spaces.
	 */
	private WordBean(int wordId, String lemma, String lemmaMark,
			String senses, String sensesBasic, String phonetic,
			String phoneticUK, int lemmaType, int levelMin, int have_audio_us,
			int have_audio_uk) {
		this.wordId = wordId;
		this.lemma = lemma;
		this.lemmaMark = lemmaMark;
		this.senses = senses.replace("#n", "  ");
		this.senses = this.senses.replace("\\n", "  ");
		this.sensesBasic = sensesBasic;
		this.phonetic = phonetic;
		this.phoneticUk = phoneticUK;

		this.lemmaType = lemmaType;
		this.levelMin = levelMin;
		this.haveAudioUs = have_audio_us;
		this.haveAudioUk = have_audio_uk;
	}

	public void setWordStarred(boolean isStarred) {
		this.flags.setDifficult(isStarred);
	}

	public void setWordHidden(boolean isHidden) {
		this.flags.setMarked(isHidden);
	}

	/**
	 * Ignored when no log is attached; otherwise writes the sense degree that getStatsRank reads
	 * back.
	 */
	public void setStatsLevel(int mastery) {
		if (this.stats != null) {
			this.stats.setSenseDegreeFm(mastery);
		}
	}

	public void setStats(UserWordLog stats) {
		this.stats = stats;
	}

	/**
	 * Compares wordType with book ids from WordDao. 0 gets the low-frequency label, then single
	 * ids at indexes 6, 0, 1 and 2 are checked, then sums of the ids at 0, 1 and 2 for words in
	 * several books. Checks run in order, so a single id that equals a sum wins. For example, with
	 * ids 1, 2 and 4 at indexes 0 to 2, a wordType of 3 gives the combined label for the first
	 * two. Anything else gives an empty string.
	 */
	public String getLevelLabel() {
		WordDao wordDao = WordDao.getInstance();
		if (this.wordType == 0) {
			return "低频单词";
		} else if (this.wordType == wordDao.getBookIdByIndex(6)) {
			return "高中单词";
		} else if (this.wordType == wordDao.getBookIdByIndex(0)) {
			return "四级单词";
		} else if (this.wordType == wordDao.getBookIdByIndex(1)) {
			return "六级单词";
		} else if (this.wordType == wordDao.getBookIdByIndex(2)) {
			return "考研单词";
		} else if (this.wordType == wordDao.getBookIdByIndex(0) + wordDao.getBookIdByIndex(1)) {
			return "四级,六级单词";
		} else if (this.wordType == wordDao.getBookIdByIndex(0) + wordDao.getBookIdByIndex(2)) {
			return "四级,考研单词";
		} else if (this.wordType == wordDao.getBookIdByIndex(1) + wordDao.getBookIdByIndex(2)) {
			return "六级,考研单词";
		} else if (this.wordType == wordDao.getBookIdByIndex(0) + wordDao.getBookIdByIndex(1)
				+ wordDao.getBookIdByIndex(2)) {
			return "四级,六级,考研单词";
		} else {
			return "";
		}
	}

	/**
	 * The log's degreeFm, or 0 without a log; getStatsRound returns the same value.
	 */
	public int getReviewCount() {
		return this.stats == null ? 0 : this.stats.getDegreeFm();
	}

	/**
	 * Puts one-character strings after longer ones and otherwise orders by ascending length, so
	 * the shortest multi-character meanings come first.
	 */
	static class SenseLengthComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
			if (lhs.length() == 1 && rhs.length() > 1)
				return 1;
			else if (lhs.length() > 1 && rhs.length() == 1)
				return -1;
			else
				return lhs.length() - rhs.length();
		}

	}

	/**
	 * Sorts the array from getMeanings in place through its list view. It takes the first two
	 * meanings that contain a vowel, with that vowel swapped. Then, scanning back from the end but
	 * not below index 2, it adds up to one (for 4–5 meanings) or two (for 6 or more)
	 * multi-character meanings with their first consonant swapped. Example: cat, a, dog, fish
	 * sorts to cat, dog, fish, a and yields cet, dug, vish.
	 */
	public List<String> getShortMeanings() {
		List<String> meanings = Arrays.asList(getMeanings());
		Collections.sort(meanings, new SenseLengthComparator());
		List<String> shortMeanings = new ArrayList<String>();
		int numPrefix = 2;
		int numSuffix = 0;
		if (meanings.size() >= 4 && meanings.size() <= 5)
			numSuffix = 1;
		else if (meanings.size() >= 6)
			numSuffix = 2;

		for (int i = 0; numPrefix > 0 && i < meanings.size(); ++i) {
			String substituted = substituteFirstVowel(meanings.get(i));
			if (substituted != null) {
				shortMeanings.add(substituted);
				--numPrefix;
			}
		}
		for (int i = meanings.size() - 1; numSuffix > 0 && i >= 2; --i) {
			if (meanings.get(i).length() != 1) {
				shortMeanings.add(substituteFirstConsonant(meanings.get(i)));
				--numSuffix;
			}
		}
		return shortMeanings;
	}

	/**
	 * Time of the log's last degreeFm change, or 0 when no log is attached.
	 */
	public long getLastReviewTime() {
		return this.stats == null ? 0 : this.stats.getFmChangeTime();
	}

	public int getWordId() {
		return this.wordId;
	}

	public String getLemma() {
		return this.lemma;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public int getLemmaType() {
		return this.lemmaType;
	}

	public int getLevelMin() {
		return this.levelMin;
	}

	/**
	 * Picks the US or UK phonetic from the current preference on every call, so the result follows
	 * a preference change without reloading the word.
	 */
	public String getPhonetic() {
		if (UserPreferences.isUsPronounce()) {
			return this.phonetic;
		} else {
			return this.phoneticUk;
		}

	}

	/**
	 * Sense degree from the log, or 0 when no log is attached; the aliases below delegate here.
	 */
	public int getStatsRank() {
		return this.stats == null ? 0 : this.stats.getSenseDegreeFm();
	}

	/**
	 * Same value as getStatsRank: the sense degree of the user's log, 0 without a log.
	 */
	public int getSenseDegreeFm() {
		return getStatsRank();
	}

	/**
	 * Read side of setStatsLevel: the sense degree.
	 */
	public int getStatsLevel() {
		return getStatsRank();
	}

	/**
	 * Read side of setStatsRound: the log's degreeFm, 0 without a log.
	 */
	public int getStatsRound() {
		return getReviewCount();
	}

	/**
	 * The senses read from senses_senior, same as getSenses.
	 */
	public String getSensesSenior() {
		return getSenses();
	}

	/**
	 * The Chinese meaning shown with the word: the senses from senses_senior.
	 */
	public String getCnMeaning() {
		return getSenses();
	}

	public String getSensesBasic() {
		return this.sensesBasic;
	}

	/**
	 * The user's own note on this word, or null.
	 */
	public String getNote() {
		return WordDao.getInstance().getUserNote(wordId);
	}

	/**
	 * The example sentence of the word's first collocation, or null.
	 */
	public String getSentence() {
		// Queries WordDao on each call and returns null when there is no first collocation or it
		// has no word attached; otherwise it returns that word's spelling.
		Collocation first = WordDao.getInstance().getCollocation(wordId, 0);
		return first == null || first.getWord() == null ? null : first.getWord().getSpelling();
	}

	public String getSenses() {
		return this.senses;
	}

	/**
	 * Counts the /-separated parts of lemma_mark, with null counting as 0. split drops trailing
	 * empty parts, so "ab/" counts as 1.
	 */
	public int getMeaningCount() {
		if (this.lemmaMark == null)
			return 0;
		return this.lemmaMark.split("/").length;
	}

	/**
	 * With at most one part it returns the lemma alone, so the array always has at least one
	 * element.
	 */
	public String[] getMeanings() {
		if (this.getMeaningCount() <= 1)
			return new String[] { getLemma() };
		else
			return this.lemmaMark.split("/");
	}

	/**
	 * Wraps each meaning in a font tag whose color alternates by index (even indexes get the first
	 * resource color, odd the second) and parses the result as HTML; an empty first part is
	 * replaced by the lemma.
	 */
	public Spanned getFormattedMeanings(Context ctx) {
		String[] meanings = getMeanings();
		if (meanings[0].length() == 0)
			meanings[0] = getLemma();
		String meaning = "";
		for (int i = 0; i < meanings.length; ++i)
			meaning += "<font color='"
					+ (i % 2 == 0 ? ctx.getResources().getColor(
							R.color.add_word_first_color) : ctx.getResources()
							.getColor(R.color.add_word_second_color)) + "'>"
					+ meanings[i] + "</font>";
		return Html.fromHtml(meaning);
	}

	public UserWordLog getStats() {
		return this.stats;
	}

	@Override
	public int compareTo(WordBean another) {
		return 0;
	}

	@Override
	public String toString() {
		return lemma + "\n音标 " + phonetic + "\n释义 " + senses;
	}

	/**
	 * Audio flag for the currently preferred accent, returned as stored.
	 */
	public int getAudioFlag() {
		if (UserPreferences.isUsPronounce()) {
			return this.haveAudioUs;
		} else {
			return this.haveAudioUk;
		}

	}

	/**
	 * Replaces both stats and flags from the cursor's current row, which needs the log and flag
	 * columns.
	 */
	public void loadStats(Cursor c) {
		this.stats = new UserWordLog(c);
		this.flags = new WordStudyState(c);
	}

	/**
	 * Ignored when no log is attached; otherwise writes the degreeFm that getReviewCount and
	 * getStatsRound read.
	 */
	public void setStatsRound(int senseCombination) {
		if (this.stats != null) {
			this.stats.setDegreeFm(senseCombination);
		}

	}
}
