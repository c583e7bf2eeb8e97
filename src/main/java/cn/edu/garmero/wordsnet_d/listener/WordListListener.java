/*
 * Callback for loading a word search list: start, loaded results with their count, or an error.
 */
package cn.edu.garmero.wordsnet_d.listener;

import cn.edu.garmero.wordsnet_d.bean.word.SearchData;

import java.util.List;

public interface WordListListener {
    void onLoadStart();
    void onLoaded(List<SearchData> searchData, int count);
    void onError();
}
