package cn.edu.garmero.wordsnet_d.game;

/**
 * Hands the boss game's data to the game engine: the boss's level and blood, and the words, senses
 * and phonetics it asks about, index for index. The engine reads them when the game starts.
 */
public class JniHelper {
    static int level;
    static int maxHp;
    static int curHp;
    static String[] words;
    static String[] senses;
    static String[] phonetics;

    public static void setGameData(int level, int maxHp, int curHp, String[] words, String[] senses, String[] phonetics) {
        JniHelper.level = level;
        JniHelper.maxHp = maxHp;
        JniHelper.curHp = curHp;
        JniHelper.words = words;
        JniHelper.senses = senses;
        JniHelper.phonetics = phonetics;
    }
}
