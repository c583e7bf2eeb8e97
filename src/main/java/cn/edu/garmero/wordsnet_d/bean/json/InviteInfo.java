/*
 * BaseBean subclass with public fields for invite state: two flags, one Invitation and a list of
 * them.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

import java.util.List;

public class InviteInfo extends BaseBean {
    public boolean beInvited; //是否已经填写了邀请人
    public boolean canbeInvited; //邀请码是否有效
    public Invitation invitor;//邀请时获得的赠单词、赠打卡
    public List<Invitation> invitations; //邀请信息
}
