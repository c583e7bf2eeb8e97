/*
 * Models one collocation record read from a database cursor: its English and Chinese text, a
 * word-id/position string, and a familiarity score with its last test time. The answer handlers
 * change degree_fm, compareTo orders records by it, and getGroupBy groups records by score plus
 * time. Static helpers turn a type code into a label and find the head word's slot in the
 * collocation.
 */
package cn.edu.garmero.wordsnet_d.data;

import android.database.Cursor;

import com.syteria.test.metadata.ChildItem;

public class RelationShip implements ChildItem<Integer>,Comparable<RelationShip>{

  public static final int TYPE_VERB_TO_NOUN=50;
  public static final int TYPE_NOUN_PLUS=51;
  public static final int TYPE_ADJ_TO_NOUN=52;
  public static final int TYPE_PLUS_NOUN=53;
  public static final int TYPE_NOUN_TO_VERB=55;
  public static final int TYPE_BI_OTHER_R=89;

  public static final String VERB_TO_NOUN="verb+noun";
  public static final String NOUN_PLUS="noun+noun";
  public static final String ADJ_TO_NOUN="adj+noun";
  public static final String PLUS_NOUN="noun+noun";
  public static final String NOUN_TO_VERB="noun+verb";
  public static final String BI_OTHER_R="";

  private int index_word_id;
  private int node_id;
  private int node_index;
  private String colloc_eng;
  private String colloc_cn;
  private String word_str;
  private int exa_id;
  private int degree_fm;
  private int last_test_time;

  private int rtype;

  /**
   * Reads the columns by index, so the query must select them in this order: index word id, node
   * id, node index, English, Chinese, example id, word string, degree, last test time.
   */
  public RelationShip(Cursor c){
    this(c.getInt(0),c.getInt(1),c.getInt(2),c.getString(3),c.getString(4),c.getInt(5),c.getString(6),c.getInt(7),c.getInt(8));
  }

  public RelationShip(int index_word_id, int node_id, int node_index,
      String colloc_eng, String colloc_cn, int exa_id, String word_str,
      int degree_fm, int last_test_time) {
    super();
    this.index_word_id = index_word_id;
    this.node_id = node_id;
    this.node_index = node_index;
    this.colloc_eng = colloc_eng;
    this.colloc_cn = colloc_cn;
    this.exa_id = exa_id;
    this.word_str = word_str;
    this.degree_fm = degree_fm;
    this.last_test_time = last_test_time;
  }

  public int getNode_id() {
    return node_id;
  }

  public int getIndex_word_id() {
    return index_word_id;
  }

  public String getColloc_eng() {
    return colloc_eng;
  }

  public String getColloc_cn() {
    return colloc_cn;
  }

  public String getWord_str() {
    return word_str;
  }

  public int getExa_id() {
    return exa_id;
  }

  public int getDegree_fm() {
    return degree_fm;
  }

  public void setDegree_fm(int degree_fm) {
    this.degree_fm = degree_fm;
  }

  public void setDegree_fmWhenRightAnswer() {
    this.degree_fm ++;
  }

  /**
   * Lowers the score by one but never below 1, so 3 becomes 2 while 1 and 0 both end at 1.
   */
  public void setDegree_fmWhenWrongAnswer(){
    this.degree_fm = degree_fm - 1;
    if(degree_fm < 1)
      degree_fm = 1;
  }

  public int getLast_test_time() {
    return last_test_time;
  }

  public void setLast_test_time(int last_test_time) {
    this.last_test_time = last_test_time;
  }

  /**
   * Sorts by degree_fm, highest first. For this = 5 and another = 2 it returns 2 - 5 = -3, so the
   * degree-5 record comes first.
   */
  @Override
  public int compareTo(RelationShip another) {
    return another.getDegree_fm() - degree_fm;
  }

  /**
   * The group key is a plain sum, so degree 2 at time 100 and degree 3 at time 99 share key 102.
   */
  @Override
  public Integer getGroupBy() {
    return degree_fm + last_test_time;
  }

  /**
   * Parses word_str as semicolon-separated "id,position" pairs and returns the position paired
   * with this record's index word id, or -1 if none matches. Pieces that don't split into exactly
   * two parts are skipped. For example, "12,0;34,2" with id 34 gives 2.
   */
  public static int getWordPosiont(RelationShip r){
    String [] relation = r.getWord_str().split(";");
    for(int i= 0;i<relation.length;i++){
      String[] s = relation[i].split(",");
      if(s.length == 2 ){
        if(Integer.valueOf(s[0])==r.getIndex_word_id())
          return Integer.valueOf(s[1]);
      }
    }
    return -1;
  }

  public int getRtype() {
    return rtype;
  }

  /**
   * Unknown codes give null, and TYPE_BI_OTHER_R gives an empty string.
   */
  public static String getRtypeString(int rtype) {
    String r = null;
    switch(rtype){
      case RelationShip.TYPE_VERB_TO_NOUN :
        r =RelationShip.VERB_TO_NOUN;
        break;
      case RelationShip.TYPE_NOUN_PLUS :
        r =RelationShip.NOUN_PLUS;
        break;
      case RelationShip.TYPE_ADJ_TO_NOUN :
        r =RelationShip.ADJ_TO_NOUN;
        break;
      case RelationShip.TYPE_PLUS_NOUN :
        r =RelationShip.PLUS_NOUN;
        break;
      case RelationShip.TYPE_NOUN_TO_VERB:
        r =RelationShip.NOUN_TO_VERB;
        break;
      case RelationShip.TYPE_BI_OTHER_R:
        r =RelationShip.BI_OTHER_R;
        break;
    }
    return r;
  }

}
