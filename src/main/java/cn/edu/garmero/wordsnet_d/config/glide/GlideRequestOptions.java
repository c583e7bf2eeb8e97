/*
 * Subclass of Glide's RequestOptions whose chainable setters return GlideRequestOptions, so an
 * options chain keeps this type to its end. Each setter defers to the base method and casts its
 * result, which relies on the base returning this runtime class; lock returns this directly. The
 * class is final, so no further subclass can reach these casts.
 */
package cn.edu.garmero.wordsnet_d.config.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls return this type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @NonNull
    @Override
    public GlideRequestOptions lock() {
        // Called for its effect only; the instance returned is this one.
        super.lock();
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalCenterCrop() {
        // Each optional transform leaves resource types without a matching transformation
        // unchanged.
        return (GlideRequestOptions)super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions)super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions)super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions override(int width, int height) {
        // Width and height in pixels that override the target's size.
        return (GlideRequestOptions)super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        // Drawable resource shown while loading.
        return (GlideRequestOptions)super.placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions)super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // Y ties the value type to the Option, so a mismatch fails to compile.
        return (GlideRequestOptions)super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        // Becomes part of the cache key; a new key makes old cached entries miss.
        return (GlideRequestOptions)super.signature(signature);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Must lie between 0 and 1, per its range annotation.
        return (GlideRequestOptions)super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions skipMemoryCache(boolean flag) {
        // True skips the memory cache.
        return (GlideRequestOptions)super.skipMemoryCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions)super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Copies the other options' settings onto these and keeps the subtype.
        return (GlideRequestOptions)super.apply(options);
    }

    @NonNull
    @Override
    public GlideRequestOptions centerCrop() {
        // Lacks CheckResult, unlike centerInside and circleCrop, so an ignored return goes
        // unflagged.
        return (GlideRequestOptions)super.centerCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions)super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions)super.circleCrop();
    }

    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        // The cast assumes the copy has this runtime class.
        return (GlideRequestOptions)super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions)super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Decides what the disk cache keeps for loads using these options.
        return (GlideRequestOptions)super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions)super.downsample(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions error(@DrawableRes int resourceId) {
        // Drawable resource shown when a load fails.
        return (GlideRequestOptions)super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions format(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        // Preferred bitmap pixel format, as chosen globally in ZMGlideModules.
        return (GlideRequestOptions)super.format(format);
    }
}
