package cn.edu.garmero.wordsnet_d.app;

import cn.edu.garmero.wordsnet_d.api.ApiService;
import cn.edu.garmero.wordsnet_d.api.CommonCache;
import cn.edu.garmero.wordsnet_d.network.ApiManager;

import com.google.gson.Gson;

/**
 * Process-wide holder for the shared Gson, API service and cache, created on first use.
 */
public class AppContainer {
    private static volatile AppContainer instance;
    public ApiService api;
    public CommonCache cache;
    public Gson gson;

    private AppContainer() {
        // Gson is set up before the API.
        initGson();
        initApi();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static AppContainer getInstance() {
        if (instance == null) {
            synchronized (AppContainer.class) {
                if (instance == null) {
                    instance = new AppContainer();
                }
            }
        }
        return instance;
    }

    /**
     * The Retrofit service under the name the Kotlin callers read (commonService); the same
     * instance as {@link #api}.
     */
    public ApiService getCommonService() {
        return api;
    }

    /**
     * The response cache under the name the Kotlin callers read (commonCache); the same instance
     * as {@link #cache}.
     */
    public CommonCache getCommonCache() {
        return cache;
    }

    private void initGson() {
        gson = new Gson();
    }

    private void initApi() {
        ApiManager apiManager = new ApiManager();
        apiManager.init();
        api = apiManager.getApiService();
        cache = apiManager.getCommonCache();
    }
}
