/*
 * Opens the app's older screens one after another from hand-built Intents under Robolectric, after
 * the app has started against the shared API server. It checks what each screen shows, and what
 * each returns or starts when tapped. Separate tests check that the chat notification switch moves
 * sound and vibrate along with it, and that a connectivity broadcast with no connection clears the
 * network state. Every screen is built with setup, so it has run through its start-up before it is
 * read, and results set by a tapped screen are read back through its shadow.
 */
package cn.edu.garmero.wordsnet_d.oldversion;

import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.easemob.chat.EMMessage;

import java.time.Duration;
import java.util.ArrayList;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ScreenTestSupport;
import cn.edu.garmero.wordsnet_d.activity.ContactServiceActivity;
import cn.edu.garmero.wordsnet_d.activity.SelectStudyModeActivity;
import cn.edu.garmero.wordsnet_d.activity.ShowListenApp;
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan;
import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.chat.activity.ContextMenuActivity;
import cn.edu.garmero.wordsnet_d.chat.activity.SelectAtActivity;
import cn.edu.garmero.wordsnet_d.ecchat.ChatNotifySettings;
import cn.edu.garmero.wordsnet_d.ecchat.activitys.SetNotifyActivity;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.WelcomeActivity;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old version's screens, opened in turn from their Intents after the app's start-up. */
@RunWith(RobolectricTestRunner.class)
public class OldVersionScreensTest {
    /**
     * Starts the shared API server once, before the class's tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void oldScreensOpenAndShowTheirContent() throws Exception {
        // Runs the app's start-up for a test user before any screen below is opened.
        ScreenTestSupport.startAppAsReturningUser("old");
        Application app = RuntimeEnvironment.getApplication();

        ContactServiceActivity contact = Robolectric.buildActivity(ContactServiceActivity.class,
                new Intent(app, ContactServiceActivity.class)).setup().get();
        assertEquals("联系客服", ((TextView) contact.findViewById(R.id.word_title_text)).getText().toString());
        assertTrue(ScreenTestSupport.shows(contact.findViewById(R.id.rl_contact)));

        // The extras tell the mode screen which book it is for: index 0 and book type 1, which the
        // chosen plan must carry through.
        Intent modeIntent = new Intent(app, SelectStudyModeActivity.class)
                .putExtra("bookIndex", 0).putExtra("bookClass", "四级").putExtra("bookType", 1);
        SelectStudyModeActivity mode = Robolectric.buildActivity(SelectStudyModeActivity.class, modeIntent).setup().get();
        assertTrue(ScreenTestSupport.shows(mode.findViewById(R.id.second_mode_layout)));
        String book = ((TextView) mode.findViewById(R.id.book_info_tv)).getText().toString();
        // The book line must be the label passed in the Intent, a separator, the book's name and a
        // word count in parentheses; \d+ leaves the count free because it comes from the book
        // data.
        assertTrue(book, book.matches("四级 - 四级核心词汇\\(\\d+词\\)"));
        // Tapping the second mode starts the plan settings screen with a StudyPlan extra that
        // holds study mode 2 and the book index from the Intent.
        mode.findViewById(R.id.second_mode_layout).performClick();
        Intent plan = shadowOf(mode).getNextStartedActivity();
        assertEquals(SettingPlanActivity.class.getName(), plan.getComponent().getClassName());
        StudyPlan chosen = (StudyPlan) plan.getSerializableExtra("studyPlan");
        assertEquals(2, chosen.getStudyMode());
        assertEquals(0, chosen.getBookIndex());

        ShowListenApp listen = Robolectric.buildActivity(ShowListenApp.class, new Intent(app, ShowListenApp.class)).setup().get();
        assertEquals("知米听力", ((TextView) listen.findViewById(R.id.word_title_text)).getText().toString());
        assertEquals(5, ((ViewPager) listen.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(ScreenTestSupport.shows(listen.findViewById(R.id.btn_download)));

        SetNotifyActivity notify = Robolectric.buildActivity(SetNotifyActivity.class, new Intent(app, SetNotifyActivity.class)).setup().get();
        SwitchCompat notifySwitch = notify.findViewById(R.id.notify_img);
        // The switch starts on, so the single click below turns notifications off.
        assertTrue(ScreenTestSupport.shows(notifySwitch) && notifySwitch.isChecked());
        notifySwitch.performClick();
        assertFalse(ChatNotifySettings.getInstance().isNotifyEnabled());
        // With notifications off, the sound row is no longer shown.
        assertFalse(notify.findViewById(R.id.sound_layout).isShown());

        Intent menuIntent = new Intent(app, ContextMenuActivity.class)
                .putExtra("type", EMMessage.Type.IMAGE.ordinal()).putExtra("position", 3);
        ContextMenuActivity menu = Robolectric.buildActivity(ContextMenuActivity.class, menuIntent).setup().get();
        assertFalse(menu.findViewById(R.id.copy_message).isShown());
        assertTrue(ScreenTestSupport.shows(menu.findViewById(R.id.delete_message)));
        menu.findViewById(R.id.delete_message).performClick();
        // Delete finishes with result code 2 and hands the same position, 3, back in the result
        // Intent; -1 is only the fallback for a missing extra.
        assertEquals(2, shadowOf(menu).getResultCode());
        assertEquals(3, shadowOf(menu).getResultIntent().getIntExtra("position", -1));

        MySmallClassInfo info = new MySmallClassInfo();
        // ClassMember is an inner class, so each member has to be created through an outer
        // MySmallClassInfo instance.
        MySmallClassInfo.ClassMember member = info.new ClassMember();
        member.nickName = "晨风";
        ArrayList<MySmallClassInfo.ClassMember> members = new ArrayList<>();
        members.add(member);
        SelectAtActivity at = Robolectric.buildActivity(SelectAtActivity.class,
                new Intent(app, SelectAtActivity.class).putExtra("classMemberList", members)).setup().get();
        ListView list = at.findViewById(R.id.member_listview);
        ScreenTestSupport.shows(list);
        // The single member's row is read from child 1 of the list, not child 0.
        assertEquals("晨风", ((TextView) list.getChildAt(1).findViewById(R.id.class_inner_rank_item_nickname)).getText().toString());
        at.findViewById(R.id.at_all_layout).performClick();
        // Choosing everyone returns atType -2; the default 0 would show that the extra was never
        // set.
        assertEquals(-2, shadowOf(at).getResultIntent().getIntExtra("atType", 0));
    }

    /** The chat notification switch turns sound and vibrate off with it, and on again with it. */
    @Test
    public void notifySwitchCarriesSoundAndVibrate() {
        Application app = RuntimeEnvironment.getApplication();
        SetNotifyActivity notify = Robolectric.buildActivity(SetNotifyActivity.class, new Intent(app, SetNotifyActivity.class)).setup().get();
        SwitchCompat notifySwitch = notify.findViewById(R.id.notify_img);
        // Two clicks cover both directions, on to off and off to on, whatever state the switch
        // starts in. After each click, all three settings must match the switch.
        for (int i = 0; i < 2; i++) {
            notifySwitch.performClick();
            boolean on = notifySwitch.isChecked();
            assertEquals(on, ChatNotifySettings.getInstance().isNotifyEnabled());
            assertEquals(on, ChatNotifySettings.getInstance().isSoundEnabled());
            assertEquals(on, ChatNotifySettings.getInstance().isVibrateEnabled());
        }
    }

    /** A connectivity broadcast with no connection clears the app's network state. */
    @Test
    public void lostConnectivityClearsTheNetworkState() {
        Application app = RuntimeEnvironment.getApplication();
        // Set to connected first, so the assertion sees a change made by the broadcast and not a
        // state that was already off.
        NetworkMonitor.getInstance().setWifiConnected(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkMonitor.getInstance().isConnected());
    }

    /** Shown and given room on the screen (not squeezed out by the title bar). */
}
