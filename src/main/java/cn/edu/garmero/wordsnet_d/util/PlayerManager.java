/*
 * Lazily created singleton that wraps one ExoPlayer and plays word pronunciations, either from
 * cached local files or from a URL built from the user's pronunciation preferences. Every player
 * call is posted to the main thread, and the constructor posts the task that builds the player and
 * data source factory before any playback task this instance posts. A single Navigator is held
 * weakly as the current listener: attaching a different one calls onClose on the previous one, and
 * playback start, stop and errors are forwarded to it. Online word playback also queues a download
 * that saves the same audio into the voice cache.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.net.Uri;

import androidx.annotation.UiThread;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.callback.Navigator;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.cache.VoiceCache;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PlayerManager {

    private static PlayerManager instance;
    /**
     * isPlaying true is forwarded as the navigator's onPrevious and false as onClose; a missing or
     * cleared reference makes both do nothing.
     */
    private final Player.Listener playerListener = new Player.Listener() {

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isPlaying) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onPrevious();
                }
            } else {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onClose();
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // With a live navigator the error is forwarded as onNext; without one, a toast appears
            // only when the network monitor reports no connection.
            error.printStackTrace();
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onNext();
            } else {
                if (!NetworkMonitor.getInstance().isConnected()) {
                    ToastUtils.showToastAsync(ZMApplication.instance.getString(R.string.no_net_work));
                }
            }
        }
    };
    /**
     * Weak, so the long-lived singleton does not keep a finished screen's navigator from being
     * garbage-collected.
     */
    private WeakReference<Navigator> listenerRef;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;

    /**
     * The player and data source factory are built inside the task given to the main-thread scheduler, so both stay
     * null until that task has run.
     */
    private PlayerManager() {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            player = new SimpleExoPlayer.Builder(ZMApplication.instance).build();
            // playWhenReady true makes each prepare() start playback on its own, with no separate
            // play call.
            player.setPlayWhenReady(true);
            player.addListener(playerListener);
            dataSourceFactory = new DefaultDataSourceFactory(ZMApplication.instance,
                    Util.getUserAgent(ZMApplication.instance, "ZMApplication"));
        });
    }

    private void attachListener(Navigator navigator) {
        // Attaching the same navigator again keeps it and does not trigger onClose.
        if (listenerRef != null && listenerRef.get() == navigator) {
            return;
        }
        // A different previous navigator that is still alive gets onClose before it is replaced.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onClose();
        }
        listenerRef = new WeakReference<>(navigator);
    }

    @UiThread
    private void playUri(Uri uri, Navigator navigator) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            attachListener(navigator);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri));
            // The true argument resets the position, so replaying a file starts from its
            // beginning.
            player.setMediaSource(mediaSource, true);
            player.prepare();
        });
    }

    @UiThread
    private void playFile(String filePath, Navigator navigator) {
        playUri(Uri.fromFile(new File(filePath)), navigator);
    }

    /**
     * <strong>
     * 该方法不具备在线播放功能
     * </strong>
     *
     * @param wordBean 单词信息
     * @see {@link #playOnline(WordBean, Navigator)}
     */
    public boolean playWord(WordBean wordBean) {
        return playWordWithListener(wordBean, null);
    }

    /**
     * <strong>
     * 该方法不具备在线播放功能
     * </strong>
     *
     * @param wordBean  单词信息
     * @param navigator 音频播放器播放时会触发的相关事件
     * @see {@link #playOnline(WordBean, Navigator)}
     */
    public boolean playWordWithListener(WordBean wordBean, Navigator navigator) {
        // Returns false without touching the player when no cached voice file exists; the caller
        // decides what to do next, e.g. call playOnline.
        if (VoiceCache.getInstance().hasVocForWord(wordBean)) {
            playFile(VoiceCache.getInstance().getVocFileForWord(wordBean).getAbsolutePath(), navigator);
            return true;
        }
        return false;
    }

    public void playWordByName(String word, Navigator navigator) {
        // Unlike playWordWithListener, this does not check the cache first.
        File vocFile = VoiceCache.getInstance().getVocFile(word);
        playFile(vocFile.getAbsolutePath(), navigator);
    }

    @UiThread
    public void playOnline(WordBean wordBean, Navigator navigator) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            // Either a mobile or a Wi-Fi connection counts; with neither, the navigator gets
            // onNext and nothing is played or downloaded.
            if (NetworkMonitor.getInstance().isMobileConnected() || NetworkMonitor.getInstance().isWifiConnected()) {
                // The URL is the chosen accent's prefix, then the lemma, then ".mp3", with each
                // whitespace run turned into %20; e.g. lemma "ice cream" ends in
                // "ice%20cream.mp3".
                String voiceFileUrl = UserPreferences.isAmericaPronounce() ? UserPreferences.getAmericaPronounceUrls() : UserPreferences.getEnglishPronounceUrls();
                voiceFileUrl += wordBean.getLemma() + ".mp3";
                voiceFileUrl = voiceFileUrl.replaceAll("\\s+", "%20");
                attachListener(navigator);
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(voiceFileUrl));
                player.setMediaSource(mediaSource);
                player.prepare();
                //同时下载到本地缓存
                cacheWordAudio(wordBean);
                Logger.logError("网络播放网址：" + voiceFileUrl);
            } else {
                if (navigator != null) {
                    navigator.onNext();
                }
            }
        });
    }

    @UiThread
    public void playOnlineUrl(String url, Navigator navigator) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            // When offline, a toast is shown and onNext is sent; unlike playOnline, a successful
            // play here is not cached.
            if (!NetworkMonitor.getInstance().isMobileConnected() && !NetworkMonitor.getInstance().isWifiConnected()) {
                ToastUtils.showToastAsync(ZMApplication.instance.getString(R.string.no_net_work));
                if (navigator != null) {
                    navigator.onNext();
                }
            } else {
                attachListener(navigator);
                String voiceFileUrl = url.replaceAll("\\s+", "%20");
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(voiceFileUrl));
                player.setMediaSource(mediaSource);
                player.prepare();
                Logger.logError("网络播放网址：" + voiceFileUrl);
            }
        });
    }

    /**
     * 本地播放 不具备在线播放功能
     */
    public void playLocal(WordBean wordBean) {
        playLocalWithListener(wordBean, null);
    }

    public void playLocalWithListener(WordBean wordBean, Navigator navigator) {
        // Plays the cached path without first checking that the file exists.
        playFile(VoiceCache.getInstance().getVocFileForWord(wordBean).getAbsolutePath(), navigator);
    }

    private void cacheWordAudio(WordBean wordBean) {
        // Runs on the io scheduler and rebuilds the same URL as playOnline, so the cached file
        // matches the audio that was just streamed.
        Schedulers.io().scheduleDirect(() -> {
            String word = wordBean.getLemma();
            String voiceFileUrl = UserPreferences.isAmericaPronounce() ? UserPreferences.getAmericaPronounceUrls() : UserPreferences.getEnglishPronounceUrls();
            voiceFileUrl += word + ".mp3";
            voiceFileUrl = voiceFileUrl.replaceAll("\\s+", "%20");

            String filePath = VoiceCache.getInstance().getVocPath(wordBean);

            com.liulishuo.okdownload.DownloadTask.Builder builder = new com.liulishuo.okdownload.DownloadTask.Builder(voiceFileUrl, new File(filePath));
            // A file that is already fully downloaded completes the task at once instead of being
            // fetched again.
            builder.setPassIfAlreadyCompleted(true);
            com.liulishuo.okdownload.DownloadTask downloadTask = builder.build();
            downloadTask.enqueue(new VoiceDownloadListener(PlayerManager.this));
        });
    }

    public static PlayerManager getInstance() {
        // The first call creates the instance, which posts the player setup to the main thread.
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void stop() {
        // Stopping keeps the player for later prepare calls; if audio was playing, the resulting
        // isPlaying change reaches the navigator as onClose.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (player != null) {
                player.stop();
            }
        });
    }
}
