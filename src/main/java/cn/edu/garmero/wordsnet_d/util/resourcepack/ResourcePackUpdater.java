package cn.edu.garmero.wordsnet_d.util.resourcepack;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.bean.ResourceManager;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.listener.BooleanListener;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

/**
 * Checks the server for new versions of the resource packs (voices and pictures) by loading again
 * the resource list that the pack screens read. The automatic check runs only on Wi-Fi and only while
 * the user keeps "auto_check_update_resource_in_wifi" on (the default).
 */
public class ResourcePackUpdater {

    private static final ResourcePackUpdater INSTANCE = new ResourcePackUpdater();

    private ResourcePackUpdater() {
    }

    public static ResourcePackUpdater getInstance() {
        return INSTANCE;
    }

    public void checkUpdate() {
        if (UserPreferences.getBooleanSetting("auto_check_update_resource_in_wifi", true)
                && NetworkMonitor.getInstance().isWifiConnected()) {
            reload(null);
        }
    }

    /** Checks at the user's request and tells the result with a toast. */
    public void checkUpdateManually(Context context) {
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtils.showToastAsync("请确认网络是否连接");
            return;
        }
        reload(success -> ToastUtils.showToastAsync(success ? "资源包信息已更新" : "检查更新失败，请稍后再试"));
    }

    private void reload(BooleanListener onDone) {
        BooleanListener once = new BooleanListener() {
            @Override
            public void onChanged(boolean value) {
                ResourceManager.removeListener(this);
                if (onDone != null) {
                    onDone.onChanged(value);
                }
            }
        };
        ResourceManager.addListener(once);
        // A request already on its way answers this check too.
        ResourceManager.getInstance().requestResources();
    }
}
