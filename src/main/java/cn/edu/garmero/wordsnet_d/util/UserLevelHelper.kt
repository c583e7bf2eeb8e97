/*
 * Maps an experience score to one of ten titled levels and computes a score from WordDao counts.
 * refreshLevel saves a weighted sum through UserPreferences.saveExperiment, and
 * getCurrentLevelTitle reads UserPreferences.getExperimentIndex.
 */
package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao

object UserLevelHelper {


    fun getCurrentLevelTitle(): String{
        return getLevelTitle(UserPreferences.getExperimentIndex())
    }

    /**
     * Each bound is exclusive: 4999 gives Lv.0, 5000 gives Lv.1, any value from 1000000 up gives
     * Lv.9, and negative values land in Lv.0.
     */
    fun getLevelTitle(experimentIndex: Int): String{
        return "" +
                if (experimentIndex < 5000) {
                    "Lv.0 布衣"
                }else if(experimentIndex < 25000){
                    "Lv.1 童生"
                }else if(experimentIndex < 50000){
                    "Lv.2 秀才"
                }else if(experimentIndex < 100000){
                    "Lv.3 举人"
                }else if(experimentIndex < 200000){
                    "Lv.4 进士"
                }else if(experimentIndex < 300000){
                    "Lv.5 探花"
                }else if(experimentIndex < 500000){
                    "Lv.6 榜眼"
                }else if(experimentIndex < 750000){
                    "Lv.7 状元"
                }else if(experimentIndex < 1000000){
                    "Lv.8 学士"
                }else{
                    "Lv.9 翰林"
                }
    }

    /**
     * Example: R counts of 100, 50, 0 and 0 for levels 1 to 4, 20 from getWordCountFromDb and 30
     * from getWordCountLimit give 1000 + 1000 + 0 + 0 + 1000 + 300 = 3300.
     */
    fun refreshLevel() {
        val wordDao = WordDao.getInstance()
        UserPreferences.saveExperiment(
            wordDao.getDatabaseCountR(1) * 10
                    + wordDao.getDatabaseCountR(2) * 20
                    + wordDao.getDatabaseCountR(3) * 30
                    + wordDao.getDatabaseCountR(4) * 40
                    + wordDao.getWordCountFromDb() * 50
                    + wordDao.getWordCountLimit() * 10
        )
    }
}
