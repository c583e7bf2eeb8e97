// Glue that Glide 4.12's annotation processor (com.github.bumptech.glide:compiler) would generate for the
// app's @GlideModule cn.edu.garmero.wordsnet_d.config.glide.ZMGlideModules and the LibraryGlideModule it
// indexes on the classpath (okhttp3-integration). Glide looks this class up by name, by reflection, and takes
// its request manager factory, so that Glide.with(..) returns the module's GlideRequests.
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.edu.garmero.wordsnet_d.config.glide.ZMGlideModules;

import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;

import java.util.Collections;
import java.util.Set;

@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final ZMGlideModules appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new ZMGlideModules();
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: cn.edu.garmero.wordsnet_d.config.glide.ZMGlideModules");
      Log.d("Glide", "Discovered LibraryGlideModule from annotation: com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    return new GeneratedRequestManagerFactory();
  }
}
