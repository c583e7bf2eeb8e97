/*
 * Pairs a mnemonic type with a mutable on/off flag for settings.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import cn.edu.garmero.wordsnet_d.bean.word.MnemonicType

data class MnemonicSetting(
    val type: MnemonicType,
    var isOpen: Boolean
)
