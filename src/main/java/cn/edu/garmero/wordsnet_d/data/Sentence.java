/*
 * Plain mutable holder for one example sentence, keyed by exa_id (the same id a RelationShip
 * refers to), with its English and Chinese text.
 */
package cn.edu.garmero.wordsnet_d.data;

public class Sentence {
  private int exa_id;
  private String exa_eng;  //英文例句
  private String exa_cn;   //汉文例句
  
  public Sentence(int exa_id, String exa_eng, String exa_cn) {
    super();
    this.exa_id = exa_id;
    this.exa_eng = exa_eng;
    this.exa_cn = exa_cn;
  }
  
  public int getExa_id() {
    return exa_id;
  }
  public void setExa_id(int exa_id) {
    this.exa_id = exa_id;
  }
  public String getExa_eng() {
    return exa_eng;
  }
  public void setExa_eng(String exa_eng) {
    this.exa_eng = exa_eng;
  }
  public String getExa_cn() {
    return exa_cn;
  }
  public void setExa_cn(String exa_cn) {
    this.exa_cn = exa_cn;
  }
  
}
