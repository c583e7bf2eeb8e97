/*
 * Plain data holder: a RelativeUser plus int gain amounts for the invitor and the invitee.
 */
package cn.edu.garmero.wordsnet_d.data.javabean;

public class Invitation {
    public RelativeUser relativeUser;
    public int invitorGainZmd;
    public int beInvitedGainZmd;
}
