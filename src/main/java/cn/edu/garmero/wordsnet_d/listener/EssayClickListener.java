package cn.edu.garmero.wordsnet_d.listener;

import android.view.View;

import cn.edu.garmero.wordsnet_d.bean.essay.Essay;

/**
 * Hears a tap on an essay in a list, with the tapped view and the adapter position.
 */
public interface EssayClickListener {
    void onEssayClick(Essay essay, View view, int position);
}
