package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.ScreenUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mikepenz.iconics.view.IconicsImageView

/**
 * Base implement of dialogs which extends [BottomSheetDialogFragment].
 * Allows you append customized view to default bottom sheet layout by overriding [onBindContent],
 * or pass a view to [setContentView].
 * Allows you set dialog dragable or expand by calling [setDraggable2], [setExpanded].
 * Allows you move the container to the top of the sheet by calling [setUseConstraintLayout].
 */
open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Listener while dialog was dismissed.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * If true, the sheet height is set to [ScreenUtil.getScreenHeight] minus 80dp,
     * the sheet is expanded and cannot be dragged.
     */
    private var isExpanded = false
    /**
     * Custom content view which was assigned by calling [setContentView].
     */
    @JvmField protected var contentView: View? = null
    /**
     * If true, will apply constraint layout params. Default is false.
     */
    private var useConstraintLayout = false

    /**
     * If true, this dialog can be dragged. Default is true.
     */
    protected var isDraggable = true

    /**
     * Resource id of the header icon.
     */
    private var iconRes = 0
    /**
     * String of title header.
     */
    private var title: String? = null

    /**
     * These setters are read only in onCreateDialog, so call them before the dialog is created.
     */
    fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    fun setUseConstraintLayout(useConstraintLayout: Boolean) {
        this.useConstraintLayout = useConstraintLayout
    }

    fun setIconRes(res: Int) {
        iconRes = res
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateDialog, so subclasses can call the setters here.
        onSheetCreated()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogStyle)
        val contentView = View.inflate(requireContext(), R.layout.dialog_bottom_sheet_container, null) as ViewGroup
        // Subclasses get the inflated layout before the view from setContentView is added to its
        // container.
        onBindContent(contentView)
        this.contentView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            contentView.findViewById<FrameLayout>(R.id.bottomSheetContainer).addView(view)
        }

        // An id of 0 or less keeps whatever the layout's icon view already shows.
        if (iconRes > 0) { contentView.findViewById<ImageView>(R.id.bottomSheetIcon).setImageResource(iconRes) }
        // A null title leaves the title view empty.
        contentView.findViewById<TextView>(R.id.bottomSheetTitle).text = title
        contentView.findViewById<IconicsImageView>(R.id.bottomSheetClose).setOnClickListener { closeSheet() }

        dialog.setContentView(contentView)
        // Forced to false further down when isExpanded is set.
        dialog.behavior.isDraggable = isDraggable
        // Peek height defaults to the full screen height; isExpanded replaces it below.
        dialog.behavior.peekHeight = ScreenUtil.getScreenHeight()
        if (isExpanded) {
            // The lookup follows setContentView, which places the content inside
            // design_bottom_sheet.
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            // 设置弹层高度
            val verticalSpace = ScreenUtil.getScreenHeight() - DensityUtil.dp2px(80f)
            // 获取弹层的LayoutParams
            val layoutParams = bottomSheet?.layoutParams
            // Example: a 2000 px screen at density 3 gives 2000 - 240 = 1760 px. If the sheet or
            // its params are null, only the behavior changes.
            if (layoutParams != null) {
                layoutParams.height = verticalSpace
            }
            bottomSheet?.layoutParams = layoutParams
            dialog.behavior.peekHeight = verticalSpace
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Dragging is turned off here even if setDraggable2(true) was called.
            dialog.behavior.isDraggable = false
        }
        if (useConstraintLayout) {
            // Runs last, after the layout has been given to the dialog.
            applyConstraintLayoutParams(contentView)
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the base class has handled the dismissal.
        dismissListener?.onDismiss(dialog)
    }

    /**
     * Call this method to dismiss sheet.
     */
    open fun closeSheet() {
        // The close icon calls this, so subclasses can override it to change how closing works.
        dismiss()
    }

    /**
     * Method called with the inflated sheet layout when the dialog is created.
     */
    open fun onBindContent(parentView: ViewGroup) {

    }

    /**
     * Method called when [onCreate] was called.
     */
    open fun onSheetCreated() {

    }

    fun getContentView(): View? {
        return contentView
    }

    fun setContentView(view: View?) {
        // Must be set before onCreateDialog; a view set later is not added to an open sheet.
        contentView = view
    }

    /**
     * Apply constraint layout params.
     */
    private fun applyConstraintLayoutParams(parentView: View) {
        val container: FrameLayout = parentView.findViewById(R.id.bottomSheetContainer)
        // The cast throws ClassCastException unless the container sits in a ConstraintLayout.
        val layoutParams = container.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        // 8 dp, for example 24 px at density 3.
        layoutParams.topMargin = DensityUtil.dp2px(8f)
        // Reassigned so the container picks up the changed params.
        container.layoutParams = layoutParams
    }

    fun setDraggable2(draggable: Boolean) {
        isDraggable = draggable
    }
}
