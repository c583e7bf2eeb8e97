// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves and whose Flutter
// page cannot render here: the fragment container of a Flutter route, showing a plain view naming
// the route (its url).
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FlutterBoostFragment extends Fragment {
    private boolean attached = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(getUrl());
        return view;
    }

    public String getUrl() {
        Bundle args = getArguments();
        return args == null ? null : args.getString(FlutterActivityLaunchConfigs.EXTRA_URL);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getUrlParams() {
        Bundle args = getArguments();
        return args == null ? null : (Map<String, Object>) args.getSerializable(FlutterActivityLaunchConfigs.EXTRA_URL_PARAM);
    }

    public String getUniqueId() {
        Bundle args = getArguments();
        return args == null ? null : args.getString(FlutterActivityLaunchConfigs.EXTRA_UNIQUE_ID);
    }

    /** Lets go of the (absent) engine's rendering; the host calls it when it goes away. */
    public void detachFromEngineIfNeeded() {
        attached = false;
    }

    public boolean isAttachedToEngine() {
        return attached;
    }

    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterBoostFragment> fragmentClass;
        private String url = "/";
        private HashMap<String, Object> params;
        private String uniqueId;

        public CachedEngineFragmentBuilder() {
            this(FlutterBoostFragment.class);
        }

        public CachedEngineFragmentBuilder(Class<? extends FlutterBoostFragment> subclass) {
            fragmentClass = subclass;
        }

        public CachedEngineFragmentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public CachedEngineFragmentBuilder urlParams(Map<String, Object> params) {
            this.params = params == null ? null
                    : (params instanceof HashMap) ? (HashMap<String, Object>) params : new HashMap<>(params);
            return this;
        }

        public CachedEngineFragmentBuilder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterBoostFragment> T build() {
            try {
                T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
                Bundle args = new Bundle();
                args.putString(FlutterActivityLaunchConfigs.EXTRA_URL, url);
                args.putSerializable(FlutterActivityLaunchConfigs.EXTRA_URL_PARAM, params);
                args.putString(FlutterActivityLaunchConfigs.EXTRA_UNIQUE_ID,
                        uniqueId != null ? uniqueId : UUID.randomUUID().toString() + "_" + url);
                fragment.setArguments(args);
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not instantiate " + fragmentClass.getName(), e);
            }
        }
    }
}
