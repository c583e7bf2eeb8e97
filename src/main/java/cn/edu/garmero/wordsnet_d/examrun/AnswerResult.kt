/*
 * Outcome of a single answer, either right or wrong.
 */
package cn.edu.garmero.wordsnet_d.examrun

enum class AnswerResult {
    RIGHT,
    WRONG
}
