/*
 * Holds one collocation row for a word: its English and Chinese text, a type code and a word_str
 * string encoding word positions, read from a Cursor or passed in directly. applyDetail later
 * replaces the text and word_str with those of a WordDetail. getWordIndexes parses word_str into
 * int positions.
 */
package cn.edu.garmero.wordsnet_d.bean.word;

import android.database.Cursor;

public class Collocation {
	private final int wordId;
	private final int collocType;
	private String collocEng;
	private String collocCn;
	private String wordStr;
	private WordDetail detail;
	private WordSpelling word;

	/**
	 * The cursor must already sit on a row that has all five named columns.
	 */
	public Collocation(Cursor cursor) {
		this(
				cursor.getInt(cursor.getColumnIndex("index_word_id")),
				cursor.getInt(cursor.getColumnIndex("colloc_type")),
				cursor.getString(cursor.getColumnIndex("colloc_eng")),
				cursor.getString(cursor.getColumnIndex("colloc_cn")),
				cursor.getString(cursor.getColumnIndex("word_str")));
	}

	public Collocation(int wordId, int collocType, String collocEng, String collocCn, String wordStr) {
		super();
		this.wordId = wordId;
		this.collocType = collocType;
		this.collocEng = collocEng;
		this.collocCn = collocCn;
		this.wordStr = wordStr;
		this.detail = null;
	}

	public String getCollocCn() {
		return this.collocCn;
	}

	public String getCollocEng() {
		// Normalizes apostrophes on each call: the right single quote U+2019 and an escaped \'
		// both become a plain '. collocEng must not be null.
		return this.collocEng.replace('\u2019', '\'').replace("\\'", "'");
	}

	public int getCollocType() {
		return this.collocType;
	}

	public WordSpelling getWord() {
		return this.word;
	}

	public int getWordId() {
		return this.wordId;
	}

	public WordDetail getDetail() {
		return this.detail;
	}

	public String getWordStr() {
		return this.wordStr;
	}

	public void applyDetail(WordDetail detail) {
		this.collocEng = detail.getCollocEng();
		this.collocCn = detail.getCollocCn();
		this.wordStr = detail.getCollocWordStr();
		this.detail = detail;
	}

	public Collocation(Cursor cursor, WordSpelling word) {
		this(cursor);
		this.word = word;
	}

	/**
	 * Returns null when word_str is null. For a type above 1, only the first ;-separated group is
	 * used and its first comma item is dropped: "5,2,4;9,1" gives [2, 4]. Otherwise each group is
	 * an id,index pair, and the index of the pair whose id equals the word id is returned: with
	 * word id 15, "12,3;15,7" gives [7], and no match gives null. Non-numeric items throw
	 * NumberFormatException.
	 */
	public static int[] getWordIndexes(Collocation colloc) {
		if (colloc.getWordStr() == null)
			return null;
		String[] strIndexes = colloc.getWordStr().split(";");
		int[] result;
		if (colloc.getCollocType() > 1) {
			strIndexes = strIndexes[0].split(",");
			result = new int[strIndexes.length - 1];
			for (int i = 1; i < strIndexes.length; ++i)
				result[i - 1] = Integer.parseInt(strIndexes[i]);
		} else {
			for (String str : strIndexes) {
				String[] temp = str.split(",");
				if (temp.length == 2) {
					if (Integer.parseInt(temp[0]) == colloc.getWordId()) {
						result = new int[1];
						result[0] = Integer.parseInt(temp[1]);
						return result;
					}
				}
			}
			result = null;
		}
		return result;
	}

}
