package cn.edu.garmero.wordsnet_d.ui.fragment.home;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.util.FlutterHelper;

import com.idlefish.flutterboost.containers.NewFlutterFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the Flutter page "Exhibition" with an empty parameter map.
 */
public class CourseFragment extends NewFlutterFragment {


    public CourseFragment() {

    }

    @Override
    public String f() {
        return "Exhibition";
    }

    @Override
    public Map g() {
        Map params = new HashMap();
        return params;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // 需要时先用 Application 初始化 Flutter 环境
        if (com.idlefish.flutterboost.g_2.k().i() == null) {
            if (getActivity() != null && getActivity().getApplication() != null) {
                FlutterHelper.init(getActivity().getApplication());
            }
        }
        // Runs after the check so the base fragment attaches with the Flutter environment already
        // set up, when an application was available.
        super.onAttach(context);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
