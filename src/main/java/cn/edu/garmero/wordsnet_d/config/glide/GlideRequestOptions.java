package cn.edu.garmero.wordsnet_d.config.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n_2;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.q.d.m_2;
import com.bumptech.glide.r.h_2;

/**
 * Request options whose chained calls return this type.
 */
public final class GlideRequestOptions extends h_2 implements Cloneable {
    @NonNull
    @Override
    public GlideRequestOptions P() {
        super.P();
        return this;
    }

    /**
     * Each override below only narrows the return type so chained calls stay GlideRequestOptions;
     * the cast assumes the superclass returns this object or one of this class.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions Q() {
        return (GlideRequestOptions)super.Q();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions R() {
        return (GlideRequestOptions)super.R();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions S() {
        return (GlideRequestOptions)super.S();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions V(int width, int height) {
        return (GlideRequestOptions)super.V(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions W(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.W(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions X(@NonNull com.bumptech.glide.h_2 priority) {
        return (GlideRequestOptions)super.X(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequestOptions b0(@NonNull i_2<Y> option, @NonNull Y value) {
        return (GlideRequestOptions)super.b0(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions c0(@NonNull com.bumptech.glide.load.g_2 transformation) {
        return (GlideRequestOptions)super.c0(transformation);
    }

    /**
     * The 0.0 to 1.0 range is a lint annotation and is not checked at run time.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions d0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions)super.d0(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions e0(boolean flag) {
        return (GlideRequestOptions)super.e0(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions f0(@NonNull n_2<Bitmap> transformation) {
        return (GlideRequestOptions)super.f0(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions j0(boolean flag) {
        return (GlideRequestOptions)super.j0(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions a(@NonNull com.bumptech.glide.r.a<?> options) {
        return (GlideRequestOptions)super.a(options);
    }

    @NonNull
    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions)super.c();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions d() {
        return (GlideRequestOptions)super.d();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions e() {
        return (GlideRequestOptions)super.e();
    }

    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions)super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions g(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions)super.g(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions i(@NonNull j_2 strategy) {
        return (GlideRequestOptions)super.i(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions j(@NonNull m_2 downsampleStrategy) {
        return (GlideRequestOptions)super.j(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions k(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.k(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions l(@NonNull com.bumptech.glide.load.b format) {
        return (GlideRequestOptions)super.l(format);
    }
}
