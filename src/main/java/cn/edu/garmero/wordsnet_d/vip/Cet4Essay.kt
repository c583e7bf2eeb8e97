/*
 * Binds the shared AbstractVip behaviour to CET4_ESSAY without adding any overrides.
 */
package cn.edu.garmero.wordsnet_d.vip

import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip

class Cet4Essay : AbstractVip(ContentType.CET4_ESSAY) {


}
