package cn.edu.garmero.wordsnet_d.account

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.FindPage
import cn.edu.garmero.wordsnet_d.data.AppPreference
import cn.edu.garmero.wordsnet_d.util.rx.RxUtil
import com.google.gson.reflect.TypeToken
import n.a.i_2

object FindPageRepository {

    /**
     * Null until a page is stored; set only in storeSettings.
     */
    var findPage: FindPage? = null
        private set

    private fun saveFindPage(findPage: FindPage) {
        storeSettings(findPage)
    }

    private fun logError(obj: Throwable) {
        obj.printStackTrace()
    }

    private fun storeSettings(findPage: FindPage) {
        this.findPage = findPage
        AppPreference.setCreateSmallclassPunchcount(findPage.create_smallclass_punchcount)
        AppPreference.setSmallclassPic(findPage.smallclass_pic)
        AppPreference.setSmallclassVoice(findPage.smallclass_voice)
        AppPreference.setUsPronounceWebsites(findPage.word_voice_us_cdn_host)
        AppPreference.setUkPronounceWebsites(findPage.word_voice_uk_cdn_host)
        AppPreference.setPayTips(findPage.zhimidou_discount_tip)
        AppPreference.setPicOnline(findPage.pic_url)
        // Only the value 1 forces phone binding; any other value turns it off.
        AppPreference.setBindTelForce(findPage.bind_tel_force == 1)
        AppPreference.setMnemonicPicOnline(findPage.mnemonic_pic)
        AppPreference.setUserMnemonicPicOnline(findPage.user_mnemonic_pic)
        AppPreference.putStringSetting("mnemonic_pic_try", findPage.mnemonic_pic_try)
        AppPreference.putStringSetting("mnemonic_pic_overtime", findPage.mnemonic_pic_overtime)
        // Mnemonic is on only when the version is above 0.
        AppPreference.setMnemonicSwitch(findPage.mnemonic_Version > 0)
        // A missing multiDeviceSync counts as on.
        AppPreference.putBooleanSetting("multi_device_sync_switch", findPage.multiDeviceSync ?: true)
    }

    /**
     * Each parsed page is passed to saveFindPage, so findPage and the stored settings change with
     * it; errors go to logError.
     */
    fun loadFindPage(): i_2<FindPage> {
        return AppContainer.getInstance().commonCache
            .findPage(AppContainer.getInstance().commonService.findPageRequest(AppPreference.getToken()))
            .o(RxUtil.parseJson<FindPage>(object : TypeToken<FindPage>() {}.type))
            .C { saveFindPage(it) }
            .A { logError(it) }
            .o(RxUtil.applySchedulers())
    }
}
