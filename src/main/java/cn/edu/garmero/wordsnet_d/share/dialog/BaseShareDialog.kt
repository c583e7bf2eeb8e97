/*
 * Shows a saved image in a full-screen, transparent dialog with the bottom dialog theme, and lets
 * the user share it to one of five targets or save it to the gallery. The path comes from the
 * "filePath" argument. Subclasses supply three things: the layout inflated into the shareLayout
 * stub, the image loading in showShareImage, and the content view that gets captured.
 * onViewCreated requires that argument, inflates the subclass layout, loads the image and then
 * wires the clicks. Share and save capture the content view into one cached bitmap. A share click
 * dismisses the dialog after a delay, and a tap on the content dismisses it at once.
 */
package cn.edu.garmero.wordsnet_d.share.dialog

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.enums.Enums
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity
import cn.edu.garmero.wordsnet_d.util.ClickUtils
import cn.edu.garmero.wordsnet_d.util.ImageUtils
import cn.edu.garmero.wordsnet_d.util.ThemeManager
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper

abstract class BaseShareDialog : DialogFragment() {


    abstract fun showShareImage(filePath: String)

    abstract fun getShareContentView(): View

    abstract fun getLayoutId(): Int

    /**
     * Captured from getShareContentView on the first share or save click and reused afterwards.
     * Changes made to the content view after that first click do not reach later shares or saves.
     */
    private var shareBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the same theme that onCreate passes to setStyle. The window fills the screen and
        // its background is cleared, so only the inflated layout is drawn.
        return Dialog(requireContext(), R.style.BottomDialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Under a BaseToolbarActivity the given inflater is used as is. Any other host gets a
        // clone whose context ThemeManager wraps and then themes with the bottom dialog style, so
        // the layout inflates against that theme.
        val context = when(requireActivity()) {
            is BaseToolbarActivity -> inflater
            else -> inflater.cloneInContext(ContextThemeWrapper(ThemeManager.wrapContext(requireContext()), R.style.BottomDialogTheme))
        }
        return context.inflate(R.layout.dialog_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or empty path shows a toast and returns before the stub is inflated. No
        // listeners are set, and the dialog stays open.
        val imgPath = arguments?.getString("filePath")
        if (imgPath.isNullOrEmpty()) {
            ToastUtils.showToastAsync("分享失败")
            return
        }
        // layoutResource must be set before inflate(). The subclass views that showShareImage and
        // getShareContentView look up exist only after this call.
        view.findViewById<ViewStub>(R.id.shareLayout)
            .apply {
                layoutResource = getLayoutId()
            }
            .inflate()
        // 展示load完成的图片
        showShareImage(imgPath)

        // 分享逻辑
        ClickUtils.setClickListenerAll(View.OnClickListener {
            // All five share views route here, and onShareClick tells them apart by view id.
            onShareClick(it)
        }, requireView().findViewById(R.id.share_wechat_zone),
            requireView().findViewById(R.id.share_qq_zone),
            requireView().findViewById(R.id.share_weibo),
            requireView().findViewById(R.id.share_qq),
            requireView().findViewById(R.id.share_wechat))


        getShareContentView().setOnClickListener {
            // 点击图片关闭dialog
            onCloseClick(it)
        }

        requireView().findViewById<TextView>(R.id.saveImgBtn)
            .setOnClickListener {
                // 点击保存至相册
                onSaveClick(it)
            }
    }

    private fun onSaveClick(view: View) {
        if (shareBitmap == null) {
            shareBitmap = ImageUtils.captureView(getShareContentView())
        }
        // Saving uses the same cached capture as sharing.
        ImageUtils.saveBitmapToGallery(requireActivity(), shareBitmap!!)
    }

    private fun onShareClick(view: View) {
        if (shareBitmap == null) {
            shareBitmap = ImageUtils.captureView(getShareContentView())
        }
        // Ids that match no branch fall through to wechat. Of the five wired views, only
        // share_wechat takes that path on purpose.
        val shareWay = when (view.id) {
            R.id.share_wechat_zone -> Enums.ShareWay.wechatTimeline
            R.id.share_qq_zone -> Enums.ShareWay.QZone
            R.id.share_weibo -> Enums.ShareWay.weibo
            R.id.share_qq -> Enums.ShareWay.QQ
            else -> Enums.ShareWay.wechat
        }
        ShareHelper().apply {
            shareBitmap(requireContext(), shareWay, shareBitmap)
        }
        // 分享后关闭dialog
        requireView().postDelayed({
            dismissDelayed()
        }, 500L)
    }

    private fun dismissDelayed() {
        // By now the share target may have opened and the state been saved, or the dialog closed.
        if (isAdded) dismissAllowingStateLoss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }
}
