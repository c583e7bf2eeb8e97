/*
 * Screen for viewing and, for a class monitor, editing a small class's profile: logo, name,
 * description, rule, a single school tag and a grid of normal tags, plus leaving the class. Data
 * arrives as a serialized MySmallClassInfo through start(), is bound once in initView(), and edits
 * go out as network calls whose callbacks patch the local lists and views. Text fields are saved
 * when a touch lands outside the focused field, which dispatchTouchEvent detects before normal
 * click handling runs. Tag changes are tracked in tagsChanged, and back-press returns the info to
 * the caller with result 257 if tags changed, else 256.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.AvatarUploader;
import cn.edu.garmero.wordsnet_d.account.ClassInfoEditor;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.EditableTagAdapter;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.callback.ItemSelectListener;
import cn.edu.garmero.wordsnet_d.callback.Refreshable;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.AddSchoolActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.picker.UriPickerActivity;
import cn.edu.garmero.wordsnet_d.ui.view.ContainsEmojiEditText;
import cn.edu.garmero.wordsnet_d.ui.view.ImageView.RoundImageView;
import cn.edu.garmero.wordsnet_d.ui.view.WrapContentGridView;
import cn.edu.garmero.wordsnet_d.ui.view.tag.BaseTagView;
import cn.edu.garmero.wordsnet_d.ui.view.tag.ClassTagView;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ImageLoaders.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.dialog.BottomListDialog;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;

import com.bumptech.glide.request.RequestOptions;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.icons.ElraVex;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every control, as the tag adapter's ItemSelectListener (tag
 * deletion) and as its Refreshable (opening the add-tag chooser); image picking comes from the
 * UriPickerActivity base through onImagePicked.
 */
public class SmallClassDataActivity extends UriPickerActivity implements View.OnClickListener, ItemSelectListener, Refreshable {

    private RoundImageView avatarView;
    private ContainsEmojiEditText nameEdit;
    private ContainsEmojiEditText descriptionEdit;
    private ContainsEmojiEditText ruleEdit;
    private TextView levelText;
    private TextView schoolTagView;
    private ImageView levelHelpIcon;
    private ImageView nameEditIcon;
    private ImageView schoolTagEditIcon;
    private ImageView descriptionEditIcon;
    private ImageView ruleEditIcon;
    private TextView quitButton;
    private ViewFlipper avatarFlipper;
    private RelativeLayout containerLayout;

    private WrapContentGridView tagGrid;

    /**
     * Class info passed in by start(); initView assumes both the extra and its classinfo are
     * non-null.
     */
    private MySmallClassInfo classData;
    private EditableTagAdapter tagAdapter;
    /**
     * Normal tags shown in the grid; it is the same list object as classData.tags, so removals
     * here also change classData.tags.
     */
    private List<MySmallClassInfo.ClassTag> tagList;
    /**
     * The class's school tag, or null when there is none; showTagChooser refuses to add a second
     * while this is set.
     */
    private MySmallClassInfo.ClassTag schoolTag;
    /**
     * Copy of classData.tags taken in bindTags before school tags are removed, so it still holds
     * the tags exactly as loaded; finishWithResult puts it back into classData.
     */
    private List<MySmallClassInfo.ClassTag> originalTags;
    /**
     * Class id sent with quit and tag requests, copied from classinfo.cid.
     */
    private int classId;
    /**
     * When false, initView hides the edit icons and avatar clicks do not open the picker.
     */
    private boolean isMonitor;
    /**
     * Read from the intent with -1 as default and overwritten by the quit response when the leaver
     * is a monitor.
     */
    private int monitorUid;
    /**
     * Local image being uploaded; the success branch of the handler reloads the avatar from its
     * path, so it must be set before the upload starts.
     */
    Uri imageUri;

    /**
     * Message codes handled by the handler given to AvatarUploader; values 3, 4, 5 and 8 are not
     * handled and fall to the default case.
     */
    private static final int AVATAR_UPLOAD_SUCCESS = 1;
    private static final int AVATAR_UPLOAD_FAIL = 2;
    private static final int AVATAR_ING = 0;
    private static final int AVATAR_UNKNOWN_FAIL = 6;
    private static final int AVATAR_INVALID_FORMAT = 7;
    private static final int AVATAR_INVALID_SIZE = 9;

    /**
     * Created while the activity is constructed, so it runs on that thread's looper and may touch
     * views; every handled code except AVATAR_ING puts the flipper back to child 0, ending the
     * progress state set in onImagePicked.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // AVATAR_ING is ignored here; onImagePicked switches the flipper itself
            if (msg.what == AVATAR_ING) return;
            switch (msg.what){
                case AVATAR_ING:{
                    avatarFlipper.setDisplayedChild(1);
                    break;
                }
                // On success the stored logo version is bumped first, so the reload below uses the
                // new version and the avatar shows the freshly picked image rather than the
                // earlier one.
                case AVATAR_UPLOAD_SUCCESS:{
                    avatarFlipper.setDisplayedChild(0);
                    UserPreferences.setSmallClassLogoVersionNow();
                    GlideRequestManagers.withFragmentActivity(SmallClassDataActivity.this).clear(avatarView);
                    ImageLoader.load(SmallClassDataActivity.this, imageUri.getPath(),UserPreferences.getSmallClassLogoVersion()+"")
                            .apply(new RequestOptions().error(R.drawable.ic_default_avatar).placeholder(R.drawable.ic_default_avatar))
                            .into(avatarView);
                    break;
                }
                // Failure codes only restore the avatar and show a toast; the old logo stays in
                // place.
                case AVATAR_UPLOAD_FAIL :{
                    avatarFlipper.setDisplayedChild(0);
                    Toast.makeText(SmallClassDataActivity.this, getString(R.string.bad_network),Toast.LENGTH_SHORT).show();
                    break;
                }
                case AVATAR_UNKNOWN_FAIL:{
                    avatarFlipper.setDisplayedChild(0);
                    Toast.makeText(SmallClassDataActivity.this, getString(R.string.upload_avatar_fail),Toast.LENGTH_SHORT).show();
                    break;
                }
                case AVATAR_INVALID_FORMAT:{
                    avatarFlipper.setDisplayedChild(0);
                    Toast.makeText(SmallClassDataActivity.this, "头像上传失败",Toast.LENGTH_SHORT).show();
                    break;
                }
                case AVATAR_INVALID_SIZE: {
                    avatarFlipper.setDisplayedChild(0);
                    Toast.makeText(SmallClassDataActivity.this, "图像处理失败，请选择大小合适的图像",Toast.LENGTH_SHORT).show();
                    break;
                }
                default:;
            }
        }
    };

    /**
     * Set by any successful tag add or delete; decides between result codes 257 and 256 in
     * finishWithResult.
     */
    private boolean tagsChanged = false;
    /**
     * Edit flags flip on each icon click; a value of true means the next icon click turns editing
     * off, and dispatchTouchEvent clears them when a touch lands elsewhere.
     */
    private boolean nameEditing = false;
    private boolean descriptionEditing = false;
    private boolean ruleEditing = false;

    @Override
    @NotNull
    public BaseToolbarActivity.BarStyle getBarStyle() {
        return BaseToolbarActivity.BarStyle.PRIMARY;
    }

    /**
     * Context must be an Activity because it is cast to start for result with request code 256;
     * the caller receives 257 when tags changed or the user left the class, otherwise 256.
     */
    public static void start(Context context, MySmallClassInfo classInfo, boolean isMonitor, int monitorUid){
        Intent intent = new Intent(context, SmallClassDataActivity.class);
        intent.putExtra("mySmallClassInfo", classInfo);
        intent.putExtra("isMonitor", isMonitor);
        intent.putExtra("monitorUid", monitorUid);
        ((Activity)context).startActivityForResult(intent, 256);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("小班资料");
        setContentView(R.layout.activity_edit_small_class_data);
        bindViews();
        initView();
    }

    /**
     * Reads the extras, applies monitor-only visibility, binds data to views, then attaches click
     * listeners; bindClassInfo must follow bindViews since it writes into the looked-up views.
     */
    private void initView() {
        classData = (MySmallClassInfo) getIntent().getSerializableExtra("mySmallClassInfo");
        // A null tag list is replaced with an empty one so bindTags and deleteTag can work on it
        // without null checks.
        if (classData.tags == null) classData.tags = new ArrayList<>();
        classId = classData.classinfo.cid;
        isMonitor = getIntent().getBooleanExtra("isMonitor", false);
        monitorUid = getIntent().getIntExtra("monitorUid", -1);
        // INVISIBLE keeps the icons' layout space; invisible views get no touches, so a
        // non-monitor cannot start an edit even though listeners are attached below.
        if (!isMonitor){
            nameEditIcon.setVisibility(View.INVISIBLE);
            descriptionEditIcon.setVisibility(View.INVISIBLE);
            ruleEditIcon.setVisibility(View.INVISIBLE);
            schoolTagEditIcon.setVisibility(View.INVISIBLE);
        }
        bindClassInfo();
        avatarView.setOnClickListener(this);
        nameEditIcon.setOnClickListener(this);
        levelHelpIcon.setOnClickListener(this);
        descriptionEditIcon.setOnClickListener(this);
        ruleEditIcon.setOnClickListener(this);
        schoolTagEditIcon.setOnClickListener(this);
        schoolTagView.setOnClickListener(this);
        quitButton.setOnClickListener(this);

        //设置内容的长度
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // The rule field gets no length filter here.
        descriptionEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
    }

    private void bindViews() {
        avatarView = findViewById(R.id.iv_avatar);
        nameEdit = findViewById(R.id.et_name);
        levelText = findViewById(R.id.tv_level);
        levelHelpIcon = findViewById(R.id.iv_level_help);
        nameEditIcon = findViewById(R.id.iv_name_edit);
        avatarFlipper = findViewById(R.id.vf_avatar);
        containerLayout = findViewById(R.id.rl_container);

        descriptionEdit = findViewById(R.id.tv_description);
        descriptionEditIcon = findViewById(R.id.iv_description_edit);
        ruleEdit = findViewById(R.id.tv_rule);
        ruleEditIcon = findViewById(R.id.iv_rule_edit);
        schoolTagView = findViewById(R.id.tv_school_tag);
        schoolTagEditIcon = findViewById(R.id.iv_school_tag_edit);
        tagGrid = findViewById(R.id.gv_tags);
        quitButton = findViewById(R.id.btn_quit_small_class);
    }

    /**
     * Passes the stored logo version to ImageLoader.load with the URL, so the same URL with a
     * bumped version loads again after an upload.
     */
    private void loadLogo(){
        ImageLoader.load(this, classData.classinfo.logoUrl,UserPreferences.getSmallClassLogoVersion()+"")
                .apply(new RequestOptions().placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar))
                .into(avatarView);
    }

    /**
     * Called by UriPickerActivity with the chosen image; the URI is stored first because the
     * handler's success branch reads it.
     */
    @Override
    protected void onImagePicked(Uri uri) {
        imageUri = uri;
        // AVATAR_ING returns early in the handler, so the progress view is switched directly two
        // lines below.
        handler.sendEmptyMessage(AVATAR_ING);
        // The class id is passed as a string so the upload goes to this class's logo.
        AvatarUploader.getInstance().uploadAvatar(uri,handler,""+classData.classinfo.cid);
        avatarFlipper.setDisplayedChild(1);
    }

    /**
     * Description and rule are left as laid out when null; the name is set even if null.
     */
    private void bindClassInfo() {
        loadLogo();
        nameEdit.setText(classData.classinfo.name);
        levelText.setText("Lv." + classData.classinfo.level);
        // Concatenating with an empty string turns a non-text value into its string form before
        // setText.
        if (classData.classinfo.description != null) descriptionEdit.setText("" + classData.classinfo.description);
        if (classData.classinfo.rule != null) ruleEdit.setText("" + classData.classinfo.rule);
        bindTags();
    }

    /**
     * Splits classData.tags into the single school tag shown in schoolTagView and the normal tags
     * shown in the grid.
     */
    private void bindTags() {
        // The copy must be taken before the loop below removes school tags, because tagList
        // aliases classData.tags.
        originalTags = new ArrayList<>();
        if (classData.tags != null) originalTags.addAll(classData.tags);
        tagList = classData.tags;
        if (tagList == null) tagList = new ArrayList<>();
        // Iterator removal avoids a ConcurrentModificationException while deleting during the
        // scan; with several school tags, each replaces the previous one in schoolTag and the
        // view, so the last one is kept.
        Iterator<MySmallClassInfo.ClassTag> iterator = tagList.iterator();
        while (iterator.hasNext()){
            MySmallClassInfo.ClassTag classTag = iterator.next();
            if (classTag.type == MySmallClassInfo.ClassTag.TAG_SCHOOL){
                schoolTagView.setText("" + classTag.tagName);

                schoolTagView.setVisibility(View.VISIBLE);
                schoolTag = classTag;
                iterator.remove();
            }
        }
        // The activity is passed twice, once as ItemSelectListener and once as Refreshable, tying
        // grid actions to onItemClick and refresh.
        tagAdapter = new EditableTagAdapter(SmallClassDataActivity.this, tagList, this, this);

        tagGrid.setExpanded(true);
        tagGrid.setAdapter(tagAdapter);
    }

    /**
     * A touch on any of these views has already passed through dispatchTouchEvent on ACTION_DOWN,
     * which may have saved a field and reset icons before this click arrives on release.
     */
    @Override
    public void onClick(View v) {
        if (v == avatarView) {
            // Non-monitors can tap the avatar but nothing happens.
            if (isMonitor) pickImages();
        } else if (v == nameEditIcon) {
            // Tapping the icon while editing: dispatchTouchEvent saves the field on the down event
            // and keeps the flag because the touch is on the icon, then this toggle sets it to
            // false, so editing ends without a second save.
            nameEditing = !nameEditing;
            if (nameEditing) {
                focusAndShowKeyboard(nameEdit);
                nameEditIcon.setImageResource(R.drawable.ic_info_edit_save);
            }
        } else if (v == levelHelpIcon){
            ElraVex.INSTANCE.open(this, "http://cdn.example/html/app/rules_small_class_levels.html", null, "小班等级", false, 0, null);
        } else if (v == descriptionEditIcon) {
            descriptionEditing = !descriptionEditing;
            if (descriptionEditing){
                focusAndShowKeyboard(descriptionEdit);
                descriptionEditIcon.setImageResource(R.drawable.ic_info_edit_save);
            }
        } else if (v == ruleEditIcon) {
            ruleEditing = !ruleEditing;
            if (ruleEditing){
                focusAndShowKeyboard(ruleEdit);
                ruleEditIcon.setImageResource(R.drawable.ic_info_edit_save);
            }
        } else if (v == schoolTagEditIcon){
            // schoolTagView's enabled state doubles as the tag edit mode flag; it and the
            // adapter's edit mode are always flipped together so they stay in step.
            schoolTagView.setEnabled(!schoolTagView.isEnabled());
            updateSchoolTagIcon();
            tagAdapter.toggleEditMode();
        } else if (v == quitButton){
           showQuitDialog();
        } else if (v == schoolTagView){
            // The school tag can only be deleted by tapping it while tag edit mode is on.
            if (schoolTagView.isEnabled()){
                if (schoolTag != null) deleteTag(schoolTag);
            }
        }
    }

    /**
     * Option 0 opens school selection with request code 4, handled in onActivityResult; option 1
     * opens the custom tag dialog.
     */
    private void showTagChooser() {
        new BottomListDialog(this, new String[]{"选择学校标签", "自定义标签"}, -1, (dialog, which) -> {
            switch (which) {
                case 0:
                    //选择学校标签
                    if (schoolTag != null){
                        ToastUtils.showToastAsync("已有学校标签，请先将原有学校标签删除，才可添加");
                    } else {
                        Intent intent = new Intent(this, AddSchoolActivity.class);
                        intent.putExtra("isTOSetSchoolID", false);
                        startActivityForResult(intent, 4);
                        dialog.dismiss();
                    }
                    break;
                case 1:
                    dialog.dismiss();
                    showCreateTagDialog();
                    break;
                default:;
            }
        });
    }

    /**
     * Builds a dialog with a 15-character name field and a live counter; confirm sends the name to
     * createCustomTag and closes only for non-empty input.
     */
    private void showCreateTagDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_create_small_class_tag, null);
        ContainsEmojiEditText edit = view.findViewById(R.id.et_tag_name);
        TextView countText = view.findViewById(R.id.tv_tag_count);
        // Starting value matches the empty field, since the watcher only fires on changes.
        countText.setText("0/15");
        Button confirmButton = view.findViewById(R.id.btn_confirm);
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length of the whole text.
                countText.setText(s.length() + "/" + 15);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        CenteredDialog dialog = new CenteredDialog(this, view, R.style.CenteredDialogSmallRoundedStyle, false);
        confirmButton.setOnClickListener(v -> {
            // TextUtils.isEmpty only rejects zero length, so a name of only spaces is sent.
            if (TextUtils.isEmpty(edit.getText().toString())){
                ToastUtils.showToastAsync("不能创建空标签");
            }else {
                createCustomTag(edit.getText().toString());
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Save icon while tag edit mode is on, normal icon otherwise.
     */
    private void updateSchoolTagIcon() {
        if (schoolTagView.isEnabled()){
            schoolTagEditIcon.setImageResource(R.drawable.ic_info_edit_save);
        } else {
            schoolTagEditIcon.setImageResource(R.drawable.ic_info_edit_normal);
        }
    }

    /**
     * setFocusable(true) undoes the setFocusable(false) applied in dispatchTouchEvent when a field
     * was last left, otherwise the field could not take focus again.
     */
    private void focusAndShowKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Cursor goes to the end of the current text, e.g. after position 5 for a five-letter
        // name.
        editText.setSelection(editText.length());
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Runs before any child sees the touch, on ACTION_DOWN only: ends text editing when a touch
     * lands outside the focused field and leaves tag edit mode when a touch lands outside the tag
     * area and its icon; super is always called so the touch is still delivered.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                int[] location = {0, 0};
                v.getLocationOnScreen(location);
                // Bounds are inclusive on both ends: a field at screen x 100 and width 300 counts
                // touches from 100 to 400 as inside.
                boolean isInnerWidth = ev.getRawX() >= location[0] && ev.getRawX() <=
                        location[0] + v.getWidth();
                boolean isInnerHeight = ev.getRawY() >= location[1] && ev.getRawY() <=
                        location[1] + v.getHeight();
                boolean touchInEditText = isInnerWidth && isInnerHeight;
                // Leaving the field drops focus, hides the keyboard and saves it; the save runs
                // even if the edit flag was never set, for any focused field.
                if (!touchInEditText) {
                    v.setFocusable(false);
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Only the name, description and rule ids are saved; any other focused
                    // EditText is ignored by saveEditedField.
                    saveEditedField(v);
                    // A touch elsewhere ends editing; a touch on a field's edit icon is left to its
                    // onClick, which toggles the flag itself.
                    if (!touches(nameEditIcon, ev)) nameEditing = false;
                    if (!touches(descriptionEditIcon, ev)) descriptionEditing = false;
                    if (!touches(ruleEditIcon, ev)) ruleEditing = false;
                }
            }
            // Tag edit mode ends on a touch outside both containerLayout and the school tag icon;
            // a touch on the icon is left to onClick, which does the toggle itself.
            if (schoolTagView.isEnabled()) {
                Rect layoutRect = new Rect();
                containerLayout.getGlobalVisibleRect(layoutRect);
                Rect iconRect = new Rect();
                schoolTagEditIcon.getGlobalVisibleRect(iconRect);
                if (!layoutRect.contains((int) ev.getRawX(), (int) ev.getRawY())
                        && !iconRect.contains((int) ev.getRawX(), (int) ev.getRawY())){
                    schoolTagView.setEnabled(!schoolTagView.isEnabled());
                    tagAdapter.toggleEditMode();
                }
            }
            // Refreshes the school tag icon on every down event so it matches the enabled state
            // whichever path changed it.
            updateSchoolTagIcon();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hit test against the view's visible rectangle in screen coordinates, the same space as
     * getRawX and getRawY.
     */
    private boolean touches(View view, MotionEvent ev) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    /**
     * Resets the field's icon to normal and sends its text through a new ClassInfoEditor; the
     * views are handed to the editor along with classData.
     */
    private void saveEditedField(View v) {
        switch (v.getId()) {
            case R.id.et_name:
                nameEditIcon.setImageResource(R.drawable.ic_info_edit_normal);
                new ClassInfoEditor(this, classData, nameEdit)
                        .renameClass(nameEdit.getText().toString());
                break;
            case R.id.tv_description:
                descriptionEditIcon.setImageResource(R.drawable.ic_info_edit_normal);
                // Description and rule use the same call and differ only in the numeric selector
                // passed after the text.
                new ClassInfoEditor(this, classData, descriptionEdit)
                        .updateClassText(descriptionEdit.getText().toString(), 1);
                break;
            case R.id.tv_rule:
                ruleEditIcon.setImageResource(R.drawable.ic_info_edit_normal);
                new ClassInfoEditor(this, classData, ruleEdit)
                        .updateClassText(ruleEdit.getText().toString(), 2);
                break;
        }
    }

    /**
     * Appends the new tag and hands the whole list to the adapter so the grid redraws with it.
     */
    private void addTagToList(MySmallClassInfo.ClassTag tag) {
        tagList.add(tag);
        tagAdapter.setTags(tagList);
    }

    /**
     * Shows a newly created school tag and stores it so the chooser blocks adding another.
     */
    private void showSchoolTag(MySmallClassInfo.ClassTag tag) {
        schoolTagView.setText("" + tag.tagName);
        schoolTagView.setVisibility(View.VISIBLE);
        schoolTag = tag;
    }

    /**
     * Confirmation dialog whose text depends on isMonitor; only the first button leads to
     * quitSmallClass, the second and a touch outside just dismiss.
     */
    private void showQuitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_common_one_button, null);
        TextView content = view.findViewById(R.id.tv_content);
        LinearLayout buttonLayout = view.findViewById(R.id.ll_buttons);
        buttonLayout.setVisibility(View.VISIBLE);
        if (isMonitor) content.setText("班长你好，退出后班长将会转让给班内打卡最多的成员。\n \n如果要转让给特定的人，可以在『成员管理』中进行操作。\n \n退出后，你在班内的打卡天数将会被清空，是否确定退出小班？");
        else content.setText("退出后只会通知小班长，你的班内打卡天数也会被清空。是否确认退出小班？");
        content.setGravity(Gravity.CENTER);
        TextView button1 = view.findViewById(R.id.btn1);
        button1.setText("确定");
        TextView button2 = view.findViewById(R.id.btn2);
        CenteredDialog dialog = new CenteredDialog(this, view, R.style.CenteredDialogSmallRoundedStyle, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        button1.setOnClickListener(v -> {
            dialog.dismiss();
            quitSmallClass();
        });
        button2.setOnClickListener(v -> {
            dialog.dismiss();
        });

    }

    private void quitSmallClass() {
        Map<String, String> params = new HashMap<>();
        params.put("classId", "" + classId);
        params.put("userId", "" + UserPreferences.getStudentId());
        // The request is bound to this activity's lifecycle through RxUtils and its result handled
        // on the main thread, so the callbacks below may touch views.
        AppContainer.getInstance().api.quitSmallClass(params)
                .compose(RxUtils.fetchWithCache(this, "正在退出..."))
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<SimpleBean>() {
                    @Override
                    public void onResult(@NonNull SimpleBean simpleBean) {
                        if (simpleBean.success){
                            // The role comes from UserPreferences rather than isMonitor; only for
                            // a monitor is the response message parsed as a user id.
                            if (UserPreferences.getClassRole() == MySmallClassInfo.ROLE_MONITOR) {
                                monitorUid = Integer.valueOf(simpleBean.message);
                                Logger.logInfo(""+monitorUid);
                                // A returned id of -1 is reported as the class having been
                                // dissolved; any other id just reports success.
                                if (monitorUid == -1){
                                    ToastUtils.showShortToast(SmallClassDataActivity.this, "退出成功，班级已经解散");
                                }else {
                                    ToastUtils.showShortToast(SmallClassDataActivity.this, "退出成功");
                                }
                            } else {
                                ToastUtils.showShortToast(SmallClassDataActivity.this, "退出成功");
                            }
                            // Stored class id and role are reset to -1 so the rest of the app sees
                            // no current class.
                            UserPreferences.setSmallClassId(-1L);
                            UserPreferences.setClassRole(-1);
                            // 257 is the same code used for changed tags, so the caller refreshes
                            // after a quit as well.
                            setResult(257);
                            finish();
                        }else {
                            ToastUtils.showShortToast(SmallClassDataActivity.this,"退出小班失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShortToast(SmallClassDataActivity.this,"退出小班失败");
                    }
                });
    }

    /**
     * Builds the tag locally, sends it, and lets handleCreateTagResponse fill in the server id and
     * add it to the grid.
     */
    private void createCustomTag(String tagName) {
        // ClassTag is an inner class, so a throwaway MySmallClassInfo instance is needed to create
        // one.
        MySmallClassInfo.ClassTag classTag = new MySmallClassInfo().new ClassTag();
        classTag.tagName = tagName;
        classTag.type = MySmallClassInfo.ClassTag.TAG_NORMAL;
        Map<String , String > params = new HashMap<>();
        params.put("type", ""+classTag.type);
        params.put("t", UserPreferences.getToken());
        params.put("classId", ""+classId);
        params.put("tagName", classTag.tagName);
        AppContainer.getInstance().api.addSmallClassTag(params)
                .compose(RxUtils.fetchWithCache(this, "正在创建标签..."))
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onResult(@NonNull String s) {
                        handleCreateTagResponse(s, classTag);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToastAsync("创建标签失败，请稍后再试");
                    }
                });
    }

    /**
     * Same flow as createCustomTag but with the school type and schoolId; the response also
     * carries the class's school rank.
     */
    private void createSchoolTag(int schoolId, String tagName) {
        MySmallClassInfo.ClassTag classTag = new MySmallClassInfo().new ClassTag();
        classTag.tagName = tagName;
        classTag.type = MySmallClassInfo.ClassTag.TAG_SCHOOL;
        classTag.schoolId = schoolId;
        Map<String , String > params = new HashMap<>();
        params.put("type", ""+classTag.type);
        params.put("schoolId", ""+classTag.schoolId);
        params.put("t", UserPreferences.getToken());
        params.put("classId", ""+classId);
        params.put("tagName", classTag.tagName);
        AppContainer.getInstance().api.addSmallClassTag(params)
                .compose(RxUtils.fetchWithCache(this, "正在创建标签..."))
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onResult(@NonNull String s) {
                        handleCreateTagResponse(s, classTag);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToastAsync("创建标签失败，请稍后再试");
                    }
                });
    }

    /**
     * Expects a JSON object with a boolean "success" and a "message" object holding "id" and, for
     * school tags, "schoolRank". A missing key or bad JSON throws JSONException, which is only
     * printed, so the user sees no toast and nothing is added.
     */
    private void handleCreateTagResponse(String s, MySmallClassInfo.ClassTag classTag) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getBoolean("success")) {
                JSONObject data = jsonObject.getJSONObject("message");
                // The server id is stored on the tag because deleteTag sends tagId.
                classTag.tagId = data.getInt("id");
                if (classTag.type == MySmallClassInfo.ClassTag.TAG_NORMAL) addTagToList(classTag);
                else if (classTag.type == MySmallClassInfo.ClassTag.TAG_SCHOOL) {
                    // School tags are not added to tagList; they only go to schoolTagView and
                    // schoolTag.
                    classData.classinfo.schoolRank = data.getInt("schoolRank");
                    showSchoolTag(classTag);
                }
                tagsChanged = true;
            } else {
                ToastUtils.showToastAsync("创建标签失败，请稍后再试");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the delete, and on success removes the tag from the view that shows it: schoolTagView
     * for a school tag, the grid for a normal one.
     */
    private void deleteTag(MySmallClassInfo.ClassTag tag) {
        Map<String, String> params = new HashMap<>();
        params.put("tagId", ""+tag.tagId);
        params.put("classId", ""+classId);
        params.put("userId", ""+UserPreferences.getStudentId());
        AppContainer.getInstance().api.deleteSmallClassTag(params)
                .compose(RxUtils.fetchWithCache(this, "删除中..."))
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<SimpleBean>() {
                    @Override
                    public void onResult(@NonNull SimpleBean s) {
                        if (s.success){
                            if (tag.type == MySmallClassInfo.ClassTag.TAG_SCHOOL) {
                                schoolTagView.setText("");
                                schoolTagView.setVisibility(View.GONE);
                                schoolTag = null;
                            } else {
                                // Scans from the end so removing an entry does not shift the
                                // indices still to be checked.
                                for (int i = tagList.size() - 1; i >= 0; i--) {
                                    if (tagList.get(i).tagName == tag.tagName) tagList.remove(i);
                                }
                                tagAdapter.setTags(tagList);
                            }
                            // Also removes the tag from classData.tags, which is the same list
                            // object as tagList until finishWithResult replaces it.
                            classData.tags.remove(tag);
                            tagsChanged = true;
                        }else {
                            ToastUtils.showToastAsync("删除标签失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToastAsync("删除标签失败，请稍后再试");
                    }
                });
    }

    /**
     * Back is intercepted so the activity always finishes through finishWithResult and sets a
     * result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns classData with its tag list replaced by the snapshot from bindTags, so the caller
     * gets the tags as loaded, school tags included; tagsChanged tells it whether to reload.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        classData.tags = originalTags;
        intent.putExtra("mySmallClassInfo", classData);
        if (tagsChanged) setResult(257, intent);
        else setResult(256, intent);
        finish();
    }

    /**
     * Grid items are cast to ClassTagView, so the adapter must supply only that view type.
     */
    @Override
    public void onItemClick(BaseTagView item) {
        deleteTag(((ClassTagView) item).getClassTag());
    }

    /**
     * The adapter calls this as its Refreshable; here it opens the add-tag chooser.
     */
    @Override
    public void refresh() {
        showTagChooser();
    }

    /**
     * Request code 4 is the school picker started from showTagChooser; a missing intent or a
     * school id of -1 adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("requestCode="+requestCode+",resultCode="+resultCode);
        switch (requestCode) {
            case 4:{
                if (data != null){
                    int schoolId = data.getIntExtra("result_schoolID", -1);
                    String schoolName = data.getStringExtra("result_schoolName");
                    if (schoolId != -1) {
                        createSchoolTag(schoolId, schoolName);
                    }
                }
            }

            default:
        }
        // Passed to the base class after local handling so UriPickerActivity can process its own
        // picker results.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
