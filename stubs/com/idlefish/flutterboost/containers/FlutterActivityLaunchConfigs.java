// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves: the extra keys
// its containers read their route from, and the key of the result they hand back.
package com.idlefish.flutterboost.containers;

public class FlutterActivityLaunchConfigs {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_URL_PARAM = "url_param";
    public static final String EXTRA_UNIQUE_ID = "unique_id";
    public static final String EXTRA_BACKGROUND_MODE = "background_mode";
    public static final String EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity";
    public static final String ACTIVITY_RESULT_KEY = "ActivityResult";

    private FlutterActivityLaunchConfigs() {
    }
}
