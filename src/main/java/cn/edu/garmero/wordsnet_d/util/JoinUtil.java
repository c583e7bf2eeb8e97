/*
 * Joins each argument's string form followed by a comma, so the result keeps a trailing comma.
 */
package cn.edu.garmero.wordsnet_d.util;

public class JoinUtil {
    public static String join(Object ... a) {
        String res = "";
        for (Object obj: a) {
            res += (obj + ",");
        }
        return res;
    }
}
