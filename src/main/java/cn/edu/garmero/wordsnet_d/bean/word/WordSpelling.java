/*
 * Holds a word's spelling and pronunciation, set once by the constructor; the id argument is not
 * kept.
 */
package cn.edu.garmero.wordsnet_d.bean.word;

public class WordSpelling {
	private String spelling;
	private String pronunciation;

	public WordSpelling(int id, String spelling, String pronunciation) {
		this.spelling = spelling;
		this.pronunciation = pronunciation;
	}

	public String getPronunciation() {
		return this.pronunciation;
	}

	public String getSpelling() {
		return this.spelling;
	}
}
