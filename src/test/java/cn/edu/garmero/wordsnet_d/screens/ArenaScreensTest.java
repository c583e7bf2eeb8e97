package cn.edu.garmero.wordsnet_d.screens;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.game.LinkGameActivity;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.game.ArenaActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.game.InventoryActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.game.StartGameActivity;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.startApp;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.texts;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The arena, its bag and the match screen, opened from their Intents after start-up. */
@RunWith(RobolectricTestRunner.class)
public class ArenaScreensTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /**
     * The arena shows the new player's profile from the server; the bag is empty; a PK match finds a rival and
     * starts the link game; with fewer beans than the VIP's price, the VIP dialog sends the player to recharge; a won
     * match raises the season score and opens the season box, whose prize is beans and five tools.
     */
    @Test
    public void arenaShowsTheProfileTheBagAndAMatch() {
        startApp();
        StudyUser.loginWithPlan("arena", 0, 10);
        Application app = RuntimeEnvironment.getApplication();

        ActivityController<ArenaActivity> screen = Robolectric.buildActivity(ArenaActivity.class, new Intent(app, ArenaActivity.class)).setup();
        ArenaActivity arena = screen.get();
        waitFor(arena, "HP 1000  ATK 100");
        assertTrue(texts(arena).contains("赛季积分:0"));
        assertTrue(texts(arena).contains("本季排名:未上榜"));
        assertTrue(((TextView) arena.findViewById(R.id.arena_countdown_tv)).getText().toString().startsWith("距本赛季结束:"));

        arena.findViewById(R.id.arena_package).performClick();
        InventoryActivity bag = Robolectric.buildActivity(InventoryActivity.class, next(arena, InventoryActivity.class)).setup().get();
        waitFor(bag, "背包里还没有道具");

        arena.findViewById(R.id.arena_start_normal).performClick();
        StartGameActivity match = Robolectric.buildActivity(StartGameActivity.class, next(arena, StartGameActivity.class)).setup().get();
        waitFor(match, "PK赛");
        long end = System.currentTimeMillis() + 20_000;
        while (match.findViewById(R.id.start_game_btn).getVisibility() != View.VISIBLE) {
            assertTrue("no rival: " + texts(match), System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(((TextView) match.findViewById(R.id.start_game_rival)).getText().toString().startsWith("对手："));
        match.findViewById(R.id.start_game_btn).performClick();
        next(match, LinkGameActivity.class);

        arena.findViewById(R.id.arena_game_avatar).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("300知米豆/31天", ((TextView) vip.findViewById(R.id.game_vip_price_tv)).getText().toString());
        vip.findViewById(R.id.game_vip_ok_btn).performClick();
        next(arena, RechargeActivity.class);
        vip.dismiss();

        // the link game reports a won PK match: back in the arena, the season score counts and its box opens
        LinkGameActivity.setGameResult(1, 0, 2, 10, 60f, new int[5]);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.pause().resume();
        waitFor(arena, "赛季积分:10");
        arena.findViewById(R.id.arena_box2).performClick();
        long end2 = System.currentTimeMillis() + 20_000;
        while (ShadowDialog.getLatestDialog().findViewById(R.id.game_box_prop_layout) == null) {
            assertTrue("no prize dialog", System.currentTimeMillis() < end2);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(6, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.game_box_prop_layout)).getChildCount());
    }

    /** Back while the profile loads closes the arena; the profile that comes after that starts no countdown. */
    @Test
    public void profileAfterBackStartsNoCountdown() {
        startApp();
        StudyUser.loginWithPlan("arenaback", 0, 10);
        ActivityController<ArenaActivity> screen = Robolectric.buildActivity(ArenaActivity.class).create().start().resume();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("the profile came before Back", loading.isShowing());
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.pause().stop().destroy();
        waitFor(screen.get(), "赛季积分:0");
        TextView countdown = screen.get().findViewById(R.id.arena_countdown_tv);
        countdown.setText("");
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("", countdown.getText().toString());
    }

    /** Runs the main looper until the activity starts one of the given class (skipping others). */
    private static Intent next(Activity activity, Class<?> target) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) return intent;
            assertTrue(activity.getClass().getSimpleName() + " did not open " + target.getSimpleName(), System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
