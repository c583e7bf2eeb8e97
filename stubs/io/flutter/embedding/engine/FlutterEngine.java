// Stand-in for the Flutter engine (io.flutter), which no registry serves and whose native runtime
// cannot run here: an engine with no Dart VM. It has a messenger (DartExecutor) and a plugin
// registry; a plugin added is attached at once with a binding on this engine, and destroy()
// detaches them all. As the real engine does, it registers the generated plugin registrant
// (io.flutter.plugins.GeneratedPluginRegistrant) when that class exists.
package io.flutter.embedding.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Plugins plugins = new Plugins();

    public FlutterEngine(@NonNull Context context) {
        try {
            Class<?> registrant = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant");
            Method registerWith = registrant.getDeclaredMethod("registerWith", FlutterEngine.class);
            registerWith.invoke(null, this);
        } catch (ClassNotFoundException e) {
            // No generated registrant: plugins are added by hand.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GeneratedPluginRegistrant failed", e);
        }
    }

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    @NonNull
    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void destroy() {
        plugins.removeAll();
    }

    private final class Plugins implements PluginRegistry {
        private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> attached = new LinkedHashMap<>();

        private FlutterPlugin.FlutterPluginBinding binding() {
            return new FlutterPlugin.FlutterPluginBinding(dartExecutor);
        }

        @Override
        public synchronized void add(@NonNull FlutterPlugin plugin) {
            if (attached.containsKey(plugin.getClass())) return;
            attached.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(binding());
        }

        @Override
        public synchronized void removeAll() {
            List<FlutterPlugin> detached = new ArrayList<>(attached.values());
            attached.clear();
            for (FlutterPlugin plugin : detached) plugin.onDetachedFromEngine(binding());
        }
    }
}
