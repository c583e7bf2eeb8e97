/*
 * Plain data holder for a user's accessToken and nickName strings.
 */
package cn.edu.garmero.wordsnet_d.data.javabean;

public class RelativeUser {
    public String accessToken;
    public String nickName;
}
