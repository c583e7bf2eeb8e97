package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.word.MnemonicType
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import com.google.gson.reflect.TypeToken

/**
 * Decides which mnemonic types are shown. Stored per-type settings, read from JSON in
 * UserPreferences, take precedence, and picture types without a setting follow the current level.
 * The map is loaded when the object is first used; changes stay in memory until saveTypeStates
 * writes them to preferences and UserConfigUtil.
 */
object TypeFilter {
    // 按类型存储状态，1 禁止 0 展示
    private var typeStates: MutableMap<Int, Int>
    /**
     * True when the cached level is an advanced one; LevelManager.saveLevel refreshes it after
     * each level change.
     */
    private var picDisabled = false

    init {
        val setting = UserPreferences.getMnemonicSetting()
        typeStates = if (setting.isNullOrEmpty()) mutableMapOf() else {
            // Gson gives back a map that is cast to MutableMap so setTypeEnabled can write to it.
            AppContainer.getInstance().gson.fromJson<Map<Int, Int>>(setting, object : TypeToken<Map<Int, Int>>() {
            }.type) as MutableMap<Int, Int>
        }

        // picture mnemonics
        refreshPicDisabled()
    }

    fun isTypeEnabled(type: Int): Boolean { // 找不到设置默认不屏蔽，但picture另有设置
        if (typeStates.containsKey(type)) {
            // 0 means shown; 1 or any other stored value means hidden.
            return if (typeStates[type] == 0) true else false
        }
        // Picture types with no stored setting are hidden at advanced levels.
        if (type == MnemonicType.TYPE_PIC.code || type == MnemonicType.TYPE_OLD_PIC.code) {
            return !picDisabled
        }
        return true
    }

    fun setTypeEnabled(type: Int, enable: Boolean) {
        // Changes only the map in memory; nothing is saved until saveTypeStates is called.
        typeStates[type] = if (enable) 0 else 1
    }

    fun refreshPicDisabled() {
        // Reads LevelManager's cache directly, so it gives false until a level has been loaded.
        this.picDisabled = (LevelManager.isAdvancedLevel())
    }

    fun saveTypeStates() {
        // An empty map is neither saved locally nor passed to UserConfigUtil.
        if (!typeStates.isEmpty()) {
            val jsonStr = AppContainer.getInstance().gson.toJson(typeStates)
            UserPreferences.setMnemonicSetting(jsonStr)
            UserConfigUtil.setMnemonicSetting(jsonStr)
        }
    }
}
