/*
 * Lets the user pick a word book from a two-level catalogue and then opens SelectStudyModeActivity
 * for it. The intent's startMode sets the title and what startStudy launches. The intent's
 * bookType picks the data path: 1 builds per-group lists of book indexes keyed 0–8, with edition
 * sublists keyed 100+ and 300+; any other value shows one flat phrase-book list. loadGroupWords
 * and loadPlanWords only refill the shared wordIds field, so each caller reads wordIds straight
 * after the call. mainFlipper and contentFlipper hold the navigation depth, and goBack unwinds
 * them one level at a time before finishing.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.BookListAdapter;
import cn.edu.garmero.wordsnet_d.adapter.WordListAdapter;
import cn.edu.garmero.wordsnet_d.config.BookConstants;
import cn.edu.garmero.wordsnet_d.config.SettingsHelper;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.manager.BookManager;
import cn.edu.garmero.wordsnet_d.manager.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.manager.OrderService;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.view.CustomDialog;
import cn.edu.garmero.wordsnet_d.view.StudyPromptDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectBookActivity extends WordBaseActivity {
    private TextView emptyView;
    private ListView groupList, subGroupList;
    private ListView bookListView;
    private ViewFlipper mainFlipper, contentFlipper;
    private TextView titleView;
    /**
     * Assigned in onCreate and cleared in finishActivity; initData uses it as the context for
     * WordDatabase, so it must be set before initData runs.
     */
    public static SelectBookActivity instance = null;
    /**
     * Read and reset to false by every onResume; while true, it makes onResume show or re-show the
     * study prompt.
     */
    public static boolean promptPending = false;
    /**
     * startStudy treats this startMode the same as 0 and launches through
     * SelectStudyModeActivity.start.
     */
    public static int plannerStartMode = 2;
    private ArrayList<Integer> pendingIds = null;
    /**
     * -1 means no book is chosen, and onResume then skips the prompt logic; startStudy passes this
     * value on, not the position given to openBook.
     */
    protected Integer selectedBook = -1;
    ArrayList<String> groupNames = new ArrayList<>();
    /**
     * wordIds is scratch output that each load call replaces with a new list; currentWordIds is
     * the list behind the group or sub-group being shown.
     */
    List<Integer> wordIds, currentWordIds;
    /**
     * loadGroupWords and loadPlanWords pick entries from this table by fixed positions.
     */
    private int[] wordIdTable = BookConstants.BOOK_INDEXES;

    private SparseArray<List<Integer>> groupWordIds; // key为groupNames中的index，二级类别为100+/300+;
    /**
     * Each label is the name plus a count in brackets. Group 2 lists three table entries, so if
     * one of them is the current book, its label is "高中(2)".
     */
    private SparseArray<String> groupTitles;
    private BookListAdapter bookAdapter;
    /**
     * Only set once the upload group has been opened; refreshLastGroup pushes reloaded data into
     * it.
     */
    private WordListAdapter lastGroupAdapter;
    WordListAdapter wordAdapter;
    private int startMode, bookType;
    private int currentGroupType = -1; // 当前二级类别所属的一级类别;

    /**
     * Count of the upload group after the last refreshLastGroup.
     */
    int lastListSize = -1;
    WordDatabase wordDb;
    /**
     * Reset to false in every onResume; when true, refreshLastGroup also opens the upload group.
     */
    boolean refreshOnResume = false;
    boolean loadFinished = false;

    /**
     * Passes only startMode, so onCreate falls back to bookType 1 and shows the grouped catalogue.
     */
    public static void start(Context context, int startMode) {
        Intent localIntent = new Intent(context, SelectBookActivity.class);
        localIntent.putExtra("startMode", startMode);
        context.startActivity(localIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_book);
        instance = this;
        startMode = getIntent().getIntExtra("startMode", 0);
        bookType = getIntent().getIntExtra("bookType", 1);
        setTitleMode(1);
        if (startMode == 0) {
            setTitleText("设置学习计划");
            setupPlanTitle();
        } else {
            setTitleText("选择词汇书");
        }
        setTitleBarListener(new TitleBarClickListener(this));
        // initViews must run before initData, which sets adapters on the views it finds.
        initViews();
        initData();
        registerSyncHandler();
    }

    private void initViews() {
        groupList = (ListView) findViewById(R.id.group_list);
        mainFlipper = (ViewFlipper) findViewById(R.id.main_flipper);
        bookListView = (ListView) findViewById(R.id.book_list);
        titleView = (TextView) findViewById(R.id.title_textview);
        emptyView = (TextView) findViewById(R.id.empty_tv);
        contentFlipper = (ViewFlipper) findViewById(R.id.group_flipper);
        subGroupList = (ListView) findViewById(R.id.sub_group_list);
    }

    private void initData() {
        wordDb = WordDatabase.getInstance(instance);
        // The position in this list is the group key used everywhere. The upload group must stay
        // last, because refreshLastGroup and setGroupAdapter find it as size() - 1, and
        // loadGroupWords serves it as case 8.
        groupNames.add("初中");
        groupNames.add("初中教材配套");
        groupNames.add("高中");
        groupNames.add("高中教材配套");
        groupNames.add("大学");
        groupNames.add("专业英语");
        groupNames.add("出国考试");
        groupNames.add("新概念英语");
        groupNames.add("我的上传");

        if (bookType == 1) {
            groupWordIds = new SparseArray<>();
            groupTitles = new SparseArray<>();
            for (int i = 0; i < groupNames.size(); i++) {
                // loadGroupWords only refills wordIds, so its result is stored before the next
                // call replaces it.
                loadGroupWords(i);
                groupWordIds.put(i, wordIds);
                // Group 1's own list holds the JUNIOR_EDITIONS entries, and edition j gets its own
                // list under key 100 + j. The group's label counts the editions' lists, not its
                // own. For example, editions with 5 and 6 books give "初中教材配套(11)". An edition
                // position with no matching case in loadGroupWords gets an empty list.
                if (i == 1) {
                    int total = 0;
                    for (int j = 0; j < BookConstants.JUNIOR_EDITIONS.length; j++) {
                        loadGroupWords(100 + j);
                        groupWordIds.put(100 + j, wordIds);
                        groupTitles.put(100 + j, BookConstants.JUNIOR_EDITION_NAMES[j] +
                                "(" + wordIds.size() + ")");
                        total += wordIds.size();
                    }
                    groupTitles.put(i, groupNames.get(i) + "(" + total + ")");
                } else if (i == 3) {
                    int total = 0;
                    for (int j = 0; j < BookConstants.SENIOR_EDITIONS.length; j++) {
                        loadGroupWords(300 + j);
                        groupWordIds.put(300 + j, wordIds);
                        groupTitles.put(300 + j, BookConstants.SENIOR_EDITION_NAMES[j] +
                                "(" + wordIds.size() + ")");
                        total += wordIds.size();
                    }
                    groupTitles.put(i, groupNames.get(i) + "(" + total + ")");
                } else {
                    // The upload group gets "(...)" in place of a count until refreshLastGroup
                    // writes the real size.
                    if (i == groupNames.size() - 1) {
                        groupTitles.put(i, groupNames.get(i) + "(...)");
                    } else {
                        groupTitles.put(i, groupNames.get(i) + "("
                                + wordIds.size() + ")");
                    }
                }
            }
            // Labels are read by key 0..size-1, so the adapter rows follow groupNames order.
            List<String> adapterData = new ArrayList<>();
            for (int i = 0; i < groupNames.size(); i++) {
                adapterData.add(groupTitles.get(i));
            }
            bookAdapter = new BookListAdapter(this, adapterData, true);
            bookListView.setAdapter(bookAdapter);
            bookListView.setOnItemClickListener(new BookItemClickListener(this));
            loadBookData();
        } else {
            // On the phrase path, the list page is shown directly. The title keeps the
            // "name(count)" form because startStudy cuts the class name at "(".
            loadPlanWords();
            mainFlipper.setDisplayedChild(1);
            titleView.setText("词组书(" + wordIds.size() + ")");
            setupWordList();
        }
    }

    /**
     * Refreshes the uploaded-book records before BookManager loads, with a callback bound to this
     * activity.
     */
    final synchronized void loadBookData() {
        WordDatabase.getInstance(this).refreshUploadedBooks(this);
        BookLoadCallback bookLoadCallback = new BookLoadCallback(this);
        BookManager.getInstance(this).loadBooks(bookLoadCallback);
    }

    /**
     * setValueAt takes a position, not a key. SparseArray keeps keys sorted, and keys 0..8 come
     * before every 100+ and 300+ key, so position 8 is key 8. This holds only while all top-level
     * keys 0..lastIndex are present.
     */
    final void refreshLastGroup() {
        int lastIndex = groupNames.size() - 1;
        loadGroupWords(lastIndex);
        groupWordIds.setValueAt(lastIndex, wordIds);
        lastListSize = wordIds.size();

        groupTitles.setValueAt(lastIndex,
                groupNames.get(lastIndex) + "(" + lastListSize + ")");
        List<String> adapterData = new ArrayList<>();
        for (int i = 0; i < groupNames.size(); i++) {
            adapterData.add(groupTitles.get(i));
        }
        bookAdapter.setData(adapterData);
        currentWordIds = groupWordIds.get(lastIndex);
        // Null until the upload group has been shown once; otherwise the open list is updated in
        // place.
        if (lastGroupAdapter != null) {
            lastGroupAdapter.setData(currentWordIds);
        }
        if (refreshOnResume) {
            showGroup(lastIndex);
        }
    }

    protected void showGroup(int index) {
        mainFlipper.setDisplayedChild(1);
        titleView.setText(groupTitles.get(index));
        setGroupAdapter(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        refreshOnResume = false;
        // The prompt logic runs only when a selected book has phrases and the user is logged in.
        // With promptPending, a new dialog is created or the existing one is shown again; without
        // it, any open dialog is closed and dropped.
        if (selectedBook != -1 && wordDb.getPhraseCount(selectedBook) > 0) {
            if (ExamDataLoader.getInstance(this).isLoggedIn()) {
                if (promptPending) {
                    if (promptDialog == null) {
                        promptDialog = new StudyPromptDialog(this, selectedBook);
                    } else {
                        promptDialog.showAgain();
                    }
                } else if (promptDialog != null) {
                    promptDialog.close();
                    promptDialog = null;
                }
            }
        }
        promptPending = false;
        // Only bookType 2 redraws its list on return; the grouped lists are left as they are.
        if (bookType == 2 && wordAdapter != null) {
            wordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private StudyPromptDialog promptDialog;

    /**
     * A book that has phrases and whose tip has not been shown stops here. It shows either the
     * login dialog or a StudyPromptDialog, and returns without starting study. Every other book
     * goes straight to startStudy, which reads selectedBook, so callers set that field first.
     */
    protected void openBook(Integer pos) {
        if (wordDb.getPhraseCount(pos) > 0) {
            if (!wordDb.isPhraseTipShown(pos)) {
                // 有提示，弹出提示;
                if (!ExamDataLoader.getInstance(this).isLoggedIn()) {
                    showLoginDialog();
                } else {
                    promptDialog = new StudyPromptDialog(this, pos);
                }
                return;
            }
        }
        startStudy();
    }

    private void showLoginDialog() {
        View loginView = LayoutInflater.from(this).inflate(
                R.layout.common_double_button_dialog_layout, null);
        Button leftBtn = (Button) loginView.findViewById(R.id.dialog_negative_btn);
        Button rightBtn = (Button) loginView.findViewById(R.id.dialog_positive_btn);
        TextView contentView = (TextView) loginView.findViewById(R.id.dialog_content_tv);
        leftBtn.setText("取消");
        rightBtn.setText("前往登录");
        contentView.setText("只有登录帐号以后才能学习词组哦");
        // The dialog is shown before the listeners are attached; both listeners get the dialog so
        // they can close it.
        final CustomDialog loginDialog = new CustomDialog(this,
                loginView, R.style.dialog_no_background, false);
        loginDialog.show();
        leftBtn.setOnClickListener(new CancelClickListener(this,loginDialog));
        rightBtn.setOnClickListener(new LoginClickListener(this,loginDialog));
    }

    /**
     * Replaces wordIds with the list for key pos: 0–8 for top-level groups, 100–108 for junior
     * editions and 300–305 for senior ones. A key with no case leaves an empty list.
     */
    private void loadGroupWords(int pos) {
        wordIds = new ArrayList<>();
        switch (pos) {
            case 0:
                wordIds.add(wordIdTable[7]); //初中
                break;
            case 1:
                for (int wordId : BookConstants.JUNIOR_EDITIONS) {
                    wordIds.add(wordId);
                }
                break;
            case 2:
                wordIds.add(wordIdTable[6]); //高中
                wordIds.add(wordIdTable[3]);
                wordIds.add(wordIdTable[4]);
                break;
            case 3:
                for (int j = 0; j < BookConstants.SENIOR_EDITIONS.length; j++) {
                    wordIds.add(BookConstants.SENIOR_EDITIONS[j]);
                }
                break;
            case 4:
                wordIds.add(wordIdTable[0]); //大学
                wordIds.add(wordIdTable[15]);
                wordIds.add(wordIdTable[1]);
                wordIds.add(wordIdTable[16]);
                wordIds.add(wordIdTable[2]);
                wordIds.add(wordIdTable[17]);
                wordIds.add(wordIdTable[5]);
                wordIds.add(wordIdTable[119]);
                break;
            case 5:
                wordIds.add(wordIdTable[10]); // 专业英语
                wordIds.add(wordIdTable[22]);
                wordIds.add(wordIdTable[116]);
                wordIds.add(wordIdTable[117]);
                wordIds.add(wordIdTable[118]);
                break;
            case 6:
                wordIds.add(wordIdTable[8]); // 出国考试
                wordIds.add(wordIdTable[9]);
                wordIds.add(wordIdTable[112]);
                wordIds.add(wordIdTable[114]);
                wordIds.add(wordIdTable[113]);
                wordIds.add(wordIdTable[115]);
                break;
            case 7:
                wordIds.add(wordIdTable[11]); // 新概念英语
                wordIds.add(wordIdTable[12]);
                wordIds.add(wordIdTable[13]);
                wordIds.add(wordIdTable[14]);
                break;
            case 8:
                // Reads whatever the database holds at the time; loadBookData refreshes the
                // uploads only after initData's first pass.
                wordIds.addAll(wordDb.getUploadedBookIndexes());
                break;
            case 100:
                wordIds.add(wordIdTable[73]);
                wordIds.add(wordIdTable[23]);
                wordIds.add(wordIdTable[74]);
                wordIds.add(wordIdTable[31]);
                wordIds.add(wordIdTable[39]);
                break;
            case 101:
                wordIds.add(wordIdTable[78]);
                wordIds.add(wordIdTable[24]);
                wordIds.add(wordIdTable[79]);
                wordIds.add(wordIdTable[32]);
                wordIds.add(wordIdTable[80]);
                wordIds.add(wordIdTable[40]);
                break;
            case 102:
                wordIds.add(wordIdTable[64]);
                wordIds.add(wordIdTable[26]);
                wordIds.add(wordIdTable[65]);
                wordIds.add(wordIdTable[34]);
                wordIds.add(wordIdTable[66]);
                wordIds.add(wordIdTable[42]);
                break;
            case 103:
                wordIds.add(wordIdTable[67]);
                wordIds.add(wordIdTable[27]);
                wordIds.add(wordIdTable[68]);
                wordIds.add(wordIdTable[35]);
                wordIds.add(wordIdTable[69]);
                wordIds.add(wordIdTable[43]);
                break;
            case 104:
                wordIds.add(wordIdTable[70]);
                wordIds.add(wordIdTable[25]);
                wordIds.add(wordIdTable[71]);
                wordIds.add(wordIdTable[33]);
                wordIds.add(wordIdTable[72]);
                wordIds.add(wordIdTable[41]);
                break;
            case 105:
                wordIds.add(wordIdTable[81]);
                wordIds.add(wordIdTable[28]);
                wordIds.add(wordIdTable[36]);
                break;
            case 106:
                wordIds.add(wordIdTable[75]);
                wordIds.add(wordIdTable[29]);
                wordIds.add(wordIdTable[76]);
                wordIds.add(wordIdTable[37]);
                wordIds.add(wordIdTable[77]);
                wordIds.add(wordIdTable[44]);
                break;
            case 107:
                wordIds.add(wordIdTable[57]);
                wordIds.add(wordIdTable[30]);
                wordIds.add(wordIdTable[58]);
                wordIds.add(wordIdTable[38]);
                break;
            case 108:
                wordIds.add(wordIdTable[59]);
                wordIds.add(wordIdTable[60]);
                wordIds.add(wordIdTable[61]);
                wordIds.add(wordIdTable[62]);
                wordIds.add(wordIdTable[63]);
                break;
            case 300:
                wordIds.add(wordIdTable[91]);
                wordIds.add(wordIdTable[45]);
                wordIds.add(wordIdTable[92]);
                wordIds.add(wordIdTable[50]);
                wordIds.add(wordIdTable[93]);
                break;
            case 301:
                wordIds.add(wordIdTable[94]);
                wordIds.add(wordIdTable[46]);
                wordIds.add(wordIdTable[51]);
                break;
            case 302:
                wordIds.add(wordIdTable[85]);
                wordIds.add(wordIdTable[47]);
                wordIds.add(wordIdTable[86]);
                wordIds.add(wordIdTable[52]);
                wordIds.add(wordIdTable[87]);
                wordIds.add(wordIdTable[55]);
                break;
            case 303:
                wordIds.add(wordIdTable[88]);
                wordIds.add(wordIdTable[48]);
                wordIds.add(wordIdTable[89]);
                wordIds.add(wordIdTable[53]);
                wordIds.add(wordIdTable[90]);
                wordIds.add(wordIdTable[56]);
                break;
            case 304:
                wordIds.add(wordIdTable[82]);
                wordIds.add(wordIdTable[49]);
                wordIds.add(wordIdTable[83]);
                wordIds.add(wordIdTable[54]);
                wordIds.add(wordIdTable[84]);
                break;
            case 305:
                wordIds.add(wordIdTable[95]);
                wordIds.add(wordIdTable[96]);
                wordIds.add(wordIdTable[97]);
                wordIds.add(wordIdTable[98]);
                wordIds.add(wordIdTable[99]);
                wordIds.add(wordIdTable[100]);
                break;
        }
        // Groups 1 and 3 list edition entries rather than table entries, so only the other groups
        // drop the index from SettingsHelper.getCurrentBookIndex.
        if (pos != 1 && pos != 3) {
            int archiveId = SettingsHelper.getCurrentBookIndex(this);
            if (wordIds.contains(archiveId)) {
                // Removes by position through indexOf, because remove(archiveId) on an int would
                // hit the remove(int index) overload. Only the first occurrence goes.
                wordIds.remove(wordIds.indexOf(archiveId));
            }
        }
    }

    /**
     * Fixed list of phrase books, minus the index stored as the current phrase book.
     */
    private void loadPlanWords() {
        wordIds = new ArrayList<>();
        wordIds.add(wordIdTable[18]);
        wordIds.add(wordIdTable[19]);
        wordIds.add(wordIdTable[101]);
        wordIds.add(wordIdTable[106]);
        wordIds.add(wordIdTable[103]);
        wordIds.add(wordIdTable[104]);
        wordIds.add(wordIdTable[108]);
        wordIds.add(wordIdTable[110]);
        int testWordId = SettingsHelper.getCurrentPhraseBookIndex(this);
        if (wordIds.contains(testWordId)) {
            wordIds.remove(wordIds.indexOf(testWordId));
        }
    }

    /**
     * An empty list hides the flipper and shows emptyView, and no adapter or listener is set.
     */
    private void setupWordList() {
        if (wordIds.size() == 0) {
            contentFlipper.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentFlipper.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            wordAdapter = new WordListAdapter(wordIds, this, false, false, false);
            // The footer is added before setAdapter, which older Android versions require for
            // ListView footers.
            addFooterSpace(groupList);
            groupList.setAdapter(wordAdapter);
            // A fully transparent selector removes the row press highlight.
            groupList.setSelector(new ColorDrawable(0));
            groupList.setOnItemClickListener(new WordItemClickListener(this));
        }
    }

    /**
     * Called each time a group opens; it builds a new adapter and click listener bound to pos.
     * Groups 1 and 3 pass different adapter flags, and the upload group's adapter is kept in
     * lastGroupAdapter. The elapsed time is logged.
     */
    private void setGroupAdapter(int pos) {
        long time = System.currentTimeMillis();
        currentWordIds = groupWordIds.get(pos);
        if (currentWordIds.size() == 0) {
            contentFlipper.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentFlipper.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (pos == 1) {
                wordAdapter = new WordListAdapter(currentWordIds, this,
                        true, false, true);
            } else if (pos == 3) {
                wordAdapter = new WordListAdapter(currentWordIds,
                        this, true, false, false);
            } else if (pos == groupNames.size() - 1) {
                wordAdapter = new WordListAdapter(currentWordIds,
                        this, false, false, false);
                lastGroupAdapter = wordAdapter;
            } else {
                wordAdapter = new WordListAdapter(currentWordIds,
                        this, false, false, false);
            }

            addFooterSpace(groupList);
            groupList.setAdapter(wordAdapter);
            groupList.setSelector(new ColorDrawable(0));
            groupList.setOnItemClickListener(new GroupItemClickListener(this, pos));
        }
        Logger.logWithTag("Tag", "setAdapter中,用时:"
                + (System.currentTimeMillis() - time));
    }

    private void addFooterSpace(ListView listView) {
        // The guard keeps one 15 dp spacer, since the same list gets an adapter every time a group
        // opens.
        if (listView.getFooterViewsCount() == 0) {
            View footerView = new View(this);
            int footHeight = ScreenUtil.dpToPx(this, 15);
            footerView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, footHeight));
            listView.addFooterView(footerView);
        }
    }

    /**
     * Sub-group lists sit under key 100 + group2Pos for group 1 and 300 + group2Pos for group 3.
     * Any other pos keeps the previous currentWordIds. currentGroupType lets goBack restore the
     * parent group's title.
     */
    private void showSubGroup(int pos, int group2Pos) {
        contentFlipper.setDisplayedChild(1);
        currentGroupType = pos;
        if (pos == 1) {
            currentWordIds = groupWordIds.get(100 + group2Pos);
            titleView.setText(groupTitles.get(100 + group2Pos));
        } else if (pos == 3) {
            currentWordIds = groupWordIds.get(300 + group2Pos);
            titleView.setText(groupTitles.get(300 + group2Pos));
        }

        if (currentWordIds.size() == 0) {
            // Child 1 is kept even when empty, so goBack still sees the sub-group level and
            // returns to the group list.
            contentFlipper.setDisplayedChild(1);
            contentFlipper.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentFlipper.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            addFooterSpace(subGroupList);
            wordAdapter = new WordListAdapter(currentWordIds, this, false, true, false);
            subGroupList.setAdapter(wordAdapter);
            subGroupList.setSelector(new ColorDrawable(0));
            subGroupList.setOnItemClickListener(new SubGroupItemClickListener(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through goBack and is consumed; other keys return false without calling
        // super.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            goBack();
        }
        return handled;
    }

    /**
     * Back steps through three levels. From a sub-group it returns to its group and restores that
     * group's title. From a group list it returns to the catalogue. Anywhere else, including the
     * phrase path, it finishes the activity.
     */
    public void goBack() {
        if (bookType == 1
                && mainFlipper.getDisplayedChild() == 1) {
            if (contentFlipper.getDisplayedChild() == 1) {
                contentFlipper.setDisplayedChild(0);
                contentFlipper.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                titleView.setText(groupTitles.get(currentGroupType));
            } else {
                contentFlipper.setDisplayedChild(0);
                mainFlipper.setDisplayedChild(0);
            }
        } else {
            finishActivity();
        }
    }

    public void startStudy() {
        // Every title set here contains "(", and the class name is the text before it: "高中(2)"
        // gives "高中". A title without "(" would make substring throw.
        String bookNameStr = titleView.getText().toString();
        String bookClass = bookNameStr.substring(0,bookNameStr.indexOf("("));
        // Modes 0 and plannerStartMode launch without a startMode extra, so the next screen
        // defaults to 0. Mode 1 waits for a result on request code 10. Any other mode does
        // nothing.
        if (startMode == 0 || startMode == plannerStartMode) {
            SelectStudyModeActivity.start(instance, selectedBook, bookClass, 1);
        } else if (startMode == 1) {
            Intent intent = new Intent(instance, SelectStudyModeActivity.class);
            intent.putExtra("bookIndex", selectedBook);
            intent.putExtra("bookClass", bookClass);
            intent.putExtra("bookType", bookType);
            intent.putExtra("startMode", 1);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Clears the static reference along with finishing.
     */
    public void finishActivity() {
        finish();
        instance = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 100 comes from SelectStudyModeActivity.selectPlan; it is passed up with its data
        // and this screen closes too.
        if (requestCode == 10 && resultCode == 100) {
            setResult(resultCode, data);
            finishActivity();
        }
    }

    /**
     * Both handlers are built during field initialisation; only syncHandler is registered, with
     * OrderService, in onCreate.
     */
    Handler dataHandler = new BookDataHandler(this);
    Handler syncHandler = new BookSyncHandler(this);

    void registerSyncHandler() {
        OrderService.getInstance(this).addHandler(syncHandler);
    }

    ProgressDialog progressDialog = null;

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed leaks its window, so it is
        // dismissed first.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        super.onDestroy();
    }
}
