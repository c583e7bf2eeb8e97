/*
 * Bundles three lists tied to words by wordId: Paraphrase entries, each nesting its Colloc entries
 * linked back by paraphraseId, plus Point and DyWord entries; isEmpty reports whether all three
 * top-level lists are empty.
 */
package cn.edu.garmero.wordsnet_d.bean.word

data class KaoyanBean(
        val paraphrases: List<Paraphrase>,
        val points: List<Point>,
        val dywords: List<DyWord>
) {
    data class Paraphrase(
            val paraphraseId: Int,
            val wordId: Int,
            val paraphrase: String,
            val collocs: List<Colloc>
    ) {
        override fun toString(): String {
            // Prints paraphraseId under the key id, so this output differs from the generated
            // data-class toString.
            return "Paraphrase(id=$paraphraseId, wordId=$wordId, paraphrase=$paraphrase, collocs=$collocs)"
        }
    }

    data class Colloc(
            val collocId: Int,
            val paraphraseId: Int,
            val eng: String,
            val cn: String
    ) {
        override fun toString(): String {
            // Same renaming here: collocId appears as id.
            return "Colloc(id=$collocId, paraphraseId=$paraphraseId, eng=$eng, cn=$cn)"
        }
    }

    data class Point(
            val pointId: Int,
            val wordId: Int,
            val eng: String,
            val cn: String
    ) {
        override fun toString(): String {
            return "Point(id=$pointId, wordId=$wordId, eng=$eng, cn=$cn)"
        }
    }

    data class DyWord(
            val dywordId: Int,
            val wordId: Int,
            val eng: String,
            val cn: String
    ) {
        override fun toString(): String {
            return "DyWord(id=$dywordId, wordId=$wordId, eng=$eng, cn=$cn)"
        }
    }

    override fun toString(): String {
        return "KaoyanBean(paraphrases=$paraphrases, points=$points, dywords=$dywords)"
    }

    /**
     * True only when all three lists are empty; a single Point, for example, makes it false, and
     * the Colloc lists inside paraphrases are not checked.
     */
    fun isEmpty() = paraphrases.isEmpty() && points.isEmpty() && dywords.isEmpty()
}
