/*
 * Turns QQ login UI callbacks into calls on emitter. Cancel and error fail it with a
 * ServerException unless emitter.c() is true. Completion copies two JSON fields onto the fragment
 * inside a task passed to a.b().b(), then calls emitter.b with an empty string and onComplete.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import cn.edu.garmero.wordsnet_d.exception.ServerException;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import n.a.b0.a;

import org.json.JSONException;
import org.json.JSONObject;

class QqLoginListener implements IUiListener {
    final LoginQQFragment fragment;
    final n.a.j_2 emitter;

    QqLoginListener(LoginQQFragment fragment, n.a.j_2 emitter) {
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onCancel() {
        if (!emitter.c()) {
            emitter.onError(new ServerException("cancel"));
        }
    }

    @Override
    public void onComplete(Object any) {
        // The parsing runs in the lambda handed to a.b().b(), and a JSONException there goes to
        // emitter.onError.
        a.b().b(() -> {
            // Only JSONException is caught below, so an argument that is not a JSONObject throws
            // from this cast instead of reaching onError.
            JSONObject json = (JSONObject) any;

            try {
                // An absent key leaves the fragment field unchanged. figureurl_qq_2 is written to
                // nickName and nickname to loginId.
                if (json.has("figureurl_qq_2")) {
                    fragment.nickName = json.getString("figureurl_qq_2");
                }

                if (json.has("nickname")) {
                    fragment.loginId = json.getString("nickname");
                }

                emitter.b("");
                emitter.onComplete();
            } catch (JSONException e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        });
    }

    @Override
    public void onError(UiError uiError) {
        if (!emitter.c()) {
            emitter.onError(new ServerException(uiError.errorMessage));
        }
    }

    @Override
    public void onWarning(int msg) {
        // Warnings are only logged, and the emitter is left untouched.
        Logger.logDebug("===>QQ login warning:" + msg);
    }
}
