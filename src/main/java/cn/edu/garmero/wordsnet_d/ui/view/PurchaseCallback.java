package cn.edu.garmero.wordsnet_d.ui.view;

/**
 * Marks a screen that a purchase flow reports back to; the screens declare no methods of it, so it
 * carries none.
 */
public interface PurchaseCallback {
}
