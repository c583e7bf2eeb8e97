package cn.edu.garmero.wordsnet_d.review

/**
 * One word's state in the huanbo (loop playback) queue. WordPool keeps one per word id, so
 * duplicate entries share these counters.
 */
class HuanboItem(val wordId: Int) {
    /** Plays of the word in a row so far. */
    var count = 0
    /** Extra repeats still to be reinserted close ahead. */
    var pendingRepeats = 0
    /** Completed play cycles. */
    var cycles = 0
    /** Familiarity change collected since it was last written to the database. */
    var degree = 0
}
