package cn.edu.garmero.wordsnet_d.data.essay;

import cn.edu.garmero.wordsnet_d.bean.essay.ReadStateEnum;
import cn.edu.garmero.wordsnet_d.database.EssayDao;
import cn.edu.garmero.wordsnet_d.util.DbUtil;

import android.database.Cursor;

import java.util.Collections;

import cn.edu.garmero.wordsnet_d.bean.sync.EssayLog;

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

    /** The essay is open: it counts as being read (unless it was read before) and as the one entered last. */
    public void markAsOpened(long essayId) {
        EssayLog log = EssayDao.getInstance().getEssayLog(essayId);
        int status = log == null ? ReadStateEnum.READING.getState() : Math.max(log.getStatus(), ReadStateEnum.READING.getState());
        save(log, essayId, (int) (System.currentTimeMillis() / 1000), log == null ? 0 : log.getReadTimeSec(), status);
    }

    /** The essay is read through, the reading time added to what it already took. */
    public void setRead(long essayId, int readSeconds) {
        EssayLog log = EssayDao.getInstance().getEssayLog(essayId);
        save(log, essayId, log == null ? (int) (System.currentTimeMillis() / 1000) : log.getEnterTimeSec(),
                (log == null ? 0 : log.getReadTimeSec()) + readSeconds, ReadStateEnum.HASREAD.getState());
    }

    /** A read that couldn't be recorded: the essay counts as being read again, so it can be finished anew. */
    public void resetReadState(long essayId) {
        EssayLog log = EssayDao.getInstance().getEssayLog(essayId);
        if (log != null) {
            save(log, essayId, log.getEnterTimeSec(), log.getReadTimeSec(), ReadStateEnum.READING.getState());
        }
    }

    private void save(EssayLog log, long essayId, int enterTimeSec, int readTimeSec, int status) {
        EssayDao.getInstance().saveEssayLogs(Collections.singletonList(log == null
                ? new EssayLog(essayId, enterTimeSec, readTimeSec, status, 0, null, -1, null)
                : new EssayLog(essayId, enterTimeSec, readTimeSec, status, log.isCollect(), log.getLog(), log.getCorrectRate(), log.getCategoryId())));
    }
}
