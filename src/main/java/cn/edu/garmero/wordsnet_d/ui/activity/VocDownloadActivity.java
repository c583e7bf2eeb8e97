/*
 * Shows the downloadable voice packs as tabbed pages and relays each pack's download and install
 * events to that pack's own handler. On creation it asks VocPackManager for the main and extra
 * pack lists. If both are present it builds the pager at once; otherwise it shows a loading layout
 * and registers for onPackListLoaded, which either retries loadPacks or reveals the reload layout.
 * Each state change makes one of loadLayout, reloadLayout and listLayout visible and hides the
 * other two. Once the pager exists, a PackDownloader reports task events back here, and each
 * callback looks the pack up by name in packMap and posts a coded Message to the pack's handler.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.pack.PackPagerAdapter;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.db.VocPackManager;
import cn.edu.garmero.wordsnet_d.listener.PackDownloadListener;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.umeng.analytics.MobclickAgent;
import com.dalvelix.pyrus.lib.packdoanload.download.PackDownloader;
import com.dalvelix.pyrus.lib.packdoanload.model.VoicePack;
import com.dalvelix.pyrus.lib.packdoanload.task.listener.PackTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VocDownloadActivity extends BaseActivity2 implements View.OnClickListener, PackDownloadListener, PackTaskListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Pack name to pack, handed empty to PackPagerAdapter in showPacks and null until then; every
     * task callback looks packs up here and does nothing for a name it cannot find.
     */
    private Map<String, VoicePack> packMap;
    private LinearLayout loadLayout, reloadLayout, listLayout;
    /**
     * Created only in showPacks, so it stays null if the lists never loaded, which is why
     * onDestroy checks it.
     */
    private PackDownloader downloader;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VocDownloadActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_voice_pack);
        setToolbarTitle("\u4e0b\u8f7d\u8bed\u97f3\u5305");
        initViews();
        initReloadView();
        // Order matters: initViews must fill the layout fields before initReloadView and loadPacks
        // use them.
        loadPacks();
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.download_voice_pack_tabpage_indicator);
        viewPager = (ViewPager) findViewById(R.id.download_voice_pack_viewpager);
        loadLayout = (LinearLayout) findViewById(R.id.voc_download_load_layout);
        reloadLayout = (LinearLayout) findViewById(R.id.voc_download_reload_layout);
        listLayout = (LinearLayout) findViewById(R.id.voc_download_list_layout);
    }

    private void initReloadView() {
        reloadLayout.setOnClickListener(this);
        TextView reloadText = (TextView) findViewById(R.id.voc_download_reload_txt);
        reloadText.setText(buildReloadText());
    }

    /**
     * Joins three separately styled pieces into one Spanned: the first and last in dark grey at
     * normal size, the middle one in the accent colour at 1.2 times the size so it stands out;
     * TextUtils.concat keeps each piece's spans, which is what makes the cast to Spanned hold.
     */
    private Spanned buildReloadText() {
        Spannable textSpan1 = new SpannableString("\u52a0\u8f7d\u8d44\u6e90\u5305\u5217\u8868\u5931\u8d25\n\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e");
        textSpan1.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, textSpan1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan1.setSpan(new RelativeSizeSpan(1.0f), 0, textSpan1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable textSpan2 = new SpannableString("\u70b9\u51fb\u5237\u65b0");
        textSpan2.setSpan(new ForegroundColorSpan(Color.parseColor("#05bf8d")), 0, textSpan2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan2.setSpan(new RelativeSizeSpan(1.2f), 0, textSpan2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable textSpan3 = new SpannableString("\u91cd\u8bd5");
        textSpan3.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, textSpan3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan3.setSpan(new RelativeSizeSpan(1.0f), 0, textSpan3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return (Spanned) TextUtils.concat(textSpan1, textSpan2, textSpan3);
    }

    private void loadPacks() {
        List<VoicePack> packs = VocPackManager.getInstance().getPackList();
        List<VoicePack> adPackList = VocPackManager.getInstance().getExtraPackList();
        // A null from either list sends the flow to the waiting branch even if the other list is
        // ready; when both are present, the main list becomes the first entry of packLists and the
        // extra list the second.
        if (packs != null && adPackList != null) {
            List<List<VoicePack>> packLists = new ArrayList<>();
            packLists.add(packs);
            packLists.add(adPackList);
            showPacks(packLists);
        } else {
            // lists not loaded yet: show loading and wait for onPackListLoaded
            loadLayout.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            // Removed again in onPackListLoaded and onDestroy; a reload tap while the lists are
            // still missing comes back through this branch and registers again.
            VocPackManager.addListener(this);
        }
    }

    private void showPacks(List<List<VoicePack>> packLists) {
        // A fresh downloader is built each time the lists are shown, with this activity registered
        // as both of its listeners so the callbacks below can receive its events.
        downloader = new PackDownloader();
        downloader.addListener(this, this);

        loadLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        packMap = new HashMap<>();
        PackPagerAdapter pagerAdapter = new PackPagerAdapter(this, downloader, packLists, packMap);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both pages alive while the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // Opens on page 0 when the US pronunciation preference is set and on page 1 otherwise.
        viewPager.setCurrentItem(UserPreferences.isUsPronounce() ? 0 : 1);
    }

    // The callbacks below forward task states to the pack's handler as message codes
    @Override
    public void onDownloadProgress(String packName, float process, float allProcess) {
        VoicePack pack = packMap.get(packName);
        if (pack != null) {
            // Code 112 carries two floats in its data bundle under the keys process and
            // all_process.
            Message msg = Message.obtain(null, 112);
            Bundle bundle = new Bundle();
            bundle.putFloat("process", process);
            bundle.putFloat("all_process", allProcess);
            msg.setData(bundle);
            pack.getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onDownloadComplete(String packName) {
        VoicePack pack = packMap.get(packName);
        if (pack != null) {
            // Code 111 carries the pack's file name under file_name; onDownloadError,
            // onInstallComplete and onInstallError send the same bundle shape with their own
            // codes.
            Message msg = Message.obtain(null, 111);
            Bundle bundle = new Bundle();
            bundle.putString("file_name", pack.getFileName());
            msg.setData(bundle);
            pack.getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onDownloadError(String packName) {
        VoicePack pack = packMap.get(packName);
        if (pack != null) {
            Message msg = Message.obtain(null, -111);
            Bundle bundle = new Bundle();
            bundle.putString("file_name", pack.getFileName());
            msg.setData(bundle);
            pack.getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onAlreadyQueued(String packName) {
        // Logged before the lookup, so the line is written even for packs missing from packMap;
        // the message itself carries no data.
        Logger.log(packName + " exist in download list");
        VoicePack pack = packMap.get(packName);
        if (pack != null) {
            Message msg = Message.obtain(null, 113);
            pack.getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onInstallStart(String packName) {
        VoicePack pack = packMap.get(packName);
        if (pack != null) {
            Message msg = Message.obtain(null, 120);
            pack.getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onInstallComplete(String packName) {
        VoicePack pack = packMap.get(packName);
        if (pack != null) {
            Message msg = Message.obtain(null, 121);
            Bundle bundle = new Bundle();
            bundle.putString("file_name", pack.getFileName());
            msg.setData(bundle);
            pack.getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onInstallError(String packName) {
        VoicePack pack = packMap.get(packName);
        if (pack != null) {
            Message msg = Message.obtain(null, -121);
            Bundle bundle = new Bundle();
            bundle.putString("file_name", pack.getFileName());
            msg.setData(bundle);
            pack.getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onInstallPending(String packName) {
        VoicePack pack = packMap.get(packName);
        if (pack != null) {
            // Sends code 120 with no data, the same message onInstallStart sends.
            Message msg = Message.obtain(null, 120);
            pack.getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onPackListLoaded(boolean allSuccess) {
        // Unregisters before acting on the result; with allSuccess, loadPacks reads the lists
        // again and registers anew if either is still null.
        VocPackManager.removeListener(this);
        if (allSuccess) {
            loadPacks();
        } else {
            // On failure the reload layout appears; tapping it reaches loadPacks through onClick.
            loadLayout.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == reloadLayout) {
            loadPacks();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent records this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops both registrations made earlier; the downloader check covers the case where the
        // lists never loaded.
        VocPackManager.removeListener(this);
        if (downloader != null) {
            downloader.removeListener(this, this);
        }
    }
}
