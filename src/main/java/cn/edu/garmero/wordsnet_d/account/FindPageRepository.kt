/*
 * Fetches the find-page configuration through the common cache and parses it into a FindPage. It
 * then copies that object's fields into UserPreferences and keeps the last parsed object in
 * memory. loadFindPage sends the request with the current token and parses the JSON. Each emitted
 * item then goes through saveFindPage and storeSettings before it reaches the subscriber. Errors
 * are printed but still passed downstream, because doOnError does not consume them.
 */
package cn.edu.garmero.wordsnet_d.account

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.FindPage
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.util.rx.RxUtil
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

object FindPageRepository {

    /**
     * Null until a load has emitted once; only storeSettings assigns it, so it always holds the
     * last item that was stored.
     */
    var findPage: FindPage? = null
        private set

    private fun saveFindPage(findPage: FindPage) {
        storeSettings(findPage)
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun storeSettings(findPage: FindPage) {
        this.findPage = findPage
        UserPreferences.setCreateSmallclassPunchcount(findPage.create_smallclass_punchcount)
        UserPreferences.setSmallclassPic(findPage.smallclass_pic)
        UserPreferences.setSmallclassVoice(findPage.smallclass_voice)
        UserPreferences.setUsPronounceWebsites(findPage.word_voice_us_cdn_host)
        UserPreferences.setUkPronounceWebsites(findPage.word_voice_uk_cdn_host)
        UserPreferences.setPayTips(findPage.zhimidou_discount_tip)
        UserPreferences.setPicOnline(findPage.pic_url)
        // Only the exact value 1 turns the flag on; 0, 2 or any other number stores false.
        UserPreferences.setBindTelForce(findPage.bind_tel_force == 1)
        UserPreferences.setMnemonicPicOnline(findPage.mnemonic_pic)
        UserPreferences.setUserMnemonicPicOnline(findPage.user_mnemonic_pic)
        UserPreferences.putStringSetting("mnemonic_pic_try", findPage.mnemonic_pic_try)
        UserPreferences.putStringSetting("mnemonic_pic_overtime", findPage.mnemonic_pic_overtime)
        // Any positive version turns the switch on; 0 or a negative value turns it off.
        UserPreferences.setMnemonicSwitch(findPage.mnemonic_Version > 0)
        // A missing (null) multiDeviceSync is stored as true.
        UserPreferences.putBooleanSetting("multi_device_sync_switch", findPage.multiDeviceSync ?: true)
    }

    /**
     * Storing happens in doOnNext, upstream of RxUtil.applySchedulers, so the preferences are
     * written before the subscriber receives the same FindPage.
     */
    fun loadFindPage(): Observable<FindPage> {
        return AppContainer.getInstance().commonCache
            .findPage(AppContainer.getInstance().commonService.findPageRequest(UserPreferences.getToken()))
            .compose(RxUtil.parseJson<FindPage>(object : TypeToken<FindPage>() {}.type))
            .doOnNext { saveFindPage(it) }
            .doOnError { logError(it) }
            .compose(RxUtil.applySchedulers())
    }
}
