/*
 * Retrofit callback that deletes the subscriber's local file once the call ends, whether a
 * response of any status arrives or the call fails.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AvatarUploadCallback implements Callback<ResponseBody> {

    final AvatarUploadSubscriber subscriber;

    AvatarUploadCallback(AvatarUploadSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        //noinspection ResultOfMethodCallIgnored
        subscriber.file.delete();
    }

    /**
     * On failure the stack trace is printed first, and the file is still deleted.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.printStackTrace();
        //noinspection ResultOfMethodCallIgnored
        subscriber.file.delete();
    }
}
