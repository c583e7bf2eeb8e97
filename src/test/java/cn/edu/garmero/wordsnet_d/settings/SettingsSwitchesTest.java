/*
 * Checks that choices made on the settings screen are stored in UserPreferences, take effect, and
 * are shown again by a newly opened settings screen. One test picks night mode from a dialog. The
 * other flips the three pronunciation switches, sets the default pronunciation and swaps the
 * new-learning mode. Each check compares against the state read before the change, so the tests
 * pass whatever values earlier runs left stored.
 */
package cn.edu.garmero.wordsnet_d.settings;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    /**
     * AppCompatDelegate's default night mode is static and outlives the test, so it is set back to
     * following the system for the tests that run later.
     */
    @After
    public void dayAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void nightModeIsStoredAppliedAndShown() {
        SettingActivity settings = SettingsScreen.open();
        SettingsScreen.click(settings, 0, "设置夜间模式");
        SettingsScreen.choose("夜间模式");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, UserPreferences.getDayNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(ThemeManager.isNightMode());
        // The summary is read from a second, newly opened screen, so it comes from what was stored
        // rather than from the first screen's state.
        assertEquals("夜间模式", SettingsScreen.summary(SettingsScreen.open(), 0, "设置夜间模式"));
    }

    @Test
    public void pronunciationSwitchesAndModeAreStoredAndShown() {
        SettingActivity settings = SettingsScreen.open();
        SettingsScreen.click(settings, 0, "发音设置");
        String[][] switches = {{"自动获取网络发音"}, {"单词学习过程中自动发音"}, {"短语&例句学习过程中自动发音"}};
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            // Each switch's shown state is read before its click, so the expected value afterwards
            // is simply its negation.
            before[i] = SettingsScreen.switchShown(settings, 2, switches[i][0]);
            SettingsScreen.click(settings, 2, switches[i][0]);
        }
        assertEquals(!before[0], UserPreferences.isAutoPlayVoiceOnline());
        assertEquals(!before[1], UserPreferences.isAutoPronunciation());
        assertEquals(!before[2], UserPreferences.isSentenceAutoPronunciation());

        SettingsScreen.click(settings, 2, "默认发音");
        SettingsScreen.choose("英音");
        assertEquals(false, UserPreferences.isUsPronounce());

        SettingActivity fresh = SettingsScreen.open();
        SettingsScreen.click(fresh, 0, "发音设置");
        for (int i = 0; i < switches.length; i++) {
            assertNotEquals(before[i], SettingsScreen.switchShown(fresh, 2, switches[i][0]));
        }
        assertEquals("英音", SettingsScreen.summary(fresh, 2, "默认发音"));

        SettingsScreen.click(fresh, 0, "背单词设置");
        String mode = SettingsScreen.summary(fresh, 1, "修改新学模式");
        SettingsScreen.click(fresh, 1, "修改新学模式");
        // Picks whichever of the two modes is not current, so the summary must change whichever
        // mode the test starts from.
        SettingsScreen.choose(mode.equals("模式一：正常模式") ? "模式二：简单模式" : "模式一：正常模式");
        assertNotEquals(mode, SettingsScreen.summary(fresh, 1, "修改新学模式"));
    }
}
