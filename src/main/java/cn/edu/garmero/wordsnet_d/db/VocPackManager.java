package cn.edu.garmero.wordsnet_d.db;

import cn.edu.garmero.wordsnet_d.bean.ResourceManager;
import cn.edu.garmero.wordsnet_d.listener.PackDownloadListener;

import app.model.DownloadTask;

import com.dalvelix.pyrus.lib.packdoanload.model.VoicePack;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice packs of the server's resource list (ResourceManager): the US packs, and the UK packs
 * as the extra list. A list is null until loaded; asking starts the load, and the listeners hear
 * when it ends.
 */
public class VocPackManager {

    private static final VocPackManager instance = new VocPackManager();

    public static VocPackManager getInstance() {
        return instance;
    }

    public List<VoicePack> getPackList() {
        return toPacks(ResourceManager.getInstance().getUsVoices());
    }

    public List<VoicePack> getExtraPackList() {
        return toPacks(ResourceManager.getInstance().getUkVoices());
    }

    public static void addListener(PackDownloadListener listener) {
        ResourceManager.addListener(listener);
    }

    public static void removeListener(PackDownloadListener listener) {
        ResourceManager.removeListener(listener);
    }

    /** Entries the list could not parse (null) are left out. */
    private static List<VoicePack> toPacks(List<DownloadTask> tasks) {
        if (tasks == null) {
            return null;
        }
        List<VoicePack> packs = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task != null) {
                packs.add(new VoicePack(task));
            }
        }
        return packs;
    }
}
