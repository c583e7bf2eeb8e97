/*
 * Sends usage events to the MobclickAgent analytics library, one static method per user action.
 * Most methods pass a fixed event id, and many add a single label string, usually the caller's via
 * value naming where the action started. The ad methods instead send a key-value map under an
 * event id built from the ad company number. No state is kept: each call goes straight to
 * MobclickAgent.onEvent, and every method except the punch one uses the context the caller passes
 * in.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvents {
    /**
     * Impressions are grouped per ad company, not per position: the event id carries the company
     * number and the position goes in the map under showAd. For example, id 7 shown at position
     * top becomes event AD_COMPANY_7 with showAd=top.
     */
    public static void logAdShown(Context context, String adPosition, long adCompanyZmId) {
        Map<String, String> map = new HashMap<>();
        map.put("showAd", adPosition);
        MobclickAgent.onEvent(context, "AD_COMPANY_" + adCompanyZmId, map);
    }

    /**
     * The word book name itself is the label, so each book shows up as its own value under
     * relearnWordBook.
     */
    public static void logRelearnWordBook(Context context, String wordBookName) {
        MobclickAgent.onEvent(context, "relearnWordBook", wordBookName);
    }

    /**
     * Sent with no label, so only the number of starts is recorded.
     */
    public static void logReviewOnlyStart(Context context) {
        MobclickAgent.onEvent(context, "reviewOnlyStartStudy");
    }

    public static void logSpell(Context context, String via) {
        MobclickAgent.onEvent(context, "spell", via);
    }

    public static void logFirstLetterSpell(Context context, String via) {
        MobclickAgent.onEvent(context, "firstLetterSpell", via);
    }

    public static void logListenMeaning(Context context, String via) {
        MobclickAgent.onEvent(context, "listenMeaning", via);
    }

    public static void logDailyAudio(Context context, String via) {
        MobclickAgent.onEvent(context, "dailyAudio", via);
    }

    public static void logStatistics(Context context, String via) {
        MobclickAgent.onEvent(context, "statistics", via);
    }

    public static void logStudyExtend(Context context, String via) {
        MobclickAgent.onEvent(context, "study_extand", via);
    }

    /**
     * Event ids are plain string literals of mixed style; changing one sends later data under a
     * different event id instead of the old one.
     */
    public static void logStudyRest(Context context, String via) {
        MobclickAgent.onEvent(context, "STUDY_REST", via);
    }

    public static void logSearch(Context context, String via) {
        MobclickAgent.onEvent(context, "toSearch", via);
    }

    public static void logWordBookClick(Context context, String via) {
        MobclickAgent.onEvent(context, "wordBookClicked", via);
    }

    public static void logAddStudy(Context context, String via) {
        MobclickAgent.onEvent(context, "addStudy", via);
    }

    public static void logBackWords(Context context, String via) {
        MobclickAgent.onEvent(context, "BACK_WORDS", via);
    }

    public static void logBeginStudy(Context context) {
        MobclickAgent.onEvent(context, "beginStudy");
    }

    public static void logChangeStudyMode(Context context, String via) {
        MobclickAgent.onEvent(context, "changeStudyMode", via);
    }

    public static void logClickCet4Reading(Context context) {
        MobclickAgent.onEvent(context, "clickCET4ReadingItems");
    }

    public static void logClickCet6Reading(Context context) {
        MobclickAgent.onEvent(context, "clickCET6ReadingItems");
    }

    public static void logClickGraduateReading(Context context, String via) {
        MobclickAgent.onEvent(context, "clickGraduateReadingItems", via);
    }

    public static void logClickPurchase(Context context, String via) {
        MobclickAgent.onEvent(context, "clickPurchaseButton", via);
    }

    public static void logClickReadingRecalled(Context context) {
        MobclickAgent.onEvent(context, "clickReadingRecalledButton");
    }

    public static void logConsolidate(Context context, String via) {
        MobclickAgent.onEvent(context, "consolidate", via);
    }

    public static void logCreateSmallClass(Context context) {
        MobclickAgent.onEvent(context, "createSmallClass");
    }

    public static void logDiscovery(Context context, String via) {
        MobclickAgent.onEvent(context, "discovery", via);
    }

    /**
     * The boolean becomes one of two labels under the same lock screen event, so enable and
     * disable counts sit side by side in one event.
     */
    public static void logLockScreen(Context context, boolean enable) {
        if (enable) {
            MobclickAgent.onEvent(context, "lock screen", "enable");
        } else {
            MobclickAgent.onEvent(context, "lock screen", "disable");
        }
    }

    public static void logEssay(Context context, String via) {
        MobclickAgent.onEvent(context, "essay", via);
    }

    /** A word tapped in an essay that the words database doesn't hold. */
    public static void logWordNotFound(Context context, String word) {
        MobclickAgent.onEvent(context, "essay word not found", word);
    }

    public static void logReadingList(Context context) {
        MobclickAgent.onEvent(context, "readingList");
    }

    public static void logFinishBeginStudy(Context context) {
        MobclickAgent.onEvent(context, "finishBeginStudy");
    }

    public static void logGivePraise(Context context, String via) {
        MobclickAgent.onEvent(context, "give praise", via);
    }

    /**
     * position is zero-based and adding 1 gives the page label, so position 0 sends 第1页 and
     * position 2 sends 第3页.
     */
    public static void logLockPage(Context context, int position) {
        MobclickAgent.onEvent(context, "LOCK_PV", "第" + (position + 1) + "页");
    }

    /**
     * The label is the constant logout, so this event carries no detail from the caller.
     */
    public static void logLogout(Context context) {
        MobclickAgent.onEvent(context, "logout", "logout");
    }

    public static void logMySmallClassClicked(Context context) {
        MobclickAgent.onEvent(context, "mySmallClassClicked");
    }

    public static void logNightMode(Context context, String via) {
        MobclickAgent.onEvent(context, "nightMode", via);
    }

    /**
     * Takes no context and reports through ZMApplication.instance, so that instance must already
     * be set when this runs.
     */
    public static void logPunchEvent(String via) {
        // When the review-only preference is on, _繁忙模式 is appended to the label, so a via of home
        // is sent as home_繁忙模式 and counted apart from plain home.
        if (UserPreferences.isReviewOnly()) {
            MobclickAgent.onEvent(ZMApplication.instance, "punch", via + "_繁忙模式");
        } else {
            MobclickAgent.onEvent(ZMApplication.instance, "punch", via);
        }
    }

    public static void logPunchSlam(Context context, String via) {
        MobclickAgent.onEvent(context, "punch_slam", via);
    }

    public static void logRanks(Context context) {
        MobclickAgent.onEvent(context, "ranks");
    }

    public static void logRecommendReadingArticle(Context context) {
        MobclickAgent.onEvent(context, "recommendReadingArticle");
    }


    /**
     * Alias of logAdShown; both send the same event.
     */
    public static void logAdImpression(Context context, String adPosition, long adCompanyZmId) {
        logAdShown(context, adPosition, adCompanyZmId);
    }

    /**
     * Alias of logAdClicked.
     */
    public static void logAdClick(Context context, String adPosition, long adCompanyZmId) {
        logAdClicked(context, adPosition, adCompanyZmId);
    }

    /**
     * Uses the same AD_COMPANY_ event id as impressions, so shows and clicks for one company fall
     * under one event and are told apart by the map key, clickAd instead of showAd.
     */
    public static void logAdClicked(Context context, String adPosition, long adCompanyZmId) {
        Map<String, String> map = new HashMap<>();
        map.put("clickAd", adPosition);
        // Also records the current level label under studyPreference, read from LevelManager at
        // the moment of the click; impressions do not carry it.
        map.put("studyPreference", LevelManager.INSTANCE.getLevel().getLabel());
        MobclickAgent.onEvent(context, "AD_COMPANY_" + adCompanyZmId, map);
    }
}
