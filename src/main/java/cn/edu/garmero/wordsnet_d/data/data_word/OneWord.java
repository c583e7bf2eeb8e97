/*
 * Holds one vocabulary entry: its dictionary text plus study-progress numbers. It is built from a
 * database Cursor row, from explicit values, or from a Parcel, and it answers display questions
 * such as the split meanings, coloured meanings, altered decoy senses and a level label. The
 * Parcel path carries only a subset of the fields, so an unparcelled copy keeps defaults for the
 * rest. Marking, saving, favourite, learned and related-word queries go straight to the
 * WordDatabase singleton, so they need a Context.
 */
package cn.edu.garmero.wordsnet_d.data.data_word;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.common.BookConstants;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Comparable is raw, so compareTo casts its argument and throws ClassCastException for anything
 * that is not a OneWord.
 */
public class OneWord  implements Parcelable,Serializable,Comparable {
	private int wordId;
	private String lemma;
	private String lemmaMark;
	private String senses;
	private String sensesSch;
	private String phonetic;
	private int lemmaType;
	private int levelMin;
	private String affContent;
	private int haveaudioUs;
     private int studyLevel;
	//学习时间
	private int timeSet;
	//熟悉度
	private int degreeFm;

	private int voiceDegreeFm;

	private int lastHuanboTime;
	// 分辨熟悉度
	private int senseDegreeFm;
	//最近一次测试时间
	private int lastTestTime;
	//遗忘时间
	private int timeForget;

	private int nextTestTime;

	private int testCount;
	//标记困难
	private int difficulty;

	private int timeLock;
	private int searchSign;
	//单词所属词典的类型
	private int bookLevel;

	private int reviewTime;

	private int voiceTime;

	/**
	 * Built per instance with this object; replaceFirstVowel and replaceFirstConsonant read
	 * replacement letters from it by lower-case key.
	 */
	Map<Character, Character> letterMap = new LetterMapping(this);
	
	/**
	 * Only ordering key used by compareTo; it is set only through the Parcel path and otherwise
	 * stays 0.
	 */
	private int sortKey;
	
	private int hitCount;
	
	private int scheduleVersion = 2;

	/**
	 * Reads fields in exactly the order writeToParcel writes them (wordId, sortKey, then the
	 * strings, then the ints); changing one side without the other shifts every later value.
	 */
	public static final Parcelable.Creator<OneWord> CREATOR = new Parcelable.Creator<OneWord>() {
		@Override
		public OneWord createFromParcel(Parcel in) {
			OneWord w = new OneWord();
			w.wordId = in.readInt();
			w.sortKey = in.readInt();
			w.lemma = in.readString();
			// The stored senses already had "#n" replaced when first built, and this assignment
			// skips the constructor, so no second replacement happens.
			w.senses = in.readString();
			w.sensesSch = in.readString();
			w.phonetic = in.readString();
			w.affContent = in.readString();
			w.haveaudioUs = in.readInt();
			w.timeSet = in.readInt();
			w.degreeFm = in.readInt();
			w.voiceDegreeFm = in.readInt();
			w.lastHuanboTime = in.readInt();
			w.senseDegreeFm = in.readInt();
			w.lastTestTime = in.readInt();
			return w;
		}

		@Override
		public OneWord[] newArray(int size) {
			return new OneWord[size];
		}
	};

	
	/**
	 * @return the hitCount
	 */
	public int getHitCount() {
		return hitCount;
	}

	public void incrementHitCount() {
		this.hitCount++;
	}

	@Override
	public int compareTo(Object another) {
		// Orders words by sortKey alone, ascending.
		return compareByKey((OneWord)another);
	}
	
	public OneWord() {}
	/**
	 * Reads columns by name; the "senses_senior" column fills senses, and every study-progress
	 * column must be present in the query or getColumnIndex fails.
	 */
	public OneWord(Cursor cursor) {
		this(
				cursor.getInt(cursor.getColumnIndex("index_word_id")),
				cursor.getString(cursor.getColumnIndex("lemma")),
				cursor.getString(cursor.getColumnIndex("lemma_mark")),
				cursor.getString(cursor.getColumnIndex("senses_senior")),
				cursor.getString(cursor.getColumnIndex("senses_sch")),
				cursor.getString(cursor.getColumnIndex("phonetic")),
				cursor.getInt(cursor.getColumnIndex("lemma_type")),
				cursor.getInt(cursor.getColumnIndex("level_min")),
				cursor.getString(cursor.getColumnIndex("aff_content")),
				cursor.getInt(cursor.getColumnIndex("haveaudio_us")),
				cursor.getInt(cursor.getColumnIndex("time_set")), 
				cursor.getInt(cursor.getColumnIndex("degree_fm")), 
				cursor.getInt(cursor.getColumnIndex("voice_degree_fm")), 
				cursor.getInt(cursor.getColumnIndex("last_huanbo_time")), 
				cursor.getInt(cursor.getColumnIndex("sense_degree_fm")),
				cursor.getInt(cursor.getColumnIndex("last_test_time")),
				cursor.getInt(cursor.getColumnIndex("time_forget")),
				cursor.getInt(cursor.getColumnIndex("time_lock")),
				cursor.getInt(cursor.getColumnIndex("next_test_time")),
				cursor.getInt(cursor.getColumnIndex("test_count")),				
				cursor.getInt(cursor.getColumnIndex("difficulty")), 
				cursor.getInt(cursor.getColumnIndex("search_sign")));
	}
	/**
	 * Reads only the ten dictionary columns, so timeSet, degreeFm and the other study fields stay
	 * 0.
	 */
	public OneWord(Cursor cursor, boolean hasStudySchedule) {
		this(cursor.getInt(cursor.getColumnIndex("index_word_id")),
				cursor.getString(cursor.getColumnIndex("lemma")),
				cursor.getString(cursor.getColumnIndex("lemma_mark")),
				cursor.getString(cursor.getColumnIndex("senses_senior")),
				cursor.getString(cursor.getColumnIndex("senses_sch")),
				cursor.getString(cursor.getColumnIndex("phonetic")),
				cursor.getInt(cursor.getColumnIndex("lemma_type")),
				cursor.getInt(cursor.getColumnIndex("level_min")),
				cursor.getString(cursor.getColumnIndex("aff_content")),
				cursor.getInt(cursor.getColumnIndex("haveaudio_us")) );	
	}
	
	/**
	 * Adds bookLevel, which only getLevelLabel reads; the other constructors leave it 0, which
	 * labels the word as low-frequency.
	 */
	public OneWord(Cursor cursor, int bookLevel){
		this(cursor);
		this.bookLevel = bookLevel;
	}
	
	public OneWord(int wordId, String lemma,  
			String lemmaMark, String senses, 
			String sensesSch, String phonetic,
			int lemmaType, int levelMin,
			String affContent, int haveaudioUs,
			int timeSet, int degreeFm, 
			int voiceDegreeFm, int lastHuanboTime, 
			int senseDegreeFm, int lastTestTime, 
			int timeForget,			
			int timeLock, int nextTestTime, 
			int testCount, int difficulty, int searchSign) {
		super();
		this.wordId = wordId;
		this.lemma = lemma;
		this.lemmaMark = lemmaMark;// 以"/"分隔多个意思
        // Each "#n" marker becomes two spaces, e.g. "n. cat#nv. lie" gives "n. cat  v. lie";
        // senses must be non-null here.
        this.senses = senses.replace("#n", "  ");
		this.sensesSch = sensesSch;
		this.phonetic = phonetic;
		this.lemmaType = lemmaType;
		this.levelMin = levelMin;
		this.affContent = affContent;
		this.haveaudioUs = haveaudioUs;
		//--------------------------------WORDSTUDY 开始
		this.timeSet = timeSet;
		this.degreeFm = degreeFm;
		this.voiceDegreeFm = voiceDegreeFm;
		this.lastHuanboTime = lastHuanboTime;
		this.senseDegreeFm = senseDegreeFm;
		this.lastTestTime = lastTestTime;
		this.timeForget = timeForget;
		this.nextTestTime = nextTestTime;
		this.testCount = testCount;
		this.difficulty = difficulty;
		this.timeLock = timeLock;
		this.searchSign = searchSign;
	}
	
	public OneWord(int wordId, String lemma,  
			String lemmaMark, String senses, 
			String sensesSch, String phonetic,
			int lemmaType, int levelMin,
			String affContent, int haveaudioUs) {
		super();
		this.wordId = wordId;
		this.lemma = lemma;
		this.lemmaMark = lemmaMark;// 以"/"分隔多个意思
        this.senses = senses.replace("#n", "  ");
		this.sensesSch = sensesSch;
		this.phonetic = phonetic;
		this.lemmaType = lemmaType;
		this.levelMin = levelMin;
		this.affContent = affContent;
		this.haveaudioUs = haveaudioUs;
	}

	
	public int getSenseDegreeFm() {
		return senseDegreeFm;
	}
	
	public int getTimeLock() {
		return timeLock;
	}
	
	public void setSenseDegreeFm(int senseDegreeFm) {
		this.senseDegreeFm = senseDegreeFm;		
	}
	
	public int getWordId() {
		return wordId;
	}
	
	public int getStudyLevel() {
		return studyLevel;
	}

	public void setStudyLevel(int studyLevel) {
		this.studyLevel = studyLevel;
	}
	
	public String getLemma() {
		return lemma;
	}
	
	public String getPhonetic() {
		return phonetic;
	}	

	public String getSenses() {
		return senses;
	}	

	public int getLemmaType() {
		return lemmaType;
	}	

	public String getAffContent() {
		return affContent;
	}	

	/**
	 * String.split drops trailing empty pieces, so "a/b/" counts 2, while "" and "a" both count 1.
	 */
	public int getSenseCount() {
		return lemmaMark.split("/").length;
	}
	//返回拆分后的意思数组
	public String[] getMeanings() {
		if ( getSenseCount() <= 1 ) {
			return  new String[]{ getLemma() }; //防止出现空意思
		}
		return lemmaMark.split("/");
	}
	
	public Spanned getSpannedMeanings(Context context){
		String [] meanings = getMeanings();
		// An empty first entry can still reach this point when lemmaMark starts with "/", e.g.
		// "/x/y" splits to ["", "x", "y"]; the lemma fills that gap.
		if(meanings[0].length()==0)
			meanings[0] = getLemma();
		String result= "";
		int color;
		// Even indexes take the black colour resource and odd indexes the blue one, so adjacent
		// meanings alternate; each colour int is written into a font tag and the whole string is
		// parsed by Html.fromHtml.
		for(int i=0; i < meanings.length; i++){
			color = ( i % 2 == 0? 
					context.getResources().getColor(R.color.HtmlColor_WordMeaningBlack):
					context.getResources().getColor(R.color.HtmlColor_WordMeaningBlue));
			result += "<font color='" + color + "'>"+meanings[i]+"</font>";
		}
		return Html.fromHtml(result);
	}
	
    //返回变形后的意思列表：排序后，前面最多两个替换首个元音字母，
	//意思较多时，再从末尾取一到两个替换首个辅音字母
	public List<String> getDisplaySenses(){

		// Arrays.asList gives a fixed-size list backed by the array, which allows sorting in place
		// but not adding or removing.
		List <String> desMeaning = Arrays.asList(getMeanings());
		Collections.sort( desMeaning, new LemmaComparator(this) );
		
		List<String> simplified = new ArrayList<String>();
		// At most two altered entries come from the front of the sorted list; the back-end count
		// depends on size: 1 to 3 meanings take 0, 4 or 5 take 1, 6 or more take 2.
		int takeVerb = 2;
		int takeNoun;
		if ( desMeaning.size() >= 4 && desMeaning.size() <= 5 )
		{
			takeNoun = 1;
		}
		else if ( desMeaning.size() >= 6 )
		{
			takeNoun = 2;
		}
		else
		{
			takeNoun = 0;
		}
		
		// Skips front entries with no vowel, so with 6 meanings where index 0 has none, indexes 1
		// and 2 are used.
		for ( int i = 0; takeVerb > 0 && i < desMeaning.size(); ++i )
		{
			String x = replaceFirstVowel( desMeaning.get(i) );
			if ( x != null )
			{
				simplified.add( x );
				--takeVerb;
			}
		}
		// Walks from the end but never below index 2; single-character entries and entries made
		// only of vowels are passed over, so fewer than takeNoun entries may be added.
		for (int i = desMeaning.size() - 1; takeNoun > 0 && i >= 2; --i )
		{
			if ( desMeaning.get(i).length() == 1 ) //跳过单个字母
				continue;
			String x = replaceFirstConsonant( desMeaning.get(i) );
			if ( x == null )
				continue;
			simplified.add( x );
			--takeNoun;
		}
		
		return simplified;
	}
	
	/**
	 * Finds the first a, e, i, o or u ignoring case, swaps it for its letterMap value and restores
	 * upper case; "Apple" keeps "pple" after the mapped capital. Returns null when no vowel
	 * exists.
	 */
	String replaceFirstVowel(String x)
	{
		int i;
		int c = 0;
		for ( i = 0; i < x.length(); ++i )
		{
			c = Character.toLowerCase(x.charAt(i));
			if ( c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u' )
				break;
		}
		
		if ( i >= x.length() )
		{
			return null;
		}
		char c2 = letterMap.get((char)c);
		if ( Character.isUpperCase(x.charAt(i)) )
		{
			c2 = Character.toUpperCase(c2);
		}
		return (i > 0 ? x.substring(0, i) : "") + c2 + ((i + 1 < x.length()) ? x.substring(i + 1) : "");		
	}

	/**
	 * Treats any character that is not a, e, i, o or u as a consonant, including spaces, digits
	 * and non-Latin text; "each" stops at index 2 on 'c'. Returns null only when every character
	 * is a vowel, including the empty string.
	 */
	String replaceFirstConsonant(String x)
	{
		int i;
		int c = 0;
		for ( i = 0; i < x.length(); ++i )
		{
			c = Character.toLowerCase(x.charAt(i));
			if ( c != 'a' && c != 'e' && c != 'i' && c != 'o' && c != 'u' )
				break;
		}
		if ( i >= x.length() )
		{
			return null;
		}
		
		char c2 = letterMap.get((char)c);
		if ( Character.isUpperCase(x.charAt(i)) )
		{
			c2 = Character.toUpperCase(c2);
		}
		return (i > 0 ? x.substring(0, i) : "") + c2 + ((i + 1 < x.length()) ? x.substring(i + 1) : "");
	}
	
	public int getLevelMin() {
		return levelMin;
	}	

	public int getTimeSet() {
		return timeSet;
	}

	public int getDegreeFm() {
		return degreeFm;
	}
	
	public void setDegreeFm(int degreeFm) {
		this.degreeFm = degreeFm;
	}

	public int getHaveaudioUs() {
		return haveaudioUs;
	}
	@Override
	public String toString() {
		// Multi-line debug text with phonetic, senses, study time and familiarity labels.
		return lemma + "\n音标 " + phonetic + "\n释义 " + senses + "\n学习时间 " 
	+ timeSet+ "\n熟悉度 "+degreeFm+"\n";
	}

	/**
	 * Plain subtraction of keys: 3 against 7 gives -4, so the smaller key sorts first.
	 */
	public int compareByKey(OneWord another) {
		return sortKey - another.sortKey;
	}
	 
	/**
	 * Only familiarity values 10 and 20 score; every other value, including intermediate ones,
	 * scores 0.
	 */
	public int getDegreeScore(){
		int degree = getDegreeFm();
		switch (degree) {
		case 10:
			return 10;
		case 20:
			return 20;
		default:
			return 0;
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes fourteen values; lemmaMark, lemmaType, levelMin, bookLevel and the remaining
		// study fields are not written and return as defaults.
		dest.writeInt(wordId);
		dest.writeInt(sortKey);
		dest.writeString(lemma);
		dest.writeString(senses);
		dest.writeString(sensesSch);
		dest.writeString(phonetic);
		dest.writeString(affContent);
		dest.writeInt(haveaudioUs);		
		dest.writeInt(timeSet);
		dest.writeInt(degreeFm);
		dest.writeInt(voiceDegreeFm);
		dest.writeInt(lastHuanboTime);
		dest.writeInt(senseDegreeFm);
		dest.writeInt(lastTestTime);
	}
	

	public void setReviewTime(int reviewTime) {
		this.reviewTime = reviewTime;
	}

	public int getReviewTime() {
		return reviewTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceDegreeFm(int voiceDegreeFm) {
		this.voiceDegreeFm = voiceDegreeFm;
	}

	public int getVoiceDegreeFm() {
		return voiceDegreeFm;
	}

	public void setLastHuanboTime(int lastHuanboTime) {
		this.lastHuanboTime = lastHuanboTime;
	}

	public int getLastHuanboTime() {
		return lastHuanboTime;
	}
	
	public int getTimeForget() {
		return timeForget;
	}

	/*******************************该词动态信息**************************/	
	public int getLastTestTime() {
		return lastTestTime;
	}

	/**
	 * Each call queries the database; the answer is not cached on this object.
	 */
	public boolean isFavorite(Context context){
		return WordDatabase.getInstance(context).isFavoriteWord(wordId);
	}
	
	/**
	 * Sets the in-memory difficulty to 1 or 0 first and then stores the same value for this
	 * wordId.
	 */
	public void setMarked(boolean mark, Context context){
		if (mark)
			this.difficulty = 1;
		else
			this.difficulty = 0;
		WordDatabase.getInstance(context).updateDifficulty(this.difficulty, wordId);
	}
	
	public boolean isLearned(Context context){
		return WordDatabase.getInstance(context).isLearnedWord(wordId);
	}
	
	/**
	 * Hands the whole object to the database helper along with the Context, so saving reads fields
	 * from this instance.
	 */
	public void setSaved(boolean saved, Context context){
		WordDatabase.getInstance(context).setWordSaved(context, this, saved);
	}
	 
	/**
	 * Compares bookLevel with single BOOK_LEVELS entries and with sums of the first three, so a
	 * word in several books carries the summed value; index 6 is tested before index 0, and a
	 * value matching none gives an empty label.
	 */
	public String getLevelLabel() {
		String label = "";
		if(bookLevel == 0)
			label = "低频单词";
		else if ( bookLevel == BookConstants.BOOK_LEVELS[6] )
			label = "高中单词";
		else if ( bookLevel == BookConstants.BOOK_LEVELS[0] )
			label = "四级单词";
		else if ( bookLevel == BookConstants.BOOK_LEVELS[1] )
			label = "六级单词";
		else if ( bookLevel == BookConstants.BOOK_LEVELS[2] )
			label = "考研单词";
		else if ( bookLevel == (BookConstants.BOOK_LEVELS[0] + BookConstants.BOOK_LEVELS[1]) )
			label = "四级,六级单词";
		else if ( bookLevel == (BookConstants.BOOK_LEVELS[0] + BookConstants.BOOK_LEVELS[2]) )
			label = "四级,考研单词";
		else if ( bookLevel == (BookConstants.BOOK_LEVELS[1] + BookConstants.BOOK_LEVELS[2]) )
			label = "六级,考研单词";
		else if ( bookLevel == (BookConstants.BOOK_LEVELS[0] + BookConstants.BOOK_LEVELS[1] + BookConstants.BOOK_LEVELS[2]) )
			label = "四级,六级,考研单词";			
		return label;		
	}
	public boolean hasContent(Context context) {
		// The local affContent check runs first, so the database lookup for extra content happens
		// only when that text is missing or empty.
		return hasAffContent() || 
			WordDatabase.getInstance(context).getExtraContent(getWordId()) != null;
	}
	public boolean hasAffContent(){
		return getAffContent() != null && getAffContent().length() > 0;
	}
	public boolean hasRelatedWords(Context context, boolean takeAsNew) {
		// Builds the full related-word list just to test whether it has any entries; lemmaType and
		// takeAsNew are passed on to that query.
		return WordDatabase.getInstance(context).getRelatedWords(context,
				wordId, lemmaType, takeAsNew).size() > 0;
	}

	public int getNextTestTime() {
		return nextTestTime;
	}
	/**
	 * Changes only this in-memory copy; nothing here writes it to the database.
	 */
	public void setNextTestTime(int nextTestTime) {
		this.nextTestTime = nextTestTime;
	}
	public int getTestCount() {
		return testCount;
	}
	public void setTestCount(int testCount) {
		this.testCount = testCount;
	}
	
}
