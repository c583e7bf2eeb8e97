// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves: the process-wide
// entry point. setup() creates the (stand-in, Dart-less) Flutter engine, keeps the app's delegate,
// starts tracking the app's activities so currentActivity() is the top one, and hands the engine
// to the callback. open() asks the delegate to push the Flutter route.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.List;

public class FlutterBoost {
    private static FlutterBoost instance;

    private final List<Activity> activities = new ArrayList<>();
    private FlutterEngine engine;
    private Application application;
    private FlutterBoostDelegate delegate;

    public interface Callback {
        void onStart(FlutterEngine engine);
    }

    private FlutterBoost() {
    }

    public static synchronized FlutterBoost instance() {
        if (instance == null) instance = new FlutterBoost();
        return instance;
    }

    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        this.delegate = delegate;
        // One engine per application (a test runner may create a new application in the same JVM).
        if (engine == null || this.application != application) {
            if (engine != null) engine.destroy();
            this.application = application;
            activities.clear();
            engine = new FlutterEngine(application);
            application.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        if (callback != null) callback.onStart(engine);
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    /** The activity on top of the app's task, or null when none is alive. */
    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void open(FlutterBoostRouteOptions options) {
        if (delegate == null) throw new IllegalStateException("FlutterBoost.setup() has not been called");
        delegate.pushFlutterRoute(options);
    }

    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (FlutterBoost.this) {
                activities.remove(activity);
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            onActivityCreated(activity, null);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (FlutterBoost.this) {
                activities.remove(activity);
            }
        }
    }
}
