package cn.edu.garmero.wordsnet_d.ui.fragment;

import g.a.a0.g_2;
import g.a.m_2;
import g.a.p;

/**
 * For each native sync result, returns a source that runs the Flutter sync request around that
 * value.
 */
class FlutterCallMapper implements g_2<Boolean, p<Boolean>> {
    @Override
    public p<Boolean> apply(Boolean aBoolean) throws Exception {
        return m_2.a(new FlutterCallSource(aBoolean));
    }
}
