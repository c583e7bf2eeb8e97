package cn.edu.garmero.wordsnet_d.listener;

/**
 * Told by MyWheelView which item settled in the middle row, by its index in the item list.
 */
public interface WheelViewListener {
    void onSelected(int selectedIndex, String item);
}
