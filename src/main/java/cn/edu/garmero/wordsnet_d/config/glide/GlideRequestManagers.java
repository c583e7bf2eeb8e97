/*
 * Static entry points that return Glide's request manager for a given scope, cast to GlideRequests
 * so that loads start as GlideRequest chains; the cast holds only if Glide hands back that type.
 */
package cn.edu.garmero.wordsnet_d.config.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public final class GlideRequestManagers {

    @NonNull
    public static com.bumptech.glide.Glide withApplication(@NonNull Context context) {
        // Returns the Glide singleton itself, not a request manager.
        return com.bumptech.glide.Glide.get(context);
    }

    @NonNull
    public static GlideRequests withActivity(@NonNull Activity activity)  {
        // Ties requests to this activity's lifecycle.
        return (GlideRequests) com.bumptech.glide.Glide.with(activity);
    }

    @NonNull
    public static GlideRequests withContext(@NonNull Context context)  {
        return (GlideRequests) com.bumptech.glide.Glide.with(context);
    }

    @NonNull
    public static GlideRequests withView(@NonNull View view)  {
        // Uses the fragment or activity that contains the view.
        return (GlideRequests) com.bumptech.glide.Glide.with(view);
    }

    @NonNull
    public static GlideRequests withFragment(@NonNull Fragment fragment) {
        return (GlideRequests) com.bumptech.glide.Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests withFragmentActivity(@NonNull androidx.fragment.app.FragmentActivity activity) {
        return (GlideRequests) com.bumptech.glide.Glide.with(activity);
    }
}
