/*
 * Public-field record of one invitation: the related user and three int gain values.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

public class Invitation {
    public RelativeUser relativeUser;
    public int invitorGainZmd;
    public int beInvitedGainZmd;
    public int gainedPunchcount;
}
