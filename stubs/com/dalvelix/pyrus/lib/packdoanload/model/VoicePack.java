package com.dalvelix.pyrus.lib.packdoanload.model;

import app.model.DownloadTask;

/**
 * Stand-in for the pack-download library's voice pack (com.dalvelix.pyrus, which no registry
 * serves): a download task of the app's DownloadService, made from the task the resource list gave.
 */
public class VoicePack extends DownloadTask {

    public VoicePack(DownloadTask task) {
        super(task.getMd5(), task.getName(), task.getSubtitle(), task.getSize(), task.getUrl(),
                task.getFileName(), task.getSaveDir(), task.getUnzipDir(), task.getHandler());
    }
}
