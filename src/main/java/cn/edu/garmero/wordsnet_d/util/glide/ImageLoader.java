/*
 * Builds Glide requests for URLs or drawable resources, tied to a context, fragment or activity.
 * The overloads that take a signature add an ObjectKey with it to the request. Several methods are
 * thin aliases of others and return the same request. Callers complete the returned request
 * themselves, and can check isContextAlive first to avoid starting a load for an activity that is
 * going away.
 */
package cn.edu.garmero.wordsnet_d.util.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.signature.ObjectKey;

import cn.edu.garmero.wordsnet_d.config.glide.GlideRequest;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers;

/**
 * Entry points for loading images with Glide. A signature string (such as an avatar version)
 * makes a new version of the same URL bypass the cached one.
 */
public class ImageLoader {

    /** True when the activity can still host an image load: not null, finishing or destroyed. */
    public static boolean isContextAlive(Activity activity) {
        // The null check comes first, so the two activity calls never run on null.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean canLoadImage(Activity activity) {
        return isContextAlive(activity);
    }

    public static boolean canLoad(Activity activity) {
        return isContextAlive(activity);
    }

    public static GlideRequest<Drawable> load(Context context, String url) {
        return GlideRequestManagers.withContext(context).load(url);
    }

    public static GlideRequest<Drawable> load(Context context, String url, String signature) {
        // The same url with a different signature string, e.g. "v1" then "v2", gets a different
        // cache key, so the second call does not reuse the image cached for the first.
        return load(context, url).signature(new ObjectKey(signature));
    }

    public static GlideRequest<Drawable> load(Fragment fragment, String url) {
        return GlideRequestManagers.withFragment(fragment).load(url);
    }

    public static GlideRequest<Drawable> loadUrl(Activity activity, String url, String signature) {
        // Same as load(Context, url, signature), except that the request is built from the
        // activity rather than a plain context.
        return GlideRequestManagers.withActivity(activity).load(url).signature(new ObjectKey(signature));
    }

    public static GlideRequest<Drawable> loadUrl(Fragment fragment, String url, String signature) {
        return GlideRequestManagers.withFragment(fragment).load(url).signature(new ObjectKey(signature));
    }

    public static GlideRequest<Drawable> loadResource(Context context, @DrawableRes int resId) {
        return GlideRequestManagers.withContext(context).loadResource(resId);
    }

    public static GlideRequest<Drawable> loadWithSignature(Activity activity, String url, String signature) {
        return loadUrl(activity, url, signature);
    }

    public static GlideRequest<Drawable> loadActivityImage(Activity activity, String url) {
        return GlideRequestManagers.withActivity(activity).load(url);
    }

    public static GlideRequest<Drawable> loadInActivity(Activity activity, String url) {
        return loadActivityImage(activity, url);
    }
}
