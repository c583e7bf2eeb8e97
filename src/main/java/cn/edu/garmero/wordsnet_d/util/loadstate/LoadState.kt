/*
 * Lists the three states that a loading operation can report.
 */
package cn.edu.garmero.wordsnet_d.util.loadstate

enum class LoadState {

    SUCCESS,

    LOADING,

    ERROR

}
