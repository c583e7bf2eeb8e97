/*
 * Lets the user choose the huanbo interval (1–4 seconds) and repeat count (1–3) from one reusable
 * radio-list dialog. The dialog and its view are built once in onViewCreated. Each show method
 * puts in a new adapter, title and item-click listener, so the picker opened last handles the
 * clicks. A choice is saved to UserPreferences, shown in the summary label and followed by
 * playPrevious() on the PlaybackViewModel shared with the activity. activityVM is set in
 * initViews, which must run before onViewCreated reads it.
 */
package cn.edu.garmero.wordsnet_d.huanbo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.CheckableItemAdapter
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.PlaybackViewModel
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog
import com.mikepenz.iconics.view.IconicsTextView

class HuanboSettingFragment: BaseCollectionFragment() {

    private lateinit var radioButtonDialog: CenteredDialog
    private lateinit var radioView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_huanbo_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        radioView = layoutInflater.inflate(R.layout.radio_button_dialog, null)
        // Created once and reused by both pickers; tapping outside the dialog closes it.
        radioButtonDialog = CenteredDialog(requireContext(), radioView, R.style.base_dialog, true)
        radioButtonDialog.setCanceledOnTouchOutside(true)
        requireView().findViewById<View>(R.id.huanboSettingIntervalBg).setOnClickListener(this::onIntervalClick)
        requireView().findViewById<View>(R.id.huanboSettingRepeatBg).setOnClickListener(this::onRepeatClick)
        requireView().findViewById<IconicsTextView>(R.id.huanboSettingIntervalTv).text = "${activityVM.getBookIndex()}s"
        requireView().findViewById<IconicsTextView>(R.id.huanboSettingRepeatTv).text = "${activityVM.getProgress()}"
    }

    private fun onIntervalClick(v: View) {
        showIntervalDialog()
    }

    private fun onRepeatClick(v: View) {
        showRepeatDialog()
    }

    private fun showIntervalDialog() {
        // The options are the values themselves, so list position p stands for p + 1 seconds.
        val arr = arrayOf(1, 2, 3, 4)
        val adapter = CheckableItemAdapter(requireContext(), arr)
        radioView.findViewById<ListView>(R.id.radio_button_lv).adapter = adapter
        radioView.findViewById<TextView>(R.id.dialog_title).text = "时间间隔"
        radioButtonDialog.show()
        // The stored value minus one gives the row to check, so an interval of 3 s checks index 2.
        adapter.setCheckedIndex(UserPreferences.getHuanboIntervalTime() - 1)
        radioView.findViewById<ListView>(R.id.radio_button_lv).setOnItemClickListener { parent, view, position, id ->
            adapter.setCheckedIndex(position)
            // The dialog stays open after a pick; only the preference, the label and the playback
            // call change.
            UserPreferences.setHuanboIntervalTime(arr[position])
            requireView().findViewById<IconicsTextView>(R.id.huanboSettingIntervalTv).text = "${arr[position]}s"
            activityVM.playPrevious()
        }
    }

    private fun showRepeatDialog() {
        val arr = arrayOf(1, 2, 3)
        val adapter = CheckableItemAdapter(requireContext(), arr)
        radioView.findViewById<ListView>(R.id.radio_button_lv).adapter = adapter
        radioView.findViewById<TextView>(R.id.dialog_title).text = "重复次数"
        radioButtonDialog.show()
        // Uses the same mapping as the interval picker: a stored count of 2 checks index 1, the
        // row labelled 2.
        adapter.setCheckedIndex(UserPreferences.getHuanboRepeatCount() - 1)
        radioView.findViewById<ListView>(R.id.radio_button_lv).setOnItemClickListener { parent, view, position, id ->
            adapter.setCheckedIndex(position)
            UserPreferences.setHuanboRepeatCount(arr[position])
            requireView().findViewById<IconicsTextView>(R.id.huanboSettingRepeatTv).text = "${arr[position]}"
            activityVM.playPrevious()
        }
    }

    override fun initViews() {
        // Guard: the ViewModel is taken from requireActivity(), which fails unless the fragment is
        // attached.
        if (!isAdded) throw IllegalArgumentException("需要在isAdded()之后调用该方法")
        // ViewModel shared with the host activity
        activityVM = createViewModelLazy(
            PlaybackViewModel::class,
            { requireActivity().viewModelStore },
            { requireActivity().defaultViewModelProviderFactory }
        ).value
    }

    private lateinit var activityVM: PlaybackViewModel
}
