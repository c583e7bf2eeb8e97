/*
 * Shows one word for the lock screen: its lemma, phonetic, senior senses and up to two
 * collocations loaded from DataManager. The read controls play the word's sound only if
 * FileManager finds a voice file for it; otherwise the listeners are removed and the read icon's
 * background is dropped. A touch listener on the root view makes the word detail section visible
 * on the first finger down. initView fills every view, so the views must be looked up in
 * onCreateView before initView or initViewForNewWord runs.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.DataManager;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.RelationShip;
import cn.edu.garmero.wordsnet_d.datapersistent.FileManager;
import cn.edu.garmero.wordsnet_d.media.VoicePlayer;

import java.util.List;

public class WordDetailForLockFragment extends Fragment implements View.OnClickListener {
    private TextView mWordText;               // 显示当前词汇英文
    private TextView mWordPhonetic;       //显示当前词汇音标
    private TextView mWordCn;             // 显示当前词汇中文解释
    private LinearLayout mReadButton;         // 播放当前词汇读音
    private TextView mPlayIcon;

    private    RelativeLayout playLemma;
    private OneWord mOneWord;
    private List<RelationShip> mRelationShipList;   //获取相关的搭配信息

    /**
     * Keeps the word so onCreateView can fill the views as soon as they exist.
     */
    public WordDetailForLockFragment(OneWord word) {
        super();
        mOneWord = word;

    }


    public WordDetailForLockFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in a public field because initView attaches the touch listener to this root.
        wordView = inflater.inflate(R.layout.fragment_word_detail_for_lock, null);

        mWordText = (TextView) wordView.findViewById(R.id.word_detail_word);
        mWordPhonetic = (TextView) wordView.findViewById(R.id.word_detail_phonetic);
        mWordCn = (TextView) wordView.findViewById(R.id.word_detail_cn);
        mPlayIcon = (TextView) wordView.findViewById(R.id.play_icon);
        mReadButton = (LinearLayout) wordView.findViewById(R.id.read_button);
        playLemma = (RelativeLayout) wordView.findViewById(R.id.play_sound);
        //取得相关控件，用来显示关联词汇信息
        relationEn1 = (TextView) wordView.findViewById(R.id.relation_en_string1);
        relationEn2 = (TextView) wordView.findViewById(R.id.relation_en_string2);
        relationCn1 = (TextView) wordView.findViewById(R.id.relation_cn_string1);
        relationCn2 = (TextView) wordView.findViewById(R.id.relation_cn_string2);
        wordDisplayView=(LinearLayout)wordView.findViewById(R.id.word_detail_view);

        // With no word yet, the views stay empty and the lock-style play icon is not set.
        if (mOneWord != null) {

            initView();
            mPlayIcon.setBackgroundResource (R.drawable.lock_play_icon);  //播放读音图标选择Lock锁屏里的图标
        }

        return wordView;
    }

    /**
     * Rebuilds the content for another word; onCreateView must have run first.
     */
    public void initViewForNewWord(OneWord word) {
        mOneWord = word;
        initView();
    }

    private void initView() {
        mWordText.setText(mOneWord.getLemma());
        mWordPhonetic.setText(mOneWord.getPhonetic());
        mWordCn.setText(mOneWord.getSensesSenior());
        //初始化相关词汇信息
        mRelationShipList = DataManager.getInstance().getRelationShipList(getActivity(), mOneWord.getIndex_word_id());
        //给相关词汇填充信息
        reLoadRelationShip();


            // The sound is only offered when a voice file exists; the else branch clears both
            // listeners so a tap on either area does nothing.
            if (FileManager.isVoiceFileExist(mOneWord.getLemma())) {  //检测读音文件存在情况  若有响应读音图标则设置监听 否在去掉读音图标
                mReadButton.setOnClickListener(this);
                playLemma.setOnClickListener(this);
            } else {
                mReadButton.setOnClickListener(null);
                playLemma.setOnClickListener(null);
                removeReadIcon();
            }

        // Attached on every initView; the listener object is the same field each time.
        wordView.setOnTouchListener(touchLinstener);

    }

    /**
     * Drops the read button's background and zeroes the phonetic's margins; the padding values are
     * raw pixels, not dp.
     */
    void removeReadIcon() {
        mReadButton.setBackgroundDrawable(null);
        this.mReadButton.setPadding(0, 12, 0, 15);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);  //设置为0
        mWordPhonetic.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        // The read button and the play area do the same thing.
        if (view == mReadButton || view == playLemma) {
            VoicePlayer.getInstance().play(mOneWord.getLemma());
        }
    }

    public View wordView;
    //单词信息显示部分
    private LinearLayout wordDisplayView;

    /**
     * Called on every finger down on the root; making the section visible again when it already is
     * changes nothing.
     */
    public void displayWordView() {
        wordDisplayView.setVisibility(View.VISIBLE);

    }

    //相关词汇的信息（1~2个）

    private TextView relationEn1;
    private TextView relationEn2;
    private TextView relationCn1;
    private TextView relationCn2;

    public void reLoadRelationShip() {      //加载搭配信息

        // Fields are cleared first, then filled from the first one or two entries of the list.
        try {

            relationEn1.setText("");
            relationEn2.setText("");
            relationCn1.setText("");
            relationCn2.setText("");

            // Each size check only fills a row when that entry exists, so one collocation leaves
            // the second row blank.
            if (mRelationShipList.size() > 0) {
                RelationShip rs1 = mRelationShipList.get(0);
                relationEn1.setText(rs1.getColloc_eng());
                relationCn1.setText(rs1.getColloc_cn());
            }
            if (mRelationShipList.size() > 1) {
                RelationShip rs2 = mRelationShipList.get(1);
                relationEn2.setText(rs2.getColloc_eng());
                relationCn2.setText(rs2.getColloc_cn());
            }
            //取得相关信息第一个和第二个Colloc信息

        } catch (Exception e) {
            // Any failure, including a null list, is only logged and leaves the rows as they were
            // when it happened.
            Log.i("reLoadRelationShip抛出异常", "异常异常");
        }

    }

    /**
     * Returns true for every event, so the root consumes the whole gesture; only ACTION_DOWN
     * reveals the word view.
     */
    View.OnTouchListener touchLinstener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    displayWordView();
                    break;

                default:

                    break;
            }

            return true;
        }
    };

}
