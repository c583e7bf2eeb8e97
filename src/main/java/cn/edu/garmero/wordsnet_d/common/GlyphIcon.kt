package cn.edu.garmero.wordsnet_d.common

/**
 * Marks a bean that a list shows with an icon; Book2 implements it and adds no members.
 */
interface GlyphIcon
