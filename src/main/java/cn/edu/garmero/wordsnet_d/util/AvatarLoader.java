/*
 * Builds the current user's avatar request for Glide. getAvatarUrl joins a base host, the stored
 * token and a fixed suffix. Each public loader starts a URL request tagged with the stored avatar
 * version and passes it to applyAvatarOptions. That step picks the fallback image, and for a
 * logged-out user it swaps the URL request for a plain resource load, so callers receive a request
 * that only needs a target.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequest;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.ImageLoaders.ImageLoader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

public class AvatarLoader {
    public static String getAvatarUrl() {
        // The system property wordsnet.avatar.base overrides the built-in avatar host.
        return System.getProperty("wordsnet.avatar.base", "https://avatar-cdn.example/") + UserPreferences.getToken() + "_h";
    }

    private static GlideRequest<Drawable> applyAvatarOptions(Context context, GlideRequest<Drawable> glideRequest, int... defaultResId) {
        // Only the first vararg is used; with none given, the lock-screen avatar resource is the
        // fallback.
        int D = defaultResId.length > 0 ? defaultResId[0] : R.drawable.avatar_lock_screen;
        if (UserAccount.appConfig.isLoggedIn()) {
            glideRequest = glideRequest.apply(new RequestOptions()
                    .error(D)
                    .placeholder(D)
                    .priority(Priority.HIGH));
        } else {
            // The URL request built by the caller is dropped here, so no network fetch happens
            // while logged out.
            glideRequest = ImageLoader.loadResource(context, D);
        }
        return glideRequest;
    }

    public static GlideRequest<Drawable> loadAvatarForActivity(Activity activity, int... D) {
        GlideRequest<Drawable> glideRequest = ImageLoader.loadUrl(activity, AvatarLoader.getAvatarUrl(), "" + UserPreferences.getUserAvatarVersion());
        glideRequest = applyAvatarOptions(activity, glideRequest, D);
        return glideRequest;
    }

    public static GlideRequest<Drawable> loadAvatarForFragment(Fragment fragment, int... D) {
        GlideRequest<Drawable> glideRequest = ImageLoader.loadUrl(fragment, getAvatarUrl(), "" + UserPreferences.getUserAvatarVersion());
        glideRequest = applyAvatarOptions(fragment.getContext(), glideRequest, D);
        return glideRequest;
    }
}
