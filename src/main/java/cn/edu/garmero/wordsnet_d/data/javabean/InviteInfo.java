/*
 * Plain data holder: an Invitation list, two invitation flags and the invitor's Invitation entry.
 */
package cn.edu.garmero.wordsnet_d.data.javabean;

import java.util.List;

public class InviteInfo {
    public List<Invitation> invitations;
    public boolean beInvited;
    public boolean canbeInvited;
    public Invitation invitor;
}
