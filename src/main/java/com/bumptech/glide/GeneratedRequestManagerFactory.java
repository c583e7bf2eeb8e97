// Glue that Glide 4.12's annotation processor would generate beside GeneratedAppGlideModuleImpl for
// ZMGlideModules: builds the module's GlideRequests in place of plain RequestManagers.
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.edu.garmero.wordsnet_d.config.glide.GlideRequests;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  @NonNull
  public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    return new GlideRequests(glide, lifecycle, treeNode, context);
  }
}
