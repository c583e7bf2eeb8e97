/*
 * Loads the lists of downloadable resources (UK and US voices, pictures, mnemonic pictures) from a
 * cached API call and keeps them in one process-wide instance. Each getter returns null and starts
 * requestResources while its data is missing, so callers register a BooleanListener and read again
 * once notified. requestResources parses the JSON reply with parseList, which also sorts items
 * into the six voice-pack fields through assignPack, then notifies listeners with true, or with
 * false on any failure. The loading flag stops a second request from starting while one is
 * running.
 */
package cn.edu.garmero.wordsnet_d.bean;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.cache.CachePaths;
import cn.edu.garmero.wordsnet_d.listener.BooleanListener;
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;

import app.model.DownloadTask;

import io.reactivex.annotations.NonNull;
import io.rx_cache2.DynamicKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发音和图片等数据管理，这里保存用户所有可以使用的下载任务信息
 */
public class ResourceManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ResourceManager instance;
    /**
     * Static, so registrations do not depend on the instance; the copy-on-write list lets
     * notifyListeners iterate a snapshot while a listener adds or removes itself inside onChanged.
     */
    private static final List<BooleanListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Set at the start of requestResources and cleared only in onLoadSucceeded or onLoadFailed;
     * while it is true, further requests are ignored.
     */
    private boolean loading = false;

    /**
     * Null until a successful load; onLoadFailed sets the two voice lists back to null, while pics
     * and mnemonicPics keep earlier values.
     */
    private List<DownloadTask> ukVoices;
    private List<DownloadTask> usVoices;
    private List<DownloadTask> pics;
    private List<DownloadTask> mnemonicPics;

    /**
     * Filled as a side effect of parseList by packname; a later item with the same packname
     * replaces an earlier one, and none of these are reset on failure.
     */
    private DownloadTask baseUsPack;
    private DownloadTask advUsPack;
    private DownloadTask phraseUsPack;
    private DownloadTask baseUkPack;
    private DownloadTask advUkPack;
    private DownloadTask phraseUkPack;

    private ResourceManager(){}

    /**
     * @return 说明是否真的添加
     */
    public static boolean addListener(BooleanListener listener) {
        // contains uses equals, so a listener already registered is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        } else
            return false;
    }

    public static void removeListener(BooleanListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    private void notifyListeners(boolean success) {
        // Each registered listener gets the same flag; the iteration runs over a snapshot taken
        // when the loop starts.
        for (BooleanListener listener : listeners) {
            listener.onChanged(success);
        }
    }



    public static ResourceManager getInstance() {
        if (instance == null)
            instance = new ResourceManager();
        return instance;
    }

    /**
     * Null means "not loaded yet": the call starts a fetch and the caller must wait for a listener
     * callback and ask again; repeated calls during a load start no extra request because
     * requestResources checks loading.
     */
    public List<DownloadTask> getUkVoices() {
        if (ukVoices == null) {
            requestResources();
            return null;
        }
        return ukVoices;
    }

    public List<DownloadTask> getUsVoices() {
        if (usVoices == null) {
            requestResources();
            return null;
        }
        return usVoices;
    }

    /**
     * Wraps the single pack in a new one-element list each call; if the loaded data has no
     * voc_base_uk item the field stays null, so every call requests again.
     */
    public List<DownloadTask> getBaseUkPack() {
        if (baseUkPack == null) {
            requestResources();
            return null;
        }
        List<DownloadTask> list = new ArrayList<>();
        list.add(baseUkPack);
        return list;
    }

    public List<DownloadTask> getBaseUsPack() {
        if (baseUsPack == null) {
            requestResources();
            return null;
        }
        List<DownloadTask> list = new ArrayList<>();
        list.add(baseUsPack);
        return list;
    }

    public List<DownloadTask> getAdvUkPack() {
        if (advUkPack == null) {
            requestResources();
            return null;
        }
        List<DownloadTask> list = new ArrayList<>();
        list.add(advUkPack);
        return list;
    }

    public List<DownloadTask> getAdvUsPack() {
        if (advUsPack == null) {
            requestResources();
            return null;
        }
        List<DownloadTask> list = new ArrayList<>();
        list.add(advUsPack);
        return list;
    }

    public List<DownloadTask> getPics() {
        if (pics == null) {
            requestResources();
            return null;
        }
        return pics;
    }

    public List<DownloadTask> getMnemonicPics() {
        if (mnemonicPics == null) {
            requestResources();
            return null;
        }
        return mnemonicPics;
    }

    /**
     * 根据 packname 保存对应的发音包
     */
    private void assignPack(DownloadTask resource, String packName) {
        // Maps the packname to an index, then the index to a field; any other name leaves which at
        // -1 and nothing is stored. Example: "voc_adv_uk" gives 4, stored in advUkPack.
        int which = -1;
        switch (packName) {
            case "voc_base_us":
                which = 0;
                break;
            case "voc_adv_us":
                which = 1;
                break;
            case "voc_phrase_us":
                which = 2;
                break;
            case "voc_base_uk":
                which = 3;
                break;
            case "voc_adv_uk":
                which = 4;
                break;
            case "voc_phrase_uk":
                which = 5;
                break;
        }
        switch (which) {
            case 0:
                baseUsPack = resource;
                break;
            case 1:
                advUsPack = resource;
                break;
            case 2:
                phraseUsPack = resource;
                break;
            case 3:
                baseUkPack = resource;
                break;
            case 4:
                advUkPack = resource;
                break;
            case 5:
                phraseUkPack = resource;
                break;
        }
    }

    /**
     * All six keys are required; a missing key or wrong type is caught, printed, and yields null
     * instead of a task. filePath is the packname with a leading dot, so voc_base_us becomes
     * ".voc_base_us".
     */
    private DownloadTask parseItem(JSONObject object) {
        try {
            String md5 = object.getString("md5");
            String showName = object.getString("showName");
            String showDescription = object.getString("showDescription");
            long fileSize = object.getLong("fileSize");
            String downloadUrl = object.getString("downloadUrl");
            String filePath = "." + object.getString("packname");
            String downloadFolder = CachePaths.getInstance().getDownloadsDirPath();
            String filesFolder = CachePaths.getInstance().getFilesDirPath();
            DownloadTask resource = new DownloadTask(md5, showName, showDescription, fileSize, downloadUrl, filePath, downloadFolder, filesFolder, null);
            return resource;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Parses one JSON array string. A null from parseItem is still added and passed to assignPack,
     * so the list can hold null entries; a bad array or a missing packname drops the whole list
     * and returns null. Any list, pictures included, sets a pack field when an item carries a
     * matching packname.
     */
    public List<DownloadTask> parseList(String list) {
        try {
            JSONArray array = new JSONArray(list);
            List<DownloadTask> resources = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                DownloadTask resource = parseItem(object);
                resources.add(resource);
                String packname = object.getString("packname");
                assignPack(resource, packname);

            }
            return resources;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears loading so a later getter can retry; only the two voice lists are reset before
     * listeners hear false.
     */
    private void onLoadFailed() {
        loading = false;
        ukVoices = null;
        usVoices = null;
        notifyListeners(false);
    }


    /**
     * 向服务器请求资源，包括发音，图片等
     */
    public void requestResources() {
        // Drops the call while a request is already running.
        if (loading)
            return;
        loading = true;
        // The value 1 is both the API argument and the RxCache DynamicKey under which the reply is
        // stored.
        AppContainer.getInstance().cache.resourceInfo(AppContainer.getInstance().api.getResourceInfo(1), new DynamicKey(1))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onResult(@NonNull String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // 更新现有下载的资源
                            if (object.getBoolean("success")) {
                                // A list that fails inside parseList becomes null while the others
                                // still load and success is reported; a missing key instead throws
                                // here and goes to the catch, leaving earlier lists assigned.
                                ukVoices = parseList(object.getString("uk_voice"));
                                usVoices = parseList(object.getString("us_voice"));
                                pics = parseList(object.getString("pics"));
                                mnemonicPics = parseList(object.getString("mnemonic_pics"));
                                onLoadSucceeded();
                            } else {
                                onLoadFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onLoadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs the base observer's error handling first, then resets state so
                        // later requests can start.
                        super.onError(e);
                        onLoadFailed();
                    }
                });
    }

    private void onLoadSucceeded() {
        loading = false;
        notifyListeners(true);
    }

    /**
     * Lets a caller that got null from a getter tell whether a request is already running.
     */
    public boolean isLoading() {
        return loading;
    }
}
