/*
 * Builds a scrolling column of text lines in code and rebuilds it whenever the activity's
 * VipFreeViewModel changes its word or its VIP flag. render chooses between showing nothing, a VIP
 * prompt, an empty notice, or up to three sections: paraphrases, exam points and phrases. All
 * lines go through addLine. A freeInfo notice is only shown as a toast and is never added to the
 * column.
 */
package cn.edu.garmero.wordsnet_d.mnemonic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import cn.edu.garmero.wordsnet_d.bean.word.KaoyanBean
import cn.edu.garmero.wordsnet_d.detail.viewmodel.VipFreeViewModel
import cn.edu.garmero.wordsnet_d.util.DensityUtil

/**
 * 考研拓展: shows the KaoyanBean the host activity sends through its VipFreeViewModel. The content
 * is shown only while the 考研拓展 VIP (or its free period) is active.
 */
class VipExamFragment : Fragment() {

    // Scoped to the host activity, which writes currentWord.
    private val vipFreeViewModel: VipFreeViewModel by activityViewModels()

    /**
     * Holds every rendered line. It is assigned in onCreateView, and the observers are tied to
     * viewLifecycleOwner, so render only runs once it exists.
     */
    private lateinit var content: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = DensityUtil.dp2px(16f)
        content = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        return ScrollView(inflater.context).apply { addView(content) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both sources call the same render because the output depends on the pair: a word that
        // arrives before the VIP flag stays hidden until the flag arrives.
        vipFreeViewModel.currentWord.observe(viewLifecycleOwner) { render() }
        vipFreeViewModel.vipFree.observe(viewLifecycleOwner) { render() }
        vipFreeViewModel.freeInfo.observe(viewLifecycleOwner) { info ->
            if (info != null && info.notice.isNotEmpty()) {
                Toast.makeText(requireContext(), info.notice, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun render() {
        // Clearing first makes each render a full rebuild, so repeated emissions never stack
        // duplicate lines.
        content.removeAllViews()
        // Until the vip state is known, nothing is shown.
        val vipFree = vipFreeViewModel.vipFree.value ?: return
        if (!vipFree) {
            addLine("考研拓展为VIP专属内容，开通后即可查看", true)
            return
        }
        // With VIP active but no word yet, the column stays empty.
        val bean: KaoyanBean = vipFreeViewModel.currentWord.value ?: return
        if (bean.isEmpty()) {
            addLine("该单词暂无考研拓展内容", false)
            return
        }
        if (bean.paraphrases.isNotEmpty()) {
            addLine("释义", true)
            for (paraphrase in bean.paraphrases) {
                addLine(paraphrase.paraphrase, false)
                // Each paraphrase is followed directly by its own collocations; a paraphrase with
                // none prints as a single line.
                for (colloc in paraphrase.collocs) {
                    addLine("${colloc.eng}  ${colloc.cn}", false)
                }
            }
        }
        if (bean.points.isNotEmpty()) {
            addLine("考点", true)
            for (point in bean.points) {
                addLine("${point.eng}  ${point.cn}", false)
            }
        }
        if (bean.dywords.isNotEmpty()) {
            addLine("短语", true)
            for (dyWord in bean.dywords) {
                addLine("${dyWord.eng}  ${dyWord.cn}", false)
            }
        }
    }

    private fun addLine(text: String, header: Boolean) {
        val textView = TextView(requireContext())
        textView.text = text
        // Headers are 16sp with 12dp above and 4dp below and drawn bold; body lines are 14sp with
        // no extra padding.
        textView.textSize = if (header) 16f else 14f
        if (header) {
            textView.setPadding(0, DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(4f))
            textView.paint.isFakeBoldText = true
        }
        content.addView(textView)
    }
}
