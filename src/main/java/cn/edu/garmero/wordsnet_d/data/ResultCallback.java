/*
 * Reports the end of an operation, either as success or as failure carrying the exception.
 */
package cn.edu.garmero.wordsnet_d.data;

public interface ResultCallback {
    void onSuccess();
    void onError(Exception e);
}
