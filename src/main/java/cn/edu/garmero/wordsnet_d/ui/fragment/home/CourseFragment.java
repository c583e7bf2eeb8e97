/*
 * Shows the Flutter page routed as "Exhibition" inside a FlutterBoost fragment, with an empty
 * parameter map. Before the base container attaches, it creates the shared Flutter engine if none
 * exists yet.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.home;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.util.FlutterBridge;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;

import java.util.HashMap;
import java.util.Map;

public class CourseFragment extends FlutterBoostFragment {


    public CourseFragment() {

    }

    @Override
    public String getUrl() {
        // FlutterBoost uses this route name to choose which Flutter page the container shows.
        return "Exhibition";
    }

    @Override
    public Map getUrlParams() {
        Map params = new HashMap();
        return params;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // 需要时先用 Application 初始化 Flutter 环境
        if (FlutterBoost.instance().getEngine() == null) {
            // Initialization needs the Application, so it is skipped while the fragment has no
            // activity.
            if (getActivity() != null && getActivity().getApplication() != null) {
                FlutterBridge.initFlutterContainer(getActivity().getApplication());
            }
        }
        // Runs after the engine check so that the base attach sees any engine created just above.
        super.onAttach(context);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
