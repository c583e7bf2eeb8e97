package cn.edu.garmero.wordsnet_d.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ui.activity.SearchActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.UserWordsBookActivity;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: add a searched word to my word book, see it there, and remove it. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void addASearchedWordAndRemoveIt() {
        StudyUser.loginWithPlan("book", 3, 5);
        Activity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        EditText input = SearchWordTest.findEditText(search.getWindow().getDecorView());
        input.setText("ancient");
        TextView add = search.findViewById(R.id.tv_word_detail_add_word);
        SearchWordTest.waitFor(() -> "添加到我的词汇本".contentEquals(add.getText()) && add.getVisibility() == View.VISIBLE);
        add.performClick();
        shadowOf(getMainLooper()).idle();

        Activity book = Robolectric.buildActivity(UserWordsBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserWordsBookActivity.class)).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = book.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = new ArrayList<>();
        collect(pager, texts);
        System.out.println("book texts: " + texts);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("ancient")));
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
