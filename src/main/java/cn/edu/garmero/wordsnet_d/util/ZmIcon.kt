/*
 * Maps each named icon to a single character in the WordsIconFont typeface and implements Iconics'
 * IIcon, so the library can draw any entry as a glyph. Each constant stores its code point in
 * codePoint. character returns that value, and typeface returns WordsIconFont for every entry, so
 * all icons here come from that one font. To add an icon, add a constant with its character from
 * the font; nothing else needs to change.
 */
package cn.edu.garmero.wordsnet_d.util

import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface

enum class ZmIcon(private val codePoint: Char) : IIcon {

    /**
     * Every code point here lies in the Unicode Private Use Area, so it shows the intended glyph
     * only when drawn with the matching icon font.
     */
    ZM_QUOTES('\ue6e9'),

    ZM_CALENDAR('\ue6dd'),

    ZM_LIGHT('\ue6dc'),

    ZM_WORD('\ue6e5'),

    ZM_ADD('\ue63e'),

    ZM_TAG('\ue6da'),

    ZM_CLASS_HOME('\ue6d9'),

    ZM_MY_CLASS('\ue6db'),

    ZM_CLASS('\ue647'),

    ZM_WORD_BOOK('\ue649'),

    ZM_EDIT('\ue65e'),

    ZM_CALENDAR_MONTH('\ue6d4'),

    ZM_CALENDAR_YEAR('\ue6d6'),

    ZM_ARROW_LEFT_CIRCLE('\ue6d5'),

    ZM_ARROW_RIGHT_CIRCLE('\ue6d7'),

    ZM_SHARE('\ue6d8'),

    ZM_DONE('\ue609'),

    ZM_MSG('\ue6d3'),

    ZM_REPORT_ERROR('\ue6d2'),

    ZM_MEMORY('\ue6cf'),

    ZM_MNEMONIC_ROOT('\ue6d0'),

    ZM_EXAMPLE('\ue6d1'),

    ZM_ARROW_LEFT('\ue6ce'),

    ZM_RECOMMEND('\ue6cc'),

    ZM_MORE_STUDY_KAOYAN('\ue6df'),

    ZM_MORE_STUDY_CHOICE_WORD_TO_FILL('\ue6de'),

    ZM_MORE_STUDY_TEST('\ue6bf'),

    ZM_MORE_STUDY_SPELL('\ue6bb'),

    ZM_MORE_STUDY_LISTEN_CHECK_MEAN('\ue6bc'),

    ZM_MORE_STUDY_CONSOLIDATE('\ue6bd'),

    ZM_MORE_STUDY_ADD_NEW('\ue6be'),

    ZM_MORE_STUDY_HUANBO('\ue6c0'),

    ZM_REFRESH('\ue6cb'),

    ZM_SETTING('\ue6ca'),

    ZM_FACE_HAPPY('\ue613'),

    ZM_FACE_SAD('\ue67b'),

    ZM_PREVIOUS('\ue6c1'),

    ZM_MORE('\ue6c6'),

    ZM_SEARCH('\ue611'),

    ZM_EXAM_RUN_SEARCH('\ue6c2'),

    ZM_EDIT_NOTE('\ue6b5'),

    ZM_DELETE_NOTE('\ue6c3'),

    ZM_STAR('\ue6c7'),

    ZM_STAR_LIGHT('\ue6b4'),

    ZM_EDIT_MNEMONIC('\ue6b8'),

    ZM_CLOSE_CIRCLE_1('\ue610'),

    ZM_CLOSE_CIRCLE('\ue6b7'),

    ZM_CHECKBOX_SELECT('\ue636'),

    ZM_CHECKBOX_UNSELECT('\ue638'),

    ZM_SELECT_BOOK_CATALOGUE('\ue6b0'),

    ZM_SUCCESS('\ue678'),

    ZM_RELEARN('\ue6ad'),

    ZM_INFO1('\ue6ae'),

    ZM_COURSE('\ue6af'),

    ZM_TRASH_1('\ue6ac'),

    ZM_CLOSE('\ue6ab'),

    ZM_HORN_2('\ue6a9'),

    ZM_HORN_1('\ue6a8'),

    ZM_HORN_0('\ue6aa'),

    ZM_CAMP_FINISH('\ue6a6'),

    ZM_CAMP_UNFINISH('\ue6a7'),

    ZM_INFO('\ue6a5'),


    ZM_ARROW_RIGHT('\ue60a'),

    ZM_TRASH('\ue6a1'),

    ZM_WORD_FREQUENCY('\ue6a0'),

    ZM_HOME_SWITCH('\ue69f'),

    ZM_SUM('\ue69e'),

    ZM_COLLAPSE('\ue602'),

    ZM_EXPAND('\ue601'),

    ZM_BACK('\ue600'),

    ZM_EYE_OPEN('\ue69d'),

    ZM_EYE_CLOSE('\ue69c'),

    ZM_PRAISE('\ue69b'),

    ZM_SHARE_CIRCLE('\ue69a'),

    ZM_MESSAGE('\ue6ba'),

    ZM_EXCLAMATION('\ue698'),

    ZM_NIGHT('\ue697'),

    ZM_QQ('\ue640'),

    /**
     * The semicolon ends the constant list; Kotlin requires it before the enum's own members.
     */
    ZM_WECHAT('\ue63f');

    override val character: Char
        get() = codePoint

    /**
     * A getter rather than a stored field, so every constant refers to the same WordsIconFont
     * object.
     */
    override val typeface: ITypeface
        get() = WordsIconFont
}
