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

public class FlutterBoostFragment extends Fragment {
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

    /** Lets go of the engine's rendering; there is none here, so nothing to let go of. */
    public void detachFromEngineIfNeeded() {
    }

    public static class CachedEngineFragmentBuilder {
        private String url = "/";
        private HashMap<String, Object> params;

        public CachedEngineFragmentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public CachedEngineFragmentBuilder urlParams(Map<String, Object> params) {
            this.params = params == null ? null
                    : (params instanceof HashMap) ? (HashMap<String, Object>) params : new HashMap<>(params);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterBoostFragment> T build() {
            FlutterBoostFragment fragment = new FlutterBoostFragment();
            Bundle args = new Bundle();
            args.putString(FlutterActivityLaunchConfigs.EXTRA_URL, url);
            args.putSerializable(FlutterActivityLaunchConfigs.EXTRA_URL_PARAM, params);
            fragment.setArguments(args);
            return (T) fragment;
        }
    }
}
