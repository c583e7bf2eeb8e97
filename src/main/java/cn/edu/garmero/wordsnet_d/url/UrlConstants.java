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
    /** The arena's screen: the player's profile in a field, a field change, the hp/attack pivot, prize boxes, the inventory. */
    public static final String ARENA_PROFILE = BASE + "game/arena/profile";
    public static final String ARENA_CHANGE_FIELD = BASE + "game/arena/field";
    public static final String ARENA_HP_ATK_PIVOT = BASE + "game/arena/pivot";
    public static final String ARENA_OPEN_BOX = BASE + "game/arena/box/open";
    public static final String ARENA_INVENTORY = BASE + "game/arena/inventory";
    /** The rival of a PK match. */
    public static final String ARENA_MATCH = BASE + "game/arena/match";
    /** The arena's VIP, paid with beans. */
    public static final String ARENA_OPEN_VIP = BASE + "game/arena/vip/open";
}
