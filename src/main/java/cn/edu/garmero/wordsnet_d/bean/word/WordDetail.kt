/*
 * Builds one word's mnemonic record from the current row of a Cursor, copying each column into a
 * read-only field when it is constructed. The cursor must already sit on a row, and the
 * constructor never moves or closes it. Tags and the word root start null for callers to assign,
 * and the two display flags start true and can be changed.
 */
package cn.edu.garmero.wordsnet_d.bean.word

import android.database.Cursor

// 单词的记忆方法等
class WordDetail(private val cursor: Cursor) {


    val id: Long

    /**
     * 创建者类型
     */
    val userType: Int

    /**
     * 助记类型
     */
    val mnemonicType: Int

    /**
     * 联想条件
     */
    val condition: String?

    /**
     * 联想语境
     */
    val context: String?

    /**
     * 信息流程
     */
    val processType: Int

    val collocEng: String?

    val collocCn: String?

    val collocWordStr: String?

    var tags: List<String>? = null

    var wordRoot: WordRoot? = null

    /**
     * Display state, set to true in init rather than read from the cursor.
     */
    var isExpanded: Boolean

    var isVisible: Boolean


    /**
     * Each value is looked up by column name in the row the cursor currently points at.
     */
    init {
        this.id =  cursor.getLong(cursor.getColumnIndex("id"))
        this.userType = cursor.getInt(cursor.getColumnIndex("user_type"))
        cursor.getInt(cursor.getColumnIndex("index_word_id"))
        this.mnemonicType = cursor.getInt(cursor.getColumnIndex("mnemonic_type"))
        this.condition =  cursor.getString(cursor.getColumnIndex("condition"))
        this.context =  cursor.getString(cursor.getColumnIndex("context"))
        cursor.getInt(cursor.getColumnIndex("sort"))
        this.processType =  cursor.getInt(cursor.getColumnIndex("process_type"))
        this.collocEng =  cursor.getString(cursor.getColumnIndex("colloc_eng"))
        this.collocCn =  cursor.getString(cursor.getColumnIndex("colloc_cn"))
        this.collocWordStr =  cursor.getString(cursor.getColumnIndex("colloc_word_str"))
        cursor.getInt(cursor.getColumnIndex("default_tag"))
        this.isExpanded = true
        this.isVisible = true
    }


    /**
     * Removes every "#^" and "^#" marker, then splits on "###", so "a###b" gives ["a", "b"]; a
     * null context gives an empty list.
     */
    fun getContextList(): List<String> {
        return this.context?.replace("#^", "")?.replace("^#", "")?.split("###")
                ?: emptyList()
    }
}
