package cn.edu.garmero.wordsnet_d.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.WelcomeActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data layer (issue 5), job 1: the bundled data file is copied on first start and the chosen book's words load from it. */
@RunWith(RobolectricTestRunner.class)
public class WordsDataTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void firstStartCopiesDataFileAndLoadsChosenBooksWords() {
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        File db = RuntimeEnvironment.getApplication().getDatabasePath("wordsrec.s3db");
        assertFalse(db.exists());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.pp_a).performClick();
        Intent[] next = new Intent[1];
        Data.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()) ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            return (next[0] = shadowOf(welcome).getNextStartedActivity()) != null;
        });
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The start-up copied res/raw/wordsrec to databases/wordsrec.s3db: the bundled books and words are there
        assertTrue(db.exists());
        Set<String> bookWords = new HashSet<>();
        try (SQLiteDatabase file = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = file.rawQuery("select lemma from words join words_levels using(index_word_id)"
                     + " join word_book using(book_id) where word_book.ind=?", new String[]{"3"})) {
            assertEquals(66, file.getVersion());
            while (c.moveToNext()) bookWords.add(c.getString(0));
        }
        assertEquals(8, bookWords.size());

        // A user who chose that book (初中英语核心词汇): the home screen counts its 8 words left to learn, and today's study brings them up
        StudyUser.loginWithPlan("data", 3, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        TextView progress = main.findViewById(R.id.wordPlanProgressTv);
        Data.waitFor(() -> "8/8".contentEquals(progress.getText()));
        main.findViewById(R.id.startStudyBtn).performClick();
        Data.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ExamRunActivity.class.getName(), next[0].getComponent().getClassName());
        ExamRunActivity exam = Robolectric.buildActivity(ExamRunActivity.class, next[0]).setup().get();
        TextView lemma = exam.findViewById(R.id.wordLemmaTv);
        Data.waitFor(() -> lemma.getText().length() > 0);
        assertTrue(lemma.getText() + " not in " + bookWords, bookWords.contains(lemma.getText().toString()));
    }
}
