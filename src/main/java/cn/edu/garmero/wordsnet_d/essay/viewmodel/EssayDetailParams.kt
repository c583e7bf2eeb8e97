package cn.edu.garmero.wordsnet_d.essay.viewmodel

/**
 * Only essayId is required; position and categoryId may be null when not known.
 */
data class EssayDetailParams(val essayId: Long, val position: Int?, val categoryId: Int?)
