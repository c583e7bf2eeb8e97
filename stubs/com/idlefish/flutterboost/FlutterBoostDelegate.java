// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves: what the app
// supplies to open native pages and Flutter containers.
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);
}
