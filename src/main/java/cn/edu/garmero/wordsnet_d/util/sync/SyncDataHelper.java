/*
 * Moves sync state between local storage and a DYSynData object. collectSyncData reads book
 * settings from UserPreferences and both log lists from WordDao into one DYSynData. applySyncData
 * writes a received DYSynData back to the same places and then rebuilds the study plan.
 */
package cn.edu.garmero.wordsnet_d.util.sync;

import cn.edu.garmero.wordsnet_d.bean.sync.DYBookLog;
import cn.edu.garmero.wordsnet_d.bean.sync.DYSynData;
import cn.edu.garmero.wordsnet_d.bean.sync.DYWordLog;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.logic.StudyPlanManager;

import java.util.List;

public class SyncDataHelper {

    public static DYSynData collectSyncData(){
        int dybookId = UserPreferences.getDybookId();
        int planStartTime = UserPreferences.getDybookLearnDate();
        int dywordEveryDayNum = UserPreferences.getDybookEveryDayNumber();
        long updateTime = UserPreferences.getSyncTime();
        List<DYWordLog> dyWordLogs = WordDao.getInstance().getDyWordLogs();
        List<DYBookLog> dyBookLogs = WordDao.getInstance().getDyBookLogs();
        // The stored sync time is sent as the update time, but applySyncData does not write it
        // back.
        return new DYSynData(dybookId, planStartTime, dywordEveryDayNum, updateTime, dyWordLogs, dyBookLogs);
    }

    public static void applySyncData(DYSynData dySynData){
        UserPreferences.setDybookId(dySynData.getDybook_id());
        // The current and last book id are both set to the received value, and below the current
        // and last daily number are too, so each pair matches after a sync.
        UserPreferences.setLastDybookId(dySynData.getDybook_id());
        UserPreferences.setDybookLearnDate(dySynData.getPlanStartDate());
        UserPreferences.setDybookEveryDayNumber(dySynData.getDywordEveryDayNum());
        UserPreferences.setLastDybookEveryDayNumber(dySynData.getDywordEveryDayNum());
        WordDao.getInstance().saveDyWordLogs(dySynData.getDywordData());
        WordDao.getInstance().updateDyBookStatus(dySynData.getDybookData());
        // Plan work comes last, after the preferences and log tables hold the received values.
        StudyPlanManager.getInstance().addPhrase(dySynData.getDybook_id(), dySynData.dywordEveryDayNum);
        StudyPlanManager.getInstance().loadPlan(dySynData.getDybook_id(), false);
    }
}
