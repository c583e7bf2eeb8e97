/*
 * Lets the user pick a phrase book in two steps and set how many phrases to learn each day.
 * onCreate loads the phrase categories and their counts through UserInfoDao. A ViewFlipper shows
 * the category list first and the book list second; picking a category reloads books and
 * bookCounts and then flips to the book page. Picking a book opens a bottom dialog whose seek bar
 * sets learnNum. Confirming passes bookId and learnNum to StudyPlanManager, stores today's date in
 * UserPreferences and closes the screen. The back key steps the flipper back one page before it
 * finishes the screen.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.review.WordBook;
import cn.edu.garmero.wordsnet_d.bean.book.BookCategory;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.db.UserInfoDao;
import cn.edu.garmero.wordsnet_d.logic.StudyPlanManager;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingDYPlanActivity extends BaseActivity2 implements OnClickListener {
    private UserInfoDao dao;

    private CategoryAdapter categoryAdapter;
    private BookAdapter bookAdapter;
    private TextView categoryName;
    private ViewFlipper flipper;
    private ListView categoryList;
    private ListView bookList;

    private View dialogView;
    private Dialog dialog;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView learnNumText;
    private SeekBar numSeekBar;

    /**
     * Daily count shown in the dialog. It is seeded from preferences when a book is picked, and
     * after that it is overwritten by the seek bar listener on every progress change.
     */
    private int learnNum;
    private int bookId;//选择的短语书的id

    /**
     * The adapters read these fields directly, so replacing a list and then calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<BookCategory> categories = new ArrayList<>();
    private List<WordBook> books = new ArrayList<>();
    /**
     * Parallel to books: index i holds the item count of books.get(i), and BookAdapter.getView
     * reads both lists by the same position.
     */
    private List<Integer> bookCounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择短语书");
        setContentView(R.layout.activity_setting_dy_plan);
        dao = UserInfoDao.getInstance(this);
        // Each category's count is filled in before the adapter exists, so the first getView can
        // already show "name  (count)".
        categories = dao.getDYCategories();
        for (BookCategory b : categories) {
            b.setCount(dao.getDYCategoryCount(b.getId()));
            Log.i("cate", b.getName() + "," + b.getId() + "," + b.getCount());
        }
        // initViews must run first, because initListeners attaches adapters and listeners to the
        // views it looks up.
        initViews();
        initListeners();
    }

    private void initViews() {
        categoryList = (ListView) findViewById(R.id.select_book_lv);
        flipper = (ViewFlipper) findViewById(R.id.select_book_flipper);
        categoryName = (TextView) findViewById(R.id.select_book_class);
        bookList = (ListView) findViewById(R.id.book_lv);

        // The dialog content is inflated with no parent, and its controls are looked up here.
        // initListeners wires them and sets the view into the dialog.
        dialogView = LayoutInflater.from(this).inflate(R.layout.view_change_dyword_studyplan, null);
        dialog = new Dialog(this, R.style.animation_for_share_dialog);
        numSeekBar = (SeekBar) dialogView.findViewById(R.id.dyword_num_seekbar);
        learnNumText = (TextView) dialogView.findViewById(R.id.learn_num);
        confirmButton = (TextView) dialogView.findViewById(R.id.dialog_button0);
        cancelButton = (TextView) dialogView.findViewById(R.id.dialog_button1);
        findViewById(R.id.hint).setVisibility(View.GONE);
    }

    private void initListeners() {
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        bookAdapter = new BookAdapter();
        bookList.setAdapter(bookAdapter);

        categoryList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                categoryName.setText(categories.get(position).getName());
                // The books field is replaced, not changed in place. bookCounts is cleared and
                // refilled in the same order, so each position in the two lists still describes
                // one book.
                books = dao.getDYBooks(categories.get(position).getId());
                bookCounts.clear();
                for (WordBook book : books) {// 填充统计数据集
                    bookCounts.add(dao.getDYBookItemCount(book.getId()));
                }
                if (books != null) {
                    bookAdapter.notifyDataSetChanged();
                    // Child 1 is the book page; the back key in onKeyDown returns the flipper to
                    // child 0.
                    flipper.setDisplayedChild(1);
                }
            }
        });
        bookList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // bookId is kept until the confirm button in onClick uses it.
                bookId = books.get(position).getId();//获取短语ID
                learnNum = UserPreferences.getDybookEveryDayNumber();//学习词组数量
                // A stored value of -1 falls back to 5, so on first use the seek bar starts at 5
                // and the text shows "5".
                if (learnNum == -1) {
                    learnNum = 5;
                }
                // If the new progress differs from the current one, this call triggers
                // onProgressChanged, which writes learnNum and the text again.
                numSeekBar.setProgress(learnNum);
                learnNumText.setText(learnNum + "");
                dialog.show();
            }
        });

        // With a maximum of 50 and 0 lifted to 1 in the listener, dragging gives a range of 1 to
        // 50.
        numSeekBar.setMax(50);
        numSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Dragging to the far left shows and stores 1 instead of 0.
                if (progress == 0) {
                    progress = 1;
                }
                learnNum = progress;
                learnNumText.setText(learnNum + "");
            }
        });

        // The dialog is stretched to the screen width, and its window is anchored at the bottom
        // with the given x and y offsets. These attributes are applied before the content view is
        // set.
        dialogView.setMinimumWidth(ScreenUtil.getScreenWidth());
        LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;
        localLayoutParams.y = -1000;
        localLayoutParams.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(localLayoutParams);
        dialog.setContentView(dialogView);
        // Touching outside does not close the dialog; only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean used = false;
        // The back key is always consumed here. Any other key returns false without calling the
        // superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (flipper.getDisplayedChild() > 0) {
                    flipper.setDisplayedChild(flipper.getDisplayedChild() - 1);
                } else {
                    finish();
                }
                used = true;
                break;
            }
        }
        return used;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button0:
                // The confirm button saves the plan for the chosen book, records today's date, and
                // then closes both the dialog and the activity. The cancel button only closes the
                // dialog, leaving the book page open.
                StudyPlanManager.getInstance().addPhrase(bookId, learnNum);
                UserPreferences.setDybookLearnDate(DateUtil.getTodayDateInt());
                dialog.dismiss();
                finish();
                break;
            case R.id.dialog_button1:
                dialog.dismiss();
                break;
        }

    }

    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a recycled row reuses the TextView and ImageView stored in its
            // tag instead of calling findViewById again.
            CategoryHolder holder;
            if (convertView == null) {
                holder = new CategoryHolder();
                convertView = LayoutInflater.from(
                        SettingDYPlanActivity.this).inflate(
                        R.layout.view_add_school_item, null);
                holder.name = (TextView) convertView
                        .findViewById(R.id.add_school_item_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }
            // The count set in onCreate is appended, for example "name  (12)".
            holder.name.setText(categories.get(position).getName() + "  ("
                    + categories.get(position).getCount() + ")");
            holder.icon.setVisibility(View.VISIBLE);
            return convertView;
        }
    }

    private class CategoryHolder {
        public TextView name;
        public ImageView icon;
    }

    private class BookAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookHolder holder;
            if (convertView == null) {
                holder = new BookHolder();
                convertView = LayoutInflater.from(SettingDYPlanActivity.this).inflate(R.layout.view_book_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.book_name);
                holder.count = (TextView) convertView.findViewById(R.id.book_count);
                convertView.setTag(holder);
            } else {
                holder = (BookHolder) convertView.getTag();
            }
            holder.name.setText(books.get(position).getName());
            // The count comes from bookCounts at the same position as the book, for example "30条".
            holder.count.setText(String.valueOf(bookCounts.get(position)) + "条");
            return convertView;
        }
    }

    class BookHolder {
        TextView name;
        TextView count;
    }
}
