package cn.edu.garmero.wordsnet_d.util;

import cn.edu.garmero.wordsnet_d.database.WordDao;

/**
 * Texts of the purchase dialogs: the user's bean balance and where to turn with a question.
 */
public class ContactUtil {

    /** The locally stored bean balance, e.g. "我的知米豆：300". */
    public static String getZhimidouText() {
        return "我的知米豆：" + WordDao.getInstance().getWealthZmd();
    }

    public static String getContactInfo() {
        return "如有疑问，请在“我 - 联系客服”中反馈";
    }
}
