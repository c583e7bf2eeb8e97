package cn.edu.garmero.wordsnet_d.util;

/**
 * Checks and tidies of stored values.
 */
public class Validator {

    /** Drops the separators at both ends of a comma-separated list: ",3,5," gives "3,5". */
    public static String trimSeparator(String list) {
        return list.replaceAll("^,+|,+$", "");
    }
}
