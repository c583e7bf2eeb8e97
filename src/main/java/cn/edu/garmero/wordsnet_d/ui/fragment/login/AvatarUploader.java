package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import cn.edu.garmero.wordsnet_d.cache.CachePaths;
import cn.edu.garmero.wordsnet_d.util.StringUtils;

import com.liulishuo.okdownload.c;

import java.io.File;

import n.a.b0.a;

public class AvatarUploader extends BaseLoginFragment {
    @Override
    protected void onLoginPrepare() {}

    protected void uploadAvatar(String filepath, String accountId) {
        // A blank path means there is no avatar to copy, so nothing is downloaded or uploaded.
        if (StringUtils.isBlank(filepath)) {
            return;
        }
        // Every upload reuses this one fixed temp file in the downloads directory; the upload
        // callback deletes it when the call ends.
        final File temp = new File(CachePaths.getInstance().getDownloadsDirPath() + "/" + "temp.jpg");
        // Download the avatar into a temp file, then upload it as the head portrait
        n.a.i_2.r(emitter -> new c.a(filepath, temp).a().j(new AvatarDownloadListener(this, emitter, filepath)))
                .o0(a.b()).c(new AvatarUploadSubscriber(this, temp, accountId));
    }
}
