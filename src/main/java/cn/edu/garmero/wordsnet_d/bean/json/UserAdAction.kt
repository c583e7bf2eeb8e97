/*
 * Maps ad actions to Int codes; CLOSE, code 1, is the only one.
 */
package cn.edu.garmero.wordsnet_d.bean.json

enum class UserAdAction (val action: Int) {
    CLOSE(1)
}
