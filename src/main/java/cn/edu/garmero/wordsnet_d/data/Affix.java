/*
 * Holds one root or affix record read from a cursor row and formats it as colon-separated text.
 * The static toString(Context, int) asks WordFactory for a word's affix list and joins the
 * formatted records, one per line.
 */
package cn.edu.garmero.wordsnet_d.data;

import android.content.Context;
import android.database.Cursor;

import cn.edu.garmero.wordsnet_d.db.WordFactory;

import java.util.List;

public class Affix {
	private int affix_id;//词根id
	private String affix;//词根词缀
	private String wordrelated;//相关单词
	private String aff_sense;//词根词义
	private int aff_type;//类型（词根or词缀）
	
	public Affix() {
		
	}
	
	/**
	 * Reads the columns by position in the order id, affix, related words, sense, type, so the
	 * query must select them in exactly that order.
	 */
	public Affix(Cursor c) {
		this(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4));
	}
	
	public Affix(int affix_id, String affix, String wordrelated, String aff_sense,
			int aff_type) {
		this.affix_id = affix_id;
		this.affix = affix;
		this.wordrelated = wordrelated;
		this.aff_sense = aff_sense;
		this.aff_type = aff_type;
	}


	public int getAffix_id() {
		return affix_id;
	}


	public void setAffix_id(int affix_id) {
		this.affix_id = affix_id;
	}


	public String getAffix() {
		return affix;
	}


	public void setAffix(String affix) {
		this.affix = affix;
	}


	public String getWordrelated() {
		return wordrelated;
	}


	public void setWordrelated(String wordrelated) {
		this.wordrelated = wordrelated;
	}


	public String getAff_sense() {
		return aff_sense;
	}


	public void setAff_sense(String aff_sense) {
		this.aff_sense = aff_sense;
	}


	public int getAff_type() {
		return aff_type;
	}


	public void setAff_type(int aff_type) {
		this.aff_type = aff_type;
	}
	
	/**
	 * Fields are joined with ':' in constructor order; for example id 3, affix "bio", related
	 * "biology", sense "life" and type 1 give "3:bio:biology:life:1".
	 */
	public static String toString(Affix affix) {
		return affix.getAffix_id() + ":" + affix.getAffix() + ":"
				+ affix.getWordrelated() + ":" + affix.getAff_sense() + ":" + affix.getAff_type();
	}
	
	/**
	 * 得到某索引单词的所有词根词缀信息
	 * @param word_id 索引单词的id
	 */
	public static String toString(Context mContext, int word_id) {
		WordFactory wf = WordFactory.getInstance(mContext);
		List<Affix> affixList = wf.getAffixList(word_id);
		// Every record, including the last, is followed by "\n"; a word with no affix records
		// yields an empty string.
		String str = "";
		for(int i = 0; i < affixList.size(); i++)
			str += toString(affixList.get(i)) + "\n";
		return str;
	}
}
