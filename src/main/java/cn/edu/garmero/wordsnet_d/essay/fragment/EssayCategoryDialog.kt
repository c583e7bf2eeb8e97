/*
 * Shows a top sheet where the user picks a category, adds one to "my" categories or removes one
 * from them. It shares EssayListViewModel with the parent fragment, so changes reach whatever that
 * fragment shows. Views are looked up in createContentView and the view model is fetched in
 * onSheetCreated. Listeners and observers are attached in onStart, which relies on both of those
 * having run. The view model's categories feed the my-like group and ownCategories feed the all
 * group. The onSelect callback moves a category between the two groups and mirrors the move in the
 * view model.
 */
package cn.edu.garmero.wordsnet_d.essay.fragment

import androidx.fragment.app.createViewModelLazy
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategory
import cn.edu.garmero.wordsnet_d.bean.essay.EssayConstants
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayListViewModel
import cn.edu.garmero.wordsnet_d.listener.EssayClassSelectListener
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseTopSheetDialogFragment
import cn.edu.garmero.wordsnet_d.ui.view.essay.essay_class.EssayClassGroupView

class EssayCategoryDialog: BaseTopSheetDialogFragment(), EssayClassSelectListener {

    private lateinit var fragmentVM: EssayListViewModel
    private lateinit var categoryEditTv: TextView
    private lateinit var myLikeCategory: EssayClassGroupView
    private lateinit var allCategory: EssayClassGroupView

    init {
        // Runs in init, so the setting is in place before any lifecycle callback of the sheet.
        setDraggable3(false)
    }

    override fun onStart() {
        super.onStart()
        // onStart can run several times for one dialog instance, which is why bindListeners
        // removes old observers before adding new ones.
        bindListeners()
    }

    override fun createContentView(): View {
        @SuppressLint("InflateParams")
        val contentView = layoutInflater.inflate(R.layout.dialog_select_eissay_category, null)
        categoryEditTv = contentView.findViewById(R.id.categoryEditTv)
        myLikeCategory = contentView.findViewById(R.id.myLikeCategory)
        allCategory = contentView.findViewById(R.id.allCategory)

        return contentView
    }

    override fun onSheetCreated() {
        super.onSheetCreated()
        // The view model comes from the parent fragment's store, so both fragments get the same
        // instance. requireParentFragment throws if this dialog is not hosted by a fragment.
        fragmentVM = createViewModelLazy(EssayListViewModel::class, { requireParentFragment().viewModelStore }).value
    }

    private fun bindListeners() {
        myLikeCategory.setEssayClassGroupListener(this)
        allCategory.setEssayClassGroupListener(this)
        categoryEditTv.setOnClickListener {
            // The label names the action the next tap will perform: "完成" (done) while editing,
            // "编辑" (edit) otherwise.
            if (myLikeCategory.editMode) {
                myLikeCategory.exitEditMode()
                categoryEditTv.text = "编辑"
            } else {
                myLikeCategory.enterEditMode()
                categoryEditTv.text = "完成"
            }
        }
        // Clearing observers owned by this dialog keeps repeated onStart calls from stacking
        // duplicate observers that would each refill the groups.
        fragmentVM.categories.removeObservers(this)
        fragmentVM.ownCategories.removeObservers(this)
        fragmentVM.categories.observe(this) { updateMyLikeGroup(it) }
        fragmentVM.ownCategories.observe(this) { updateAllGroup(it) }
        // unselectAll runs on every dismissal. After a select it therefore runs twice, once at the
        // select and once here.
        setDismissListener {
            fragmentVM.unselectAll()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTopMargin(resources.getDimension(R.dimen.dialog_top_margin).toInt())
    }

    private fun updateMyLikeGroup(categories: List<EssayCategory>) {
        myLikeCategory.setCategories(EssayConstants.GROUP_TYPE_LIKE, categories)
    }

    private fun updateAllGroup(categories: List<EssayCategory>) {
        allCategory.setCategories(EssayConstants.GROUP_TYPE_ALL, categories)
    }

    // type：0 选中分类，1 从我的分类中移除，2 加入我的分类
    override fun onSelect(view: EssayClassGroupView?, essayClass: EssayCategory, type: Int) {
        when (type) {
            EssayConstants.ACTION_SELECT_ITEM -> {
                fragmentVM.unselectAll()
                // The index is looked up with equals against the shared categories list. For
                // example, picking B from [A, B, C] posts 1. A missing item gives -1, and a null
                // list gives 0. postValue delivers the index on the main thread later, after
                // dismiss has been requested.
                val index = fragmentVM.categories.value?.indexOf(essayClass) ?: 0
                fragmentVM.positionLive.postValue(index)
                this.dismiss()
            }
            // Moves the category out of the my-like group and back into the all group, both in the
            // view model and in the two views.
            EssayConstants.ACTION_DELETE_ITEM -> {
                fragmentVM.unselectCategory(essayClass)
                myLikeCategory.removeCategory(essayClass.categoryId)
                allCategory.addCategory(essayClass)
            }
            // This is the reverse of delete: the category leaves the all group and joins the
            // my-like group.
            EssayConstants.ACTION_ADD_ITEM_TO_MY_LIKE -> {
                fragmentVM.selectCategory(essayClass)
                myLikeCategory.addCategory(essayClass)
                allCategory.removeCategory(essayClass.categoryId)
            }
        }
    }
}
