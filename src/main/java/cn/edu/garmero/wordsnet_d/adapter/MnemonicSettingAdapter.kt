/*
 * Lists mnemonic type settings, each with a label and a switch; flipping a switch reports the
 * type's code and new state to the supplied callback and toggles the row's hint text.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.MnemonicSetting
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MnemonicSettingAdapter(list: MutableList<MnemonicSetting>, switchChange: (Int, Boolean) -> Unit) :
    BaseQuickAdapter<MnemonicSetting, BaseViewHolder>(
        R.layout.item_mnemonic_setting,
        list
    ) {
    val switchChangeListener = switchChange

    private fun updateTextVisibility(holder: BaseViewHolder, isOpen: Boolean){
        // The hint text shows only while the switch is off.
        holder.itemView.findViewById<TextView>(R.id.mnemonicSettingItemTv1).visibility = if(isOpen) View.GONE else View.VISIBLE
    }

    override fun convert(holder: BaseViewHolder, item: MnemonicSetting) {
        holder.itemView.findViewById<TextView>(R.id.mnemonicSettingItemTv).text = item.type.label
        // The old listener is removed before isChecked is set, so a recycled row's previous
        // listener does not fire for another item during binding.
        holder.itemView.findViewById<SwitchCompat>(R.id.mnemonicSettingSwitcher).setOnCheckedChangeListener(null)
        holder.itemView.findViewById<SwitchCompat>(R.id.mnemonicSettingSwitcher).isChecked = item.isOpen
        updateTextVisibility(holder, item.isOpen)
        holder.itemView.findViewById<SwitchCompat>(R.id.mnemonicSettingSwitcher).setOnCheckedChangeListener { _, isChecked ->
            switchChangeListener(item.type.code, isChecked)
            updateTextVisibility(holder, isChecked)
        }
    }
}
