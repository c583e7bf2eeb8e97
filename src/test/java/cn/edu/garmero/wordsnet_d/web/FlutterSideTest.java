package cn.edu.garmero.wordsnet_d.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity;
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's Flutter side: its channel answers the Dart side; its routes and containers open. */
@RunWith(RobolectricTestRunner.class)
public class FlutterSideTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** Dart asks for the user's data and gets the logged-in user's token, name and plan. */
    @Test
    public void dartGetsTheLoggedInUsersData() throws Exception {
        StudyUser.loginWithPlan("web", 3, 5);
        WebApp.start();
        String token = UserPreferences.getToken();
        assertFalse(token.isEmpty());
        assertEquals(token, WebApp.dart("userToken", null));
        assertEquals(UserPreferences.getNickName(), WebApp.dart("nickName", null));
        assertEquals(ApiServer.shared().baseUrl() + "youqu/", WebApp.dart("baseUrl", null));
        String plans = (String) WebApp.dart("getCurBook", null);
        assertTrue(plans, plans.contains("\"bookIndex\":3") && plans.contains("\"everyDayNumber\":5"));
    }

    /** A Flutter page asks to open a native page (the VIP shop) and it opens. */
    @Test
    public void dartRouteOpensTheVipShop() {
        StudyUser.loginWithPlan("webroute", 3, 5);
        WebApp.start();
        MainActivity main = WebApp.openMain().get();
        assertEquals(true, WebApp.dart("doRoute", Collections.singletonMap("url", "zhimi://vip_commodity?vipType=1")));
        Intent next = WebApp.next(main);
        assertEquals(VipCommodityActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(VipCommodityActivity.class, next).setup();
    }

    /** The course tab, reached by its deep link, shows its Flutter container naming the route. */
    @Test
    public void courseTabShowsItsContainer() {
        StudyUser.loginWithPlan("webcourse", 3, 5);
        WebApp.start();
        ActivityController<MainActivity> c = WebApp.openMain();
        DeepLinkRouter.INSTANCE.handleUrl(c.get(), "zhimi://course_exhibition");
        c.newIntent(WebApp.next(c.get()));
        WebApp.idle(1000);
        assertEquals(2, ((ViewPager2) c.get().findViewById(R.id.mainViewPager)).getCurrentItem());
        FlutterBoostFragment course = null;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FlutterBoostFragment) course = (FlutterBoostFragment) f;
        }
        assertEquals("Exhibition", ((TextView) course.requireView()).getText().toString());
    }

    /** A Flutter-routed page (the home tab's messages) opens in the container, which names the route. */
    @Test
    public void messagesOpenInTheFlutterContainer() {
        StudyUser.loginWithPlan("webmsg", 3, 5);
        WebApp.start();
        MainActivity main = WebApp.openMain().get();
        main.findViewById(R.id.wordFragmentMessageIcon).performClick();
        Intent next = WebApp.next(main);
        FlutterBoostActivity page = Robolectric.buildActivity(FlutterBoostActivity.class, next).setup().get();
        android.view.ViewGroup content = page.findViewById(android.R.id.content);
        assertEquals("home_message", ((TextView) content.getChildAt(0)).getText().toString());
    }

    /** A Flutter page shares a picture: the share sheet shows it, 微信 hands it to the WeChat SDK (not installed here), the sheet closes. */
    @Test
    public void dartSharesAPicture() throws Exception {
        StudyUser.loginWithPlan("webshare", 3, 5);
        WebApp.start();
        MainActivity main = WebApp.openMain().get();
        File picture = new File(main.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("filePath", picture.getPath());
        args.put("type", 2);
        assertEquals(true, WebApp.dart("nativeShareAction", args));
        WebApp.idle(500);
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("share_fragment");
        UserTap.tap(sheet.requireView().findViewById(R.id.share_wechat));
        long end = System.currentTimeMillis() + 20_000;
        while (!"安装微信客户端后才能分享哦".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) WebApp.idle(50);
        assertEquals("安装微信客户端后才能分享哦", ShadowToast.getTextOfLatestToast());
        WebApp.idle(1000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("share_fragment"));
    }

    /** The screen saves its state (the share target opened) within 500 ms of 微信 being tapped: the sheet still closes. */
    @Test
    public void shareSheetClosesAfterTheScreenSavedItsState() throws Exception {
        StudyUser.loginWithPlan("webshare2", 3, 5);
        WebApp.start();
        ActivityController<MainActivity> c = WebApp.openMain();
        File picture = new File(c.get().getCacheDir(), "share2.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("filePath", picture.getPath());
        args.put("type", 2);
        WebApp.dart("nativeShareAction", args);
        WebApp.idle(500);
        UserTap.tap(c.get().getSupportFragmentManager().findFragmentByTag("share_fragment").requireView().findViewById(R.id.share_wechat));
        c.pause().stop();
        WebApp.idle(1000);
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("share_fragment"));
    }

    /** The container and the Flutter side's native route "login" resolve through the manifest, as on a device. */
    @Test
    public void containerAndLoginRouteResolve() throws Exception {
        StudyUser.loginWithPlan("webdecl", 3, 5);
        WebApp.start();
        MainActivity main = WebApp.openMain().get();
        // From here on, starting an activity that the manifest doesn't resolve throws ActivityNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.wordFragmentMessageIcon).performClick();
        assertEquals(FlutterBoostActivity.class.getName(), WebApp.next(main).getComponent().getClassName());

        // The Flutter side pushes the native route "login" through the app's FlutterBoost delegate.
        Field delegate = FlutterBoost.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        ((FlutterBoostDelegate) delegate.get(FlutterBoost.instance())).pushNativeRoute(new FlutterBoostRouteOptions.Builder().pageName("login").build());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(login, 0).activityInfo.name);
    }
}
