// BaseQuickAdapter.data only has an internal setter
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.children
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.SearchAdapter
import cn.edu.garmero.wordsnet_d.adapter.SearchChineseAdapter
import cn.edu.garmero.wordsnet_d.bean.word.SearchData
import cn.edu.garmero.wordsnet_d.bean.word.WordDetail
import cn.edu.garmero.wordsnet_d.ui.detail.WordDetailFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.ToolbarConfig
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.SearchViewModel
import cn.edu.garmero.wordsnet_d.util.ActionBarUtils
import cn.edu.garmero.wordsnet_d.util.ItemDecorationUtils
import cn.edu.garmero.wordsnet_d.util.ScreenUtils
import cn.edu.garmero.wordsnet_d.util.ShareUtils
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.state.ResourceStatus
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * Hosts a search screen whose edit box is inflated into the toolbar. Every result the view model
 * publishes is shown by hiding all children of searchLayout and then making just one visible: the
 * result list, the empty group or the word detail fragment.
 */
class SearchActivity : BaseActivity<SearchViewModel>() {
    private lateinit var searchRecyclerView: RecyclerView
    private lateinit var searchEmptyGroup: Group
    private lateinit var searchDetailFragmentContainer: FragmentContainerView
    private lateinit var searchEditText: EditText
    private lateinit var searchEditClearBtn: View
    private lateinit var searchLogTitleTv: TextView
    private lateinit var searchLayout: ViewGroup
    private lateinit var searchProgressBar: View

    /**
     * Built once in initProgressAnimator and then started or ended by showProgress as the load
     * state changes.
     */
    private lateinit var progressBarAnimator: ObjectAnimator

    private lateinit var wordDetailFragment: WordDetailFragment
    /**
     * The three SearchAdapter instances differ by the type code given to the constructor: 0 for
     * English results, 1 for Chinese results and 2 for the search log. showSearchData picks an
     * adapter using the same codes.
     */
    private lateinit var englishAdapter: SearchAdapter
    private lateinit var chineseAdapter: SearchAdapter
    private lateinit var logAdapter: SearchAdapter
    private lateinit var chineseDetailAdapter: SearchChineseAdapter
    private lateinit var inputMethodManager: InputMethodManager
    private lateinit var textWatcher: TextWatcher

    override fun getToolbarStyle() = ToolbarConfig.ToolbarStyle.PRIMARY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The search box must be inflated into the toolbar before bindViews, because bindViews
        // looks up searchEditText and searchEditClearBtn through toolbar rather than the content
        // view.
        layoutInflater.inflate(R.layout.item_search_edit, toolbar)
        setContentView(R.layout.activity_search)
        bindViews()
        initView()
    }

    /**
     * Back first leaves the detail view and returns to the list. The log title is shown again only
     * if the log adapter was the last one attached.
     */
    override fun onBackPressed() {
        if (searchDetailFragmentContainer.visibility == View.VISIBLE) {
            showSearchList(searchRecyclerView.adapter == logAdapter)
        } else {
            super.onBackPressed()
        }
    }

    private fun bindViews() {
        searchRecyclerView = findViewById(R.id.searchRecyclerView)
        searchEmptyGroup = findViewById(R.id.searchEmptyGroup)
        searchDetailFragmentContainer = findViewById(R.id.searchDetailFragmentContainer)
        searchLogTitleTv = findViewById(R.id.searchLogTitleTv)
        searchLayout = findViewById(R.id.searchLayout)
        searchEditText = toolbar.findViewById(R.id.searchEditText)
        searchEditClearBtn = toolbar.findViewById(R.id.searchEditClearBtn)
        searchProgressBar = findViewById(R.id.searchProgressBar)
    }

    private fun initView() {
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Every edit, including deletions down to an empty string, starts a search with the
            // flag false. The flag is true only when the keyboard's search action is pressed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchEditClearBtn.visibility = if (searchEditText.text.isNotEmpty()) View.VISIBLE else View.GONE
                viewModel.search(searchEditText.text.toString(), false)
            }
        }
        searchEditText.addTextChangedListener(textWatcher)
        // Pressing the search action with an empty box shows a toast and starts no search.
        // Returning false in every case lets the editor's default action handling run as well.
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchEditText.text.isEmpty()) {
                    ToastUtils.show("请输入要搜索的内容")
                } else {
                    viewModel.search(searchEditText.text.toString(), true)
                }
            }
            return@setOnEditorActionListener false
        }
        searchEditText.requestFocus()
        // The keyboard is shown after SHOW_SOFT_KEYBOARD_DELAY (1000 ms). By then initView has
        // assigned inputMethodManager further down, which showSoftKeyboard needs.
        searchEditText.postDelayed({ showSoftKeyboard() }, SHOW_SOFT_KEYBOARD_DELAY)
        searchEditClearBtn.setOnClickListener {
            searchEditText.text.clear()
            showSoftKeyboard()
            viewModel.search(searchEditText.text.toString(), false)
        }
        // The searchVoiceIv view passes the current text to ShareUtils instead of starting a
        // search.
        findViewById<View>(R.id.searchVoiceIv).setOnClickListener {
            ShareUtils().share(this, searchEditText.text.toString())
        }

        // Order matters here: the adapters and inputMethodManager must exist before
        // observeViewModel, because its observers fill the adapters and call hideSoftKeyboard.
        initProgressAnimator()
        initAdapters()
        initWordDetailFragment()

        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        observeViewModel()

        ActionBarUtils.setTitle(this, "搜索单词")
    }

    private fun initProgressAnimator() {
        // Moves the bar from x offset 0 to the full screen width over 4000 ms at constant speed. A
        // repeatCount of -1 repeats it without end until end() is called.
        progressBarAnimator = ObjectAnimator.ofFloat(searchProgressBar, "translationX", 0f, ScreenUtils.getScreenWidth())
                .setDuration(PROGRESS_BAR_ANIM_DURATION)
                .apply {
                    repeatCount = -1
                    interpolator = LinearInterpolator()
                }
    }

    /**
     * The listener properties used here are initialised when the activity is constructed, so they
     * are already set by the time onCreate calls this.
     */
    private fun initAdapters() {
        searchRecyclerView.layoutManager = LinearLayoutManager(this)
        searchRecyclerView.addItemDecoration(ItemDecorationUtils.DividerFactory.createDivider(this))
        englishAdapter = SearchAdapter(0, ArrayList())
        // English rows get the add-word child listener and log rows get the delete child listener.
        // Both use wordClickListener, so tapping either kind of row opens the word detail.
        englishAdapter.setOnItemClickListener(wordClickListener)
        englishAdapter.setOnItemChildClickListener(addItemChildListener)
        logAdapter = SearchAdapter(2, ArrayList())
        logAdapter.setOnItemClickListener(wordClickListener)
        logAdapter.setOnItemChildClickListener(removeItemListener)
        chineseAdapter = SearchAdapter(1, ArrayList())
        chineseAdapter.setOnItemClickListener(chineseItemListener)
        chineseDetailAdapter = SearchChineseAdapter(ArrayList())
        chineseDetailAdapter.setOnItemClickListener(chineseDetailListener)
    }

    private fun initWordDetailFragment() {
        // After the activity is recreated, the fragment manager has already restored the fragment
        // into the container. Reusing it avoids adding a second WordDetailFragment.
        val restoredFragment = supportFragmentManager.findFragmentById(R.id.searchDetailFragmentContainer) as? WordDetailFragment
        if (restoredFragment != null) {
            wordDetailFragment = restoredFragment
            return
        }
        wordDetailFragment = WordDetailFragment().apply {
            arguments = Bundle().apply { putBoolean("forSearchView", true) }
        }
        supportFragmentManager.beginTransaction().apply {
            add(R.id.searchDetailFragmentContainer, wordDetailFragment)
            commit()
        }
    }

    private fun observeViewModel() {
        viewModel.getSearchResult().observe(this, Observer {
            // The search result is a pair of a type code and the list of items. An empty log still
            // shows the list with its title, while an empty English or Chinese result shows the
            // empty state. For example, (0, []) shows the empty group, and (2, []) shows an empty
            // list under searchLogTitleTv.
            if (it.first != 2 && it.second.isEmpty()) {
                showEmptyState()
            } else {
                showSearchList(it.first == 2)
                showSearchData(it)
            }
        })
        viewModel.getLoadState().observe(this, Observer {
            val isLoading = it.status == ResourceStatus.LOADING
            showProgress(isLoading)
            // An error toast appears only when the message is non-null and non-empty. Any status
            // other than LOADING hides the progress bar.
            if (it.status == ResourceStatus.ERROR && it.message != null && (it.message as String).isNotEmpty()) {
                ToastUtils.show(it.message as CharSequence)
            }
        })
        viewModel.getWordDetail().observe(this, Observer {
            hideSoftKeyboard()
            // A null word detail is treated like an empty search and shows the empty group.
            if (it == null) {
                showEmptyState()
            } else {
                showWordDetail(it)
            }
        })
    }

    private fun showProgress(show: Boolean) {
        searchProgressBar.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            progressBarAnimator.start()
        } else {
            progressBarAnimator.end()
        }
    }

    private fun showEmptyState() {
        hideAllChildViews()
        searchEmptyGroup.visibility = View.VISIBLE
    }

    private fun showSoftKeyboard() {
        inputMethodManager.showSoftInput(searchEditText, 0)
    }

    /**
     * The parameter only decides whether the log title sits above the list. Which adapter the list
     * shows is set separately by showSearchData or the click listeners.
     */
    private fun showSearchList(isLog: Boolean) {
        hideAllChildViews()
        searchRecyclerView.visibility = View.VISIBLE
        searchLogTitleTv.visibility = if (isLog) View.VISIBLE else View.GONE
    }

    private fun showWordDetail(word: WordDetail) {
        hideAllChildViews()
        searchDetailFragmentContainer.visibility = View.VISIBLE
        wordDetailFragment.showWord(word)
        // The watcher is detached while the word's spelling is written into the box. Otherwise
        // setText would start a new search, and its result would replace the detail view that was
        // just shown.
        searchEditText.removeTextChangedListener(textWatcher)
        searchEditText.setText(word.getSpell())
        // Places the cursor after the last character of the spelling.
        searchEditText.setSelection(word.getSpell().length)
        searchEditText.addTextChangedListener(textWatcher)
        searchEditClearBtn.visibility = View.VISIBLE
    }

    private fun showSearchData(data: Pair<Int, MutableList<SearchData>>) {
        // Codes 0 and 1 select the English and Chinese adapters; any other code, not just 2, is
        // shown as the log.
        when (data.first) {
            0 -> {
                englishAdapter.data = data.second
                searchRecyclerView.adapter = englishAdapter
            }
            1 -> {
                chineseAdapter.data = data.second
                searchRecyclerView.adapter = chineseAdapter
            }
            else -> {
                logAdapter.data = data.second
                searchRecyclerView.adapter = logAdapter
            }
        }
    }

    private fun hideAllChildViews() {
        searchLayout.children.forEach {
            it.visibility = View.GONE
        }
    }

    private fun hideSoftKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }


    private val removeItemListener = OnItemChildClickListener { adapter, view, position ->
        if (view.id == R.id.searchDeleteBtn) {
            // The position is range-checked before the cast. The log entry is deleted through the
            // view model and also removed from the adapter at once, so the row disappears without
            // waiting for a new result.
            if (position in 0 until adapter.data.size) {
                val searchData = adapter.data[position] as SearchData
                viewModel.deleteLog(searchData)
                adapter.removeAt(position)
            }
        }
    }

    private val addItemChildListener = OnItemChildClickListener { adapter, view, position ->
        if (view.id == R.id.searchAddBtn) {
            if (position in 0 until adapter.data.size) {
                val searchData = adapter.data[position] as SearchData
                // Marks the item as added, then rebinds only that row using payload 1, before
                // asking the view model to store the word.
                searchData.setAdded(true)
                adapter.notifyItemChanged(position, 1)
                viewModel.addWord(searchData)
                ToastUtils.show("添加成功")
            }
        }
    }

    private val wordClickListener = OnItemClickListener { adapter, view, position ->
        if (position in 0 until adapter.data.size) {
            val searchData = adapter.data[position] as SearchData
            viewModel.loadWordDetail(searchData.getWordId())
        }
    }

    /**
     * Tapping a Chinese result makes no view model call. The same RecyclerView simply switches to
     * chineseDetailAdapter, filled with that item's externalLemmasList.
     */
    private val chineseItemListener = OnItemClickListener { adapter, view, position ->
        if (position in 0 until adapter.data.size) {
            val searchData = adapter.data[position] as SearchData
            val list = searchData.externalLemmasList
            chineseDetailAdapter.data = list
            searchRecyclerView.adapter = chineseDetailAdapter
        }
    }

    /**
     * Items in chineseDetailAdapter are plain strings, and the tapped one is passed to
     * searchLemma.
     */
    private val chineseDetailListener = OnItemClickListener { adapter, view, position ->
        if (position in 0 until adapter.data.size) {
            val searchData = adapter.data[position] as String
            viewModel.searchLemma(searchData)
        }
    }

    companion object {
        /**
         * Delay in milliseconds before the keyboard is first shown, after focus is requested in
         * initView.
         */
        private const val SHOW_SOFT_KEYBOARD_DELAY = 1000L

        /**
         * Duration in milliseconds of one sweep of the progress bar across the screen.
         */
        private const val PROGRESS_BAR_ANIM_DURATION = 4000L
    }
}
