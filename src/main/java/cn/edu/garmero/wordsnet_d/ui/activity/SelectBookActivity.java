/*
 * Runs a drill-down picker for choosing a vocabulary book over up to four floors of
 * SelectBookFragment screens. Each click comes back through onFloorClick, which stores the index,
 * opens the next floor with a Bundle of arguments and pushes a matching title. Fragments are
 * tagged and back-stacked by floor number while titleStack moves in step, so goBack drops one of
 * each. Once a book is picked, handleBookClick sends paid, unpurchased books through login and
 * UnlockDialog. chooseBook then turns the choice into a StudyPlan, handled according to the
 * startMode extra. Static fields hold the textbook titles and a pendingRefresh flag that onResume
 * reads.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.api.ApiService;
import cn.edu.garmero.wordsnet_d.api.SessionManager;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.ProductList;
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan;
import cn.edu.garmero.wordsnet_d.callback.LoginCallback;
import cn.edu.garmero.wordsnet_d.config.NewWordsConfig;
import cn.edu.garmero.wordsnet_d.db.AppSettings;
import cn.edu.garmero.wordsnet_d.db.UserInfoDao;
import cn.edu.garmero.wordsnet_d.listener.FloorClickListener;
import cn.edu.garmero.wordsnet_d.listener.LoginListener;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.ui.dialog.CustomDialog;
import cn.edu.garmero.wordsnet_d.ui.dialog.LoadingDialog;
import cn.edu.garmero.wordsnet_d.ui.dialog.UnlockDialog;
import cn.edu.garmero.wordsnet_d.ui.fragment.login.LoginObserver;
import cn.edu.garmero.wordsnet_d.ui.fragment.selectbook.FirstFloorFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.selectbook.FourthFloorFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.selectbook.SecondFloorFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.selectbook.SelectBookFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.selectbook.ThirdFloorFragment;
import cn.edu.garmero.wordsnet_d.util.Analytics;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;
import cn.edu.garmero.wordsnet_d.util.rx.RxSchedulers;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.annotations.NonNull;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes floor clicks as FloorClickListener and login completion as LoginCallback, which re-runs
 * chooseBook for the last clicked book.
 */
public class SelectBookActivity extends BaseActivity2 implements FloorClickListener, LoginCallback {

    /**
     * Set from startMode in initData before initBookCounts reads it; true only in book-change
     * mode, and passed to the fragments as shouldHiddenPaid.
     */
    private static boolean hidePaidBooks;
    /**
     * The startMode value for changing books; besides hiding paid books, it shares mode 0's
     * background colour, its new-plan check and its SettingPlanActivity route.
     */
    public static int modeBookChoose = 2;   //更换词汇书模式
    /**
     * Both titles are rebuilt on each initData with the summed array lengths in brackets.
     */
    public static String juniorBookTitle;     //初中教材配套标题
    public static String seniorBookTitle;     //高中教材配套标题
    /**
     * Read and cleared in onResume: when set, the unlock dialog for clickedIndex is created or
     * refreshed instead of cancelled.
     */
    public static boolean pendingRefresh;

    private SelectBookFragment currentFragment = null;
    /**
     * Floor 1 to 4; each click handler sets it before showFragment, which uses it to choose the
     * fragment class and tag.
     */
    private int currentFloor = 1;
    /**
     * Holds one title per shown floor, pushed with each forward step and popped in goBack; the top
     * entry is the title bar text.
     */
    private Stack<String> titleStack;
    private int bookType; //可以选择的词汇书类型
    private int startMode; //开始模式，根据不同的开始模式进行逻辑处理
    private int wordCount;
    private TextView hintView;
    /**
     * -1 means no click yet; clickedIndex != -1 guards the paid-status check in onResume, and
     * onLoginSuccess replays it.
     */
    private int firstFloorIndex = -1, secondFloorIndex = -1, clickedIndex = -1;
    /**
     * Set to -100 or -300 only when the floor-1 index matches that sentinel; otherwise it keeps
     * its previous value, which starts at 0.
     */
    private int publishType; //第二层点击的出版社存放的类型值
    private UserInfoDao dataHelper;
    private LoginListener loginListener;
    private UnlockDialog unlockDialog;
    private LoadingDialog dialog;

    /**
     * The intent carries only startMode, so initData falls back to bookType 1 for screens opened
     * this way.
     */
    public static void start(Context context, int startMode) {
        Intent start = new Intent(context, SelectBookActivity.class);
        start.putExtra("startMode", startMode);
        context.startActivity(start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_book_after);
        // hintView must be looked up before initData, because updateHintVisibility uses it.
        initHintView();
        initData();
    }

    private void initHintView() {
        hintView = (TextView) findViewById(R.id.hint);
    }

    private void initData() {
        SelectBookFragment.register(this);
        titleStack = new Stack<>();
        dataHelper = UserInfoDao.getInstance(this);
        bookType = getIntent().getIntExtra("bookType", 1); //默认选择单词类型词汇书
        startMode = getIntent().getIntExtra("startMode", 0);
        // Must come before initBookCounts, which chooses the _hidden_paid arrays from this flag.
        hidePaidBooks = startMode == modeBookChoose;
        initBookCounts();

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Mode 0 labels the first screen as plan setup and styles the title bar; the other modes
        // use the book-choice title, and mode 2 also takes the title bar colour as background.
        if(startMode == 0) {
            titleStack.push("设置学习计划");
            findViewById(R.id.select_book_layout).setBackgroundColor(getResources().getColor(R.color.title_bar_color));
            applyPlanTitleBarStyle();
        } else {
            titleStack.push("选择词汇书");
            if(startMode == modeBookChoose) //更换词汇书模式
                findViewById(R.id.select_book_layout).setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        // false shows the pushed title without popping anything.
        updateTitle(false);
        updateHintVisibility();
        // The request runs alongside the first fragment; its callbacks refresh whichever fragment
        // is current when it ends.
        loadProductList();
        initLoginListener();
        // Floor 1 gets the book type and the paid-hiding flag; currentFloor is still 1 here.
        Bundle bundle = new Bundle();
        bundle.putInt("bookType", bookType);
        bundle.putBoolean("shouldHiddenPaid", hidePaidBooks);
        showFragment(bundle);
    }

    /**
     * Sums the lengths of the integer arrays book_100 to book_108 (nine arrays) and book_300 to
     * book_305 (six). getIdentifier returns 0 when no resource matches, so with hidePaidBooks a
     * missing book_3xx_hidden_paid falls back to the plain array. For example, nine junior arrays
     * of 5 entries each give the title 初中教材配套(45).
     */
    private void initBookCounts() {
        int juniorBookCount = 0;
        for (int i = 0; i <= 8; i++) {
            int id = context.getResources().getIdentifier("book_" + (i + 100), "array",
                    context.getPackageName());
            juniorBookCount += getArrayLength(id);
        }
        juniorBookTitle = "初中教材配套(" + juniorBookCount + ")";
        int seniorBookCount = 0;
        for (int i = 0; i <= 5; i++) {
            int id = 0;
            if(hidePaidBooks){
                id = context.getResources().getIdentifier("book_" + (i + 300) + "_hidden_paid", "array",
                        context.getPackageName());
            }
            if(id<=0){
                id = context.getResources().getIdentifier("book_" + (i + 300), "array",
                        context.getPackageName());
            }

            seniorBookCount += getArrayLength(id);
        }
        seniorBookTitle = "高中教材配套(" + seniorBookCount + ")";
    }

    /**
     * The listener is registered with LoginObserver only when the login dialog's confirm button is
     * pressed; a login redraws the current floor, and a logout is ignored.
     */
    private void initLoginListener() {
        loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                if(currentFragment != null){
                    currentFragment.refresh();
                }
            }

            @Override
            public void onLogout() {

            }
        };
    }

    private void updateHintVisibility() {
        if(!AppSettings.isHintEnabled()){
            hintView.setVisibility(View.GONE);
        }
        else {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Success and error both refresh the current fragment, so the floor is redrawn whether or not
     * the product list arrived; the list itself is not read here.
     */
    void loadProductList() {
        ApiService.getInstance().getProductList()
                .a(RxSchedulers.bindLifecycle(this))
                .a(RxSchedulers.ioToMain())
                .a(RxSchedulers.withLoading(this,"加载中..."))
                .a(new SimpleObserver<ProductList>() {
                    @Override
                    public void onNext(@NonNull ProductList productList) {
                        if(currentFragment != null){
                            currentFragment.refresh();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if(currentFragment != null){
                            currentFragment.refresh();
                        }
                    }
                });

    }

    /**
     * Creates a new fragment for currentFloor and uses the floor number as a string, such as "3",
     * for both its tag and its back-stack name. From floor 2 up, the fragment tagged with the
     * previous floor is also passed to the transaction. A currentFloor outside 1 to 4 would leave
     * currentFragment unchanged and reuse the previous instance.
     */
    private void showFragment(Bundle bundle) {
        switch (currentFloor){
            case 1:
                currentFragment = new FirstFloorFragment();
                break;
            case 2:
                currentFragment = new SecondFloorFragment();
                break;
            case 3:
                currentFragment = new ThirdFloorFragment();
                break;
            case 4:
                currentFragment = new FourthFloorFragment();
                break;
            default:
                break;
        }
        currentFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(currentFloor > 1){
            transaction.b(getSupportFragmentManager().findFragmentByTag("" + (currentFloor -1)));
        }
        transaction.a(R.id.fragment_container, currentFragment, "" + currentFloor);
        // Every floor, the first included, gets a back-stack entry; goBack finishes the activity
        // when only one is left.
        transaction.addToBackStack("" + currentFloor);
        transaction.c();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initData and by the login dialog.
        SelectBookFragment.unregister(this);
        LoginObserver.unregister(loginListener);
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onFloorClick(int floor, int clickIndex, String realTitle) {
        // Only floor 1 records its index here; floor 2 stores its own in onPublishClick.
        if(floor == 1) {
            firstFloorIndex = clickIndex;
            onFirstFloorClick(clickIndex, realTitle);
        }
        else if(floor == 2)
            onPublishClick(clickIndex);
        else if(floor == 3)
            onThirdFloorClick(clickIndex);
        else if(floor == 4)
            onFourthFloorClick(clickIndex);
        Logger.debug("floor:"+floor+",clickIndex:"+clickIndex);
    }

    private void onFirstFloorClick(int clickIndex, String realTitle){
        // Type 1 (word books) drills down to publishers; any other type treats the floor-1 index
        // as the book index and picks it directly, ignoring books with no words.
        if(bookType == 1) {
            currentFloor = 2;
            Bundle bundle = new Bundle();
            bundle.putInt("firstFloorClickPosition", clickIndex); //传到出版社选择那里
            bundle.putBoolean("shouldHiddenPaid", hidePaidBooks);
            showFragment(bundle);
            // The title is pushed after the fragment, so both stacks grow together.
            titleStack.push(realTitle);
            updateTitle(false);
        } else {
            clickedIndex = clickIndex;
            wordCount = dataHelper.getWordCount(clickIndex);
            if(wordCount == 0) return;
            handleBookClick(clickIndex);
        }
    }

    // -100：初中教材配套，-300：高中教材配套
    private void onPublishClick(int clickIndex){
        // The two sentinels open the textbook volumes on floor 3; any other value is a book index.
        if(clickIndex == -300 || clickIndex == -100) {
            currentFloor = 3;
            secondFloorIndex = clickIndex;
            // publishType changes only when the sentinel matches the floor-1 choice, e.g.
            // firstFloorIndex 0 with -100 gives -100, while 0 with -300 keeps the old value.
            if(firstFloorIndex == 0 && secondFloorIndex == -100)
                publishType = -100;
            else if(firstFloorIndex == 1 && secondFloorIndex == -300)
                publishType = -300;
            Bundle bundle = new Bundle();
            bundle.putInt("whichPublish", publishType);
            showFragment(bundle);
            // Any publishType other than -100, the initial 0 included, shows the senior title.
            String realTitle = publishType == -100 ? juniorBookTitle : seniorBookTitle;
            titleStack.push(realTitle);
            updateTitle(false);
        }
        else {
            clickedIndex = clickIndex;
            wordCount = dataHelper.getWordCount(clickIndex);
            // Books with zero words are ignored, as on the other floors.
            if(wordCount > 0)
                handleBookClick(clickIndex);
        }
    }

    private void onThirdFloorClick(int clickIndex){
        currentFloor = 4;
        Bundle bundle = new Bundle();
        bundle.putInt("whichPublish", publishType);
        bundle.putInt("thirdFloorClickPosition", clickIndex); //传到分册选择那里
        bundle.putBoolean("shouldHiddenPaid", hidePaidBooks);
        showFragment(bundle);
        String realTitle;
        // clickIndex must fall within the junior or senior title array chosen by publishType.
        if(publishType == -100)
            realTitle = AppSettings.BookTitles.juniorTitles[clickIndex];
        else
            realTitle = AppSettings.BookTitles.seniorTitles[clickIndex];
        titleStack.push(realTitle);
        updateTitle(false);
    }

    private void onFourthFloorClick(int clickIndex){
        // clickedIndex is stored before the purchase check so that onResume and onLoginSuccess can
        // act on this book later.
        clickedIndex = clickIndex;
        wordCount = dataHelper.getWordCount(clickIndex);
        if(wordCount == 0) return;
        handleBookClick(clickIndex);
    }

    /**
     * A book with paid entries that is not yet bought needs a logged-in user: guests get the login
     * prompt, and logged-in users get an UnlockDialog with this activity as callback. Free or
     * bought books go straight to chooseBook.
     */
    private void handleBookClick(Integer index) {
        if(dataHelper.getPaidCount(index)>0 && !dataHelper.isPurchased(index)){
            if(!SessionManager.getInstance().isLoggedIn()){
                showLoginDialog();
            } else {
                unlockDialog = new UnlockDialog(this, index, this);
            }
        } else {
            chooseBook(index);
        }
    }

    private void showLoginDialog() {
        final View templateView = LayoutInflater.from(this).inflate(R.layout.dialog_normal, null);
        TextView confirmBtn = (TextView) templateView.findViewById(R.id.dialog_btn_ok);
        TextView cancleBtn = (TextView) templateView.findViewById(R.id.dialog_btn_cancel);
        TextView titleView = (TextView) templateView.findViewById(R.id.dialog_content);
        cancleBtn.setText("取消");
        confirmBtn.setText("前往登录");
        titleView.setText("只有登录帐号以后才能学习哦");
        final CustomDialog customDialog = new CustomDialog(this, templateView, R.style.mydialog, false);
        customDialog.show();
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registered just before login so the current floor refreshes when login finishes;
                // request code 101 has no branch in onActivityResult.
                LoginObserver.register(loginListener);
                Intent loginIntent = new Intent(SelectBookActivity.this, LoginActivity.class);
                startActivityForResult(loginIntent, 101);
                customDialog.dismiss();
            }
        });
    }

    //选择哪本书
    private void chooseBook(Integer clickIndex) {
        // Modes 0 and 2 create a fresh plan when neither a word nor a phrase book is set (both
        // indexes -1), and otherwise edit one; modes 1 and 4 always edit; any other mode does
        // nothing.
        if(startMode == 0 || startMode == modeBookChoose){
            if(AppSettings.getWordBookIndex() == -1 && AppSettings.getPhraseBookIndex() == -1){ //如果没有学习计划,走这里
                finishWithNewPlan(clickIndex);
            }
            else {  //如果已经设置学习计划，走这里
                applyBookPlan(clickIndex);
            }
        }
        else if(startMode == 1 || startMode == 4){
            applyBookPlan(clickIndex);
        }
    }

    /**
     * Builds a plan at 10 words a day whatever wordCount is, returns it with result code 100 and
     * saves it, then opens MainActivity and closes.
     */
    private void finishWithNewPlan(int clickIndex) {
        StudyPlan plan = new StudyPlan();
        plan.setBookIndex(clickIndex);
        plan.setBookType(bookType);
        plan.setStudyMode(2);
        plan.setLearning(true);
        plan.setStartPlanTime(DateUtil.now());
        plan.setEveryDayNumber(10);
        Intent data = new Intent();
        data.putExtra("studyPlan", plan);
        Logger.debug("studyPlan:" + plan.toString());
        setResult(100, data);
        NewWordsConfig.getInstance().savePlan(activity, plan);
        ToastUtil.show(activity, "已自动为你生成学习计划");
        AppSettings.setPlanCreated(this, false);
        Analytics.onBookSelected(activity, clickIndex);
        MainActivity.start(activity);
        finish();
    }

    private void applyBookPlan(int clickIndex){
        StudyPlan plan;
        if (bookType == 1)
            plan = StudyPlan.getWordStudyPlan();    //如果是修改背单词计划，走这里
        else
            plan = StudyPlan.getPhraseStudyPlan();  //如果是修改背词组计划，走这里
        // New plans take at most 10 words a day and existing ones keep their rate, both capped at
        // the book size: wordCount 6 with an existing rate of 20 gives 6.
        if(plan == null) {
            plan = new StudyPlan();
            plan.setEveryDayNumber(wordCount<10?wordCount:10);
        }
        else {
            plan.setEveryDayNumber(wordCount<plan.getEveryDayNumber()?wordCount:plan.getEveryDayNumber());
        }
        plan.setBookIndex(clickIndex);
        plan.setBookType(bookType);
        plan.setStudyMode(2);
        plan.setLearning(true);
        plan.setStartPlanTime(DateUtil.now());

        Analytics.onBookSelected(activity, clickIndex);

        // Mode 4 saves at once and resets the stored progress to -1; modes 0 and 2 let
        // SettingPlanActivity adjust the plan under request code 10; mode 1 returns the plan with
        // result code 100.
        if(startMode == 4) {
            plan.savePlan();
            AppSettings.setLastStudyProgress(-1.0F);
            NewWordsConfig.getInstance().notifyPlanChanged(this);
            finish();
        } else if(startMode == 0 || startMode == modeBookChoose){
            Intent jump = new Intent(this, SettingPlanActivity.class);
            jump.putExtra("studyPlan", plan);
            startActivityForResult(jump, 10);
        } else {
            Intent data = new Intent();
            data.putExtra("studyPlan", plan);
            setResult(100, data);
            finish();
        }
    }

    /**
     * The save runs even for a null plan; only the analytics call is guarded.
     */
    private void saveAndFinish(StudyPlan plan) {
        NewWordsConfig.getInstance().savePlan(activity, plan);
        if(plan!=null){
            Analytics.onBookSelected(activity, plan.getBookIndex());
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack so the title stack pops with the fragment; other keys return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

    private void goBack(){
        // With one entry left the user is on floor 1, so the activity closes; the title pop runs
        // either way.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            getSupportFragmentManager().b();
        }
        updateTitle(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed plan screen (request 10, result 100) is handled; mode 4 saves here, and
        // other modes pass SettingPlanActivity's result on to the caller.
        if(requestCode == 10 && resultCode == 100){
            if(startMode == 4) {
                StudyPlan plan = (StudyPlan) data.getSerializableExtra("studyPlan");
                saveAndFinish(plan);
            } else{
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-checks paid status when returning with a paid book selected and a logged-in user;
        // pendingRefresh then decides whether the unlock dialog is shown or refreshed, or
        // cancelled and dropped.
        if(clickedIndex != -1 && dataHelper.getPaidCount(clickedIndex)>0 && SessionManager.getInstance().isLoggedIn() ){
            refreshPaidStatus();
            if(pendingRefresh){
                if(unlockDialog == null){
                    unlockDialog = new UnlockDialog(this, clickedIndex, this);
                } else {
                    unlockDialog.refresh();
                }

            } else{
                if(unlockDialog != null){
                    unlockDialog.cancel();
                    unlockDialog = null;
                }
            }
        }
        // Cleared on every resume, so it only affects the next one; the fragment is redrawn each
        // time.
        pendingRefresh = false;
        if(currentFragment != null){
            currentFragment.refresh();
        }
    }

    @Override
    public void onLoginSuccess() {
        // Re-runs the plan flow for the book clicked before the unlock or login step.
        chooseBook(clickedIndex);
    }

    protected int getArrayLength(int id){
        return getResources().getIntArray(id).length;
    }

    /**
     * back=true pops before reading; an empty stack leaves the title unchanged.
     */
    private void updateTitle(boolean back){
        Logger.debug("setTitle():" + titleStack);
        if(back && titleStack.size() > 0)
            titleStack.pop();
        if(titleStack.size() > 0)
            setTitleText(titleStack.peek());
    }

    /**
     * Refreshes the unlock dialog only when the response JSON has success set to true; a missing
     * key or a body that cannot be parsed raises JSONException, which is printed and otherwise
     * ignored.
     */
    private void refreshPaidStatus() {
        ApiService.getInstance().checkPaidStatus()
                .a(RxSchedulers.bindLifecycle(this))
                .a(RxSchedulers.ioToMain())
                .a(new SimpleObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        try {
                            JSONObject result = new JSONObject(s);
                            if(result.getBoolean("success")){
                                if(unlockDialog != null) {
                                    unlockDialog.refresh();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
