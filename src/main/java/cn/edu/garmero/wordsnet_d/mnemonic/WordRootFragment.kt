/*
 * A bottom sheet that reads a WordRootInfo from the "root" argument and writes the root, its full
 * sense and its memory text into an inflated layout under a fixed title.
 */
package cn.edu.garmero.wordsnet_d.mnemonic

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordRootInfo
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseBottomSheetDialogFragment

class WordRootFragment : BaseBottomSheetDialogFragment() {

    override fun onBindContent(parentView: ViewGroup) {
        val wordRootInfo = arguments?.getParcelable<WordRootInfo>("root")
        val contentView = View.inflate(requireContext(), R.layout.bottom_sheet_word_root, null).apply {
            findViewById<TextView>(R.id.wordRootTv).text = wordRootInfo?.root
            findViewById<TextView>(R.id.wordRootSenseTv).text = wordRootInfo?.fullSense
            // Each newline is doubled, which adds a blank line between memory lines; a missing
            // argument leaves all three text fields null.
            findViewById<TextView>(R.id.wordRootMemoryTv).text = wordRootInfo?.memory?.replace("\n", "\n\n")
            findViewById<TextView>(R.id.wordInnerGroupTitle).text = "词根记忆"
        }
        setContentView(contentView)
    }

}
