/*
 * Single-method hook asking an implementer to reload its content.
 */
package cn.edu.garmero.wordsnet_d.callback;

public interface Refreshable {
    void refresh();
}
