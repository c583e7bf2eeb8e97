package cn.edu.garmero.wordsnet_d.listener;

/**
 * Told when an animation has run to its end.
 */
public interface AnimationEndCallback {
    void onAnimationEnd();
}
