/*
 * Copies a remote avatar to the server. It downloads the avatar on an IO thread into temp.jpg in
 * the downloads cache directory, then uploads that file under the account id.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import cn.edu.garmero.wordsnet_d.cache.CachePaths;
import cn.edu.garmero.wordsnet_d.util.StringUtils;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class AvatarUploader extends BaseLoginFragment {
    @Override
    protected void onLoginPrepare() {}

    protected void uploadAvatar(String filepath, String accountId) {
        // A blank path means there is nothing to fetch, so neither the download nor the upload
        // starts.
        if (StringUtils.isBlank(filepath)) {
            return;
        }
        // Every call uses this same path, and UploadCallback deletes the file after the upload
        // attempt.
        final File temp = new File(CachePaths.getInstance().getDownloadsDirPath() + "/" + "temp.jpg");
        // Download the avatar into a temp file, then upload it as the head portrait
        Observable.<String>create(emitter -> new DownloadTask.Builder(filepath, temp).build().enqueue(new AvatarDownloadListener(this, emitter, filepath)))
                .subscribeOn(Schedulers.io()).subscribe(new AvatarUploadSubscriber(this, temp, accountId));
    }
}
