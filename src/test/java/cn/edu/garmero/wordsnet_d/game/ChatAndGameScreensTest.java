/*
 * Opens the class chat, the boss game and the link game from hand-built Intents and checks what
 * each shows and records: the chat's sent message, the boss hit's chat notice and server blood,
 * and the link game's wrong-word mark in word_sign. A second test empties the words table inside a
 * transaction and checks that the boss screen finishes at once and gives JniHelper no words.
 * JniHelper's and LinkGameActivity's static fields are set and read directly.
 */
package cn.edu.garmero.wordsnet_d.game;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ScreenTestSupport;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.ChatInfo;
import cn.edu.garmero.wordsnet_d.bean.game.ArenaUserProfiles;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ecchat.activitys.ChatActivity;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.ui.activity.WelcomeActivity;
import cn.edu.garmero.wordsnet_d.util.DbUtil;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class chat and the two games (on the engine stand-in), opened from their Intents after start-up. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndGameScreensTest {
    /**
     * Runs once, before any test in the class, so the shared ApiServer is in place before the
     * first screen or api call.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void chatAndGamesOpenAndShowTheirContent() throws Exception {
        // Starts the app for a returning user before any screen is built; the later api calls use
        // that user's token and id.
        ScreenTestSupport.startAppAsReturningUser("chat");
        Application app = RuntimeEnvironment.getApplication();

        // Set before the chat is built because the header at R.id.name is expected to show this
        // stored class name.
        UserPreferences.setSmallClassName("晨读小班");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("info", new ChatInfo("class-group-7"))).setup().get();
        assertEquals("晨读小班", ((TextView) chat.findViewById(R.id.name)).getText().toString());
        // A new conversation shows its empty view; after one send, the list must show and hold the
        // typed text as adapter item 0.
        assertTrue(ScreenTestSupport.shows(chat.findViewById(R.id.chat_empty)));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("今天背完了");
        chat.findViewById(R.id.chat_send).performClick();
        ListView messages = chat.findViewById(R.id.chat_message_list);
        assertTrue(ScreenTestSupport.shows(messages));
        assertEquals("今天背完了", messages.getAdapter().getItem(0));

        GameActivity boss = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class)
                .putExtra("level", 3).putExtra("curHp", 800).putExtra("maxHp", 1000)).setup().get();
        assertTrue(ScreenTestSupport.shows(boss.getWindow().getDecorView().findViewById(android.R.id.content)));
        assertEquals(800, JniHelper.curHp);
        for (String word : JniHelper.words) assertNotNull(word);
        // a hit (the engine calls getDamage) comes off the blood of the player's class's boss; the class chat tells what is left
        AppContainer.getInstance().api.joinClass("501", String.valueOf(UserPreferences.getUserId()), "").blockingFirst();
        UserPreferences.setHxClassId("g501");
        // Worked number: 120 damage must leave 9880, so the class boss starts at 10000, apart from
        // the 800/1000 given to this screen.
        GameActivity.getDamage(120);
        java.util.List<EMMessage> hits = EMChatManager.getInstance().getConversation("g501").getAllMessages();
        // The notice arrives off the main thread: this polls for up to 10 s, running the main
        // looper and re-reading the conversation every 50 ms.
        for (long end = System.currentTimeMillis() + 10_000; hits.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            hits = EMChatManager.getInstance().getConversation("g501").getAllMessages();
        }
        assertTrue(hits.toString(), !hits.isEmpty() && hits.get(0).getBody().getMessage().contains("扣除了120点血量，剩余9880点血量"));
        assertTrue(AppContainer.getInstance().api.getMySmallClassInfo(UserPreferences.getToken(), 501).blockingFirst().contains("\"bossBloodLeft\":9880"));

        LinkGameActivity link = Robolectric.buildActivity(LinkGameActivity.class, new Intent(app, LinkGameActivity.class)).setup().get();
        assertTrue(ScreenTestSupport.shows(link.getWindow().getDecorView().findViewById(android.R.id.content)));
        // getWord reads the static arenaUserProfiles, so it is set (field 4) before a word is
        // asked for.
        LinkGameActivity.arenaUserProfiles = new ArenaUserProfiles();
        LinkGameActivity.arenaUserProfiles.setField(4);
        assertNotNull(LinkGameActivity.getWord().getLemma());
        // Starting, one wrong answer and collecting it must leave the current word's game value in
        // word_sign at exactly 1.
        LinkGameActivity.startGame();
        LinkGameActivity.answerWrong();
        LinkGameActivity.collectWrong();
        assertEquals(1, DbUtil.queryInt(WordDao.getInstance().getDatabaseManager().getDatabase(),
                "select game from word_sign where index_word_id=" + LinkGameActivity.curWordId));
    }

    @Test
    public void bossGameWithNoWordsClosesWithoutStarting() throws Exception {
        StudyUser.loginWithPlan("noWords", 0, 10);
        com.tencent.wcdb.database.SQLiteDatabase db = WordDao.getInstance().getDatabaseManager().getDatabase();
        // Clears JniHelper first, so a null words below comes from this screen and not from an
        // earlier test.
        JniHelper.setGameData(0, 0, 0, null, null, null);
        // the words database holds no words: the game screen closes and hands the engine no words
        db.beginTransaction();
        try {
            db.execSQL("delete from words");
            GameActivity boss = Robolectric.buildActivity(GameActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                    .putExtra("level", 3).putExtra("curHp", 800).putExtra("maxHp", 1000)).setup().get();
            assertTrue(boss.isFinishing());
            assertNull(JniHelper.words);
        } finally {
            db.endTransaction();
        }
    }
}
