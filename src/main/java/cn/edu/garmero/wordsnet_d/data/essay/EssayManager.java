package cn.edu.garmero.wordsnet_d.data.essay;

import cn.edu.garmero.wordsnet_d.bean.essay.ReadStateEnum;
import cn.edu.garmero.wordsnet_d.database.EssayDao;
import cn.edu.garmero.wordsnet_d.util.DbUtil;

import android.database.Cursor;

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

    /** How many essays essay_log marks as read, so the last one read is this one's index. */
    public int getEssayIndex() {
        Cursor cursor = DbUtil.rawQuery(EssayDao.getInstance().getDbHelper().getDatabase(),
                "select count(1) from essay_log where status=?", String.valueOf(ReadStateEnum.HASREAD.getState()));
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /** The essay that was entered last among those read; -1 when none is read. */
    public long getEssayId() {
        Cursor cursor = DbUtil.rawQuery(EssayDao.getInstance().getDbHelper().getDatabase(),
                "select id from essay_log where status=? order by enterTimeSec desc limit 1", String.valueOf(ReadStateEnum.HASREAD.getState()));
        long id = cursor.moveToNext() ? cursor.getLong(0) : -1;
        cursor.close();
        return id;
    }
}
