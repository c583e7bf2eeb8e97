/*
 * Shows the custom words book screen. onCreate inflates the layout, looks up the floating
 * container and dims it through the theme manager, and the toolbar is asked for in floating style.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;

import org.jetbrains.annotations.NotNull;

public class CustomWordsBookActivity extends BaseToolbarActivity {

    private LinearLayout floatingContainer;

    private void initViews() {
        floatingContainer = (LinearLayout)findViewById(R.id.floating_container);
    }


    /**
     * Opens this screen from any context with a plain explicit intent that carries no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomWordsBookActivity.class));
    }

    private void init() {
        ThemeManager.INSTANCE.dimViews(floatingContainer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_vocabulary);
        // initViews must run before init, because init hands floatingContainer to the theme
        // manager and the field stays null until it has been looked up.
        initViews();
        init();
    }

    @Override
    @NotNull
    public BarStyle getBarStyle() {
        return BarStyle.FLOATING;
    }
}
