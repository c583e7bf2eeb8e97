package cn.edu.garmero.wordsnet_d.manager.word;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;

/**
 * The words the user collected into the word book ("我的词汇本-搜索添加"): those whose word_sign row carries
 * search_sign=1 in the words database.
 */
public class CollectedWordManager {

    private static final CollectedWordManager INSTANCE = new CollectedWordManager();

    private CollectedWordManager() {
    }

    public static CollectedWordManager getInstance() {
        return INSTANCE;
    }

    public boolean contains(WordBean word) {
        return WordDao.getInstance().getSearchedWordIds().contains(word.getWordId());
    }
}
