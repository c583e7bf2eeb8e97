package cn.edu.garmero.wordsnet_d.ui.fragment;

import com.zalrotia.wordsnet_flutter_container.FlutterBridge;

import g.a.n;
import g.a.o;

class FlutterCallSource implements o<Boolean> {

    /**
     * The native sync result, passed on again when the Flutter side reports success.
     */
    final Boolean value;

    FlutterCallSource(Boolean value){
        this.value = value;
    }

    @Override
    public void a(n<Boolean> emitter) throws Exception {
        try {
            FlutterBridge.requestSync(new FlutterResultCallback(this, emitter));
        } catch (Exception e) {
            e.printStackTrace();
            emitter.a(false);
            emitter.b();
        }
    }
}
