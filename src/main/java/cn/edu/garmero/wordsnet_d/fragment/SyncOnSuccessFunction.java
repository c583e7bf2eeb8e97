package cn.edu.garmero.wordsnet_d.fragment;

import n.a.i_2;
import n.a.l_2;
import n.a.v.f_2;

// After the manual sync, also syncs the Flutter side; the result turns false if that step fails.
class SyncOnSuccessFunction implements f_2<Boolean, l_2<Boolean>> {
    /**
     * The fragment argument is not kept; the constructor takes it without storing it.
     */
    SyncOnSuccessFunction(LockScreenFragment fragment) {}

    @Override
    public l_2<Boolean> apply(Boolean isOpen) throws Exception {
        return i_2.r(new SyncObservableSource(this, isOpen));
    }
}
