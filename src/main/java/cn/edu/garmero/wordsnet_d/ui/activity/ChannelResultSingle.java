package cn.edu.garmero.wordsnet_d.ui.activity;

import flutter.container.g_2;

import io.flutter.plugin.common.MethodChannel;

import n.a.j_2;
import n.a.k_2;

class ChannelResultSingle implements k_2<Boolean> {
    final Boolean value;
    ChannelResultSingle(PersonalAccountActivity personalAccountActivity, Boolean bool) {
        value =bool;
    }

    @Override
    public void a(j_2<Boolean> emitter) throws Exception {
        try {
            g_2.f(new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    emitter.b(value);
                    emitter.onComplete();
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    emitter.b(false);
                    emitter.onComplete();
                }

                @Override
                public void notImplemented() {
                    emitter.b(false);
                    emitter.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            emitter.b(false);
            emitter.onComplete();
        }
    }
}
