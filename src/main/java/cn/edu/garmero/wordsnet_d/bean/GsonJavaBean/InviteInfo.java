/*
 * Public-field record of one inviter, a list of invitations and two invitation flags, on top of
 * BaseBean.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

import java.util.List;

public class InviteInfo extends BaseBean {

    public Invitation invitor;
    public List<Invitation> invitations;
    public boolean beInvited;
    public boolean canbeInvited;
}
