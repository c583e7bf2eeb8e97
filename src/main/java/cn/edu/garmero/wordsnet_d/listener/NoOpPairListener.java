package cn.edu.garmero.wordsnet_d.listener;

import cn.edu.garmero.wordsnet_d.enums.ContentType;
import cn.edu.garmero.wordsnet_d.enums.VipStatus;

/**
 * 无操作实现
 * <p>
 * 不执行任何回调的实现。
 * </p>
 *
 * @see PairListener
 */
public class NoOpPairListener implements PairListener {

    /**
     * Use where a PairListener is required but the pairing result is ignored.
     */
    @Override
    public void onPair(ContentType pairResult, VipStatus pairStatus) {
        // 不执行任何操作
    }
}
