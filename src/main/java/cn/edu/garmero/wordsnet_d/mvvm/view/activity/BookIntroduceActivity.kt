/*
 * Shows a bottom-anchored sheet for one word book and lets the user pick it, try it, get it with
 * beans or go to recharge. onCreate reads the intent extras, registers observers on the
 * BookViewModel LiveData and then asks the view model to load the book. The bookResult observer
 * stores the book and renders it, choosing button labels and click actions from price, purchase
 * state, authority and the user's bean count. Button clicks call the view model, and its buyState
 * and updateState results end in returnResult. When fromMain is set, the outside tap, the close
 * button and back are all ignored, and no result is returned to the caller.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.Book
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority
import cn.edu.garmero.wordsnet_d.config.glide.GlideApp
import cn.edu.garmero.wordsnet_d.dialog.LoadingDialog
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.BookViewModel
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.ThemeManager
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlinx.android.synthetic.main.activity_book_introduce.*

class BookIntroduceActivity : AppCompatActivity() {
    // USE_AUTHORITY_CODE is the request code for the recharge screen; GET_BOOK_SUCCESS_CODE is the
    // result code this activity sets for its caller.
    companion object {
        const val USE_AUTHORITY_CODE = 100
        const val GET_BOOK_SUCCESS_CODE = 10
    }
    lateinit var vm: BookViewModel
    private var book: Book? = null
    // Assigned only after a valid bookId is read; renderBook reads it, and renderBook runs only
    // from an observer registered after this is set.
    private lateinit var userBookAuthority: UserBookAuthority
    // When true, the sheet cannot be dismissed and returnResult finishes without setting a result.
    private var fromMain: Boolean = false
    private var progressDialog: LoadingDialog? = null
    // Only type 1 gets the free-trial hint and the try button.
    private var bookType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        vm = ViewModelProvider(this)[BookViewModel::class.java]
        // The style is applied before super.onCreate and setContentView, so the layout is inflated
        // under the night or day variant.
        theme.applyStyle(if(ThemeManager.isNightMode()) R.style.FullScreenTransparentThemeNight else R.style.FullScreenTransparentTheme, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_introduce)
        setBottomGravity()
        initData()
    }

    private fun initData() {
        val bookId = intent.getIntExtra("bookId", -1)
        // A missing or negative id returns early, so no listeners, observers or load are set up
        // and the sheet stays empty.
        if (bookId < 0) {
            return
        }
        bookType = intent.getIntExtra("bookType", 1)
        userBookAuthority = AppContainer.getInstance().gson.fromJson(intent.getStringExtra("authority"), UserBookAuthority::class.java)
        fromMain = intent.getBooleanExtra("fromMain", false)
        val bookName = intent.getStringExtra("book")
        // 点击去除
        bookIntroduceOutSide.setOnClickListener { onCloseRequested() }
        bookIntroduceDialogClose.setOnClickListener { onCloseRequested() }
        // Returning true consumes every touch that reaches the sheet body itself, so those touches
        // go no further.
        bookIntroduceView.setOnTouchListener(TouchConsumer)

        // init observe
        vm.loadingMessage.observe(this, Observer {  message ->
            if (message == null) {
                dismissProgressDialog()
            } else {
                showLoading(message)
            }
        })
        vm.buyState.observe(this, Observer { result ->
            if (result == true) {
                ToastUtils.showToast("购买成功")
                // A purchase reports useAuthority=false, while a successful trial below reports
                // true.
                returnResult(false)
            } else {
                ToastUtils.showToast("购买失败，请稍后再试")
            }
        })
        vm.updateState.observe(this, Observer { result ->
            if (result == true) {
                ToastUtils.showToast("试用成功")
                returnResult(true)
            } else {
                ToastUtils.showToast("试用失败，请稍后再试")
            }
        })
        vm.bookResult.observe(this, Observer { bookData ->
            book = bookData.first
            bookData.first?.let { renderBook(it, bookData.second) }
        })

        vm.loadBook(bookName, bookId)
    }

    // A single LoadingDialog is created lazily on first use and is then reused: its message is
    // updated and it is reshown if hidden.
    private fun showLoading(message: CharSequence) {
        val dialog = progressDialog
        if (dialog == null) {
            progressDialog = LoadingDialog(this, message)
            progressDialog!!.show()
            return
        }
        if (dialog.isShowing) {
            dialog.setMessage(message)
        } else {
            dialog.setMessage(message)
            dialog.show()
        }
    }

    private fun dismissProgressDialog() {
        val dialog = progressDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun renderBook(book: Book, zmd : Int) {
        GlideApp.with(this).load(book.bookImg ?: "")
                .placeholder(R.drawable.five_default)
                .error(R.drawable.five_default)
                .transform(RoundedCorners(DensityUtil.dp2px(6f)))
                .into(bookIntroduceImg)
        bookIntroduceNameTv.text = book.name
        // Example: a book in the DB with 30 unlearned words out of 100 shows "30/100". With 0
        // unlearned it shows the finished label, and a book not in the DB shows its total word
        // count.
        bookIntroduceCountTv.text = if (book.isExistInDB) {
            if (book.unlearnCount == 0) "已完成" else "${book.unlearnCount}/${book.wordCount}"
        } else {
            "共${book.wordCount}词"
        }
        val bookUseCountTv = findViewById<TextView>(R.id.useCountTv)
        // A null price counts as 0, so the learner count appears only for a non-zero type with a
        // non-zero price.
        if(book.type != 0 && (book.price?:0) != 0){
            bookUseCountTv.visibility = View.VISIBLE
            bookUseCountTv.text = "${book.content?.use_count ?:0}人在背"
        }else{
            bookUseCountTv.visibility = View.GONE
        }
        // When there is no positive price, the price, the bean balance and both extra description
        // lines are hidden.
        val hasPrice = (book.price ?: 0) > 0
        val bookIntroducePriceTv = findViewById<TextView>(R.id.bookIntroducePriceTv)
        val bookIntroduceZmdTv = findViewById<TextView>(R.id.bookIntroduceZmdTv)
        if (hasPrice) {
            bookIntroducePriceTv.visibility = View.VISIBLE
            bookIntroducePriceTv.text = "${book.price}豆"
            bookIntroduceZmdTv.visibility = View.VISIBLE
            bookIntroduceZmdTv.text = "当前拥有：${zmd}豆"
        } else {
            bookIntroducePriceTv.visibility = View.GONE
            bookIntroduceZmdTv.visibility = View.GONE
            bookIntroduceTv2.visibility = View.GONE
            bookIntroduceTv3.visibility = View.GONE
        }
        bookIntroduceTv1.text = book.content?.new_des
        if (bookType == 1) {
            if (userBookAuthority.showTryHint()) {
                // A missing freeTryTime defaults to 1 day in the hint.
                val tryFreeDay = userBookAuthority.content?.freeTryTime ?: 1
                bookIntroduceTv2.text = "本词书可免费试用 $tryFreeDay 天，" +
                        " $tryFreeDay 天后你可以通过支付知米豆获取本词书;"
            }
        }
        // A missing endTime counts as 0, which is always earlier than now, so the trial is treated
        // as ended unless endTime is set in the future.
        val isTryEnd = userBookAuthority.bookAuthority == UserBookAuthority.Authority.END.value || (userBookAuthority.content?.endTime ?: 0L) < System.currentTimeMillis()
        if (isTryEnd && fromMain) {
            bookIntroduceTv0.visibility = View.VISIBLE
        }

        val bookIntroduceBtn1 = findViewById<TextView>(R.id.bookIntroduceBtn1)
        val bookIntroduceBtn2 = findViewById<TextView>(R.id.bookIntroduceBtn2)

        // The when branches are checked in order and the first match wins: camp privilege, then a
        // type-1 trial, then an ended trial from main, then an affordable price, and otherwise
        // recharge. Example: with price 50, zmd 30, no CAN_TRY and no ended trial, the recharge
        // branch applies.
        if ((book.price ?: 0) != 0 && !book.isBuy) {
            when {
                userBookAuthority.bookAuthority == UserBookAuthority.Authority.CAMP.value  -> {
                    bookIntroduceBtn1.text = "单词训练营特权"
                    bookIntroduceBtn1.setOnClickListener{requestAuthority(true)}
                    bookIntroduceBtn2.visibility = View.GONE
                }
                bookType == 1 && userBookAuthority.bookAuthority == UserBookAuthority.Authority.CAN_TRY.value -> {
                    bookIntroduceBtn1.text = "现在试用"
                    bookIntroduceBtn1.setOnClickListener{requestRefresh()}
                    renderActionButton(bookIntroduceBtn2, zmd, book.price ?: 0)
                }
                isTryEnd && fromMain -> {
                    bookIntroduceBtn1.text = "更换词书"
                    bookIntroduceBtn1.setOnClickListener { openSelectBook() }
                    renderActionButton(bookIntroduceBtn2, zmd, book.price ?: 0)
                }
                zmd >= (book.price ?: 0) -> {
                    bookIntroduceBtn1.text = "立即获取"
                    bookIntroduceBtn1.setOnClickListener{requestAuthority(false)}
                    bookIntroduceBtn2.visibility = View.GONE
                }
                else -> {
                    bookIntroduceBtn1.text = "充值"
                    bookIntroduceBtn1.setOnClickListener { openRecharge() }
                    bookIntroduceBtn2.visibility = View.GONE
                }
            }
        } else {
            // Free or already bought books just return the book to the caller.
            bookIntroduceBtn1.text = "选它"
            bookIntroduceBtn1.setOnClickListener{ returnResult(false)}
            bookIntroduceBtn2.visibility = View.GONE
        }
    }

    // This shows the second button in every case. With zmd 50 and price 50 it offers to get the
    // book; with zmd 49 it offers recharge.
    private fun renderActionButton(view: TextView, zmd: Int, price : Int) {
        if (zmd >= price) {
            view.text = "立即获取"
                view.setOnClickListener{requestAuthority(false)}
            view.visibility = View.VISIBLE
        } else {
            view.text = "充值"
            view.setOnClickListener { openRecharge() }
            view.visibility = View.VISIBLE
        }
    }

    private fun requestAuthority(isTrain : Boolean){
        vm.buyBook(isTrain)
    }

    // The result of the recharge screen comes back through onActivityResult under
    // USE_AUTHORITY_CODE.
    private fun openRecharge() {
        val intent = Intent(this, RechargeActivity::class.java)
        startActivityForResult(intent, USE_AUTHORITY_CODE)
    }

    private fun requestRefresh() {
        vm.updateBook()
    }

    private fun openSelectBook(){
        // This uses startActivity rather than startActivityForResult, so this sheet stays open
        // underneath and receives nothing back.
        val intent = Intent(this, SelectBookActivity::class.java)
        intent.putExtra("bookType", 1)
        intent.putExtra("startMode", 2)
        startActivity(intent)
    }

    private fun onCloseRequested() {
        // A sheet opened from main can only be left through one of its action buttons.
        if (!fromMain) {
            finishWithTransition()
        }
    }

    private fun finishWithTransition() {
        finish()
        // Called after finish, this gives no enter animation and slides the sheet out at the
        // bottom.
        overridePendingTransition(0, R.anim.activity_bottom_out)
    }

    override fun onBackPressed() {
        // Back is swallowed when fromMain is set, matching onCloseRequested.
        if (!fromMain) {
            super.onBackPressed()
        }
    }

    private fun setBottomGravity(){
        val window = window
        val att = window.attributes
        att.gravity = Gravity.BOTTOM
        window.attributes = att
    }

    // The isTryEnd argument is written as the useAuthority extra, and the book is passed as Gson
    // JSON, which may be null.
    private fun returnResult(isTryEnd : Boolean) {
        if (fromMain) {
            finishWithTransition()
        } else {
            val intent = Intent()
            intent.putExtra("useAuthority", isTryEnd)
            intent.putExtra("book", AppContainer.getInstance().gson.toJson(book))
            setResult(GET_BOOK_SUCCESS_CODE, intent)
            finishWithTransition()
        }
    }
        // Only resultCode 1 from the recharge screen triggers vm.loadWordCount; every other code
        // is ignored.
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // 判断RequestCode
            if (requestCode == USE_AUTHORITY_CODE) {
                // 判断结果
                if (resultCode == 1) {
                    vm.loadWordCount()
                }
            }
        }

    // Holds no state, so one shared instance can serve as the listener.
    private object TouchConsumer : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }
}
