/*
 * Decides for the download list whether a resource pack is already on the device, going by the
 * file-name prefix. Voice and picture packs ask their cache first, then fall back to a done check
 * keyed by the last segment of the local path. Mnemonic picture packs use a single cache query.
 * Any other prefix counts as not downloaded. It also asks the base adapter to confirm before
 * downloading over mobile data.
 */
package cn.edu.garmero.wordsnet_d.adapter.download;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.adapter.download.base.DownloadBaseAdapter;
import cn.edu.garmero.wordsnet_d.cache.MnemonicPicCache;
import cn.edu.garmero.wordsnet_d.cache.VoiceCache;

import app.model.DownloadTask;
import app.download.DownloadClient;

import java.util.List;
import java.util.Map;

public class PackResourceAdapter extends DownloadBaseAdapter {
    public PackResourceAdapter(Context context, DownloadClient store, List<DownloadTask> items, Map<String, DownloadTask> itemMap) {
        super(context, store, items, itemMap);
    }

    @Override
    protected boolean isDownloaded(DownloadTask pack) {
        boolean hasResult = false;
        String name = pack.getFileName();
        if (name.startsWith(".voc")) {
            hasResult = VoiceCache.getInstance().hasVoiceFiles(name);
            if (!hasResult) {
                // For a local path such as sd/packs/voc_a, the fallback key becomes .voc_a, which
                // is the last segment with a leading dot.
                String[] paths = pack.getLocalPath().split("/");
                name = "." + paths[paths.length - 1];
                hasResult = VoiceCache.getInstance().isDone(name);
            }
        } else if (name.startsWith(".pic")) {
            hasResult = MnemonicPicCache.getInstance().hasPicsInPicDir(name);
            if (!hasResult) {
                String[] paths = pack.getLocalPath().split("/");
                name = "." + paths[paths.length - 1];
                hasResult = MnemonicPicCache.getInstance().isDone(name);
            }
        } else if (name.startsWith(".mnemonic_pic")) {
            hasResult = MnemonicPicCache.getInstance().hasPicsFor(name);
        }

        return hasResult;
    }

    @Override
    protected boolean shouldWarnOnMobile() {
        return true;
    }
}
