/*
 * Holds two fixed integer identifiers as public compile-time constants.
 */
package app.icons;

public final class IconIds {

    /**
     * Callers inline these constants, so changing one means recompiling them.
     */
    public static final int iconfont = 2131296257;
    public static final int gpicon = 2131296256;
}
