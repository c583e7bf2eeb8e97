/*
 * Callback reporting which essay category was chosen, its position, and the group view it came
 * from.
 */
package cn.edu.garmero.wordsnet_d.listener;

import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategory;
import cn.edu.garmero.wordsnet_d.ui.view.essay.essay_class.EssayClassGroupView;

public interface EssayClassSelectListener {
    void onSelect(EssayClassGroupView view, EssayCategory category, int position);
}
