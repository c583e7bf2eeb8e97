/*
 * Typed front end for Glide loads: a RequestManager subclass whose methods hand back GlideRequest
 * builders instead of the base RequestBuilder, so callers can chain GlideRequest methods without
 * casting. The load and as methods defer to the base class. The base class builds each request
 * through the overridden as(Class), which is why the downcasts hold. Default options passed in are
 * converted to GlideRequestOptions before the base class stores them.
 */
package cn.edu.garmero.wordsnet_d.config.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestTracker, @NonNull Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options of the base type are copied onto a fresh GlideRequestOptions, so the stored
        // options are always the subclass type. Options already of that type pass through
        // unchanged.
        if (!(options instanceof GlideRequestOptions)) {
            options = new GlideRequestOptions().apply(options);
        }
        super.setRequestOptions(options);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // The base asBitmap, asDrawable, asGif, asFile and load calls all reach this factory, so
        // every builder they return is a GlideRequest and the casts below succeed.
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    public GlideRequest<File> asFileRequest() {
        // Named asFileRequest rather than overriding asFile. It returns the same builder as the
        // base asFile, typed as GlideRequest<File>.
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
        // loadBitmap, loadDrawable, loadUri, loadFile and loadResource are differently named
        // wrappers over the base load overloads, and each yields a Drawable request.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadFile(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadResource(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }
}
