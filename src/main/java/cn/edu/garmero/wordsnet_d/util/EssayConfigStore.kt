/*
 * Stores an EssayConfig as Gson JSON under the preference key "essay_config". Reading returns a
 * freshly built EssayConfig when nothing is stored or when parsing throws, so callers get a
 * default instead of an exception.
 */
package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.data.UserPreferences

/**
 * 作文配置数据获取、保存
 */
object EssayConfigStore {
    fun getEssayConfig(): EssayConfig {
        val json = getEssayConfigJson()
        if (json.isEmpty()) {
            return EssayConfig()
        }
        try {
            return AppContainer.getInstance().gson.fromJson(json, EssayConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return EssayConfig()
    }
    fun getEssayConfigJson(): String = UserPreferences.getSpString("essay_config", "")

    fun saveEssayConfig(essayConfig: EssayConfig) {
        UserPreferences.putStringSetting("essay_config", AppContainer.getInstance().gson.toJson(essayConfig))
    }
}
