/*
 * Turns an AdBannerListener into an Activity or Context by checking whether it is an Activity or a
 * fragment; anything else gives null.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;

public class ContextUtils {

    public static Activity toActivity(AdBannerListener listener) {
        if (listener instanceof Activity) {
            return (Activity) listener;
        }
        // requireActivity throws if the fragment is not attached, so callers get an exception, not
        // null, in that case.
        if (listener instanceof Fragment && listener instanceof BaseFragment) {
            return ((BaseFragment) listener).requireActivity();
        }
        return null;
    }

    public static Context toContext(AdBannerListener listener) {
        if (listener instanceof Activity) {
            return (Activity) listener;
        }
        FragmentActivity activity = null;
        if (listener instanceof Fragment) {
            if (listener instanceof BaseFragment) {
                activity = ((BaseFragment) listener).requireActivity();
            }
            // A BaseFragment always yields its activity or throws, so this fallback to getContext,
            // which can return null, is reached only for other fragments.
            if (activity == null) {
                return ((Fragment) listener).getContext();
            }
        }
        return activity;
    }
}
