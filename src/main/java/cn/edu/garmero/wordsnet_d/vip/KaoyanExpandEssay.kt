/*
 * Binds AbstractVip to KAOYAN_EXPAND. It suppresses the toast and reports to the server whenever a
 * trial is available.
 */
package cn.edu.garmero.wordsnet_d.vip

import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip

class KaoyanExpandEssay : AbstractVip(ContentType.KAOYAN_EXPAND) {

    override fun shouldShowToast(): Boolean = false

    override fun onTrialAvailable() {
        super.reportToServer()
    }
}
