/*
 * Creates a fresh account through the app's own register, sync and plan-saving calls, and leaves
 * the app logged in with an active daily plan. Callers pass a tag, a book index and a daily word
 * count, and get the new login id back.
 */
package cn.edu.garmero.wordsnet_d.home;

import java.util.HashMap;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.RegisterBean;
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.util.CryptoHelper;
import cn.edu.garmero.wordsnet_d.util.DateUtil;

/**
 * A registered, logged-in user with a word book and a daily plan, set up through the app's own
 * calls: RegisterFragment's register request and RegisterBean.saveData, BaseLoginFragment's sync,
 * SelectBookViewModel's new plan and StudyPlanViewModel's save.
 */
public final class StudyUser {
    private StudyUser() {}

    /**
     * Throws AssertionError if the server refuses the registration or the following sync reports
     * failure, so a test never goes on with a half-made user.
     */
    public static String loginWithPlan(String tag, int bookIndex, int everyDayNumber) {
        // The nanosecond stamp keeps ids unique across tests that share one server, so a repeated
        // tag never hits an existing account.
        String loginId = "study-" + tag + "-" + System.nanoTime() + "@example.com";
        HashMap<String, String> param = new HashMap<>();
        param.put("loginId", CryptoHelper.getInstance().encrypt(loginId));
        param.put("password", CryptoHelper.getInstance().encrypt("secret123"));
        String body = AppContainer.getInstance().api.register(param).blockingFirst();
        // The response body is decrypted before it is parsed, and a null parse result is treated
        // the same as a refusal.
        RegisterBean bean = AppContainer.getInstance().gson.fromJson(CryptoHelper.getInstance().decrypt(body), RegisterBean.class);
        if (bean == null || !bean.success) throw new AssertionError("register refused: " + body);
        bean.setLoginId(loginId);
        bean.setLoginType(0);
        // blockingLast waits for the sync to finish and takes its final success flag. The bean is
        // saved and the login flag set only after that succeeds.
        if (!SyncController.getInstance().startSync(SyncController.SyncSource.FROM_REGISTER, bean.getT()).blockingLast()) {
            throw new AssertionError("sync after register failed");
        }
        bean.saveData();
        UserPreferences.setLogin(true);

        StudyPlan plan = new StudyPlan();
        plan.setBookIndex(bookIndex);
        plan.setBookType(1);
        plan.setStudyMode(2);
        plan.setLearning(true);
        // The plan starts today with everyDayNumber new words per day, for example 5 in the home
        // tests.
        plan.setStartPlanTime(DateUtil.getTodayDateInt());
        plan.setEveryDayNumber(everyDayNumber);
        plan.savePlan();
        UserPreferences.setReviewOnly(false);
        StudyPushManager.INSTANCE.update();
        return loginId;
    }
}
