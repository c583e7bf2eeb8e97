/*
 * Ends the avatar upload by deleting the subscriber's temp file, both when the request gets a
 * response and when it fails. On failure it prints the stack trace, and the response body is never
 * read.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UploadCallback implements Callback<ResponseBody> {
    final AvatarUploadSubscriber subscriber;

    UploadCallback(AvatarUploadSubscriber sub) {
        this.subscriber = sub;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.printStackTrace();
        subscriber.file.delete();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Any HTTP response counts here, including an error status, so the file is removed in that
        // case too.
        subscriber.file.delete();
    }
}
