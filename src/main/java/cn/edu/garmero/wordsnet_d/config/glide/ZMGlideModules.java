package cn.edu.garmero.wordsnet_d.config.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.j_2;
import com.bumptech.glide.load.o.b0.i_2;
import com.bumptech.glide.r.h_2;

import cn.edu.garmero.wordsnet_d.network.OkHttpProvider;

import i.d.a.g_2;

import java.io.InputStream;

/**
 * Adds SVG decoding and an OkHttp-backed network loader to Glide, and sets memory cache and decode
 * format.
 */
@GlideModule
public class ZMGlideModules extends com.bumptech.glide.p.a {

    @Override
    public void a(@NonNull Context context, @NonNull com.bumptech.glide.c glide,
                                   @NonNull j_2 registry) {
        super.a(context, glide, registry);

        registry.q(g_2.class, PictureDrawable.class, new SvgDrawableTranscoder());
        registry.c(InputStream.class, g_2.class, new SvgDecoder());

        // make glide use okhttp3
        registry.r(com.bumptech.glide.load.p.g_2.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c.a(OkHttpProvider.getClient()));
    }

    @Override
    public void b(Context context, com.bumptech.glide.d builder) {
        // Memory cache
        i_2.a calculatorBuilder = new i_2.a(context);

        calculatorBuilder.b(3f);
        i_2 calculator = calculatorBuilder.a();
        builder.d(new com.bumptech.glide.load.o.b0.g_2(calculator.d()));

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getSystemService may return null; the decode format is then left at Glide's default.
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // Low-memory devices get RGB_565, 2 bytes per pixel against 4 for ARGB_8888, halving
            // bitmap memory.
            builder.c(h_2.n0(memoryInfo.lowMemory ? com.bumptech.glide.load.b.PREFER_RGB_565
                    : com.bumptech.glide.load.b.PREFER_ARGB_8888));
        }
    }

    @Override
    public boolean c() {
        return false;
    }
}
