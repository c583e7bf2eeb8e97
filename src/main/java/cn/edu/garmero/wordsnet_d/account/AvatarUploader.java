/*
 * Uploads an avatar image as a multipart form off the calling thread and reports the outcome to
 * the caller's Handler as a message code. uploadAvatar first checks connectivity and either starts
 * an UploadThread or posts code 2 at once. The thread builds the parts and enqueues the API call.
 * Its callback posts 6 on a transport failure, 7 on an unsuccessful or unparsable response, and 1
 * with the server's message on success. The caller's Handler is the only channel back, so it has
 * to handle each of these codes.
 */
package cn.edu.garmero.wordsnet_d.account;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class AvatarUploader {

    private static AvatarUploader instance;

    /**
     * Creates the single shared instance lazily on first call; it holds no state, so each upload
     * carries its own arguments.
     */
    public static AvatarUploader getInstance() {
        if (instance == null) {
            instance = new AvatarUploader();
        }
        return instance;
    }

    public void uploadAvatar(Uri uri, Handler handler, String key) {
        // Either Wi-Fi or mobile data counts as online; otherwise no thread is started and the
        // handler receives code 2 immediately.
        if (NetworkMonitor.getInstance().isWifiConnected() || NetworkMonitor.getInstance().isMobileConnected()) {
            new UploadThread(uri, handler, key).start();
        } else {
            handler.sendMessage(handler.obtainMessage(2));
        }
    }

    public class UploadThread extends Thread {

        private final Uri uri;
        private final Handler handler;
        private final String key;

        UploadThread(Uri uri, Handler handler, String key) {
            this.uri = uri;
            this.handler = handler;
            this.key = key;
        }

        @Override
        public void run() {
            // The file is read from the path part of the URI and sent under the form field
            // "Filedata" with the fixed file name "avatar.jpg", whatever its real name is.
            File imageFile = new File(uri.getPath());
            MultipartBody.Part avatarPart = MultipartBody.Part.createFormData("Filedata", "avatar.jpg",
                    RequestBody.create(MultipartBody.FORM, imageFile));
            // keyBody stays null when no key is given, so the API call receives null for that
            // part.
            RequestBody keyBody = null;
            if (key != null) {
                keyBody = RequestBody.create(MultipartBody.FORM, key);
            }
            AppContainer.getInstance().api
                    .uploadAvatar(avatarPart, keyBody)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(6));
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                try {
                                    // The body must be JSON with a string "message"; bad JSON or a
                                    // missing field throws into the catch and yields code 7
                                    // instead of 1.
                                    JSONObject object = new JSONObject(response.body().string());
                                    Logger.logDebug("key:" + object.getString("message"));
                                    Message msg = handler.obtainMessage(1);
                                    Bundle bundle = msg.getData();
                                    // On success the "message" value goes back in the bundle under
                                    // "key"; for example, a body {"message":"abc"} sends code 1
                                    // with key "abc".
                                    bundle.putString("key", object.getString("message"));
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendMessage(handler.obtainMessage(7));
                                }
                            } else {
                                handler.sendMessage(handler.obtainMessage(7));
                            }
                        }
                    });
        }
    }
}
