/*
 * Drives a dialog that checks which pronunciation resource packs are missing, asks the user to
 * confirm, then downloads and unzips them while reporting progress. A public entry point chooses
 * the mode, checks the network and calls startDownload. startDownload builds the pack list through
 * collectPacks, queues the missing packs on a DownloadClient and shows the confirm view. The
 * download callbacks then move each pack from pendingPacks, through extractedPacks, to removal,
 * and switch the dialog between its views. Outcome codes go to the caller's Handler, and
 * dismissing the dialog unregisters every listener this object added.
 */
package cn.edu.garmero.wordsnet_d.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.ResourceManager;
import cn.edu.garmero.wordsnet_d.cache.VoiceCache;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.listener.BooleanListener;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import app.download.DownloadClient;
import app.model.DownloadTask;
import app.listener.callback.DownloadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourcePackDownloader implements BooleanListener, DownloadCallback {
    /**
     * Selects how collectPacks picks packs: by the vocabMode number, or by the book the user is
     * currently learning.
     */
    private enum DownloadMode{voc_by_word,voc_by_plan};

    private CenteredDialog dialog;
    private LinearLayout contentLayout;
    private TextView progressText;
    private TextView messageText;
    private ProgressBar progressBar;
    private LinearLayout confirmLayout;
    private LinearLayout loadingLayout;
    private TextView loadingText;
    private TextView startButton;
    private TextView titleText;

    private DownloadClient packDownloader;
    private DownloadMode mode;

    /**
     * Re-entrancy guard for updateProgress, so an overlapping progress callback is dropped rather
     * than interleaved.
     */
    boolean progressUpdating = false;
    private long totalSize;
    private final Context context;

    /**
     * Only 1 (base pack) and 2 (base plus advanced pack) select packs in voc_by_word mode. The
     * default of -1 selects none.
     */
    private int vocabMode = -1;


    /**
     * Stays null until a public entry point sets it. While it is null, sendMessage does nothing.
     */
    private Handler handler;

    /**
     * Packs still to be downloaded or unzipped, keyed by URL because every download callback
     * reports only the URL.
     */
    private final Map<String, DownloadTask> pendingPacks = new HashMap<>();

    /**
     * Subset of pendingPacks that finished downloading, or were already in the unzip queue, and
     * are waiting for unzip to end.
     */
    private final List<DownloadTask> extractedPacks = new ArrayList<>();

    /**
     * When false, the back key, a touch outside and the later button's auto-close no longer
     * dismiss the dialog, and the start button stays hidden during download.
     */
    private boolean cancelable = true;


    /**
     * Builds the dialog straight away, so every view field is non-null before any show method or
     * callback touches it.
     */
    public ResourcePackDownloader(Context context) {
        this.context = context;
        getDialog();
    }

    /**
     * Lazily inflates the layout once and caches every view. Later calls just return the same
     * dialog, so the null checks in the show methods never fail after construction.
     */
    private CenteredDialog getDialog(){
        if (dialog == null){
            View dialogMain = View.inflate(context, R.layout.view_res_pack_download, null);
            titleText = dialogMain.findViewById(R.id.res_pack_title);

            dialog = new CenteredDialog(context, dialogMain, R.style.Base_Dialog, false);
            dialog.setCanceledOnTouchOutside(cancelable);
            contentLayout = dialogMain.findViewById(R.id.res_pack_content);
            startButton = dialogMain.findViewById(R.id.res_pack_start_button);
            progressBar = dialogMain.findViewById(R.id.pack_progress);
            progressBar.setMax(100);
            progressText = dialogMain.findViewById(R.id.tv_text_progress);
            messageText = dialogMain.findViewById(R.id.res_pack_message);
            loadingLayout = dialogMain.findViewById(R.id.res_pack_loading);
            loadingText = dialogMain.findViewById(R.id.loading_text);
            confirmLayout = dialogMain.findViewById(R.id.res_pack_confirm_buttons);
            TextView laterButton = dialogMain.findViewById(R.id.res_pack_later_button);
            TextView cancelButton = dialogMain.findViewById(R.id.res_pack_cancel_button);

            // Starts the queued downloads. In cancelable mode it then clicks start, which
            // dismisses the dialog and sends 110, so progress is no longer shown.
            laterButton.setOnClickListener(v->{
                resumeDownloads();
                if (cancelable)
                    startButton.performClick();
            });
            cancelButton.setOnClickListener(v->{
                dialog.dismiss();
                sendMessage(-110);
            });
            startButton.setOnClickListener(v->{
                dialog.dismiss();
                sendMessage(110);
            });
            // Any dismissal, including after success or failure, detaches this object from the
            // downloader and ResourceManager, so later callbacks no longer reach it.
            dialog.setOnDismissListener((dialogInterface)->{
                Logger.logError("to dismiss");
                releaseDownloads();
            });
            // Consumes the back key even when not cancelable, so the dialog can't be closed that
            // way.
            dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent)->{
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (cancelable)
                        dialog.dismiss();
                    return true;
                } else{
                    return false;
                }
            });
        }
        return dialog;
    }

    /**
     * Returns an empty list when ResourceManager has not loaded its packs yet (null lists are
     * skipped) or vocabMode is not 1 or 2. startDownload treats that as "list not loaded".
     */
    private List<DownloadTask> collectPacks(){
        List<DownloadTask> packs = new ArrayList<>();
        switch (mode){
            case voc_by_word:{
                if (vocabMode == 1){
                    if (UserPreferences.isUsPronounce()){
                        addAllNonNull(packs, ResourceManager.getInstance().getBaseUsPack());
                    } else {
                        addAllNonNull(packs, ResourceManager.getInstance().getBaseUkPack());
                    }
                } else if (vocabMode == 2){
                    if (UserPreferences.isUsPronounce()){
                        addAllNonNull(packs, ResourceManager.getInstance().getBaseUsPack());
                        addAllNonNull(packs, ResourceManager.getInstance().getAdvUsPack());
                    } else {
                        addAllNonNull(packs, ResourceManager.getInstance().getBaseUkPack());
                        addAllNonNull(packs, ResourceManager.getInstance().getAdvUkPack());
                    }
                }
            }
            break;
            case voc_by_plan: {
                // Arrays.binarySearch needs this array kept in ascending order. Adding an id out
                // of order could make a listed book go undetected.
                int[] planBookIds = {60100110, 60200110, 60300110};
                int wordIdx = UserPreferences.getWordBookIndex();
                // Falls back to the phrase book when no word book is selected or the user is not
                // learning a word book.
                if (wordIdx < 0 || !UserPreferences.isLearningWordBook()){
                    wordIdx = UserPreferences.getPhraseBookIndex();
                }
                int bookId = WordDao.getInstance().getBookIdByIndex(wordIdx);
                // books below 50000000 or listed in planBookIds only need the base pack
                boolean basicOnly = bookId < 50000000 || Arrays.binarySearch(planBookIds, bookId) >= 0;
                if (UserPreferences.isUsPronounce()){
                    addAllNonNull(packs, ResourceManager.getInstance().getBaseUsPack());
                    if (!basicOnly){
                        addAllNonNull(packs, ResourceManager.getInstance().getAdvUsPack());
                    }
                } else {
                    addAllNonNull(packs, ResourceManager.getInstance().getBaseUkPack());
                    if (!basicOnly){
                        addAllNonNull(packs, ResourceManager.getInstance().getAdvUkPack());
                    }
                }
            }
            break;
        }
        return packs;
    }

    /**
     * Shows the size summary and the confirm buttons. For example, totalSize 5242880 bytes gives
     * 5242880/1024/1024 = "5.00" MB in the title. The message warns about data use unless Wi-Fi is
     * connected.
     */
    private void showConfirmDownload(){
        if (getDialog() == null)
            return;
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        titleText.setText("资源包下载(" + pendingPacks.size() + "个共"
                + String.format("%.2f", totalSize/1024.0/1024.0) + "MB)");
        String message;
        if (NetworkMonitor.getInstance().isWifiConnected()){
            message = "当前网络连接正常\n点击确定开始下载";
        } else {
            message = "您的手机正在使用非wifi网络，可能会耗费较多的流量，确定继续下载吗?";
        }
        messageText.setText(message);
        if (!getDialog().isShowing()) {
            getDialog().show();
        }
    }

    /**
     * Switches to the progress-bar view. The start button appears only in cancelable mode, letting
     * the user hide the dialog while downloads run.
     */
    private void showDownloading(){
        if (getDialog() == null)
            return;
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (cancelable){
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
        messageText.setText("这可能需要较长时间,请稍候...");
        confirmLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        if (!getDialog().isShowing()) {
            getDialog().show();
        }
    }

    private void showUnzipping(){
        if (getDialog() == null)
            return;
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText("正在解压...");
        if (!getDialog().isShowing()) {
            getDialog().show();
        }
    }

    private void showLoadingList(){
        if (getDialog() == null)
            return;
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText("正在加载资源列表...");
        if (!getDialog().isShowing()) {
            getDialog().show();
        }
    }

    /**
     * When no packs are available, registers for ResourceManager's list-loaded event, and
     * onChanged re-enters this method once loading finishes.
     */
    private synchronized void startDownload(){
        List<DownloadTask> packs = collectPacks();
        if (packs == null || packs.size() <= 0 ){
            ResourceManager.addListener(this);
            showLoadingList();
            return;
        }
        long totalSize = 0;
        for (int i=0;i<packs.size();i++){
            DownloadTask pack = packs.get(i);
            // A pack counts as present if its voice files exist by id, or if the cache marks its
            // file as done. That file name is the last URL segment with a dot prefix, e.g.
            // ".../us_base.zip" gives ".us_base.zip".
            boolean downloaded = VoiceCache.getInstance().hasVoiceFiles(pack.getId());
            if (!downloaded){
                String[] urlParts = pack.getUrl().split("/");
                String fileName = "." + urlParts[urlParts.length-1];
                downloaded = VoiceCache.getInstance().isDone(fileName);
            }
            if (!downloaded){
                pendingPacks.put(pack.getUrl(), pack);
                totalSize += pack.getSize();
            }
        }
        this.totalSize = totalSize;

        // Everything is already present: reports 114 and closes without creating a downloader.
        if (pendingPacks.size() <= 0){
            sendMessage(114);
            dismissDialog();
            return;
        }

        // Tasks are only queued here. Nothing is fetched until resumeDownloads runs from the later
        // button.
        packDownloader = new DownloadClient();
        packDownloader.addListener(context, this);
        for (Map.Entry<String, DownloadTask> entry : pendingPacks.entrySet()){
            DownloadTask pack = entry.getValue();
            packDownloader.addTask(pack);
        }
        showConfirmDownload();
    }

    /**
     * Called from the dismiss listener. Safe before any downloader exists, since only the
     * ResourceManager listener may have been added.
     */
    private void releaseDownloads(){
        if (packDownloader!=null) {
            packDownloader.removeListener(context, this);
        }
        ResourceManager.removeListener(this);
    }

    private void addAllNonNull(List<DownloadTask> packs, List<DownloadTask> list){
        if (list != null) {
            packs.addAll(list);
        }
    }

    /**
     * Must run before the dialog is used for downloading, because showDownloading and the button
     * handlers read cancelable at call time.
     */
    private void disableCancelOnTouchOutside(){
        cancelable = false;
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Skips dismissing when the dialog's base context is an Activity that is finishing or
     * destroyed, since dismissing a window whose Activity is going away can throw.
     */
    private void dismissDialog(){
        if (dialog != null && getDialog().isShowing()){
            Activity activity;
            Context ctx = ((ContextWrapper) getDialog().getContext()).getBaseContext();
            if (ctx instanceof Activity) {
                activity = ((Activity) ctx);
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    getDialog().dismiss();
                }
            } else{
                getDialog().dismiss();
            }
        }
    }

    /**
     * packDownloader is non-null whenever pendingPacks is non-empty, because startDownload creates
     * it right after filling the map.
     */
    private void resumeDownloads(){
        if (pendingPacks.size() <= 0)
            return;
        if (!cancelable){
            showDownloading();
        }
        for (Map.Entry<String, DownloadTask> entry : pendingPacks.entrySet()){
            DownloadTask pack = entry.getValue();
            packDownloader.startDownload(context, pack);
        }
    }

    /**
     * Ignores URLs not in pendingPacks. Percent is 100*downloaded/total, e.g. 3 MB of 12 MB gives
     * 25. The text shows both sizes in MB with two decimals.
     */
    private void updateProgress(String url, float downloaded, float total){
        if (progressUpdating){
            return;
        }
        progressUpdating = true;
        DownloadTask task = pendingPacks.get(url);
        if (task != null){
            if (progressBar != null){
                progressBar.setProgress((int) (100*downloaded/total));
            }
            if (progressText != null){
                progressText.setText((int) downloaded + "/" + (int)total);
                progressText.setText(String.format("%.2f", downloaded/1024.0/1024.0) + "/"
                        + String.format("%.2f", total/1024.0/1024.0) + "MB");
            }
        }
        progressUpdating = false;
    }

    /**
     * Sends only codes; callers learn the outcome purely through the Handler's message.what.
     */
    private void sendMessage(int code){
        if (handler!=null){
            handler.sendEmptyMessage(code);
        }
    }

    /*/// Download listeners */
    @Override
    public void onUnzipSuccess(String url) {
        Logger.logError("解压成功");
        DownloadTask task = pendingPacks.get(url);
        if (task != null){
            extractedPacks.remove(task);
            pendingPacks.remove(url);
            ToastUtils.showToastAsync("资源包" + task.getName() + "解压成功");
            if (pendingPacks.size() <= 0){
                sendMessage(121);
                dismissDialog();
            }
        }
    }

    @Override
    public void onDownloadSuccess(String url) {
        Logger.logError("下载成功...");
        DownloadTask task = pendingPacks.get(url);
        if (task != null){
            ToastUtils.showToastAsync("资源包" + task.getName() + "下载成功,开始解压...");
            extractedPacks.add(task);
            if (pendingPacks.size() - extractedPacks.size() <= 0){
                sendMessage(111);
                if (extractedPacks.size() > 0) {
                    showUnzipping();
                }
            }
        }
    }

    @Override
    public void onChanged(boolean ok) {
        ResourceManager.removeListener(this);
        if (!ok){
            ToastUtils.showToastAsync("加载失败,请稍后重试...");
            sendMessage(-111);
        } else {
            startDownload();
        }
    }

    @Override
    public void onDownloadFail(String url, String msg) {
        String addr = null;
        DownloadTask task = pendingPacks.get(url);
        if (task != null){
            addr = task.getUrl();
            ToastUtils.showToastAsync("资源包" + task.getName() + "下载失败");
            pendingPacks.remove(url);
            if (pendingPacks.size() <= 0 && extractedPacks.size() <= 0){
                sendMessage(-111);
                dismissDialog();
            }
        }
        // Logs the stored URL, which stays null for URLs this object did not queue.
        if (msg != null){
            Logger.logPack("download fail,url:" + addr + " " + msg);
        }
    }

    @Override
    public void onAlreadyUnzipping(String url) {
        DownloadTask task = pendingPacks.get(url);
        if (task != null){
            Logger.logError("在解压列表中已经存在");
            extractedPacks.add(task);
            if (pendingPacks.size() - extractedPacks.size() <= 0){
                showUnzipping();
            }
        }
    }

    @Override
    public void onAlreadyDownloading(String url) {
        if (pendingPacks.containsKey(url)){
            Logger.logError("在下载列表中已经存在");
            showDownloading();
        }
    }

    @Override
    public void onUnzipStart(String url) {
        Logger.logError("开始解压");
        DownloadTask task = pendingPacks.get(url);
        if (task != null){
            sendMessage(120);
        }
    }

    @Override
    public void onProgress(String url, float current, float max) {
        updateProgress(url, current, max);
    }

    @Override
    public void onUnzipFail(String url, String msg) {
        Logger.logError("解压失败");
        String addr = null;
        DownloadTask task = pendingPacks.get(url);
        if (task != null){
            addr = task.getUrl();
            extractedPacks.remove(task);
            pendingPacks.remove(url);
            ToastUtils.showToastAsync("资源包" + task.getName() + "解压失败");
            if (pendingPacks.size() <= 0){
                sendMessage(-121);
                dismissDialog();
            }
        }
        if (msg != null){
            Logger.logPack("unzip fail,url:" + addr + " " + msg);
        }
    }

    /*/// Outside API */
    public void setVocabModeAndDownload(int vocMode) {
        vocabMode = vocMode;
        mode = DownloadMode.voc_by_word;
        if (vocMode <= 0)
            return;
        checkNetworkAndStart();
    }

    /**
     * Without a connection, reports -111 and shows no dialog.
     */
    private void checkNetworkAndStart(){
        if (!NetworkMonitor.getInstance().isConnected()){
            ToastUtils.showToastAsync("网络好像有点问题呢");
            sendMessage(-111);
            return;
        }
        startDownload();
    }

    /**
     * The handler must be set before starting, since a fast path such as 114 sends right away.
     */
    public void downloadForVocabMode(int vocMode, Handler handler) {
        this.handler = handler;
        setVocabModeAndDownload(vocMode);
    }

    /**
     * Leaves vocabMode untouched. In plan mode the packs depend on the current book index instead.
     */
    public void downloadForPlan(Handler handler) {
        this.handler = handler;
        mode = DownloadMode.voc_by_plan;
        checkNetworkAndStart();
    }

    /**
     * Turns off cancel first, so the first view already hides the start button and ignores the
     * back key.
     */
    public void downloadForPlanNotCancelable(Handler handler) {
        disableCancelOnTouchOutside();
        this.downloadForPlan(handler);
    }

}
