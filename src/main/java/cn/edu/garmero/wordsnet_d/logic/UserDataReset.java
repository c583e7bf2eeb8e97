/*
 * Resets all locally stored user data in order: preferences, pushed study plans, the phrase plan
 * and its logs, essay data and VIP state; resetPlan runs after clearUserData, so its -1 and 0
 * values are what remain.
 */
package cn.edu.garmero.wordsnet_d.logic;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.enums.VipManager;

public class UserDataReset {
    public static void resetUserData() {
        /* 清除保存在本地设备上的设置 */
        UserPreferences.clearUserData();
        /* 重置推送了的计划 */
        StudyPushManager.INSTANCE.resetStudyPlans();
        /* 重置背词计划 */
        StudyPlanManager.getInstance().resetPlan();
        /* 重置文章配置 */
        EssayConfig2.getInstance().clearEssayConfig();

        VipManager.reset();
    }
}
