// Stand-in for cocos2d-x's host activity (org.cocos2dx.lib.Cocos2dxActivity), which no registry
// serves. There is no game engine here: the activity shows a plain view where the engine's surface
// would be, loads no native library (onLoadNativeLibraries is never called) and runs no game.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        View surface = new View(this);
        surface.setBackgroundColor(Color.rgb(24, 32, 48));
        setContentView(surface);
    }

    /** Where a game loads its engine library; the stand-in has none to load. */
    protected void onLoadNativeLibraries() {
    }
}
