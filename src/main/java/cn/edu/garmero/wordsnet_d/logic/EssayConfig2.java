/*
 * Lazily created singleton whose one action deletes the stored "essay_config" preference and then
 * the essay database's user data.
 */
package cn.edu.garmero.wordsnet_d.logic;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.EssayDao;

public class EssayConfig2 {
    public static EssayConfig2 instance;

    public static EssayConfig2 getInstance() {
        if (instance == null) instance = new EssayConfig2();
        return instance;
    }

    public void clearEssayConfig(){
        String key="essay_config";
        UserPreferences.removePreference(key);
        //清除文章内部的用户数据
        EssayDao.getInstance().clearUserData();

    }
}
