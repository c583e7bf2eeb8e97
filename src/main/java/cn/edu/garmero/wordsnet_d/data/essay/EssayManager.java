package cn.edu.garmero.wordsnet_d.data.essay;

import cn.edu.garmero.wordsnet_d.database.EssayDao;

/**
 * Read state of essays as stored in the local essay_log table.
 */
public class EssayManager {

    private static final EssayManager INSTANCE = new EssayManager();

    private EssayManager() {
    }

    public static EssayManager getInstance() {
        return INSTANCE;
    }

    /**
     * The essay's status from essay_log (see ReadStateEnum); an essay with no log row gives 0.
     */
    public int getReadState(long essayId) {
        return EssayDao.getInstance().getEssayStatus(essayId);
    }
}
