package cn.edu.garmero.wordsnet_d.vip;

import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.RegisterBean;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.collectTexts;

/** Shared steps of the VIP/wallet tests: a fresh account signed in as the register screen does it, and the texts on screen. */
final class VipTestSupport {
    private VipTestSupport() {
    }

    /** Registers a new account on the server and saves it as the app's RegisterBean does; returns its login id. */
    static String signUp(String prefix) throws Exception {
        String loginId = prefix + System.nanoTime() + "@vip.test";
        String body = "loginId=" + URLEncoder.encode(loginId, "UTF-8") + "&password=secret1";
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.shared().baseUrl() + "user/register").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String json;
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            json = s.next();
        }
        RegisterBean bean = AppContainer.getInstance().gson.fromJson(json, RegisterBean.class);
        bean.setLoginId(loginId);
        bean.setLoginType(0);
        bean.saveData();
        networkUp();
        VipManager.reset();
        return loginId;
    }

    /** Robolectric does not announce the connected network to callbacks as a device does on registration: announce it. */
    static void networkUp() {
        cn.edu.garmero.wordsnet_d.util.NetworkMonitor.getInstance();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (android.net.ConnectivityManager.NetworkCallback cb : org.robolectric.Shadows.shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(cm.getActiveNetwork());
    }

    /** Runs the main looper until the condition holds (network calls finish on other threads), at most 10 s. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lets pending work (main looper and network threads) run for about a second. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A GET to the server with the signed-in user's token, answered as text. */
    static String get(String path) throws Exception {
        URL url = new URL(ApiServer.shared().baseUrl() + path + (path.contains("?") ? "&" : "?") + "t="
                + URLEncoder.encode(cn.edu.garmero.wordsnet_d.data.UserPreferences.getToken(), "UTF-8"));
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }
}
