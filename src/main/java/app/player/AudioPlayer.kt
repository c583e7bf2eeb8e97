/*
 * Wraps one ExoPlayer for a Flutter player and reports playback and download state as map events
 * over an EventChannel. Construction builds the player and prepares a progressive source read
 * through the download manager's data source factory, optionally clipped and looped. It then
 * attaches the stream handler and player listener, and answers the pending method call with the
 * player id. Download state is sent on request and then polled once a second by a Timer until the
 * download reaches a terminal state. setDataSource stops the player and rebuilds the source,
 * clearing the initialized flag so that the next ready state sends a fresh "initialized" event.
 */
package app.player

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.dalvimex.audio_player.download.AudioDownloadManager
import com.dalvimex.audio_player.download.AudioDownloadService
import com.dalvimex.audio_player.download.DownloadTracker
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.util.Timer
import java.util.TimerTask

/**
 * clippingRange holds a start and an end in milliseconds, where a negative end means the end of
 * the source; loopCount above zero repeats the source that many times, below zero loops forever,
 * and zero plays once.
 */
class AudioPlayer constructor(
    context: Context,
    private val playerId: String,
    private val eventChannel: EventChannel,
    dataSource: String,
    private val result: MethodChannel.Result,
    private var clippingRange: MutableList<Long>?,
    private var loopCount: Int,
    private val downloadManager: AudioDownloadManager, // 直接注入下载管理器
) {
    /**
     * Keeping the application context stops the player, the track selector and the download
     * service calls from holding on to an activity.
     */
    private val context: Context = context.applicationContext
    /**
     * Assigned by setupPlayer during init, so every public method can rely on it.
     */
    private lateinit var exoPlayer: SimpleExoPlayer
    private var progressTimer: Timer? = null
    /**
     * Gets its delegate when Dart starts listening and loses it on cancel, so events can be sent
     * whether or not a listener is attached.
     */
    private val eventSink: EventSink = EventSink()
    private var dataSourceUri: Uri = Uri.parse(dataSource)
    /**
     * Becomes true at the first STATE_READY after each prepare, and gates setPlaybackSpeed, the
     * stop in release, and the "initialized" event.
     */
    private var initialized: Boolean = false
    /**
     * Kept so that re-registering or release can remove the previous tracker listener.
     */
    private var downloadListener: DownloadTracker.Listener? = null

    init {
        setupPlayer()
    }

    private fun setupPlayer() {
        val renderersFactory = MediaCodecRenderersFactory(context)
        exoPlayer = SimpleExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(DefaultTrackSelector(context, AdaptiveTrackSelection.Factory()))
            .build()

        exoPlayer.setAudioAttributes(
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MUSIC).build(), true
        )

        preparePlayer()

        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eventSink.setDelegate(events)
            }

            override fun onCancel(arguments: Any?) {
                eventSink.setDelegate(null)
            }
        })

        setupPlayerEventListener()

        // Answers the method call only after the player is built and prepared and its listeners
        // are in place, so this result is used once per player.
        result.success(
            hashMapOf("playerId" to playerId)
        )
    }

    private fun setupPlayerEventListener() {
        exoPlayer.addListener(object : Player.Listener {
            // Remembers the previous state so that "completed" is sent only on the transition into
            // ENDED, not when ENDED is reported again, for example after a playWhenReady change.
            private var lastState = Player.STATE_IDLE
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        sendBufferingStart()
                        sendBufferingUpdate()
                    }
                    Player.STATE_READY -> {
                        sendBufferingEnd()
                        // While ready, isPlaying mirrors playWhenReady, so a pause sends isPlaying
                        // false without leaving this state.
                        sendPlayStateChanged(playWhenReady)
                        if (!initialized) {
                            initialized = true
                            sendInitialized()
                        }
                    }
                    Player.STATE_ENDED -> {
                        if (lastState != playbackState) {
                            sendCompleted()
                        }
                    }
                }
                lastState = playbackState
            }
            override fun onPlayerError(error: PlaybackException) {
                error.printStackTrace()
                eventSink.error("AudioError", "Audio player had error $error", error.message)
            }
        })
    }

    private fun sendPlayStateChanged(playing: Boolean) {
        eventSink.success(
            hashMapOf(
                "event" to "playStateChanged",
                "isPlaying" to playing
            )
        )
    }

    private fun sendBufferingEnd() {
        eventSink.success(
            hashMapOf(
                "event" to "bufferingEnd"
            )
        )
    }

    private fun sendBufferingStart() {
        eventSink.success(
            hashMapOf(
                "event" to "bufferingStart"
            )
        )
    }

    /**
     * Duration is in milliseconds, and is C.TIME_UNSET if the source does not report one.
     */
    private fun sendInitialized() {
        if (initialized) {
            eventSink.success(
                hashMapOf(
                    "event" to "initialized",
                    "duration" to exoPlayer.duration
                )
            )
        }
    }

    private fun sendCompleted() {
        eventSink.success(
            hashMapOf(
                "event" to "completed"
            )
        )
    }

    /**
     * Maps the tracker's download to a code: downloading 1, completed 2, failed 3, and 0 for no
     * download or any other state. Progress is a percentage added only while downloading. The
     * download is returned so callers can decide whether to start or poll.
     */
    private fun sendDownloadState(): Download? {
        val download = downloadManager.downloadTracker.getDownload(dataSourceUri)
        eventSink.success(
            hashMapOf(
                "event" to "downloadState",
                "state" to when (download?.state) {
                    Download.STATE_DOWNLOADING -> {
                        1
                    }
                    Download.STATE_COMPLETED -> {
                        2
                    }
                    Download.STATE_FAILED -> {
                        3
                    }
                    else -> {
                        0
                    }
                }
            ).apply {
                if (download?.state == Download.STATE_DOWNLOADING) {
                    this["progress"] = download!!.percentDownloaded
                }
            }
        )
        return download
    }

    private fun registerDownloadListener() {
        downloadListener?.let { downloadManager.downloadTracker.removeListener(it) }
        downloadManager.downloadTracker.addListener(object :
            DownloadTracker.Listener {
            // The first change notification starts the polling timer and later ones leave it
            // running; the flag is never reset because the timer task removes this listener when
            // polling ends.
            var hasOngoingTimerDownload = false
            override fun onDownloadsChanged() {
                // 开启定时器更新下载状态
                if (!hasOngoingTimerDownload) {
                    startProgressTimer(this)
                    hasOngoingTimerDownload = true
                }
            }

        }.also { downloadListener = it })
    }

    /**
     * 定时检查下载状态
     */
    private fun startProgressTimer(downloadListener: DownloadTracker.Listener? = null) {
        // Cancelling first keeps a single polling timer per player, even when updateDownload and
        // the listener both start one.
        progressTimer?.cancel()
        progressTimer = Timer()
        // Runs on the Timer's own thread: it waits one second and then repeats every second.
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                val download = downloadManager.downloadTracker.getDownload(dataSourceUri)
                sendDownloadState()
                // A completed or failed download stops polling and detaches the listener passed
                // in; when started from updateDownload there is none, so only the timer stops.
                if (download != null && download.isTerminalState) {
                    releaseProgressTimer()
                    downloadListener?.let { downloadManager.downloadTracker.removeListener(it) }
                }
            }
        }
        progressTimer?.schedule(timerTask, 1000, 1000)
    }

    private fun releaseProgressTimer() {
        progressTimer?.cancel()
        progressTimer = null
    }

    private fun preparePlayer() {
        var mediaSource = createMediaSource2()
        val clippingRange = this.clippingRange
        // 添加片段剪辑
        if (clippingRange != null) {
            // Clip bounds arrive in milliseconds, but ClippingMediaSource expects microseconds.
            // For example, [5000, -1] clips from 5,000,000 µs to the end of the source.
            val multiplier = 1000
            mediaSource = ClippingMediaSource(mediaSource,
                clippingRange[0] * multiplier,
                if (clippingRange[1] < 0) C.TIME_END_OF_SOURCE else clippingRange[1] * multiplier
            )
        }
        // 添加循环播放
        if (loopCount > 0) {
            // A loopCount of 3 plays the source three times in a row and then ends.
            mediaSource = LoopingMediaSource(mediaSource, loopCount)
        } else if (loopCount < 0) {
            // 无限循环
            exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
        }
        exoPlayer.prepare(mediaSource)
    }

    private fun createMediaSource2(): MediaSource {
        // Playback reads through the download manager's factory instead of a plain HTTP source.
        return ProgressiveMediaSource.Factory(downloadManager.dataSourceFactory)
            .createMediaSource(dataSourceUri)
    }

    private fun isLocalUri(uri: Uri?): Boolean {
        // Only file and asset schemes count as local; any other scheme, including a missing one,
        // goes through the download path.
        return uri != null && uri.scheme != null && (uri.scheme == ContentResolver.SCHEME_FILE || uri.scheme == "asset")
    }

    fun sendBufferingUpdate() {
        eventSink.success(
            hashMapOf(
                "event" to "bufferingUpdate",
                "values" to listOf(
                    0,
                    exoPlayer.bufferedPosition
                )
            )
        )
    }

    fun setRepeatEnabled(enabled: Boolean) {
        exoPlayer.repeatMode = if (enabled) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    }

    fun setPlaybackSpeed(speed: Double) {
        // Calls before the first ready state are dropped, not queued.
        if (!initialized) return
        val param = PlaybackParameters(speed.toFloat())
        exoPlayer.playbackParameters = param
    }

    fun setVolume(volume: Double) {
        // Clamped into 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        val bracketedValue = volume.coerceAtMost(1.0).coerceAtLeast(0.0)
        exoPlayer.volume = bracketedValue.toFloat()
    }

    fun release() {
        if (initialized) {
            exoPlayer.stop()
        }
        // The handler is detached before the player is released, and the timer and tracker
        // listener are then dropped so that no further events are sent for this player.
        eventChannel.setStreamHandler(null)
        exoPlayer.release()
        progressTimer?.cancel()
        downloadListener?.let { downloadManager.downloadTracker.removeListener(it) }
        downloadListener = null
    }

    fun startDownload(downloadNotificationName: String) {
        // 判断如果是本地资源，跳过下载
        if (isLocalUri(dataSourceUri)) {
            return
        }
        // The player id serves as the download id, and the notification name argument is not used.
        val downloadRequest = DownloadRequest.Builder(playerId, dataSourceUri).build()
        DownloadService.sendAddDownload(
            context,
            AudioDownloadService::class.java, downloadRequest,  /* foreground= */
            true
        )
        registerDownloadListener()
    }

    fun pause() {
        exoPlayer.playWhenReady = false
    }

    fun getCurrentPosition(): Long {
        return exoPlayer.currentPosition
    }

    fun play() {
        // 空闲时重试，播放结束时回到开头
        if (exoPlayer.playbackState == Player.STATE_IDLE) {
            exoPlayer.retry()
        } else if (exoPlayer.playbackState == Player.STATE_ENDED) {
            seekTo(0)
        }
        exoPlayer.playWhenReady = true
    }

    fun updateDownload(autoDownload: Boolean) {
        // 先更新下载状态
        val download: Download? = sendDownloadState()
        // A null download, or any state other than downloading or completed (such as failed),
        // starts a new download when autoDownload is set.
        if (autoDownload && download?.state != Download.STATE_DOWNLOADING && download?.state != Download.STATE_COMPLETED) {
            startDownload("")
        }
        // When a download already exists, progress is polled without a listener, so the timer
        // alone tracks it to its end.
        if (download != null) {
            // 开启定时进度更新
            startProgressTimer()
        }
    }

    fun setDataSource(dataSource: String, clippingRange: MutableList<Long>?, loopCount: Int) {
        // stop(true) resets the player and drops the old source before the new one is prepared.
        exoPlayer.stop(true)
        dataSourceUri = Uri.parse(dataSource)
        // Copied so that later changes to the caller's list do not affect clipping on a later
        // prepare.
        this.clippingRange = clippingRange?.toMutableList()
        // Clears the endless repeat set by an earlier negative loopCount; preparePlayer sets it
        // again if the new value is negative.
        if (this.loopCount < 0) {
            exoPlayer.repeatMode = Player.REPEAT_MODE_OFF
        }
        this.loopCount = loopCount
        initialized = false
        preparePlayer()
    }

    fun seekTo(position: Int) {
        // Position is in milliseconds.
        exoPlayer.seekTo(position.toLong())
    }

    // 移除下载项
    fun removeDownload() {
        // Nothing happens when the tracker has no download for the current URI.
        val download = downloadManager.downloadTracker.getDownload(dataSourceUri)
        if (download != null) {
            DownloadService.sendRemoveDownload(
                context,
                AudioDownloadService::class.java, download.request.id,  /* foreground= */
                false
            )
            // This one-off listener waits until the tracker reports state code 0 for the URI, then
            // sends the final state and removes itself.
            downloadManager.downloadTracker.addListener(object :
                DownloadTracker.Listener {
                override fun onDownloadsChanged() {
                    if (downloadManager.downloadTracker.getDownloadState(dataSourceUri) == 0) {
                        sendDownloadState()
                        downloadManager.downloadTracker.removeListener(this)
                    }
                }
            })
        }
    }

}
