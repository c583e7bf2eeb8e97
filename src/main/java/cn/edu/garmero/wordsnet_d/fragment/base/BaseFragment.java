/*
 * Keeps the host Activity in the public activity field for subclasses to use. Both onAttach
 * overloads are final and pass their argument to bindActivity, but the Activity overload binds
 * only below API 23 (M). onActivityCreated retries with getActivity() if the field is still null,
 * and onDestroy clears it.
 */
package cn.edu.garmero.wordsnet_d.fragment.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.ui.view.ActivityAware;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * 自动帮Fragment获取所属的Activity
 */

public class BaseFragment extends RxFragment implements ActivityAware {

    // 由onAttach或onActivityCreated赋值，onDestroy时置空
    public Activity activity;

    /**
     * 将context强制转换成Activity，并赋值给activity变量
     */
    protected void bindActivity(Context context) {
        // A context that is not an Activity leaves the field unchanged, so it may stay null until
        // onActivityCreated retries.
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    /**
     * 如果activity确实没有注入进来，试图获取一次
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only fills the field when neither onAttach path set it, so an Activity already bound is
        // never overwritten here.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @TargetApi(23)
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        bindActivity(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the fragment no longer holds the Activity after destruction; subclasses must
        // not read activity after this point.
        activity = null;
    }

    /**
     * api23之前，未传递context的attach效果
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload does the binding; on newer levels binding is left to
        // onAttach(Context).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            bindActivity(activity);
    }

}
