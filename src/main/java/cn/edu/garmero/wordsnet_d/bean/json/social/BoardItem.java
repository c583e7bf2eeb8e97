/*
 * One leaderboard entry with rank, display text, avatar, score and two flags. Each of the three
 * constructors fills a different subset and leaves the rest at Java defaults (0, null, false).
 * compareTo sorts the highest score first.
 */
package cn.edu.garmero.wordsnet_d.bean.json.social;

/**
 * @description:排行榜项
 */
public class BoardItem implements Comparable<BoardItem> {
    int id;
    int rank;
    boolean self;// 判断是否与自身数据匹配
    boolean inClass; // 是否同班
    String element;
    String avatar;
    int score;

    public BoardItem(String element, int score) {
        // Assigning false matches the default; self is only set to true through the four-argument
        // constructor or setSelf.
        self = false;
        this.element = element;
        this.score = score;
    }

    /**
     * This constructor leaves score at 0, so ordering by compareTo only falls to the element
     * tie-break.
     */
    public BoardItem(int rank, String element, String avatar, boolean self) {
        this.rank = rank;
        this.element = element;
        this.avatar = avatar;
        this.self = self;
    }

    public BoardItem(int rank, String element, int score) {
        this.rank = rank;
        this.element = element;
        this.score = score;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getElement() {
        return element;
    }

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public boolean isInClass() {
        return inClass;
    }

    public boolean isSelf() {
        return self;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInClass(boolean inClass) {
        this.inClass = inClass;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    @Override
    public String toString() {
        return "rank:" + rank + ",element:" + element;
    }

    @Override
    public int compareTo(BoardItem another) {

        // The score difference gives a descending order. For example, another=90 and this=80
        // returns 10, so this entry sorts after the higher one.
        if ((another.getScore() - score) != 0)
        {
            return (another.getScore() - score);
        }
        else
        {
            // On equal scores, elements are compared in reverse string order, so "B" comes before
            // "A". The tie-break calls a method on another's element, so that element must be
            // non-null.
            return (another.getElement().compareTo(element));
        }
    }
}
