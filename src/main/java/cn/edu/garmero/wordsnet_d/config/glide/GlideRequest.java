package cn.edu.garmero.wordsnet_d.config.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.h_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.l_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n_2;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.q.d.m_2;
import com.bumptech.glide.r.g_2;

import java.io.File;

/**
 * Request builder whose chained calls return this type.
 */
public class GlideRequest<TranscodeType> extends k_2<TranscodeType> implements Cloneable {
    /**
     * Package-private: only code in this package creates requests; all four arguments go straight
     * to the base builder.
     */
    GlideRequest(
            @NonNull com.bumptech.glide.c glide,
            @NonNull l_2 requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override narrows the return type so chains keep GlideRequest; the cast assumes the
     * superclass returns this object or one of this class.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> k0(@Nullable g_2<TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.k0(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.r.a<?> options) {
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> c() {
        return (GlideRequest<TranscodeType>) super.c();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> d() {
        return (GlideRequest<TranscodeType>) super.d();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> e() {
        return (GlideRequest<TranscodeType>) super.e();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> g(@NonNull Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.g(resourceClass);
    }

    // applies the base builder's h() option and keeps this type
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> applyBaseOption() {
        return (GlideRequest<TranscodeType>) super.h();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> i(@NonNull j_2 strategy) {
        return (GlideRequest<TranscodeType>) super.i(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> j(@NonNull m_2 downsampleStrategy) {
        return (GlideRequest<TranscodeType>) super.j(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> k(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.k(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> l(@NonNull com.bumptech.glide.load.b format) {
        return (GlideRequest<TranscodeType>) super.l(format);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> x0(@Nullable g_2<TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.x0(transitionOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> y0(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.y0(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> z0(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.z0(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> A0(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.A0(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> B0(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.B0(file);
    }

    /**
     * Accepts either a drawable or a raw resource id, or null.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> C0(
            @DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.C0(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> D0(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.D0(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> E0(@Nullable String model) {
        return (GlideRequest<TranscodeType>) super.E0(model);
    }

    /**
     * Returns this directly instead of casting the superclass result.
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> P() {
        super.P();
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> Q() {
        return (GlideRequest<TranscodeType>) super.Q();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> R() {
        return (GlideRequest<TranscodeType>) super.R();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> S() {
        return (GlideRequest<TranscodeType>) super.S();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> V(int width, int height) {
        return (GlideRequest<TranscodeType>) super.V(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> W(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.W(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> X(@NonNull h_2 priority) {
        return (GlideRequest<TranscodeType>) super.X(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> b0(@NonNull i_2<Y> option, @NonNull Y value) {
        return (GlideRequest<TranscodeType>) super.b0(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> c0(@NonNull com.bumptech.glide.load.g_2 transformation) {
        return (GlideRequest<TranscodeType>) super.c0(transformation);
    }

    /**
     * The 0.0 to 1.0 range is a lint annotation only.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> d0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.d0(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> e0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.e0(flag);
    }

    /**
     * Unlike d0, this multiplier carries no range annotation.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> L0(float thumbSizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.L0(thumbSizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> f0(@NonNull n_2<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.f0(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> M0(
            @NonNull com.bumptech.glide.m_2<?, ? super TranscodeType> transitionFactory) {
        return (GlideRequest<TranscodeType>) super.M0(transitionFactory);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> j0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.j0(flag);
    }
}
