package cn.edu.garmero.wordsnet_d.sync;

import cn.edu.garmero.wordsnet_d.util.Logger;

/**
 * After a test, uploads the study data (words and their logs, with today's answers) through the
 * app's sync; a failure is logged and the next sync sends it.
 */
public class ExamResultSync {

    public void sync() {
        SyncController.getInstance().sync(SyncController.SyncSource.FROM_AUTO)
                .subscribe(ok -> Logger.logSync("测试结果同步: " + ok), e -> Logger.logSync("测试结果同步失败: " + e.getMessage()));
    }
}
