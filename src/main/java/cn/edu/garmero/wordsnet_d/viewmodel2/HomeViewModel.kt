/*
 * Gathers the home screen's data into LiveData. refresh() reads the level, nickname and student id
 * from UserPreferences on the calling thread. It then starts the coin load and the invite check on
 * the IO scheduler, and reads the two update flags. Every value is sent with postValue, so these
 * methods may run off the main thread. The invite result is written back to the "mne_can_invited"
 * preference, so one negative answer from the server makes later checks return early without a
 * request.
 */
package cn.edu.garmero.wordsnet_d.viewmodel2

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.account.PurchaseRepository
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import cn.edu.garmero.wordsnet_d.util.UserLevelHelper
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class HomeViewModel(application: Application) : BaseViewModel(application) {
    /** 当前等级 + 等级名称 **/
    val levelInfo = MutableLiveData<Pair<Int, String>>()
    /** 知米币数量 **/
    val zmdCount = MutableLiveData<Int>()
    /** 头部主问候（用户昵称） **/
    val headerText = MutableLiveData<String>()
    /** 头部副标题 **/
    val subHeaderText = MutableLiveData<String>()
    /** 是否可以邀请 **/
    val inviteEnabled = MutableLiveData<Boolean>()
    /** 资源包更新或 app 新版本任一为 true 即为 true **/
    val hasUpdate = MutableLiveData<Boolean>()

    /** 刷新更新状态。 **/
    private fun refreshUpdateFlags() {
        // Both preferences default to false, so hasUpdate is false until one of them has been
        // stored as true.
        hasUpdate.postValue(UserPreferences.getBooleanSetting("has_resource_pack_update", false)
                || UserPreferences.getBooleanSetting("app_has_new_version", false))
    }

    /** 本地开关允许时，再向服务端查询是否可以邀请，并把结果写回本地。 **/
    fun checkInviteStatus() {
        // 快路径：本地未被授权，直接 false，无需打 API
        if (!UserPreferences.getBooleanSetting("mne_can_invited", true)) {
            inviteEnabled.postValue(false)
            return
        }
        // The local flag defaults to true when unset, so the first check on a device always
        // reaches the server.
        val d = AppContainer.getInstance().api.checkInviteAvailable(UserPreferences.getToken())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { result -> val ok = result.data == true
                        UserPreferences.putBooleanSetting("mne_can_invited", ok)
                        inviteEnabled.postValue(ok) },
                    { _ -> inviteEnabled.postValue(false) })
        d.addTo(disposables)
    }

    private fun loadZmd() {
        PurchaseRepository.getInstance().zmd
                .subscribeOn(Schedulers.io())
                .subscribe(object : CrashReportingObserver<String>() {
                    override fun onResult(s: String) {
                        try {
                            val json = JSONObject(s)
                            // A response without success leaves zmdCount unchanged. A negative
                            // count is clamped, so -5 becomes 0. A missing key throws
                            // JSONException, which is only logged, and zmdCount keeps its last
                            // value.
                            if (json.getBoolean("success")) {
                                zmdCount.postValue(json.getInt("zmd").coerceAtLeast(0))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    fun refresh() {
        // A negative index is clamped to 0 before the title lookup, so level 0's title is shown
        // instead.
        val level = UserPreferences.getExperimentIndex().coerceAtLeast(0)
        levelInfo.postValue(Pair(level, UserLevelHelper.getLevelTitle(level)))
        headerText.postValue(UserPreferences.getNickName())
        subHeaderText.postValue("11" + UserPreferences.getStudentId())
        // loadZmd and checkInviteStatus return before their results arrive, so those LiveData may
        // update after hasUpdate has been posted.
        loadZmd()
        checkInviteStatus()
        refreshUpdateFlags()
    }
}
