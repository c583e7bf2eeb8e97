package cn.edu.garmero.wordsnet_d.url;

/**
 * Addresses of the games' requests, under the app's API base address (the wordsnet.api.base
 * setting, as network/ApiManager reads it).
 */
public class UrlConstants {
    private static final String BASE = System.getProperty("wordsnet.api.base", "http://203.0.113.18/service/");

    /** The boss game: one player's damage to the class's boss. */
    public static final String damageUrl = BASE + "game/boss/damage";
    /** The arena: a match's result. */
    public static final String settlementUrl = BASE + "game/arena/settlement";
    public static final String buyToolUrl = BASE + "game/arena/tool/buy";
    public static final String collectUrl = BASE + "game/arena/collect";
    public static final String startUrl = BASE + "game/arena/start";
}
