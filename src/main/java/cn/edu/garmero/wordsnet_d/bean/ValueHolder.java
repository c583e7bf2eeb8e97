package cn.edu.garmero.wordsnet_d.bean;

public class ValueHolder {
    private int value;

    /**
     * The initial value is totalSize; setValue replaces it.
     */
    public ValueHolder(int currentSize, int totalSize) {
        this.value = totalSize;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void onProgress(int totalSize) {
    }
}
