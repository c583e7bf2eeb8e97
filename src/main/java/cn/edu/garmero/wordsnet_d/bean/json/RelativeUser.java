package cn.edu.garmero.wordsnet_d.bean.json;

/**
 * Public-field pair of an access token string and a nickname.
 */
public class RelativeUser {
    public String accessToken;
    public String nickName;
}
