/*
 * Manages downloadable voice and mnemonic picture packs. The user can clear either cache after a
 * confirmation, trigger a manual resource update, toggle a stored preference for automatic update
 * checks, and open a dialog listing the packs of a chosen tab. One DownloadClient is created per
 * activity with this activity registered as its callback, and that client is shared with the list
 * adapter together with the downloadItems map. Download and unzip events are routed by file name
 * through that map to each task's Handler, and the listener is removed in onDestroy.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.download.PackResourceAdapter
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.enums.VipManager
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.WordClearViewModel
import cn.edu.garmero.wordsnet_d.cache.MnemonicPicCache
import cn.edu.garmero.wordsnet_d.cache.VoiceCache
import cn.edu.garmero.wordsnet_d.util.Logger
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.resourcepack.ResourcePackUpdater
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder
import app.download.DownloadClient
import app.listener.callback.DownloadCallback
import app.model.DownloadTask

class PackManageActivity : BaseVMActivity<WordClearViewModel>(), DownloadCallback {

    /**
     * Nullable because it is assigned only partway through onCreate, after the view setup; the
     * adapter and onDestroy both read it.
     */
    private var downloader : DownloadClient? = null
    /**
     * Keyed by file name. This class never adds entries itself; the map is handed to
     * PackResourceAdapter. A callback whose file name has no entry, including a null name, is
     * dropped without effect.
     */
    private val downloadItems = mutableMapOf<String, DownloadTask>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pack_manage)
        // When mnemonic content is not available, the whole mnemonic section is hidden.
        if (!VipManager.getInstance().getVip2(ContentType.Mnemonic.code).isAvailable) {
            findViewById<Group>(R.id.mnemonicGroup).visibility = View.GONE
        }
        findViewById<TextView>(R.id.deleteVoc).setOnClickListener {
            // The cache is checked first, so the confirmation appears only when there is something
            // to clear; otherwise a toast is shown.
            if (VoiceCache.getInstance().hasAnyVoiceCache()) {
                DialogBuilder().apply {
                    setMessage("清除语音包后需要重新下载，确认清除吗?")
                    setFirstButtonText("确认")
                    setFirstButtonAction({ viewModel.clearCachedWords() }, true)
                    setSecondButtonText("取消")
                    show(this@PackManageActivity)
                }
            } else {
                ToastUtils.showToastAsync("没有需要清除的语音包")
            }
        }
        findViewById<TextView>(R.id.deleteMnemonic).setOnClickListener {
            if (MnemonicPicCache.getInstance().hasAnyPic()) {
                DialogBuilder().apply {
                    setMessage("清除图片包后需要重新下载，确认清除吗?")
                    setFirstButtonText("确认")
                    setFirstButtonAction({ viewModel.clearAllWords() }, true)
                    setSecondButtonText("取消")
                    show(this@PackManageActivity)
                }
            } else {
                ToastUtils.showToastAsync("没有需要清除的图片包")
            }
        }
        findViewById<TextView>(R.id.updateResource).setOnClickListener {
            ResourcePackUpdater.getInstance().checkUpdateManually(this)
        }
        findViewById<SwitchCompat>(R.id.autoUpdateSwitch).apply {
            // Defaults to on when the preference has never been stored, and each toggle is written
            // straight back under the same key.
            isChecked = UserPreferences.getBooleanSetting("auto_check_update_resource_in_wifi", true)
            setOnCheckedChangeListener { _, b ->
                UserPreferences.putBooleanSetting("auto_check_update_resource_in_wifi", b)
            }
        }
        findViewById<TextView>(R.id.vocUsPack).setOnClickListener {
            // The tab buttons map to selectTab indexes: UK is 0, US is 1 and mnemonic is 2.
            viewModel.selectTab(1)
        }
        findViewById<TextView>(R.id.vocUkPack).setOnClickListener {
            viewModel.selectTab(0)
        }
        findViewById<TextView>(R.id.mnemonicPack).setOnClickListener {
            viewModel.selectTab(2)
        }
        // The client has to exist before any pack dialog opens, because showPackDialog hands it to
        // the adapter.
        DownloadClient().also {
            downloader = it
            it.addListener(this, this)
        }
        viewModel.wordListLive.observe(this, Observer {
            // Null values are ignored. Every non-null list hides the loading view and opens a new
            // dialog, so each emission produces another dialog.
            if (it != null) {
                hideLoadingView()
                showPackDialog(it)
            }
        })
        viewModel.loadWordResources()
    }

    private fun showPackDialog(list : List<DownloadTask>) {
        val dialogView = View.inflate(this, R.layout.dialog_pack_manage, null)
        dialogView.findViewById<ListView>(R.id.packageManagerList).apply {
            // The adapter shares the downloader and the downloadItems map with this activity, and
            // that shared map is how the callbacks below find each item's task.
            adapter = PackResourceAdapter(this@PackManageActivity, downloader, list, downloadItems)
        }
        CenteredDialog(this, dialogView, R.style.CenteredDialogTheme, false)
                .apply {
                    // The dialog can be closed by tapping outside it.
                    setCanceledOnTouchOutside(true)
                    show()
                }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the client stops calling back into this destroyed activity.
        downloader?.removeListener(this, this)
    }

    // Each callback forwards its event code to the handler of the matching list item
    override fun onUnzipStart(fileName: String?) {
        downloadItems[fileName]?.let {
            // Sends the same code as onAlreadyUnzipping, so the handler cannot tell these two
            // events apart.
            val msg = Message.obtain(null, 120)
            it.handler.sendMessage(msg)
        }
    }

    override fun onAlreadyUnzipping(fileName: String?) {
        downloadItems[fileName]?.let {
            val msg = Message.obtain(null, 120)
            it.handler.sendMessage(msg)
        }
    }

    override fun onUnzipSuccess(fileName: String?) {
        downloadItems[fileName]?.let {
            val msg = Message.obtain(null, 121)
            // The bundle carries the task's own fileName rather than the callback argument that
            // was used for the lookup.
            val data = Bundle().apply { putString("file_name", it.fileName) }
            msg.data = data
            it.handler.sendMessage(msg)
        }
    }

    override fun onUnzipFail(fileName: String?, reason: String?) {
        downloadItems[fileName]?.let {
            val msg = Message.obtain(null, -121)
            val data = Bundle().apply {
                putString("file_name", it.fileName)
                // The failure reason may be null and is passed through unchanged.
                putString("reason", reason)
            }
            msg.data = data
            it.handler.sendMessage(msg)
        }
    }

    override fun onProgress(fileName: String?, process: Float, allProcess: Float) {
        downloadItems[fileName]?.let {
            val msg = Message.obtain(null, 112)
            // Both progress values are forwarded unchanged as floats under "process" and
            // "all_process".
            val data = Bundle().apply {
                putFloat("process", process)
                putFloat("all_process", allProcess)
            }
            msg.data = data
            it.handler.sendMessage(msg)
        }
    }

    override fun onDownloadSuccess(fileName: String?) {
        downloadItems[fileName]?.let {
            val msg = Message.obtain(null, 111)
            val data = Bundle().apply{ putString("file_name", it.fileName) }
            msg.data = data
            it.handler.sendMessage(msg)
        }
    }

    override fun onDownloadFail(fileName: String?, reason: String?) {
        downloadItems[fileName]?.let {
            val msg = Message.obtain(null, -111)
            val data = Bundle().apply {
                putString("file_name", it.fileName)
                putString("reason", reason)
            }
            msg.data = data
            it.handler.sendMessage(msg)
        }
    }

    override fun onAlreadyDownloading(fileName: String?) {
        // The duplicate is logged as an error and the task is still notified; if no task is mapped
        // to the name, only the log happens.
        Logger.logError("$fileName exist in download list")
        val task = downloadItems[fileName]
        task?.let {
            val msg = Message.obtain(null, 113)
            it.handler.sendMessage(msg)
        }
    }
}
