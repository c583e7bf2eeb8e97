/*
 * Declares an empty class that has no members, state or behavior.
 */
package cn.edu.garmero.wordsnet_d.util

class PlaceholderUtils
