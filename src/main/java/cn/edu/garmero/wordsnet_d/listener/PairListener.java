package cn.edu.garmero.wordsnet_d.listener;

import cn.edu.garmero.wordsnet_d.enums.ContentType;
import cn.edu.garmero.wordsnet_d.enums.VipStatus;

/**
 * 配对结果监听接口：通知配对完成并传递结果的回调
 */
public interface PairListener {
    /**
     * 配对完成时回调
     * @param pairResult 配对结果
     * @param pairStatus 配对状态
     */
    void onPair(ContentType pairResult, VipStatus pairStatus);
}
