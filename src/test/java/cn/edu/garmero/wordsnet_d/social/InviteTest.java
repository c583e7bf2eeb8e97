/*
 * Exercises the invite-friends screen against the local server, using registered social users. One
 * test taps the share button and checks that the activity it starts receives the server's share
 * title and a link with the user's code. The other test shows the user's own code and has it
 * refused, records a friend's code, and checks that a reopened screen still shows the friend and
 * refuses a second code. As the assertions build them, codes are "11" followed by the user's id.
 */
package cn.edu.garmero.wordsnet_d.social;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.ui.activity.InviteFriendsActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    private static InviteFriendsActivity open() {
        // Idles after setup so anything posted while the screen was being set up has run before
        // any view is read.
        InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        SocialSession.idle();
        return a;
    }

    private static void submit(InviteFriendsActivity a, String code) {
        ((EditText) a.findViewById(R.id.invite_code_et)).setText(code);
        UserTap.tap(a.findViewById(R.id.submit_invite_code_btn));
        SocialSession.idle();
    }

    /** Sharing the invitation by QQ hands QQ what the server gives for an invite share: its title and a link with the user's code. */
    @Test
    public void qqShareCarriesTheServersInviteText() {
        SocialSession me = SocialSession.register("ishare");
        InviteFriendsActivity a = open();
        a.findViewById(R.id.share_qq_button).performClick();
        android.content.Intent[] next = new android.content.Intent[1];
        // Polls up to 50 times, each with about a second of idling, until an activity is started.
        // The one-slot array holds the intent it finds.
        for (int i = 0; i < 50 && next[0] == null; i++) {
            SocialSession.idle();
            next[0] = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        }
        assertEquals(cn.edu.garmero.wordsnet_d.util.share.QQShareActivity.class.getName(), next[0].getComponent().getClassName());
        android.os.Bundle params = next[0].getBundleExtra("params");
        assertEquals("和我一起背单词", params.getString("title"));
        assertTrue(params.getString("targetUrl"), params.getString("targetUrl").contains("invite?code=11" + me.bean.getId()));
    }

    @Test
    public void codeShowsAndAnotherUsersCodeIsRecordedOnce() {
        SocialSession friend = SocialSession.register("ifriend");
        SocialSession me = SocialSession.register("ime");

        InviteFriendsActivity a = open();
        assertEquals("11" + me.bean.getId(), ((TextView) a.findViewById(R.id.invite_code_text)).getText().toString());
        // The user's own code is submitted first, and it must be refused with a toast before the
        // friend's code is tried.
        submit(a, "11" + me.bean.getId());
        assertEquals("邀请人不能是自己", ShadowToast.getTextOfLatestToast());
        submit(a, "11" + friend.bean.getId());
        assertTrue(((TextView) a.findViewById(R.id.invited_text)).getText().toString().contains(friend.bean.getN()));

        InviteFriendsActivity again = open();
        assertEquals(1, ((ViewFlipper) again.findViewById(R.id.loading_info_layout)).getDisplayedChild());
        assertTrue(((TextView) again.findViewById(R.id.invited_text)).getText().toString().contains(friend.bean.getN()));
        // once invited the code form is hidden; a request sent anyway is still refused
        ((EditText) again.findViewById(R.id.invite_code_et)).setText("11" + friend.bean.getId());
        // Calls performClick directly rather than through UserTap, so the submit handler runs even
        // though the form is hidden.
        again.findViewById(R.id.submit_invite_code_btn).performClick();
        SocialSession.idle();
        assertEquals("无效邀请码，请核对后输入", ShadowToast.getTextOfLatestToast());
    }
}
