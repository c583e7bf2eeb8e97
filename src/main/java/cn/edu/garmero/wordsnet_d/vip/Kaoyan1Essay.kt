/*
 * Binds the shared AbstractVip behaviour to KAOYAN1_ESSAY without adding any overrides.
 */
package cn.edu.garmero.wordsnet_d.vip

import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip

class Kaoyan1Essay : AbstractVip(ContentType.KAOYAN1_ESSAY)
