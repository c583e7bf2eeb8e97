package cn.edu.garmero.wordsnet_d.vip.commodity.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import cn.edu.garmero.wordsnet_d.config.glide.GlideApp
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.VipPurchaseViewModel
import cn.edu.garmero.wordsnet_d.util.ColorUtils

/**
 * Detail page of one commodity in VipCommodityActivity: the commodity's description pictures
 * (desPic) one under another, full width. The commodity is the one at the "position" argument in
 * the activity's commodity list; the activity title shows its name while the page is open.
 */
class VipDetailFragment : Fragment() {

    private val activityVM: VipPurchaseViewModel by activityViewModels()

    private lateinit var pictureList: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        pictureList = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        // Opaque, because the page is laid over the commodity list.
        return ScrollView(context).apply {
            setBackgroundColor(ColorUtils.resolveThemeColor(context, android.R.attr.colorBackground))
            addView(pictureList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val position = requireArguments().getInt("position")
        // A position outside the list shows nothing.
        activityVM.getCommodityWraps().observe(viewLifecycleOwner) { wraps ->
            val wrap = wraps?.getOrNull(position) ?: return@observe
            requireActivity().title = wrap.commodity.name
            showPictures(wrap.commodity.desPic)
        }
    }

    private fun showPictures(urls: Array<String>) {
        pictureList.removeAllViews()
        for (url in urls) {
            val image = ImageView(requireContext()).apply {
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            pictureList.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            GlideApp.with(this).load(url).into(image)
        }
    }
}
