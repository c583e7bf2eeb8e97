/*
 * Static helpers for Flutter embedding code: converting an Android Bundle into nested maps,
 * building random-prefixed ids, finding a FlutterView inside a view tree, and fetching a plugin
 * registered on a FlutterEngine by class name. The methods share no state and can be called in any
 * order.
 */
package app.engine.util;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 工具类
 */
public class EngineUtils {

    /**
     * Returns a fresh map even for a null or empty bundle, and nested Bundles become nested maps:
     * {a=1, b=Bundle{c=x}, d=null} gives {a=1, b={c=x}}, with null values left out.
     */
    public static Map<Object, Object> bundleToMap(Bundle bundle) {
        Map<Object, Object> retMap = new HashMap<>();
        if (bundle == null || bundle.keySet().isEmpty()) {
            return retMap;
        }
        //循环获取键值
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj instanceof Bundle) {
                //Bundle类型，就是将里面的数据一一取出放入Map中
                Bundle bd = bundle.getBundle(key);
                Map<Object, Object> retSubMap = bundleToMap(bd);
                retMap.put(key, retSubMap);
            } else {
                if (obj != null) {
                    retMap.put(key, obj);
                }
            }
        }
        return retMap;
    }

    /**
     * 生成唯一id
     */
    public static String withUniqueId(String suffix) {
        // A null suffix is appended as the text null by string concatenation.
        return UUID.randomUUID().toString() + "_" + suffix;
    }

    /**
     * 查询FlutterView
     */
    public static FlutterView findFlutterView(View view) {
        if (view instanceof FlutterView) {
            return (FlutterView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // The search is depth-first in child order, so the first FlutterView reached wins over
            // later siblings.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                FlutterView flutterView = findFlutterView(child);
                if (flutterView != null) {
                    return flutterView;
                }
            }
        }
        return null;
    }

    /**
     * 获取插件主类
     */
    public static h0 findEnginePlugin(FlutterEngine flutterEngine) {
        // Any failure, including the class not loading, is printed and ends in null.
        try {
            FlutterEngine engine = flutterEngine;
            if (engine != null) {
                Class<?> cl = Class.forName("i.g.a.h0");
                return (h0) engine.getPlugins().get(cl);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }
}
