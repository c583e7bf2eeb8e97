/*
 * Downloads a remote image into a fixed cache file and passes that File and a user id to
 * AvatarUploadSubscriber. The download starts in a lambda given to m_2.a, whose emitter goes to
 * AvatarDownloadListener along with the URL.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import cn.edu.garmero.wordsnet_d.app.AppApiProvider;
import cn.edu.garmero.wordsnet_d.bean.DownloadRequest;
import cn.edu.garmero.wordsnet_d.storage.path.PathManager;
import cn.edu.garmero.wordsnet_d.util.TextUtil;
import cn.edu.garmero.wordsnet_d.util.download.FileDownloader;

import g.a.g0.b_2;
import g.a.m_2;
import g.a.o;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class Base3PartyLoginFragment extends BaseLoginFragment {

    @Override
    protected void onLoginPrepare() {
    }

    protected void uploadAvatar(String imageUrl, String userId) {
        // An empty URL returns early, so no file, download or subscriber is created.
        if (TextUtil.isEmpty((CharSequence) imageUrl)) {
            return;
        }

        // Each call targets the same temp.jpg in the cache path, and AvatarUploadCallback later
        // deletes this file through the subscriber.
        File file = new File(PathManager.getInstance().getCachePath() + "/temp.jpg");
        m_2.a((o<Object>) emitter -> {
            Call<ResponseBody> call = AppApiProvider.getInstance().api.downloadFile(imageUrl);
            String savePath = file.getPath();
            AvatarDownloadListener callback = new AvatarDownloadListener(this, emitter, imageUrl);
            DownloadRequest req = new DownloadRequest(call, savePath, callback);
            new FileDownloader().download(req);
        })
                .b(b_2.b())
                .a(new AvatarUploadSubscriber(this, file, userId));
    }
}
