package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.ui.dialog.topsheet.TopSheetDialog
import cn.edu.garmero.wordsnet_d.ui.dialog.topsheet.TopSheetDialogFragment
import cn.edu.garmero.wordsnet_d.util.ScreenUtil

/**
 * Base implement of dialogs which extends [TopSheetDialogFragment].
 * Allows you set dialog dragable by calling [setDraggable3].
 */
abstract class BaseTopSheetDialogFragment : TopSheetDialogFragment() {

    /**
     * Listener while dialog was dismissed.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * If true, this dialog can be dragged. Default is true.
     */
    private var isDraggable = true
    /**
     * If greater than 0, used as top margin of the sheet view when the dialog is created.
     */
    private var topMargin: Int = 0

    fun setTopMargin(topMargin: Int) {
        this.topMargin = topMargin
    }

    fun setDraggable3(draggable: Boolean) {
        isDraggable = draggable
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateDialog, so subclasses can call the setters here.
        onSheetCreated()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = TopSheetDialog(requireContext(), R.style.BottomSheetDialogStyle)
        val window = dialog.window
        val layoutParams = window?.attributes
        // Skipped when the dialog has no window.
        layoutParams?.windowAnimations = R.style.TopSheetWindowAnim
        dialog.setContentView(createContentView())
        // Peek height is the full screen height.
        dialog.behavior.peekHeight = ScreenUtil.getScreenHeight()
        dialog.behavior.isDraggable = isDraggable
        // A top margin of 0 or less leaves the sheet's layout params untouched.
        if (topMargin > 0) {
            // 替换容器掉内容布局的layoutParams
            val content = dialog.container.findViewById<View>(R.id.design_bottom_sheet)
            // The cast throws ClassCastException unless the sheet's params are CoordinatorLayout
            // params.
            val contentParams = content.layoutParams as CoordinatorLayout.LayoutParams
            contentParams.topMargin = getTopMargin()
            content.layoutParams = contentParams
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    /**
     * Method to create content view of this sheet.
     */
    abstract fun createContentView(): View

    /**
     * Method called when [onCreate] was called.
     */
    open fun onSheetCreated() {

    }

    fun getTopMargin() : Int {
        return topMargin
    }
}
