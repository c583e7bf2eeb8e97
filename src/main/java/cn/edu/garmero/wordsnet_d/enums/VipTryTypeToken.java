/*
 * Captures BaseApi<VipTry> as a runtime Type so Gson can parse trial responses into it.
 */
package cn.edu.garmero.wordsnet_d.enums;

import cn.edu.garmero.wordsnet_d.bean.VipTry;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;

import com.google.gson.reflect.TypeToken;

class VipTryTypeToken extends TypeToken<BaseApi<VipTry>> {
    VipTryTypeToken(VipManager manager) {
    }
}
