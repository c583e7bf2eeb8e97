/*
 * Drives the main screen's reading tab under Robolectric against the local API server, checking
 * category tabs, tag and read-state filters, read marks, collections, VIP gating and the category
 * dialog's top sheet. Each test registers and logs in its own user, builds MainActivity and
 * reaches a category page through openReadingTab; the screen helpers below all start from that
 * page. With no Dart VM, readerRecords, readerReturns and callApp play the Flutter reader's part:
 * they write the essay log into EssayDao, deliver the activity result the reader would hand back,
 * and send method calls as if from Dart on the container channel. Every check of asynchronous
 * state polls through waitFor from EssayTestSupport.
 */
package cn.edu.garmero.wordsnet_d.essay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.bean.sync.EssayLog;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.EssayDao;
import cn.edu.garmero.wordsnet_d.enums.ContentType;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.essay.fragment.EssayFragment;
import cn.edu.garmero.wordsnet_d.essay.fragment.EssayFragment2;
import cn.edu.garmero.wordsnet_d.essay.fragment.EssayListFragment;
import cn.edu.garmero.wordsnet_d.bean.essay.Essay;
import cn.edu.garmero.wordsnet_d.logic.EssayConfig2;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.EssayListActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.ui.dialog.topsheet.TopSheetDialog;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.containers.FlutterActivityLaunchConfigs;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.essay.EssayTestSupport.texts;
import static cn.edu.garmero.wordsnet_d.essay.EssayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading tab of the main screen. The essay reader itself is the Flutter page "essay" (no Dart VM
 * here): where the reader would act (record the log in the shared words database, ask the app for a
 * word or the VIP state, hand back its result), the test plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class EssayReadingTest {
    /**
     * Runs once for the class before any test, so the server answers the first registerAndLogin;
     * the returned server is not kept, and later calls go through ApiServer.shared() again.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** Categories as tabs, essays of the first tag, the tag dialog and the read-state filter. */
    @Test
    public void readingTabListsEssaysByCategoryTagAndReadState() {
        EssayTestSupport.registerAndLogin("tab");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssayFragment page = openReadingTab(main);
        TabLayout tabs = main.findViewById(R.id.essayTabLayout);
        // Tabs are checked by position, so the categories must arrive in this order.
        assertEquals("寓言故事", tabs.getTabAt(0).getText().toString());
        assertEquals("四级阅读", tabs.getTabAt(1).getText().toString());
        waitFor("essays of the first tag", () -> listTexts(page).contains("The Fox and the Grapes"));
        // An essay of the second tag must be absent, showing the list holds only the first tag's
        // essays and not the whole category.
        assertFalse(listTexts(page).contains("The Star-Money"));

        pickTag(page, "格林童话");
        waitFor("essays of the picked tag", () -> listTexts(page).contains("The Star-Money"));
        assertFalse(listTexts(page).contains("The Fox and the Grapes"));

        // Spinner positions: 1 and 2 are the states named in the comments; position 0 is not used
        // in this file.
        filterReadState(page, 1); // 已读: nothing read yet
        waitFor("empty read list", () -> listTexts(page).contains("暂无文章"));
        assertFalse(listTexts(page).contains("The Star-Money"));
        filterReadState(page, 2); // 未读
        waitFor("unread list", () -> listTexts(page).contains("The Star-Money"));

        main.findViewById(R.id.essayMenuIcon).performClick(); // the category dialog: add 名家散文 to my categories
        waitFor("category dialog", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("名家散文"));
        Dialog categories = ShadowDialog.getLatestDialog();
        ViewGroup all = categories.findViewById(R.id.allCategory);
        // Every child whose texts contain the name is clicked, not only the first.
        for (int i = 0; i < all.getChildCount(); i++) if (texts(all.getChildAt(i)).contains("名家散文")) all.getChildAt(i).performClick();
        categories.dismiss();
        // Exactly three tabs are expected; waiting covers the tab being added after the dialog is
        // dismissed.
        waitFor("new category tab", () -> tabs.getTabCount() == 3 && "名家散文".contentEquals(tabs.getTabAt(2).getText()));
    }

    /** Tapping an essay opens the reader; its log comes back to the list, is synced, and the server's read filter has it. */
    @Test
    public void readingAnEssayRecordsItAndTheListShowsItRead() {
        EssayTestSupport.registerAndLogin("read");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssayFragment page = openReadingTab(main);
        waitFor("list", () -> listTexts(page).contains("The Fox and the Grapes"));

        Intent reader = openEssay(main, page, "The Fox and the Grapes");
        assertEquals("essay", reader.getStringExtra(FlutterActivityLaunchConfigs.EXTRA_URL));
        Map<?, ?> params = (Map<?, ?>) reader.getSerializableExtra(FlutterActivityLaunchConfigs.EXTRA_URL_PARAM);
        // The extra is read back as an untyped Map, so the id goes through Number rather than a
        // cast to Long.
        assertEquals(101L, ((Number) params.get("essayId")).longValue());

        // Essay 101 in category 1 with status 2, 95 reading seconds and no collections log; the 95
        // is read back from EssayDao below.
        readerRecords(101, 1, 2, 95, null);
        readerReturns(main, reader, 101, 0, 1);
        // rowOf scrolls the list each time it is polled, so the row is found even if it sits below
        // the visible rows.
        waitFor("read mark on the row", () -> rowOf(page, "The Fox and the Grapes").findViewById(R.id.icon_is_read).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rowOf(page, "The North Wind and the Sun").findViewById(R.id.icon_is_read).getVisibility());
        assertEquals(95, EssayDao.getInstance().getEssayLog(101).getReadTimeSec());

        // blockingLast waits for the sync's last emission, and true is the outcome the test
        // requires.
        assertTrue(SyncController.getInstance().sync(SyncController.SyncSource.FROM_MANUAL).blockingLast());
        filterReadState(page, 1); // 已读, answered by the server from the synced logs
        // Both halves are needed: the read essay must appear and the unread one must be filtered
        // out by the server.
        waitFor("read list from the server", () -> listTexts(page).contains("The Fox and the Grapes") && !listTexts(page).contains("The North Wind and the Sun"));
    }

    /** The reader asks the app for a tapped word's meaning; the collected word, sentence and note are stored, shown and synced. */
    @Test
    public void tappedWordMeaningAndCollectionsAreStoredAndSynced() {
        EssayTestSupport.registerAndLogin("collect");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssayFragment page = openReadingTab(main);
        waitFor("list", () -> listTexts(page).contains("The Town Mouse and the Country Mouse"));
        Intent reader = openEssay(main, page, "The Town Mouse and the Country Mouse");

        Map<?, ?> word = new Gson().fromJson(callApp("wordProps", Collections.<String, Object>singletonMap("word", "invited")), Map.class);
        assertEquals("invite", word.get("lemma"));
        // Gson parses an untyped map's numbers as Double, so comparing with the string "8"
        // requires the app to send the id as a JSON string.
        assertEquals("8", word.get("id"));
        assertTrue(String.valueOf(word.get("cn")).contains("邀请"));

        long now = System.currentTimeMillis();
        // One word, one sentence and one note, all on essay 105 in category 1; index_word_id 8
        // matches the id that wordProps returned, and the times are in milliseconds.
        String log = "{\"collect_word_log\":[{\"index_word_id\":8,\"essay_id\":105,\"category_id\":1,\"sentence_id\":1,\"time\":" + now + "}],"
                + "\"collect_sentence_log\":[{\"essay_id\":105,\"category_id\":1,\"sentence_id\":2,\"time\":" + now + "}],"
                + "\"note\":[{\"id\":1,\"type\":1,\"essay_id\":105,\"category_id\":1,\"note\":\"horn of plenty: abundance\",\"time\":" + now + "}]}";
        readerRecords(105, 1, 1, 40, log);
        readerReturns(main, reader, 105, 3, 1);
        // The collection groups on the category page's head only become visible once the returned
        // log has been read.
        waitFor("collection icons", () -> headShows(page, R.id.essayCollectSentenceGroup) && headShows(page, R.id.essayNoteGroup));
        assertTrue(SyncController.getInstance().sync(SyncController.SyncSource.FROM_MANUAL).blockingLast());

        // On the next login (local user data cleared as at logout) the collections come back from the server.
        String token = UserPreferences.getToken();
        EssayConfig2.getInstance().clearEssayConfig();
        // A false first flag from hasCollections(1) confirms the local collections are gone before
        // syncing them back.
        assertEquals(false, EssayDao.getInstance().hasCollections(1).getFirst());
        assertTrue(SyncController.getInstance().startSync(SyncController.SyncSource.FROM_LOGIN, token).blockingLast());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssayFragment page2 = openReadingTab(again);
        waitFor("collection icons after login", () -> headShows(page2, R.id.essayCollectSentenceGroup) && headShows(page2, R.id.essayNoteGroup));
        // The note is read with noteOf only when the third flag of hasCollections(1) is set;
        // otherwise null is compared and the assertion fails.
        assertEquals("horn of plenty: abundance", EssayDao.getInstance().hasCollections(1).getThird() ? noteOf(105) : null);
    }

    /** A VIP category (CET-4 reading) shows its papers, and the reader's VIP gate stays shut until the server grants the VIP. */
    @Test
    public void vipEssayCategoryStaysLockedWithoutVip() throws Exception {
        String loginId = EssayTestSupport.registerAndLogin("vip");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openReadingTab(main);
        TabLayout tabs = main.findViewById(R.id.essayTabLayout);
        tabs.getTabAt(1).select();
        EssayFragment2 tab = essayTab(main);
        // This category's page is looked up by categoryId 500, unlike the first category's 1.
        waitFor("CET-4 page", () -> page(tab, 500) != null);
        EssayFragment cet4 = page(tab, 500);
        // The paper grid is a child fragment tagged "tag" rather than the "list" of the other
        // pages, and its view is the RecyclerView itself.
        waitFor("paper grid", () -> cet4.getChildFragmentManager().findFragmentByTag("tag") != null
                && texts(cet4.getChildFragmentManager().findFragmentByTag("tag").requireView()).contains("PartA"));
        // This category page hides the tag and read-state filter container.
        assertEquals(View.GONE, cet4.requireView().findViewById(R.id.filterContainer).getVisibility());
        RecyclerView papers = (RecyclerView) cet4.getChildFragmentManager().findFragmentByTag("tag").requireView();
        papers.getChildAt(0).performClick();
        Intent paperIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(EssayListActivity.class.getName(), paperIntent.getComponent().getClassName());
        EssayListActivity paper = Robolectric.buildActivity(EssayListActivity.class, paperIntent).setup().get();
        waitFor("the paper's essays", () -> texts(paper.getWindow().getDecorView()).contains("A New Birth of Freedom"));

        int cet4Type = ContentType.CET4_ESSAY.getCode();
        // The vipType argument is the CET4_ESSAY code, and vipStatus is compared as a double
        // because Gson yields Double for numbers in an untyped Map.
        Map<?, ?> gate = new Gson().fromJson(callApp("getVip", Collections.<String, Object>singletonMap("vipType", cet4Type)), Map.class);
        assertEquals(0.0, ((Number) gate.get("vipStatus")).doubleValue(), 0);
        // Without the VIP the note group is INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, cet4.requireView().findViewById(R.id.essayNoteGroup).getVisibility());

        ApiServer.shared().grantVip(loginId, cet4Type, 30);
        // refresh answers from the server in the background, so isVipActive is polled before the
        // gate is asked again.
        VipManager.getInstance().refresh();
        waitFor("VIP from the server", () -> VipManager.getInstance().getVip(cet4Type).isVipActive());
        gate = new Gson().fromJson(callApp("getVip", Collections.<String, Object>singletonMap("vipType", cet4Type)), Map.class);
        assertEquals(1.0, ((Number) gate.get("vipStatus")).doubleValue(), 0);
    }

    /** After reading, the category page and the tag dialog show what was read. */
    @Test
    public void readingStatisticsShowWhatWasRead() {
        EssayTestSupport.registerAndLogin("stats");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssayFragment page = openReadingTab(main);
        TextView current = page.requireView().findViewById(R.id.curEssayNameTv);
        waitFor("list", () -> listTexts(page).contains("The North Wind and the Sun"));
        // Before any essay is read the page shows this placeholder instead of a title.
        assertEquals("当前没有在学习内容", current.getText().toString());

        Intent reader = openEssay(main, page, "The North Wind and the Sun");
        readerRecords(102, 1, 2, 120, null);
        readerReturns(main, reader, 102, 1, 1);
        waitFor("current essay", () -> current.getText().toString().equals("The North Wind and the Sun"));
        // After one essay read the tag's progress text must be exactly (1/4).
        waitFor("tag progress", () -> ((TextView) page.requireView().findViewById(R.id.progressTv)).getText().toString().equals("(1/4)"));
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.nextEssayBtn).getVisibility());

        page.requireView().findViewById(R.id.essaySelectTagBtn).performClick();
        waitFor("tag dialog", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1/4"));
        // Besides the 1/4 count, the tag dialog must also show a 0/1 count.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("0/1"));
    }

    /** The top sheet of the category dialog, made not cancelable and dragged up off the screen, springs back and stays open. */
    @Test
    public void topSheetThatMayNotBeCancelledStaysOpenWhenDraggedUp() {
        // A plain Activity is enough as host; the dialog needs no app screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TopSheetDialog dialog = new TopSheetDialog(host, R.style.BottomSheetDialogStyle);
        TextView text = new TextView(host);
        // A minimum height gives the sheet a size, so the touch point at its centre lies inside
        // it.
        text.setMinHeight(300);
        dialog.setContentView(text);
        dialog.setCancelable(false);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = dialog.findViewById(R.id.design_bottom_sheet);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The touch starts at the sheet's centre, measured after the idle above has laid it out.
        float x = sheet.getWidth() / 2f, y = sheet.getHeight() / 2f;
        // Down at y, a small move of 40 px, then a drag 2000 px up, released at that height,
        // pulling the sheet well past the screen's top edge.
        float[] ys = {y, y - 40, y - 2000, y - 2000};
        long t = SystemClock.uptimeMillis();
        // Events go to the sheet's parent, 20 ms apart (0, 20, 40, 60), all sharing down time t as
        // one gesture.
        for (int i = 0; i < 4; i++) ((View) sheet.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, actions[i], x, ys[i], 0));
        // Two seconds of idle let the settle animation finish before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());
        // A top of 0 means the sheet has settled back at its resting place rather than being
        // dismissed.
        assertEquals(0, sheet.getTop());
    }

    // ------------------------------------------------------------------ the screens

    private static EssayFragment2 essayTab(MainActivity main) {
        // Returns null until the reading tab's fragment has been added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof EssayFragment2) return (EssayFragment2) f;
        return null;
    }

    /** Taps the reading item of the bottom bar; returns the first category's page. */
    private static EssayFragment openReadingTab(MainActivity main) {
        // Child 1 of the bottom navigation view is taken as the reading item.
        UserTap.tap(((ViewGroup) main.findViewById(R.id.mainBottomNavigationView1)).getChildAt(1));
        // Waiting for isResumed as well as presence ensures the tab's child pages have been
        // created.
        waitFor("reading tab", () -> essayTab(main) != null && essayTab(main).isResumed());
        EssayFragment2 tab = essayTab(main);
        waitFor("category page", () -> page(tab, 1) != null);
        return page(tab, 1);
    }

    private static EssayFragment page(EssayFragment2 tab, int categoryId) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Only a resumed page whose categoryId argument matches qualifies; pages without
            // arguments are passed over.
            if (f instanceof EssayFragment && f.isResumed() && f.getArguments() != null && f.getArguments().getInt("categoryId") == categoryId) return (EssayFragment) f;
        }
        return null;
    }

    private static RecyclerView list(EssayFragment page) {
        Fragment list = page.getChildFragmentManager().findFragmentByTag("list");
        // Null until the list fragment and its view exist; listTexts turns that into an empty
        // list, so polled conditions read false instead of throwing.
        return list == null || list.getView() == null ? null : (RecyclerView) list.getView();
    }

    /** What the list shows: the titles it holds (rows are laid out as scrolled to) and its visible texts (the empty view). */
    private static List<String> listTexts(EssayFragment page) {
        RecyclerView rv = list(page);
        if (rv == null) return Collections.emptyList();
        // Copied into a new list so that adapter titles can be appended.
        List<String> out = new java.util.ArrayList<>(texts(rv));
        EssayListFragment fragment = (EssayListFragment) page.getChildFragmentManager().findFragmentByTag("list");
        // Adapter data adds titles of rows not laid out; the fragment needs no null check because
        // a non-null RecyclerView means it was found.
        if (fragment.getAdapter() != null) for (Essay e : fragment.getAdapter().getData()) out.add(e.getTitle());
        return out;
    }

    private static View rowOf(EssayFragment page, String title) {
        RecyclerView rv = list(page);
        // The list may be wrapped with ad rows, so adapter positions are walked rather than data indexes
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            // Scrolling and then idling makes the row at position p part of the laid-out children
            // searched below.
            rv.scrollToPosition(p);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(title)) return rv.getChildAt(i);
        }
        // The failure lists the texts that were laid out, to show what the list held instead.
        throw new AssertionError("no row " + title + " in " + texts(rv));
    }

    private static boolean headShows(EssayFragment page, int group) {
        return page.requireView().findViewById(group).getVisibility() == View.VISIBLE;
    }

    private static void pickTag(EssayFragment page, String name) {
        page.requireView().findViewById(R.id.essaySelectTagBtn).performClick();
        waitFor("tag dialog", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView tags = dialog.findViewById(R.id.selectTagRecyclerView);
        // Every matching tag row is clicked; a pick is expected to close the dialog, which the
        // wait below checks.
        for (int i = 0; i < tags.getChildCount(); i++) if (texts(tags.getChildAt(i)).contains(name)) tags.getChildAt(i).performClick();
        waitFor("dialog closed", () -> !dialog.isShowing());
    }

    private static void filterReadState(EssayFragment page, int position) {
        Spinner spinner = page.requireView().findViewById(R.id.essaySelectStateSpinner);
        spinner.setSelection(position);
        // The wait lets the selection settle before the next check.
        waitFor("spinner selection", () -> spinner.getSelectedItemPosition() == position);
    }

    /** Taps the essay's row; returns the reader's intent as started. */
    private static Intent openEssay(MainActivity main, EssayFragment page, String title) {
        rowOf(page, title).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor("reader started", () -> {
            // Peeking first consumes nothing while no activity has started; once one has,
            // getNextStartedActivity takes it off the queue, so later started-activity checks see
            // the following one.
            Intent i = shadowOf(main).peekNextStartedActivity();
            if (i != null) started.set(shadowOf(main).getNextStartedActivity());
            return started.get() != null;
        });
        assertEquals(FlutterBoostActivity.class.getName(), started.get().getComponent().getClassName());
        return started.get();
    }

    // ------------------------------------------------------------------ what the Dart reader does

    /** The reader writes the essay's log (read state, reading seconds, collections as JSON) into the shared words database. */
    private static void readerRecords(long essayId, int categoryId, int status, int readSeconds, String log) {
        // Seconds since the epoch, cast to int.
        int now = (int) (System.currentTimeMillis() / 1000);
        // The argument order follows EssayLog's constructor; the 0 and -1 are passed as they
        // stand.
        EssayDao.getInstance().saveEssayLogs(Collections.singletonList(new EssayLog(essayId, now, readSeconds, status, 0, log, -1, categoryId)));
    }

    /** The reader closes, handing back essayId/position/categoryId under "ActivityResult". */
    private static void readerReturns(Activity main, Intent reader, long essayId, int position, int categoryId) {
        HashMap<String, Object> result = new HashMap<>();
        // essayId is boxed as Long and position and categoryId as Integer, the types the result
        // map carries.
        result.put("essayId", essayId);
        result.put("position", position);
        result.put("categoryId", categoryId);
        // receiveResult delivers RESULT_OK with the map under ACTIVITY_RESULT_KEY to main, as if
        // the reader had finished.
        shadowOf(main).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra(FlutterActivityLaunchConfigs.ACTIVITY_RESULT_KEY, result));
    }

    /** A call the reader makes on the app's container channel; returns the answer. */
    private static String callApp(String method, Map<String, Object> args) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The answer may come after this call returns, so it is kept in an AtomicReference and
        // polled below.
        FlutterBoost.instance().getEngine().getDartExecutor().sendFromDart("wordsnet_flutter_container", new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer.set(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                // Errors and unimplemented methods become strings, so a failing call ends in an
                // assertion or parse failure rather than a timeout.
                answer.set("error " + code + ": " + message);
            }

            @Override
            public void notImplemented() {
                answer.set("notImplemented");
            }
        });
        waitFor("answer to " + method, () -> answer.get() != null);
        // String.valueOf turns any answer, such as a JSON string or a map, into text for Gson.
        return String.valueOf(answer.get());
    }

    private static String noteOf(long essayId) {
        // The essay id is passed as a bound argument; only the first matching row's note is read.
        android.database.Cursor c = EssayDao.getInstance().getDbHelper().getDatabase().rawQuery("select note from user_essay_note where essay_id=?", new String[]{String.valueOf(essayId)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Closing in finally releases the cursor even when reading the row throws.
            c.close();
        }
    }
}
