/*
 * Robolectric tests of the small-class screens, driven by SocialSession accounts that switch the
 * logged-in user through register or use. createClass makes a class directly through the app's api
 * with the owner's token and returns its id. Tests pass that id in an Intent extra or store it
 * with UserPreferences.setSmallClassId before building a screen. The longest test follows one
 * class through an application, the owner's approval, the member view and quitting. textView and
 * find walk the view tree to reach views that cannot be looked up by a fixed id.
 */
package cn.edu.garmero.wordsnet_d.social;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalAccountActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.ManageMembersActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassCreateActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassDataActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassHomeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassSearchActivity;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.XListView;
import static org.robolectric.Shadows.shadowOf;
import android.view.View;
import android.view.ViewGroup;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmallClassTest {
    @BeforeClass
    public static void server() throws Exception {
        // Obtained once before any test so that account and class requests have a server to answer
        // them.
        ApiServer.shared();
    }

    @Test
    public void secondAccountJoinsByIdSeesMembersAndQuits() throws Exception {
        SocialSession owner = SocialSession.register("cowner");
        // The owner creates the class first. Registering the joiner afterwards makes the joiner
        // the logged-in user.
        long id = createClass(owner);

        SocialSession joiner = SocialSession.register("cjoin");
        // The class id travels under the classId extra, and this same intent reopens the page
        // later, after the joiner has become a member.
        Intent intent = new Intent().putExtra("classId", id);
        MySmallClassActivity page = Robolectric.buildActivity(MySmallClassActivity.class, intent).setup().get();
        SocialSession.idle();
        assertEquals("申请加入", ((android.widget.TextView) page.findViewById(R.id.sign_button)).getText().toString());
        UserTap.tap(page.findViewById(R.id.sign_button));
        SocialSession.idle();
        assertEquals("申请成功，等待班长同意", ShadowToast.getTextOfLatestToast());

        // use() clears local data, so the small-class id has to be stored again for the owner
        // before ManageMembersActivity is built.
        owner.use();
        cn.edu.garmero.wordsnet_d.data.UserPreferences.setSmallClassId(id);
        ManageMembersActivity manage = Robolectric.buildActivity(ManageMembersActivity.class).setup().get();
        SocialSession.idle();
        androidx.viewpager.widget.ViewPager pager = find(manage.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class);
        // Page 1 holds the applicants. It is set without smooth scrolling so the switch happens at
        // once.
        pager.setCurrentItem(1, false);
        SocialSession.idle();
        // textView returns the last match in drawing order, which is on the applicant page. The
        // loop then climbs parents until it reaches the row that holds the agree button.
        View row = textView(manage.getWindow().getDecorView(), joiner.bean.getN());
        while (row.findViewById(R.id.btn_apply_list_agree) == null) row = (View) row.getParent();
        View agree = row.findViewById(R.id.btn_apply_list_agree);
        cn.edu.garmero.wordsnet_d.UserTap.tap(agree);
        SocialSession.idle();
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());

        joiner.use();
        // The joiner, logged in again, reopens the class page with the same classId intent.
        MySmallClassActivity mine = Robolectric.buildActivity(MySmallClassActivity.class, intent).setup().get();
        SocialSession.idle();
        String shown = SocialSession.allText(mine);
        // The count text must read 2/50, one for the owner and one for the joiner.
        assertTrue(shown, shown.contains("2/50"));
        // Nobody punched today: the class's and the joiner's clock-in rates, each with one "%".
        assertEquals("0.00%", ((android.widget.TextView) mine.findViewById(R.id.punch_rate_tv)).getText().toString());
        assertEquals("打卡率：0%", ((android.widget.TextView) mine.findViewById(R.id.my_punch_rate)).getText().toString());
        UserTap.tap(mine.findViewById(R.id.header_layout));
        // The header tap's started intent is passed to SmallClassDataActivity so the new screen
        // receives its extras.
        Intent data = shadowOf(mine).getNextStartedActivity();
        SmallClassDataActivity board = Robolectric.buildActivity(SmallClassDataActivity.class, data).setup().get();
        SocialSession.idle();
        board.findViewById(R.id.btn_quit_small_class).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The quit button opens a confirmation dialog. Its btn1 confirms, and the server's reply
        // then shows the toast checked below.
        dialog.findViewById(R.id.btn1).performClick();
        SocialSession.idle();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
    }

    /** Tapping a member while the member list is being pulled down to refresh opens that member's page. */
    @Test
    public void tappingAMemberDuringARefreshOpensTheMember() throws Exception {
        SocialSession owner = SocialSession.register("cmember");
        // The class id is stored in preferences directly, since ManageMembersActivity is built
        // without extras.
        cn.edu.garmero.wordsnet_d.data.UserPreferences.setSmallClassId(createClass(owner));
        ManageMembersActivity manage = Robolectric.buildActivity(ManageMembersActivity.class).setup().get();
        SocialSession.idle();
        XListView members = find(manage.getWindow().getDecorView(), XListView.class);
        // The owner's nickname must already be listed before the refresh starts.
        assertTrue(SocialSession.allText(manage), SocialSession.allText(manage).contains(owner.bean.getN()));

        // The list is put into its refreshing state, then position 1 is clicked with a null view.
        // The started activity is read with no idle in between, so the click must open the page
        // while the refresh is still running.
        members.startRefresh();
        members.performItemClick(null, 1, 1);
        Intent open = shadowOf(manage).getNextStartedActivity();
        assertEquals(PersonalAccountActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Creating a class from the home's add button: a user with too few clock-in days is told so, 确定 leaves. */
    @Test
    public void createNeedsEnoughClockInDays() {
        SocialSession.register("ccreate");
        // With the id set to -1L, the home screen must offer the add_class menu item.
        cn.edu.garmero.wordsnet_d.data.UserPreferences.setSmallClassId(-1L);
        SmallClassHomeActivity home = Robolectric.buildActivity(SmallClassHomeActivity.class).setup().get();
        SocialSession.idle();
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.add_class).isVisible());
        shadowOf(home).clickMenuItem(R.id.add_class);
        Intent open = shadowOf(home).getNextStartedActivity();
        SmallClassCreateActivity create = Robolectric.buildActivity(SmallClassCreateActivity.class, open).setup().get();
        // The guide dialog is already shown once setup returns. This new account has no clock-in
        // days, so the alert text is the 7-day requirement.
        android.app.Dialog guide = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("创建小班需要打卡天数到达7天", ((android.widget.TextView) guide.findViewById(R.id.alert)).getText().toString());
        // Tapping the dialog's login_button must finish the create screen.
        cn.edu.garmero.wordsnet_d.UserTap.tap(guide.findViewById(R.id.login_button));
        assertTrue(create.isFinishing());
    }

    /** Searching by a class's id, as a user types it, lists that class's card. */
    @Test
    public void searchFindsAClassById() throws Exception {
        SocialSession owner = SocialSession.register("csearch");
        long id = createClass(owner);
        SmallClassSearchActivity search = Robolectric.buildActivity(SmallClassSearchActivity.class).setup().get();
        SocialSession.idle();
        android.widget.EditText box = find(search.getWindow().getDecorView(), android.widget.EditText.class);
        box.setText(String.valueOf(id));
        // The id is typed as text and the editor's search action is fired, as the keyboard's
        // search key would do.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        SocialSession.idle();
        // The card is found by the class name createClass gives it: 班 followed by the owner's id.
        View card = textView(search.getWindow().getDecorView(), "班" + owner.bean.getId());
        // isShown requires the card and each of its ancestors to be visible.
        assertTrue(SocialSession.allText(search), card != null && card.isShown());
        assertTrue(SocialSession.allText(search), SocialSession.allText(search).contains("一起背单词"));
    }

    /** A class that the owner creates, as the create screen's request does; returns its id. */
    private static long createClass(SocialSession owner) throws Exception {
        // Same fields the create screen sends: a fixed picture path, empty tag ids, and a name
        // built from the owner's id so a search can find it.
        Map<String, String> params = new HashMap<>();
        params.put("token", owner.bean.getT());
        params.put("name", "班" + owner.bean.getId());
        params.put("pic", "files/badge");
        params.put("tagIds", "");
        params.put("schoolTagId", "");
        params.put("description", "一起背单词");
        // The reply is parsed as JSON, and its id field is the new class's id.
        return new JSONObject(AppContainer.getInstance().api.createSmallClass(params).blockingFirst()).getLong("id");
    }

    /** The TextView showing text, last in drawing order (the applicant page comes after the member page). */
    private static View textView(View v, String text) {
        // Depth-first search. A later match overwrites hit, so the last TextView in child order
        // whose text equals the target wins, and null is returned when none does.
        View hit = null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) hit = v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View t = textView(((ViewGroup) v).getChildAt(i), text);
            if (t != null) hit = t;
        }
        return hit;
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first search in child order, root included. It returns the first view of the type,
        // or null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}
