package cn.edu.garmero.wordsnet_d.fragment;

import flutter.container.FlutterContainerPlugin;

import n.a.j_2;
import n.a.k_2;

class SyncObservableSource implements k_2<Boolean> {
    final Boolean value;
    /**
     * Keeps the manual sync result so the callback can emit it once the Flutter sync succeeds.
     */
    SyncObservableSource(SyncOnSuccessFunction outer, Boolean isOpen) {
        this.value = isOpen;
    }

    @Override
    public void a(j_2<Boolean> emitter) throws Exception {

        try {
            FlutterContainerPlugin.syncAll(new SyncResultCallback(this, emitter));
        } catch (Exception e) {
            e.printStackTrace();
            emitter.b(Boolean.FALSE);
            emitter.onComplete();
        }

    }
}
