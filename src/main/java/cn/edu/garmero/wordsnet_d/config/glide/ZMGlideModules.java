/*
 * Configures the app's Glide setup: it registers SVG decoding and OkHttp networking, sizes the
 * memory cache, and picks the default bitmap format from the device's memory state when Glide
 * starts.
 */
package cn.edu.garmero.wordsnet_d.config.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import cn.edu.garmero.wordsnet_d.network.OkHttpProvider;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;

@GlideModule
public class ZMGlideModules extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);

        // An InputStream decodes to SVG, which is then transcoded to PictureDrawable; append
        // places the SVG decoder after the built-in decoders for that source.
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder());
        registry.append(InputStream.class, SVG.class, new SvgDecoder());

        // make glide use okhttp3
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(OkHttpProvider.getClient()));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Memory cache
        MemorySizeCalculator.Builder calculatorBuilder = new MemorySizeCalculator.Builder(context);

        // Leaves cache room for three screens' worth of full-size bitmaps.
        calculatorBuilder.setMemoryCacheScreens(3f);
        MemorySizeCalculator calculator = calculatorBuilder.build();
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Without the service, no default format is set here and Glide's own default applies.
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // Read once at setup: RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a
            // 1000 by 1000 image takes about 2 MB instead of 4 MB.
            builder.setDefaultRequestOptions(RequestOptions.formatOf(memoryInfo.lowMemory ? DecodeFormat.PREFER_RGB_565
                    : DecodeFormat.PREFER_ARGB_8888));
        }
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Stops Glide from scanning the manifest for older-style modules.
        return false;
    }
}
