/*
 * Carries search results in two shapes: a single entry with lemma, senses, phonetic and a count,
 * or several results as senses plus a string list. Fields a shape does not use stay null or zero.
 */
package cn.edu.garmero.wordsnet_d.bean.word;

import java.util.List;

/**
 * 搜索数据封装类
 */
public class SearchData {
	// 搜索结果为多个时使用
	private final String senses;
	private List<String> senseList;
	
	// 搜索结果单个时使用
	private int senseCount;
	private String lemma;
	private String phonetic;
	// Set once the word has been added to the user's book.
	private boolean added;

	/**
	 * The text argument is not stored; senseCount is the value getId returns.
	 */
	public SearchData(int senseCount, String text, String lemma, String senses, String phonetic)  {
		this.senseCount = senseCount;
		this.lemma = lemma;
		this.senses = senses;
		this.phonetic = phonetic;
	}

	public SearchData(String lemma, String senses, String phonetic) {
		this.lemma = lemma;
		this.senses = senses;
		this.phonetic = phonetic;
	}

	/**
	 * Multi-result shape: lemma and phonetic stay null, so getWord, getLemma and getPhonetic
	 * return null.
	 */
	public SearchData(String senses, List<String> senseList) {
		this.senses = senses;
		this.senseList = senseList;
	}

	public List<String> getSenseList() {
		return this.senseList;
	}

	public int getId() {
		return senseCount;
	}

	public String getLemma() {
		return lemma;
	}

	public String getPhonetic() {
		return this.phonetic;
	}

	public String getSenses() {
		return this.senses;
	}

	/**
	 * getWord returns the lemma, getMeaning the senses and getTranslations the sense list.
	 */
	public String getWord() {
		return lemma;
	}

	public String getMeaning() {
		return senses;
	}

	public List<String> getTranslations() {
		return senseList;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	@Override
	public String toString() {
		return "SearchData [lemma=" + this.lemma + ", senses=" + this.senses
				+ ", phonetic=" + phonetic + "]";
	}
}
