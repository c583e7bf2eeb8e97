package cn.edu.garmero.wordsnet_d.download;

/**
 * 下载回调接口
 */
public interface DownloadCallBack {
    /*下载进度*/
    void onProgress(int progress, int max);

    /*下载结束，失败为0，成功为1，2为重新下载*/
    void onFinish(int code);
}
