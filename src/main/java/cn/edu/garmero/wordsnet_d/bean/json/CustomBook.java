/*
 * Mutable record for one custom word book: a long id, a name and an int effective word count. It
 * is read and written only through plain getters and setters.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

public class CustomBook {
    private long id;

    private String bookname;//自定义词库名称
    private int effectivewordcount;

    public String getBookname() {
        return bookname;
    }

    public int getEffectivewordcount() {
        return effectivewordcount;
    }

    public long getId() {
        return id;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public void setEffectivewordcount(int effectivewordcount) {
        this.effectivewordcount = effectivewordcount;
    }

    public void setId(long id) {
        this.id = id;
    }
}
