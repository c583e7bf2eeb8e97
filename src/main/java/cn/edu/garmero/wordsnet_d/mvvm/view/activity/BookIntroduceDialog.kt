/*
 * Shows one word book's details in a non-draggable bottom sheet and offers select, trial,
 * purchase, recharge or change-book actions, depending on price, purchase state and the user's
 * authority for the book. onCreate registers the recharge launcher and onSheetCreated resolves the
 * view models. onBindContent inflates the layout and calls initData, which reads the arguments,
 * subscribes to BookViewModel's LiveData and asks it to load the book. Each bookResult runs
 * bindBookInfo, which fills the views and wires the buttons. Purchase and trial outcomes come back
 * through buyState and updateState, which close the sheet via finishWithResult.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseBottomSheetDialogFragment
import cn.edu.garmero.wordsnet_d.bean.Book
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.BookViewModel
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.SelectBookViewModel
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.dialog.LoadingDialog
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlinx.android.synthetic.main.activity_book_introduce.view.*

class BookIntroduceDialog : BaseBottomSheetDialogFragment() {

    // Only assigned when the host activity is SelectBookActivity, so finishWithResult can hand the
    // chosen book back; otherwise it stays null and that hand-off is skipped.
    private var selectBookViewModel: SelectBookViewModel? = null
    private lateinit var vm: BookViewModel

    // Registered in onCreate because the Activity Result API rejects registration once the
    // fragment has started.
    private lateinit var rechargeLauncher: ActivityResultLauncher<Intent>

    // Set from each bookResult, even when that result carries no book; finishWithResult expects it
    // to be non-null outside the main-page flow.
    private var book: Book? = null
    // Parsed from the "authority" argument in initData before any observer is attached, so
    // bindBookInfo can always read it.
    private lateinit var userBookAuthority: UserBookAuthority
    // Defaults to 1; the trial hint and the trial button only appear for type 1.
    private var bookType: Int = 1
    // True when opened from the main page: the sheet cannot be cancelled or closed, the expiry
    // notice and change-book button become possible, and finishing just dismisses.
    private var fromMain = false
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rechargeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            this.onRechargeResult(it)
        }
    }

    override fun closeSheet() {
        // 从主页打开时禁止直接关闭
        if (!fromMain) {
            super.closeSheet()
        }
    }

    override fun onBindContent(parentView: ViewGroup) {
        super.onBindContent(parentView)
        val contentView = layoutInflater.inflate(R.layout.activity_book_introduce, null)
        // The outside area fills the screen in the activity form only; in the sheet it would push the buttons off the screen.
        contentView.bookIntroduceOutSide.visibility = View.GONE
        initData(contentView)
        setContentView(contentView)
        // Together with the closeSheet override, this keeps the main-page sheet open until an
        // action dismisses it.
        if (fromMain) {
            isCancelable = false
        }
        isDraggable = false
    }

    override fun onSheetCreated() {
        super.onSheetCreated()
        // initData uses vm, so it has to be assigned before onBindContent runs.
        vm = viewModels<BookViewModel>().value
        if (requireActivity() is SelectBookActivity) {
            if (!isAdded) {
                throw IllegalArgumentException("需要在isAdded()之后调用该方法")
            }
            selectBookViewModel = activityViewModels<SelectBookViewModel>().value
        }
    }

    private fun bindBookInfo(parent: View, book: Book, useableZMD: Int) {

        // A null image URL is passed as an empty string; the placeholder and error images are the
        // same holder icon.
        GlideRequestManagers.withFragment(this).load(book.bookImg ?: "")
                .error(R.drawable.icon_book_holder)
                .placeholder(R.drawable.icon_book_holder)
                .transform(RoundedCorners(DensityUtil.dp2px(6f)))
                .into(parent.bookIntroduceImg)

        // name
        parent.bookIntroduceNameTv.text = book.name
        // wordCount
        parent.bookIntroduceCountTv.text = if (book.isExistInDB) {
            if (book.unlearnCount?.toInt() != 0) {
                "${book.unlearnCount}/${book.wordCount}"
            } else {
                "已完成"
            }
        } else {
            "共${book.wordCount}词"
        }

        // The learner count is only shown for books whose type is not 0 and whose price is not
        // zero.
        if (book.type != 0 && (book.price ?: 0) != 0) {
            parent.useCountTv.visibility = View.VISIBLE
            parent.useCountTv.text = "${book.content?.use_count ?: 0}人在背"
        } else {
            parent.useCountTv.visibility = View.GONE
        }

        val price = book.price ?: 0
        // Example: price 30 and a balance of 12 show "30豆" and "当前拥有：12豆"; a free book hides the
        // price, the balance and both hint lines Tv2 and Tv3.
        if (price > 0) {
            parent.bookIntroducePriceTv.visibility = View.VISIBLE
            parent.bookIntroducePriceTv.text = "${book.price}豆"

            parent.bookIntroduceZmdTv.visibility = View.VISIBLE
            parent.bookIntroduceZmdTv.text = "当前拥有：" + useableZMD + "豆"
        } else {
            parent.bookIntroducePriceTv.visibility = View.GONE
            parent.bookIntroduceZmdTv.visibility = View.GONE
            parent.bookIntroduceTv2.visibility = View.GONE
            parent.bookIntroduceTv3.visibility = View.GONE
        }

        parent.bookIntroduceTv1.text = book.content?.new_des

        // When content is missing the trial length falls back to 1 day.
        if (bookType == 1 && userBookAuthority.showTryHint()) {
            // 说明可以试用n天，n天后需购买
            val tryTime = userBookAuthority.content?.freeTryTime ?: 1
            parent.bookIntroduceTv2.text = "本词书可免费试用 $tryTime 天， $tryTime 天后你可以通过支付学习豆获取本词书;"
        }

        // check end
        val isEnd = userBookAuthority.bookAuthority == UserBookAuthority.Authority.END.value
                || (userBookAuthority.content?.endTime ?: 0L) < System.currentTimeMillis()
        if (isEnd && fromMain) {
            parent.bookIntroduceTv0.visibility = View.VISIBLE
        }

        // buttons
        if (price == 0 || book.isBuy) { // 免费或已购买词库
            parent.bookIntroduceBtn1.text = "选它"
            parent.bookIntroduceBtn1.setOnClickListener {
                this.onSelectClicked(it)
            }
            parent.bookIntroduceBtn2.visibility = View.GONE
        } else { // 非免费词库&&未购买
            if (userBookAuthority.bookAuthority == UserBookAuthority.Authority.CAMP.value) { // 训练营赠送，并且未购买词库
                parent.bookIntroduceBtn1.text = "单词训练营特权"
                parent.bookIntroduceBtn1.setOnClickListener {
                    this.onCampBuyClicked(it)
                }
                parent.bookIntroduceBtn2.visibility = View.GONE
            } else { // 不是训练营赠送
                // 可以试用，但是未开始试用（非普通词库不存在试用一说）
                if (bookType == 1 && userBookAuthority.bookAuthority == UserBookAuthority.Authority.CAN_TRY.value) {
                    parent.bookIntroduceBtn1.text = "现在试用"
                    parent.bookIntroduceBtn1.setOnClickListener {
                        this.onStartTrialClicked(it)
                    }
                    bindAcquireButton(parent.bookIntroduceBtn2, useableZMD, price)
                } else {
                    if (isEnd && fromMain) { // 过期，从mainActivity启动
                        if (fromMain) {
                            parent.bookIntroduceBtn1.text = "更换词书"
                            parent.bookIntroduceBtn1.setOnClickListener {
                                this.onChangeBookClicked(it)
                            }
                            bindAcquireButton(parent.bookIntroduceBtn2, useableZMD, price)
                        } else {
                            bindAcquireButton(parent.bookIntroduceBtn1, useableZMD, price)
                            parent.bookIntroduceBtn2.visibility = View.GONE
                        }
                    } else { // 直接购买
                        if (useableZMD < price) { // 充值
                            parent.bookIntroduceBtn1.text = "充值"
                            parent.bookIntroduceBtn1.setOnClickListener {
                                onRechargeButtonClicked(it)
                            }
                            parent.bookIntroduceBtn2.visibility = View.GONE
                        } else {
                            parent.bookIntroduceBtn1.text = "立即获取"
                            parent.bookIntroduceBtn1.setOnClickListener {
                                this.onAcquireClicked(it)
                            }
                            parent.bookIntroduceBtn2.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    // The button always ends up visible; a balance equal to the price counts as enough, so 30
    // against 30 shows "立即获取".
    private fun bindAcquireButton(btn:TextView, hasZmd:Int, price:Int) {
        if (hasZmd >= price) {
            btn.text = "立即获取"
            btn.setOnClickListener {
                this.onBuyClicked(it)
            }
            btn.visibility = View.VISIBLE
        } else { // 充值
            btn.text = "充值"
            btn.setOnClickListener {
                this.onRechargeClicked(it)
            }
            btn.visibility = View.VISIBLE
        }
    }

    private fun initData(contentView: View) {
        // A missing or negative bookId returns before any observer is registered, leaving the
        // views unbound and userBookAuthority uninitialised.
        val bookId = arguments?.getInt("bookId", -1) ?: -1
        if (bookId < 0 || arguments == null) {
            return
        }
        bookType = requireArguments().getInt("bookType", 1)
        userBookAuthority = AppContainer.getInstance().gson.fromJson(requireArguments().getString("authority"), UserBookAuthority::class.java)
        fromMain = requireArguments().getBoolean("fromMain", false)
        val bookJson = requireArguments().getString("book")

        // A null message hides the loading dialog; any other message shows it or updates its text.
        vm.loadingMessage.observe(this) {
            if (it == null) {
                dismissLoading()
            } else {
                showLoading(it)
            }
        }

        // A successful purchase finishes with isTrial false; a failure only shows a toast and
        // keeps the sheet open.
        vm.buyState.observe(this) {
            if (it == true) {
                ToastUtils.showToastAsync("购买成功")
                this.finishWithResult(false)
            } else {
                ToastUtils.showToastAsync("购买失败，请稍后再试")
            }
        }
        // A successful trial start finishes with isTrial true so the selection is marked as a
        // trial.
        vm.updateState.observe(this) {
            if (it == true) {
                ToastUtils.showToastAsync("试用成功")
                this.finishWithResult(true)
            } else {
                ToastUtils.showToastAsync("试用失败，请稍后再试")
            }
        }
        // The pair carries the book and the user's usable bean balance, which bindBookInfo
        // compares with the price.
        vm.bookResult.observe(this) {
            book = it.first
            if (it.first != null) {
                this.bindBookInfo(contentView, it.first!!, it.second)
            }
        }
        // Called only after all observers are attached, passing the raw book JSON together with
        // the id.
        vm.loadBook(bookJson, bookId)
    }

    private fun dismissLoading() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun showLoading(message: CharSequence) {
        // The loading dialog is created on first use and reused afterwards, with its message
        // replaced each time.
        loadingDialog.let {
            if (it == null) {
                loadingDialog = LoadingDialog(requireActivity(), message)
                loadingDialog?.show()
            } else {
                if (it.isShowing) {
                    loadingDialog?.setMessage(message)
                } else {
                    loadingDialog?.setMessage(message)
                    loadingDialog?.show()
                }
            }
        }
    }

    private fun onRechargeResult(result: ActivityResult?) {
        // Only result code 1 makes the view model reload; any other code, including a cancelled
        // recharge, leaves the sheet unchanged.
        if (result != null && result.resultCode == 1) {
            vm.loadWordCount()
        }
    }

    // 立即获取
    private fun onBuyClicked(v: View) {
        purchaseBook(false)
    }

    // 充值
    private fun onRechargeClicked(v: View) {
        openRecharge()
    }

    // 立即获取
    private fun onAcquireClicked(v: View) {
        purchaseBook(false)
    }

    // 现在试用
    private fun onStartTrialClicked(v: View) {
        startTrial()
    }

    // 更换词书
    private fun onChangeBookClicked(v: View) {
        openSelectBook()
    }

    // 训练营提供的词书购买
    private fun onCampBuyClicked(v: View) {
        purchaseBook(true)
    }

    // 选它
    private fun onSelectClicked(v: View) {
        finishWithResult(false)
    }

    private fun onRechargeButtonClicked(v: View) {
        openRecharge()
    }

    // isFree is true only for the camp-privilege path; the other purchase buttons pass false.
    private fun purchaseBook(isFree: Boolean) {
        vm.buyBook(isFree)
    }

    // Opens book selection in startMode 2 for type-1 books without dismissing this sheet.
    private fun openSelectBook() {
        val intent = Intent(requireActivity(), SelectBookActivity::class.java)
        intent.putExtra("bookType", 1)
        intent.putExtra("startMode", 2)
        startActivity(intent)
    }

    // From the main page the sheet just closes; otherwise the book and the trial flag go to
    // SelectBookViewModel first, then the sheet closes.
    private fun finishWithResult(isTrial: Boolean) {
        if (this.fromMain) {
            dismiss()
        } else {
            selectBookViewModel?.selectBook(book!!, isTrial)
            dismiss()
        }
    }

    private fun openRecharge() {
        rechargeLauncher.launch(Intent(requireActivity(), RechargeActivity::class.java))
    }

    private fun startTrial() {
        vm.updateBook()
    }
}
