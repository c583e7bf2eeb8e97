package cn.edu.garmero.wordsnet_d.network;

import java.net.Proxy;

import okhttp3.OkHttpClient;

/**
 * The OkHttp client that Glide's network loader uses (see ZMGlideModules); one per process.
 */
public final class OkHttpProvider {

    private static OkHttpClient client;

    private OkHttpProvider() {
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build();
        }
        return client;
    }
}
