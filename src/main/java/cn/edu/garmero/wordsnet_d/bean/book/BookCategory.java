package cn.edu.garmero.wordsnet_d.bean.book;

/**
 * A category of phrase books, as the phrase-plan screen lists them: an id, a name and the number
 * of books in it, which the screen fills in once.
 */
public class BookCategory {
    private final int id;
    private final String name;
    private int count;

    public BookCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
