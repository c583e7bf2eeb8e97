/*
 * Reacts to the avatar download result by uploading the downloaded file as a multipart request
 * with a name field. It hands the response to UploadCallback, which deletes the file.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;

import io.reactivex.annotations.NonNull;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

class AvatarUploadSubscriber extends CrashReportingObserver<String> {
    final File file;
    final String name;

    AvatarUploadSubscriber(AvatarUploader uploader, File file, String name) {
        super();
        this.file = file;
        this.name = name;
    }

    @Override
    public void onSuccess(@NonNull String filepath) {
        // The form field is "Filedata" with a fixed part filename. The content comes from the file
        // field, not from the emitted filepath.
        MultipartBody.Part head = MultipartBody.Part.createFormData("Filedata", "temp_head_portrait.jpg", RequestBody.create(MultipartBody.FORM, file));
        MultipartBody.Part part = head;
        // The name field is the account id plus the suffix "_h", so "42" becomes "42_h".
        RequestBody Filename = RequestBody.create(MultipartBody.FORM, name + "_" + "h");
        RequestBody requestFile = Filename;
        AppContainer.getInstance().api.uploadHeadPortrait(part, requestFile).enqueue(new UploadCallback(this));
    }
}
