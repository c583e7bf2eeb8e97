/*
 * WorkManager worker that starts LockService each time it runs and reports success whatever the
 * start did, so the work is never marked failed.
 */
package cn.edu.garmero.wordsnet_d.works;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cn.edu.garmero.wordsnet_d.service.LockService;

public class LockWork extends Worker {

    public static String TAG = "LOCK_WORK";

    public LockWork(@NonNull final Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        LockService.startLockService();
        return ListenableWorker.Result.success();
    }
}
