/*
 * Mutable holder of two int values read and written through getters and setters; value starts from
 * the constructor's totalSize and secondValue stays 0 until set.
 */
package cn.edu.garmero.wordsnet_d.bean;

public class ValueHolder {
    private int value;
    /** A second measure kept beside value, e.g. a list row's width. */
    private int secondValue;

    public ValueHolder(int currentSize, int totalSize) {
        this.value = totalSize;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }

    public void onProgress(int totalSize) {
    }
}
