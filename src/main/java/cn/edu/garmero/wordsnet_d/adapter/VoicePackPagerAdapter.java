/*
 * Builds one tab per entry of the voice_pack_tabs array and fills its list with download tasks
 * from ResourceManager. The ViewPager creates and drops tabs through instantiateItem and
 * destroyItem, which keep the pages array in step. If ResourceManager has no list yet, the tab
 * shows a loading hint and the adapter registers for onChanged, which refills every live tab or
 * shows a failure text. The constructor registers the adapter with the shared DownloadClient, and
 * release undoes that registration.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.DownloadClient;
import app.listener.callback.DownloadCallback;
import app.model.DownloadTask;
import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.download.PackResourceAdapter;
import cn.edu.garmero.wordsnet_d.bean.ResourceManager;
import cn.edu.garmero.wordsnet_d.listener.BooleanListener;

/**
 * The voice-pack tabs: 0 the British packs, 1 the American ones, as the server's resource list gives them.
 * Each tab lists its packs with the download rows of the pack manager; this adapter owns the downloader and
 * hands each download and unzip event, by file name, to the handler of the pack's row.
 */
public class VoicePackPagerAdapter extends PagerAdapter implements DownloadCallback, BooleanListener {

    private final Context context;
    private final String[] titles;
    /**
     * A single client serves every tab; each PackResourceAdapter gets this same instance.
     */
    private final DownloadClient downloader = new DownloadClient();
    /**
     * Keyed by the file name the download callbacks report. The same map is passed to every
     * PackResourceAdapter this adapter creates, and send and fileData look tasks up in it.
     */
    private final Map<String, DownloadTask> downloadItems = new HashMap<>();
    /**
     * Sized to the tab count. An entry is non-null only between its tab's instantiateItem and
     * destroyItem, which is how onChanged tells live tabs apart.
     */
    private final View[] pages;

    public VoicePackPagerAdapter(Context context) {
        this.context = context;
        titles = context.getResources().getStringArray(R.array.voice_pack_tabs);
        pages = new View[titles.length];
        downloader.addListener(context, this);
    }

    private List<DownloadTask> packsOf(int position) {
        // Any position other than 0 reads the US list; fill treats a null result as a list that
        // has not arrived yet.
        return position == 0 ? ResourceManager.getInstance().getUkVoices() : ResourceManager.getInstance().getUsVoices();
    }

    /** Lists the tab's packs, or waits for the resource list while the server has not given it. */
    private void fill(int position) {
        View page = pages[position];
        List<DownloadTask> packs = packsOf(position);
        TextView hint = page.findViewById(R.id.voice_pack_hint);
        if (packs == null) {
            hint.setVisibility(View.VISIBLE);
            hint.setText(R.string.voice_pack_loading);
            // Registers for onChanged, which calls fill again for every page that is still alive.
            ResourceManager.addListener(this);
        } else {
            // Each fill builds a new PackResourceAdapter, so a refill replaces the rows of the
            // tab's list.
            hint.setVisibility(View.GONE);
            ((ListView) page.findViewById(R.id.voice_pack_list)).setAdapter(new PackResourceAdapter(context, downloader, packs, downloadItems));
        }
    }

    @Override
    public void onChanged(boolean success) {
        // Unregistering before the loop means a fill that still finds no list can register again
        // without being undone here.
        ResourceManager.removeListener(this);
        for (int i = 0; i < pages.length; i++) {
            // Tabs that are not instantiated are skipped; instantiateItem fills them when the
            // pager creates them.
            if (pages[i] == null) continue;
            // On failure the hint stays visible from the loading state and only its text changes.
            if (success) {
                fill(i);
            } else {
                ((TextView) pages[i].findViewById(R.id.voice_pack_hint)).setText(R.string.voice_pack_load_failed);
            }
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent, so the XML root's layout params are dropped; addView then
        // gives the page an explicit match-parent size.
        pages[position] = View.inflate(context, R.layout.page_voice_pack, null);
        container.addView(pages[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fill(position);
        return pages[position];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Clearing the slot keeps onChanged from filling a page the pager has already removed.
        pages[position] = null;
    }

    /** Stops listening to the downloader and the resource list. */
    public void release() {
        downloader.removeListener(context, this);
        // Also drops a resource-list registration that a waiting fill may have left.
        ResourceManager.removeListener(this);
    }

    /**
     * Posts to the task's own Handler, chosen by callback: 112 progress, 111 or -111 download
     * success or failure, 113 already downloading, 120 unzip started or already running, 121 or
     * -121 unzip success or failure.
     */
    private void send(String fileName, int what, Bundle data) {
        // Events for file names with no entry in the map are dropped without a message.
        DownloadTask task = downloadItems.get(fileName);
        if (task != null) {
            Message msg = Message.obtain(null, what);
            if (data != null) {
                msg.setData(data);
            }
            task.getHandler().sendMessage(msg);
        }
    }

    private Bundle fileData(String fileName, String reason) {
        Bundle data = new Bundle();
        // Falls back to the callback's name when the key is unknown. Because send drops unknown
        // names anyway, a delivered message carries the task's own file name.
        data.putString("file_name", downloadItems.get(fileName) == null ? fileName : downloadItems.get(fileName).getFileName());
        if (reason != null) {
            data.putString("reason", reason);
        }
        return data;
    }

    @Override
    public void onProgress(String fileName, float process, float allProcess) {
        Bundle data = new Bundle();
        data.putFloat("process", process);
        data.putFloat("all_process", allProcess);
        send(fileName, 112, data);
    }

    @Override
    public void onDownloadSuccess(String fileName) {
        send(fileName, 111, fileData(fileName, null));
    }

    @Override
    public void onDownloadFail(String fileName, String reason) {
        send(fileName, -111, fileData(fileName, reason));
    }

    @Override
    public void onAlreadyDownloading(String fileName) {
        send(fileName, 113, null);
    }

    @Override
    public void onAlreadyUnzipping(String fileName) {
        // Already-unzipping and unzip-start both send 120, so the row's handler treats them alike.
        send(fileName, 120, null);
    }

    @Override
    public void onUnzipStart(String fileName) {
        send(fileName, 120, null);
    }

    @Override
    public void onUnzipSuccess(String fileName) {
        send(fileName, 121, fileData(fileName, null));
    }

    @Override
    public void onUnzipFail(String fileName, String reason) {
        send(fileName, -121, fileData(fileName, reason));
    }
}
