package cn.edu.garmero.wordsnet_d.listener;

import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategory;

/**
 * 文章分类选择监听接口
 */
public interface EssayCategoryListener {
    /**
     * 分类被选中时回调
     * @param category 选中的分类
     * @param position 位置
     */
    void onCategory(EssayCategory category, int position);
}
