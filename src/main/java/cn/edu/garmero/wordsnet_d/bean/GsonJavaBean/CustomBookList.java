/*
 * Holds two lists of CustomBook, one under classBooks and one under userBooks, with plain getters
 * and setters on top of BaseBean.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

import java.util.List;

public class CustomBookList extends BaseBean{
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
