/*
 * Singleton two-argument function that passes both inputs to LoginQQFragment.access$7800 and
 * returns the first input unchanged.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import n.a.v.b;

public final class QqLoginResultHandler implements b {
    /**
     * It holds no state, so a single shared instance serves every caller.
     */
    public static final QqLoginResultHandler INSTANCE = new QqLoginResultHandler();
    private QqLoginResultHandler() {}
    @Override
    public final Object a(Object first, Object second) throws Exception {
        LoginQQFragment.access$7800(first, second);
        return first;
    }
}
