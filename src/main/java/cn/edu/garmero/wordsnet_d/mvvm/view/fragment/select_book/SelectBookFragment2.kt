/*
 * Shows one page of the book picker: a grid of publishes on top and, under it, the books and
 * classifies of the chosen publish, fed from a SelectBookViewModel that pages share. initViews
 * must run first to create the view model, since onViewCreated subscribes to its level, publish
 * and authority LiveData and onResume asks it for the level at this page's index. Only a level
 * result tagged with this index is bound, and only once. Publish choices that arrive before
 * binding are kept and picked up by bindLevel.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.fragment.select_book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.SelectBookAdapter
import cn.edu.garmero.wordsnet_d.adapter.SelectBookCatalogueAdapter
import cn.edu.garmero.wordsnet_d.adapter.SelectBookPublishAdapter
import cn.edu.garmero.wordsnet_d.bean.BookLevel
import cn.edu.garmero.wordsnet_d.bean.BookPublish
import cn.edu.garmero.wordsnet_d.bean.BookWrapper
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.ActivityFactoryProvider
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.ActivityViewModelStoreProvider
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.SelectBookViewModel
import cn.edu.garmero.wordsnet_d.ui.activity.CustomWordsBookActivity

import kotlinx.android.synthetic.main.fragment_select_book2.*

class SelectBookFragment2 : BaseCollectionFragment() {

    // Page position from the pager; level and publish results tagged with another index are
    // ignored.
    private var index: Int = 0
    private lateinit var activityVM: SelectBookViewModel

    private var bookType: Int = 1
    private var selectedPublish: BookPublish? = null
    private var selectedLevel: BookLevel? = null
    private var publishes = mutableListOf<BookPublish>()

    private var publishAdapter: SelectBookPublishAdapter? = null
    private var bookAdapter: SelectBookAdapter? = null

    // Set by the first matching level result, so bindLevel runs at most once per fragment
    // instance.
    private var loaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_select_book2, container, false)

    override fun onResume() {
        super.onResume()
        // Ask for this page's level until it has been bound once
        if (!loaded) {
            activityVM.selectLevel(index)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val spanCount = 4
        selectBookPublishRecyclerView.layoutManager = GridLayoutManager(requireContext(), spanCount)
        selectBookPublishRecyclerView.addItemDecoration(SelectBookCatalogueAdapter.GridSpacingDecoration())

        selectBookRecyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The ?: fallback applies only when arguments is null; a missing key makes getInt return
        // 0, not the fallback.
        index = arguments?.getInt("index") ?: 0
        bookType = arguments?.getInt("bookType") ?: 1

        activityVM.getBookLevelLiveData().observe(viewLifecycleOwner, Observer(::onLevelLoaded))
        activityVM.getPublishLiveData().observe(viewLifecycleOwner, Observer(::onPublishChanged))
        activityVM.getAuthorityLiveData().observe(viewLifecycleOwner, Observer(::onAuthorityChanged))

        selectBookEmptyFooter.setOnClickListener(::onFooterClick)
    }

    private fun onLevelLoaded(levelResult: Triple<BookLevel?, Int, UserBookAuthority?>?) {
        // LiveData replays its last value to each page, so the index check keeps a page from
        // binding a level meant for a different page.
        if (levelResult == null || levelResult.second != index || loaded) {
            return
        }
        loaded = true
        val level = levelResult.first
        selectedLevel = level
        bindLevel(level!!, bookType, levelResult.third)
    }

    private fun onPublishChanged(publishChange: Pair<Int, BookPublish?>) {
        if (publishChange.first == index) { selectPublish(publishChange.second) }
    }

    private fun onAuthorityChanged(authority: UserBookAuthority?) {
        if (authority != null) { bookAdapter?.userBookAuthority = authority }
    }

    private fun onFooterClick(view: View) {
        CustomWordsBookActivity.start(requireActivity())
    }

    private fun bindLevel(level: BookLevel, bookType: Int, userBookAuthority: UserBookAuthority?) {
        this.publishes.addAll(level.itemList)
        // Prefers a publish already stored by selectPublish before loading, then the first one
        // flagged isCurPublish, then the first in the list.
        selectedPublish = selectedPublish ?: publishes.firstOrNull { it.isCurPublish } ?: publishes[0]
        // Sets the flag even when the publish was picked by the fallback, so exactly the chosen
        // one is marked.
        selectedPublish!!.isCurPublish = true

        bookAdapter = SelectBookAdapter(
            bookType,
            buildItemList(),
            userBookAuthority!!,
            { activityVM.onBookClick(it) },
            {
                activityVM.selectClassify(it)
                // The view model is updated before navigating, so the node list screen can read
                // the chosen classify.
                NavHostFragment.findNavController(requireParentFragment()).navigate(R.id.action_selectBookFragmentCollection_to_selectBookNodeListFragment)
            },
            { activityVM.startBuyBook(it) }
        ).apply { addFooterView(this@SelectBookFragment2.footerView) }.apply { selectBookRecyclerView.adapter = this }

        updateEmptyState()

        // With a single publish the grid is hidden, and selectPublish then returns early, so later
        // publish changes leave this page unchanged.
        if (this.publishes.size == 1) {
            selectBookPublishRecyclerView.visibility = View.GONE
        } else {
            selectBookPublishRecyclerView.visibility = View.VISIBLE
            publishAdapter = SelectBookPublishAdapter(level, this.publishes, { _, publish ->
                selectPublish(publish)
            })
            selectBookPublishRecyclerView.adapter = publishAdapter
        }
    }

    private fun selectPublish(publish: BookPublish?) {
        if (!loaded) {
            selectedPublish = publish
            return
        }

        if (selectBookPublishRecyclerView.visibility == View.GONE) {
            return
        }

        // Clearing every flag first keeps at most one publish marked as current.
        publishes.forEach { it.isCurPublish = false }
        selectedPublish = publish
        selectedPublish?.isCurPublish = true
        publishAdapter?.notifyDataSetChanged()

        // Rebuilds the book list from the new publish and replaces the adapter's data, keeping the
        // adapter and its footer.
        bookAdapter?.setList(buildItemList())

        updateEmptyState()
    }

    // Books of the classify named like the publish are listed directly, other classifies as entries
    private fun buildItemList(): MutableList<BookWrapper> {
        // Example: publish "A" with classifies "A" (3 books) and "B" gives three type-0 book
        // entries, then one type-1 classify entry, in classify order.
        val result = mutableListOf<BookWrapper>()
        selectedPublish?.itemList?.let { classifyList ->
            for (classify in classifyList) {
                if (selectedPublish?.name == classify.name) {
                    for (book in classify.itemList) {
                        result.add(BookWrapper(0, book = book))
                    }
                } else {
                    result.add(BookWrapper(1, bookClassify = classify))
                }
            }
        }
        return result
    }

    private fun updateEmptyState() {
        // Empty means the publish has no classifies at all; a publish whose only classify has no
        // books still counts as non-empty here.
        if (selectedPublish!!.itemList.isEmpty()) {
            selectBookRecyclerView.visibility = View.GONE
            selectBookEmptyImg.visibility = View.VISIBLE
            // For the level with this exact name, a hint replaces the footer that opens the custom
            // word book screen.
            if (selectedLevel?.name == "教师上传") {
                selectBookEmptyFooter.visibility = View.GONE
                selectBookEmptyTeacherHint.visibility = View.VISIBLE
            } else {
                selectBookEmptyFooter.visibility = View.VISIBLE
                selectBookEmptyTeacherHint.visibility = View.GONE
            }
        } else {
            selectBookRecyclerView.visibility = View.VISIBLE
            selectBookEmptyImg.visibility = View.GONE
            selectBookEmptyFooter.visibility = View.GONE
            selectBookEmptyTeacherHint.visibility = View.GONE
        }
    }

    // Footer under the book list that opens the custom word book screen
    private val footerViewLazy: View by lazy {
        // Inflated once on first use and then reused, so the list adapter always gets the same
        // footer view; the top padding is in pixels.
        this.layoutInflater.inflate(R.layout.select_book_custom_layout, null).apply {
            this.setPadding(0, 100, 0, 0)
            this.findViewById<LinearLayout>(R.id.selectFooterTv2).setOnClickListener(::onFooterClick)
        }
    }

    private val footerView: View
        get() = footerViewLazy

    override fun initViews() {
        // activityVM is created here, and onViewCreated and onResume read it, so this must run
        // after the fragment is added and before those callbacks.
        if (!isAdded) throw IllegalArgumentException("需要在isAdded()之后调用该方法")
        activityVM = BaseCollectionFragment.getLazyValue(
            createViewModelLazy(
                SelectBookViewModel::class,
                ActivityViewModelStoreProvider(this),
                ActivityFactoryProvider(this)
            )
        )
    }

}
