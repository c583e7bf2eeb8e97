/*
 * Empty interface: it declares no methods, so implementing it adds no behaviour.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

public interface AdBannerListener {
}
