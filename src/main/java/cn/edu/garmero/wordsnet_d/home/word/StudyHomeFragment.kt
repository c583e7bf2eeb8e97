/*
 * Drives the study home page by binding the layout's views, observing five LiveData streams of a
 * fragment-scoped StoryViewModel, and turning each value into UI through a render method: study
 * button state, ring progress and countdown text, word plan, phrase plan and story card. initViews
 * must assign fragmentVM and activityVM before onViewCreated and onResume touch them, because both
 * are lateinit and would throw otherwise. The extra button panel lives in a ViewStub that is
 * inflated on the first non-zero mode and then reused. The essay, exam-level and story widgets sit
 * inside that panel and are silently skipped while it is absent. Essay pages open through an
 * activity-result launcher whose result is handed to the activity-scoped HomeViewModel.
 */
package cn.edu.garmero.wordsnet_d.home.word

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.ReviewStatus
import cn.edu.garmero.wordsnet_d.bean.ZMStory
import cn.edu.garmero.wordsnet_d.bean.essay.Essay
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.account.UserAccount
import cn.edu.garmero.wordsnet_d.essay.home.EssayHomeViewModel
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayDetailParams
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.ExamRunActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MoreStudyActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.HomeViewModel
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseBottomSheetDialogFragment
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.ui.view.MainRoundProgress
import cn.edu.garmero.wordsnet_d.ui.view.VariableTextView
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.BookLevel2
import cn.edu.garmero.wordsnet_d.util.ClickUtils.setDebouncedClick
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.FlutterBridge
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.viewmodel2.StoryViewModel

class StudyHomeFragment : BaseCollectionFragment() {

    private lateinit var wordPage1RoundProgress: MainRoundProgress //圆形进度条
    private lateinit var wordPage1VariableTextView: VariableTextView //文字动画

    private lateinit var wordPlanDailyCountTv : TextView //每日单词量
    private lateinit var wordPlanBookNameTv : TextView //词书名
    private lateinit var wordPlanProgressTv : TextView //词书进度
    private lateinit var wordPlanImg : View //词书放大镜

    private lateinit var phraseDailyCountTv : TextView //每日词组量
    private lateinit var phrasePlanNameTv : TextView //词书名
    private lateinit var phrasePlanProgressTv : TextView //词书进度
    private lateinit var phrasePlanImg : View //词书放大镜

    private lateinit var normalBtnContainer : View
    /**
     * The stub is kept only until inflateExtraView runs; afterwards extraView holds the inflated
     * panel, and every widget lookup inside it goes through extraView?, so those lookups do
     * nothing while it is null.
     */
    private var extraViewStub : ViewStub? = null
    private var extraView : View? = null
    private lateinit var changePlanBtn: View
    private lateinit var reviewOnlyBtn: View

    /**
     * Held on the fragment instance rather than the view, so only the first progress value this
     * fragment ever receives is animated; every later one is applied directly.
     */
    private var firstAnimation = true
    private fun animateWordProgress(progress: Int){
        if (firstAnimation){
            // Animates from 0 up to the target over 1500 ms; the anticipate-overshoot curve dips
            // below 0 at the start and passes the target near the end.
            val anim = ValueAnimator.ofInt(0, progress)
            anim.addUpdateListener { valueAnimator ->
                val p = valueAnimator.animatedValue as Int
                // Frames outside 0..100 are dropped. For a target of 80, the early negative values
                // are skipped, while the overshoot slightly above 80 is still shown before
                // settling. For a target of 100, every frame above 100 is skipped.
                if (p in 0..100) {
                    wordPage1RoundProgress.progress = p
                }
            }
            anim.duration = 1500
            anim.interpolator = AnticipateOvershootInterpolator()
            anim.setTarget(wordPage1RoundProgress)
            anim.start()
            firstAnimation = false
        } else {
            wordPage1RoundProgress.progress = progress
        }
    }


    private fun renderPhrasePlan(plan: EssayHomeViewModel.Plan) {
        // With no study plan, the row shows the unset text and its name, count and image are
        // disabled. Passing false for setPlanTv leaves the progress text's enabled state
        // untouched, so it stays clickable and opens book selection with bookType 2.
        if (plan.studyPlan == null) {
            phrasePlanProgressTv.text = "未设置"
            phrasePlanNameTv.text = "词组"
            phraseDailyCountTv.text = ""
            setPhrasePlanEnabled(false, false)
            phrasePlanProgressTv.setOnClickListener {
                val intent = Intent(requireActivity(), SelectBookActivity::class.java)
                intent.putExtra("startMode", 0)
                intent.putExtra("bookType", 2)
                startActivity(intent)
            }
        } else {
            // Progress is shown as unlearnCount/allCount, for example 120/800.
            phrasePlanProgressTv.text = "${plan.unlearnCount}/${plan.allCount}"
            phrasePlanNameTv.text = plan.name
            // A paused plan shows 0 per day and disables the progress text as well.
            if (!plan.studyPlan.isLearning) {
                //如果设置过词书，但是点过暂停
                phraseDailyCountTv.text = "0个/日"
                setPhrasePlanEnabled(false, true)
            } else {
                phraseDailyCountTv.text = "${plan.studyPlan.everyDayNumber}个/日"
                setPhrasePlanEnabled(true, true)
            }
            // The image opens the "today_detailed" page for this plan's bookIndex. The listener is
            // replaced on every render, so it always uses the latest plan.
            phrasePlanImg.setOnClickListener {
                FlutterBridge.openPage(
                    "today_detailed",
                    mapOf("bookIndex" to plan.studyPlan.bookIndex)
                )
            }
        }


    }

    /**
     * setPlanTv controls whether the progress text follows the enabled flag. The unset case passes
     * false so its book-selection click target keeps its current enabled state.
     */
    private fun setPhrasePlanEnabled(enabled: Boolean, setPlanTv: Boolean) {
        phrasePlanImg.isEnabled = enabled
        phrasePlanNameTv.isEnabled = enabled
        phraseDailyCountTv.isEnabled = enabled
        if (setPlanTv){
            phrasePlanProgressTv.isEnabled = enabled
        }
    }

    /**
     * Works only on the inflated extra panel; callers inflate it first. show comes from
     * BtnData.isPersonalized. Hiding also hides the exam-level entry, so that entry can appear
     * only alongside the essay card.
     */
    private fun renderEssayCard(essay: Essay?, show: Boolean) {

        if (!show) {
            extraView?.findViewById<View>(R.id.essay_category_container)?.visibility = View.GONE
            extraView?.findViewById<View>(R.id.exam_option_btn_container)?.visibility = View.GONE
        } else {

            extraView?.findViewById<View>(R.id.essay_category_container)?.visibility = View.VISIBLE
            extraView?.findViewById<TextView>(R.id.home_world_navigation_tv)?.also { sentenceTv ->
                val title = essay?.title ?: "背完单词，再读篇文章吧~"
                sentenceTv.text = title
                sentenceTv.setOnClickListener {
                    if (essay != null) {
                        val params = mutableMapOf<String, Any>(
                            "essayId" to essay.id
                        )
                        // categoryId is added only when present. The result callback registered in
                        // onViewCreated receives whatever the essay page returns.
                        essay.categoryId?.let {
                            params["categoryId"] = it.toInt()
                        }
                        val intent = FlutterBridge.buildIntent(
                            "essay",
                            params
                        )
                        essayDetailLauncher.launch(intent)
                    } else {
                        activityVM.setPosition(1)
                    }
                    // Logged on every tap, whether or not an essay exists.
                    AnalyticsEvents.logRecommendReadingArticle(requireContext())
                }
            }

            refreshExamEntry()
        }
    }

    /**
     * Shared by the mode-0 branch of renderStudyState and by the review-only popup, which uses it
     * as its anchor.
     */
    private lateinit var startStudyBtn: TextView
    @SuppressLint("SetTextI18n")
    private fun renderWordPlan(plan: EssayHomeViewModel.Plan){
        // Same layout rules as renderPhrasePlan, except that with no plan all four views,
        // including the progress text, are disabled and no book-selection click is set.
        if (plan.studyPlan == null) {
            wordPlanProgressTv.text = "未设置"
            wordPlanBookNameTv.text = "单词"
            wordPlanDailyCountTv.text = ""
            setWordPlanEnabled(false)
        } else {
            wordPlanProgressTv.text = "${plan.unlearnCount}/${plan.allCount}"
            wordPlanBookNameTv.text = plan.name
            if (!plan.studyPlan.isLearning) {
                //如果设置过词书，但是点过暂停
                wordPlanDailyCountTv.text = "0个/日"
                setWordPlanEnabled(false)
            } else {
                wordPlanDailyCountTv.text = "${plan.studyPlan.everyDayNumber}个/日"
                setWordPlanEnabled(true)
            }
            wordPlanImg.setOnClickListener {
                FlutterBridge.openPage(
                    "today_detailed",
                    mapOf("bookIndex" to plan.studyPlan.bookIndex)
                )
            }
        }
    }


    private fun setWordPlanEnabled(enabled: Boolean) {
        wordPlanImg.isEnabled = enabled
        wordPlanBookNameTv.isEnabled = enabled
        wordPlanDailyCountTv.isEnabled = enabled
        wordPlanProgressTv.isEnabled = enabled
    }

    private fun renderStory(story: ZMStory?) {
        // The story card is visible only while a story exists. Everything here sits in the extra
        // panel, so nothing is shown before that panel has been inflated.
        extraView?.findViewById<View>(R.id.study_story_container)?.visibility =
            if (story != null) View.VISIBLE else View.GONE
        if (story != null) {
            extraView?.let { view ->
                view.findViewById<TextView>(R.id.story_status).also { storyTv ->
                    storyTv.text = story.getShowStatus()
                    // The status colour is picked by code: IN uses the current-tab text colour,
                    // BAD uses the error colour, and any other code uses the primary colour.
                    when (story.status) {
                        ReviewStatus.IN.code -> storyTv.setTextColor(
                            ColorUtils.resolveThemeColor(requireContext(), R.attr.tabCurrentTextColor)
                        )
                        ReviewStatus.BAD.code -> storyTv.setTextColor(
                            ColorUtils.resolveThemeColor(requireContext(), R.attr.colorError)
                        )
                        else -> storyTv.setTextColor(
                            ColorUtils.resolveThemeColor(requireContext(), R.attr.colorPrimary)
                        )
                    }
                }
                view.findViewById<View>(R.id.link_study_story).setOnClickListener {
                    DeepLinkRouter.handleUrl(requireActivity(), story.storyRecordLink)
                    // For a passed story, the flag is stored locally and sent through UserAccount.
                    // Clearing currentStory makes its observer call renderStory(null), which hides
                    // this card.
                    if (story.isPass()) {
                        UserPreferences.putBooleanSetting("is_story_pass", true)
                        UserAccount.updateSetting(10001)
                        fragmentVM.currentStory.value = null
                    }
                }
            }
        }
    }

    /**
     * mode 0 shows the normal start button; modes 1 and 2 show the extra panel instead. Any other
     * mode only swaps visibility and sets no buttons.
     */
    private fun renderStudyState(b: EssayHomeViewModel.BtnData) {

        // On the first non-zero mode extraView is still null, so this line has no effect until
        // inflateExtraView runs below. When the mode later returns to 0, the already-inflated
        // panel is hidden here.
        extraView?.visibility = if (b.mode != 0) View.VISIBLE else View.GONE
        normalBtnContainer.visibility = if (b.mode == 0) View.VISIBLE else View.GONE
        when (b.mode) {
            2 -> {
                inflateExtraView()
                extraView?.findViewById<TextView>(R.id.study_im_btn)?.also { tv ->
                    tv.text = "巩固今日所学"
                    tv.setDebouncedClick {
                        startActivity(Intent(requireActivity(), MoreStudyActivity::class.java))
                    }
                }
                renderEssayCard(b.essay, b.isPersonalized)
                AnalyticsEvents.logFinishBeginStudy(requireActivity())
            }
            1 -> {
                inflateExtraView()
                extraView?.findViewById<TextView>(R.id.study_im_btn)?.also { tv ->
                    tv.text = "继续复习(${b.needReviewCount})"
                    tv.setDebouncedClick {
                        ExamRunActivity.start(requireActivity(), 1)
                    }
                }
                renderEssayCard(b.essay, b.isPersonalized)
                AnalyticsEvents.logFinishBeginStudy(requireActivity())
            }
            0 -> {
                startStudyBtn.text = "开始学习"
                reviewOnlyBtn.visibility = View.VISIBLE
                startStudyBtn.setDebouncedClick {
                    // The launch waits on runAfterSync. The lambda captures this BtnData, so
                    // isReviewOnly is the value from the state that set the listener.
                    fragmentVM.runAfterSync {
                        ExamRunActivity.start(requireActivity(), 0)
                        if (b.isReviewOnly) {
                            AnalyticsEvents.logReviewOnlyStart(requireActivity())
                        }
                        AnalyticsEvents.logBeginStudy(requireActivity())
                        UserPreferences.setFirstClickExamRunDate(System.currentTimeMillis())
                    }
                }
                // The background marks whether the review-only option was on in this state.
                if (b.isReviewOnly) {
                    startStudyBtn.setBackgroundResource(R.drawable.common_btn_bg)
                } else {
                    startStudyBtn.setBackgroundResource(R.drawable.btn_light_blue)
                }
            }
        }
    }

    private fun renderWordProgress(progress: EssayHomeViewModel.ProgressBean){
        // degree feeds the ring animation. The text view receives whether each task exists plus
        // the days left for each.
        animateWordProgress(progress.degree)
        wordPage1VariableTextView.setTexts(progress.hasWordTask,progress.hasPhraseTask,progress.wordLeftDays,progress.phraseLeftDays)
    }


    private fun showReviewOnlyPopup(view: View) {
        val popupView = LayoutInflater.from(activity).inflate(R.layout.review_only_popup_window, null)
        // The popup is as wide as the anchor and as tall as its content.
        val reviewOnlyPopupWindow = PopupWindow(popupView, view.measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        reviewOnlyPopupWindow.setBackgroundDrawable(ColorDrawable())
        reviewOnlyPopupWindow.update()
        // Focusable plus outside-touchable lets a tap outside close the popup; the background
        // drawable set above is what dismissal by outside touch relies on.
        reviewOnlyPopupWindow.isFocusable = true
        reviewOnlyPopupWindow.isOutsideTouchable = true
        // A drop-down normally sits below the anchor. Shifting it up by the anchor height plus
        // 50dp places its top 50dp above the anchor's top.
        reviewOnlyPopupWindow.showAsDropDown(view, 0, -(view.height + DensityUtil.dp2px(50f)), Gravity.TOP)
        val reviewOnlyCheck = popupView.findViewById<CheckBox>(R.id.review_only_check_box)
        reviewOnlyCheck.isChecked = UserPreferences.isReviewOnly()
        reviewOnlyCheck.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Review-only can be switched on only while reviews remain. For example, 30 due
                // and 30 done gives 0, so the box is reverted.
                if (UserPreferences.getTodayShouldReviewWordCount() - UserPreferences.getTodayReviewWordCount() <= 0 && !UserPreferences.isReviewOnly()) {
                    // Resetting the box re-enters this listener with isChecked false, so
                    // review-only is stored as false and the popup is dismissed before the toast
                    // call.
                    reviewOnlyCheck.isChecked = false
                    ToastUtils.showToastAsync("当前没有需要复习的单词")
                } else {
                    UserPreferences.setReviewOnly(true)
                }
            } else {
                UserPreferences.setReviewOnly(false)
            }
            // Runs after any change, including a reverted one, and the popup closes after each
            // choice.
            fragmentVM.uploadStories()
            reviewOnlyPopupWindow.dismiss()
        }
    }

    /**
     * Each option saves its level with updateToServer set, closes the sheet and then runs
     * callback, so callback sees the new level.
     */
    private fun showExamChoiceDialog(callback : () -> Unit) {
        val dialog =
            BaseBottomSheetDialogFragment()
        dialog.setTitle("请选择")
        dialog.setIconRes(R.drawable.icon_exam)
        val contentView = View.inflate(requireContext(), R.layout.layout_exam_choice, null)
        contentView.findViewById<View>(R.id.exam_home_kaoyan1).setOnClickListener {
            LevelManager.setLevel(BookLevel2.KAOYAN1.code, updateToServer = true)
            dialog.dismiss()
            callback.invoke()
        }
        contentView.findViewById<View>(R.id.exam_home_kaoyan2).setOnClickListener {
            LevelManager.setLevel(BookLevel2.KAOYAN2.code, updateToServer = true)
            dialog.dismiss()
            callback.invoke()
        }
        dialog.setContentView(contentView)
        dialog.show(childFragmentManager, "")
    }

    private fun refreshExamEntry(){
        // The entry is shown only for kaoyan levels. Its label always reflects LevelManager's
        // current level.
        if (!LevelManager.isKaoyanLevel()) {
            extraView?.findViewById<View>(R.id.exam_option_btn_container)?.visibility = View.GONE
        } else {
            extraView?.let { view ->
                view.findViewById<View>(R.id.exam_option_btn_container)?.visibility = View.VISIBLE
                val examBtn = view.findViewById<TextView>(R.id.exam_option_btn_tv)
                examBtn?.text = LevelManager.getLevel().label
                view.findViewById<View>(R.id.exam_option_btn)?.setOnClickListener {
                    // After a new level is picked, the label is refreshed and stories are fetched
                    // again.
                    showExamChoiceDialog {
                        examBtn?.text = LevelManager.getLevel().label
                        fragmentVM.fetchStories()
                    }
                }
            }
        }
    }

    private lateinit var essayDetailLauncher : ActivityResultLauncher<Intent>
    private fun bindViews(view: View){
        wordPage1RoundProgress = view.findViewById(R.id.wordPage1RoundProgress)
        wordPage1VariableTextView = view.findViewById(R.id.wordPage1VariableTextView)

        wordPlanDailyCountTv = view.findViewById(R.id.wordPlanDailyCountTv)
        wordPlanBookNameTv = view.findViewById(R.id.wordPlanBookNameTv)
        wordPlanImg = view.findViewById(R.id.wordPlanImg)
        wordPlanProgressTv = view.findViewById(R.id.wordPlanProgressTv)

        phraseDailyCountTv = view.findViewById(R.id.phraseDailyCountTv)
        phrasePlanNameTv = view.findViewById(R.id.phrasePlanNameTv)
        phrasePlanImg = view.findViewById(R.id.phrasePlanImg)
        phrasePlanProgressTv = view.findViewById(R.id.phrasePlanProgressTv)

        normalBtnContainer = view.findViewById(R.id.normalBtnContainer)
        // This is a ViewStub, not the panel itself; the panel exists only after inflateExtraView.
        extraViewStub = view.findViewById(R.id.study_extra_mode_btn_container)
        changePlanBtn = view.findViewById(R.id.changePlanBtn)

        reviewOnlyBtn = view.findViewById(R.id.reviewOnlyBtn)
        startStudyBtn = view.findViewById(R.id.startStudyBtn)
    }

    /**
     * A ViewStub can be inflated only once, because it removes itself from its parent. The null
     * check keeps later calls from inflating it again, and they reuse the same panel.
     */
    private fun inflateExtraView() {
        if (extraView == null) {
            extraView = extraViewStub?.inflate()
        }
    }

    /**
     * Assigned in initViews, where fragmentVM is the fragment-scoped StoryViewModel and activityVM
     * is the HomeViewModel shared at activity level.
     */
    lateinit var fragmentVM : StoryViewModel
    lateinit var activityVM : HomeViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.study_home_page, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Syncs again each time the page returns to the foreground; the results arrive through the
        // observers set in onViewCreated.
        fragmentVM.syncStories()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)

        // Registered here, before the fragment starts, as the result API requires.
        essayDetailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            val params = FlutterBridge.getResultParams(it.data)
            // Each value is parsed from its string form, and a missing one becomes -1. For
            // example, a result of essayId 42 and position 3 gives EssayDetailParams(42, 3, -1). A
            // non-numeric value makes toLong or toInt throw NumberFormatException.
            val essayId = params?.get("essayId")?.toString()?.toLong() ?: -1L
            val position = params?.get("position")?.toString()?.toInt() ?: -1
            val categoryId = params?.get("categoryId")?.toString()?.toInt() ?: -1
            // The result is posted to the activity-scoped model, not handled in this fragment.
            activityVM.refreshLiveData.value = EssayDetailParams(
                essayId,
                position,
                categoryId
            )
        }

        // Each stream feeds one render method. The null-checked ones ignore null values, while
        // syncState and currentStory pass theirs straight through.
        fragmentVM.syncState.observe(viewLifecycleOwner) { renderStudyState(it) }
        fragmentVM.storyList.observe(viewLifecycleOwner){it?.let { progress -> renderWordProgress(progress)}}
        fragmentVM.retryState.observe(viewLifecycleOwner){it?.let { plan -> renderWordPlan(plan)}}
        fragmentVM.failureState.observe(viewLifecycleOwner){it?.let { plan -> renderPhrasePlan(plan)}}
        fragmentVM.currentStory.observe(viewLifecycleOwner) { renderStory(it) }

        changePlanBtn.setOnClickListener {
            AnalyticsEvents.logChangeStudyMode(requireActivity(), "首页更改学习计划")
            requireActivity().startActivity(Intent(requireActivity(), SettingPlanActivity::class.java))
        }
        reviewOnlyBtn.setOnClickListener {
            showReviewOnlyPopup(startStudyBtn)
        }
    }

    override fun initViews() {
        val storyViewModel: StoryViewModel by viewModels()
        // The delegate is lazy, so the StoryViewModel is created on this first access.
        items.add(storyViewModel)
        fragmentVM = storyViewModel
        // Throws IllegalArgumentException when the fragment is not added. The check comes before
        // activityViewModels, which needs the fragment attached to an activity.
        require(isAdded) { "需要在isAdded()之后调用该方法" }
        val homeViewModel: HomeViewModel by activityViewModels()
        activityVM = homeViewModel
    }



}
