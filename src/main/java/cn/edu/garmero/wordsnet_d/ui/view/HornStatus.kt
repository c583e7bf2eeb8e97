/*
 * Display states that the voice players post for the pronunciation horn icon.
 */
package cn.edu.garmero.wordsnet_d.ui.view

internal enum class HornStatus {
    GREEN, GRAY, ERROR, HIDDEN
}
