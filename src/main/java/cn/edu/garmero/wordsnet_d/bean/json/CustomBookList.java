/*
 * BaseBean subclass with two lists of CustomBook, classBooks and userBooks. The fields are
 * package-private, and each stays null until it is set.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

import java.util.List;

public class CustomBookList extends BaseBean {

    List<CustomBook> classBooks;
    List<CustomBook> userBooks;

    public List<CustomBook> getClassBooks() {
        return classBooks;
    }

    public List<CustomBook> getUserBooks() {
        return userBooks;
    }

    public void setClassBooks(List<CustomBook> classBooks) {
        this.classBooks = classBooks;
    }

    public void setUserBooks(List<CustomBook> userBooks) {
        this.userBooks = userBooks;
    }
}
