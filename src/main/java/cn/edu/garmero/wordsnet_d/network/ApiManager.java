/*
 * Builds the app's network stack when init() is called. It creates an OkHttp client with the token
 * and decryption interceptors, a Retrofit ApiService on the configured base address, and an
 * RxCache proxy for CommonCache persisted in the API cache directory. Both getters return null
 * until init() has run.
 */
package cn.edu.garmero.wordsnet_d.network;

import cn.edu.garmero.wordsnet_d.api.ApiService;
import cn.edu.garmero.wordsnet_d.api.CommonCache;
import cn.edu.garmero.wordsnet_d.config.retrofit.interceptor.DecryptInterceptor;
import cn.edu.garmero.wordsnet_d.config.retrofit.interceptor.TokenInterceptor;
import cn.edu.garmero.wordsnet_d.cache.CachePaths;

import io.rx_cache2.internal.RxCache;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiManager {

    private CommonCache commonCache;
    private ApiService apiService;

    private OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors run in the order added. TokenInterceptor rewrites the outgoing request
        // first, and on the way back DecryptInterceptor handles the response before
        // TokenInterceptor returns it.
        builder.connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new DecryptInterceptor());

        // Connects directly and ignores any system proxy settings.
        builder.proxy(Proxy.NO_PROXY);

        return builder.build();
    }

    private Retrofit createRetrofit(OkHttpClient client, HttpUrl httpUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(httpUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        return builder.build();
    }

    private void initCache() {
        commonCache = new RxCache.Builder()
                .persistence(CachePaths.getInstance().getApiCacheDir(), new GsonSpeaker())
                .using(CommonCache.class);
    }

    private void initApiService(Retrofit retrofit) {
        apiService = retrofit.create(ApiService.class);
    }

    private HttpUrl createBaseUrl() {
        // The system property wordsnet.api.base overrides the built-in server address.
        String baseUrl = System.getProperty("wordsnet.api.base", "http://203.0.113.18/service/");
        // Retrofit requires the base address to end in a slash so that relative endpoint paths
        // resolve beneath it.
        return HttpUrl.parse(baseUrl);
    }

    public CommonCache getCommonCache() {
        return commonCache;
    }

    public ApiService getApiService() {
        return apiService;
    }

    public void init() {
        OkHttpClient client = createClient();
        Retrofit retrofit = createRetrofit(client, createBaseUrl());
        initApiService(retrofit);
        initCache();
    }
}
