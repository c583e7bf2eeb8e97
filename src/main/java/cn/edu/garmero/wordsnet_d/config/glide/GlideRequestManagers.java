package cn.edu.garmero.wordsnet_d.config.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Static entry points; the casts hold only while Glide's request managers are GlideRequests, else
 * a ClassCastException is thrown.
 */
public final class GlideRequestManagers {

    @NonNull
    public static com.bumptech.glide.c withApplication(@NonNull Context context) {
        return com.bumptech.glide.c.c(context);
    }

    @NonNull
    public static GlideRequests withActivity(@NonNull Activity activity)  {
        return (GlideRequests) com.bumptech.glide.c.t(activity);
    }

    @NonNull
    public static GlideRequests withContext(@NonNull Context context)  {
        return (GlideRequests) com.bumptech.glide.c.u(context);
    }

    @NonNull
    public static GlideRequests withView(@NonNull View view)  {
        return (GlideRequests) com.bumptech.glide.c.v(view);
    }

    @NonNull
    public static GlideRequests withFragment(@NonNull Fragment fragment) {
        return (GlideRequests) com.bumptech.glide.c.w(fragment);
    }

    @NonNull
    public static GlideRequests withFragmentActivity(@NonNull androidx.fragment.app.e_2 activity) {
        return (GlideRequests) com.bumptech.glide.c.x(activity);
    }
}
