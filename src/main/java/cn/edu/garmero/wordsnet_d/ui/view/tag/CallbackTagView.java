/*
 * A tag styled with tag_small_classes whose tap calls the Refreshable's refresh instead of opening
 * a tag list; with a null callback a tap only logs an error.
 */
package cn.edu.garmero.wordsnet_d.ui.view.tag;

import android.content.Context;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.callback.Refreshable;
import cn.edu.garmero.wordsnet_d.util.Logger;

public class CallbackTagView extends BaseTagView {

    private Refreshable callback;

    public CallbackTagView(Context context, String str, Refreshable callback) {
        super(context, str);
        this.callback = callback;
        // Applied after the base constructor, so it replaces the base size and colour.
        setTextAppearance(context, R.style.tag_small_classes);
    }

    @Override
    public void onClick(View v) {
        if(callback != null)
            callback.refresh();
        else
            Logger.logError("callback == null");
    }
}
