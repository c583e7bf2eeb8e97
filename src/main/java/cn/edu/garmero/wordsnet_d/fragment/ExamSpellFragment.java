/*
 * Runs a spelling exercise for one OneWord, with two ways of answering that share the field
 * mCurrentBlankIndex. In the fill-in mode (initWriteView), the word is shown with some letters
 * blanked out, and shuffled candidate buttons fill those blanks left to right. In the independent
 * mode (initWriteViewIndependent), the whole word is typed from sorted letter buttons laid out
 * five per row, and a backspace button can undo the last letter. initView builds the fill-in mode
 * first and then the independent mode, which clears the letter rows, so the independent layout is
 * what stays on screen. Each mode ends in showWriteResult, which locks every candidate button,
 * shows the right or wrong icon and stores the outcome for getIsRight.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamSpellActivity;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.media.VoicePlayer;

import java.util.Arrays;

public class ExamSpellFragment extends Fragment implements View.OnClickListener {
    private String mEn;					// 当前显示词汇的英文
    private TextView mWordCn;				// 显示当前词汇中文解释
    private TextView mWordPhonetic;		// 显示当前词汇音标
    private LinearLayout mReadButton;		// 播放当前词汇读音
    private TextView backspaceButton;
    private LinearLayout mWordContainer;	// 显示当前词汇
    private TextView mWordContainerIndependent;//显示当前词汇（独立出来，与原来的控件不重叠）
    private LinearLayout mLetterContainer;// 候选字母
    private LinearLayout mLetterContainer2;// 候选字母
    private LinearLayout mLetterContainer3;// 候选字母
    private LinearLayout mLetterContainer4;// 候选字母
    private ImageView mRightOrWrongIcn;	// 显示作答对错
    /**
     * One TextView per letter of the word in fill-in mode, indexed by letter position; blank
     * positions get underlined and receive the chosen letters.
     */
    private TextView[] mBlanks;			// 当前词汇空白字母数组
    private boolean isRight = false;                //判断单词是否写正确
    private Button promptButton;
    private Button rewriteButton;
    private Button nextButton;
    /**
     * Candidate characters for independent mode: the word's own letters, padded with random
     * lowercase letters up to 6, then sorted.
     */
    private char[] letters;
    /**
     * Candidate buttons of whichever mode was built last; showWriteResult disables the first
     * lengthOfListener of them, so the two must be set together.
     */
    private TextView[] letterTexts;     //存放要填的字母
    /**
     * Letters picked so far in independent mode, one char per click; its length always equals
     * mCurrentBlankIndex there.
     */
    private String stringInput;			//选择的字母

       /**
        * Word positions that are blank in fill-in mode, in ascending order, so blanks fill left to
        * right.
        */
       private int[] mBlankIndexArray;		// 空白的random序列
    /**
     * In fill-in mode, an index into mBlankIndexArray; in independent mode, the number of letters
     * picked so far and the next slot of clickedLetterText.
     */
    private int mCurrentBlankIndex;		// 正在填写的空白位置
    private OneWord mOneWord;
    private ExamSpellActivity mExamRunActivity;
    private  TextView blankTextView;//已经写好

    /**
     * Length of the word being spelled in independent mode; reaching it with mCurrentBlankIndex
     * ends the attempt.
     */
    private int wordLength;//单词的字母总长


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Keeps the word and the owning activity; the activity receives next() when the next button is
     * pressed.
     */
    public ExamSpellFragment(OneWord word, ExamSpellActivity examRunActivity) {
        mOneWord = word;
        mExamRunActivity = examRunActivity;
    }

    /**
     * Leaves mOneWord null, so onCreateView builds no word content until initViewForNewWord is
     * called.
     */
    public ExamSpellFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exam_spell, null);
        mWordPhonetic = (TextView) v.findViewById(R.id.word_detail_phonetic);
        mWordCn  = (TextView) v.findViewById(R.id.word_detail_cn);
        mReadButton = (LinearLayout) v.findViewById(R.id.read_button);
        promptButton=(Button)v.findViewById(R.id.test_prompt_button);
        rewriteButton=(Button)v.findViewById(R.id.test_rewrite_button);
        nextButton=(Button)v.findViewById(R.id.test_next_button);
        backspaceButton = (TextView) v.findViewById(R.id.backspaceButton);
        //显示单词的两个容器：填空用的和独立默写用的
        mWordContainer = (LinearLayout) v.findViewById(R.id.write_word_container);
        mWordContainerIndependent = (TextView) v.findViewById(R.id.write_word_container_independent);
        //候选字母的容器，每行最多5个
        mLetterContainer = (LinearLayout) v.findViewById(R.id.write_letter_container);
        mLetterContainer2 = (LinearLayout) v.findViewById(R.id.write_letter_container2);
        mLetterContainer3 = (LinearLayout) v.findViewById(R.id.write_letter_container3);
        mLetterContainer4 = (LinearLayout) v.findViewById(R.id.write_letter_container4);
        mRightOrWrongIcn = (ImageView) v.findViewById(R.id.write_right_or_wrong_icn);
        // initView writes into the views found above, so it can only run after they are looked up;
        // with no word yet the layout stays empty.
        if(mOneWord != null) {
            initView();
        }
        return v;
    }

    /**
     * Swaps in a new word and rebuilds both modes; onCreateView must have run first, or the view
     * fields are still null.
     */
    public void initViewForNewWord(OneWord word) {
        mOneWord = word;
        initView();
    }

    private void initView() {
        mEn = mOneWord.getLemma();

        initWriteView(mEn);
      // Runs after initWriteView, clears the letter rows again and hides the fill-in container, so
      // the independent mode replaces the fill-in one.
      reWriteIndependent();
        mWordPhonetic.setText(mOneWord.getPhonetic());
        mWordCn.setText(mOneWord.getSensesSenior());

        mReadButton.setOnClickListener(this);
        promptButton.setOnClickListener(this);
        rewriteButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Buttons are told apart by identity against the fields set in onCreateView.
        if(view == mReadButton) {
            VoicePlayer.getInstance().play(mOneWord.getLemma());
        }else if(view==rewriteButton){
            reWriteIndependent();
            // reWriteIndependent resets the count to 0, so for a non-empty word this hides the
            // backspace button.
            ifBackspaceButtonOn(mCurrentBlankIndex);//动态布局根据点击与否动态更新状态
        }else if(view==nextButton){
            mExamRunActivity.next();
        }else if(view==promptButton){
            VoicePlayer.getInstance().play(mEn);
            Toast.makeText(getActivity(),mOneWord.getLemma(),Toast.LENGTH_SHORT).show();
        }else if(view==backspaceButton){//退格
              // Only undoes when at least one letter has been picked, so the index never goes
              // below 0.
              if(mCurrentBlankIndex>0){//有字母才退
                  mCurrentBlankIndex--;
                  // After the decrement, the index points at the most recently picked button,
                  // which is restored to its unpicked look and made clickable again.
                  clickedLetterText[mCurrentBlankIndex].setBackgroundResource(R.drawable.write_letter);
                  clickedLetterText[mCurrentBlankIndex].setTextColor(Color.rgb(114,109,101));
                  clickedLetterText[mCurrentBlankIndex].setClickable(true);
                  // Drops the last char so stringInput stays in step with the decremented index.
                  stringInput =  stringInput.substring(0,stringInput.length()-1);//截取字符串
                  mWordContainerIndependent.setText(stringInput);
              }
            ifBackspaceButtonOn(mCurrentBlankIndex);//动态布局根据点击与否动态更新状态
        }
    }

    //重新默写，重新生成候选字母
    public void  reWriteIndependent(){//定义一个公共方法来处理默写单词过程中的 播放读音 重置 按钮
        // Plays the word's sound, then rebuilds the letter buttons, so a retry starts with an
        // empty answer and the prompt button enabled again.
        VoicePlayer.getInstance().play(mEn);
        initWriteViewIndependent(mEn);
       promptButton.setEnabled(true);//点击重新默写后  重新激活提示按钮
        isRight = false;
    }

    //写拼写    此版本采取独立的布局  在控件选择的下面
    private  TextView[] clickedLetterText;//点击之后的字母文本
    /**
     * Builds independent mode: hides the fill-in row, shows the typed answer, and spreads the
     * candidate letters over up to four rows.
     */
    private void initWriteViewIndependent(String word){

            mWordContainerIndependent.setVisibility(View.VISIBLE);//显示独立的容器
            mWordContainer.setVisibility(View.GONE);//只是隐藏了

        // Taken before the emptiness check, so an empty word leaves wordLength at 0 and builds no
        // buttons.
        wordLength = word.length();//存全写时的字母长度

        if(!TextUtils.isEmpty(word)) {

            // Gives at least 6 candidates: "cat" gets 6 slots, "elephant" gets exactly its 8
            // letters and no extras.
            if(word.length()<6){
            lengthOfListener=6;
            }else {
                lengthOfListener=word.length();//设置最少默写个数为6，超过个数时设为字母数
            }
            letters=new char[lengthOfListener];
            lengthOfListener=letters.length;
            stringInput="";//输入部分置空
            mWordContainerIndependent.setText(stringInput);
            mLetterContainer.removeAllViews();
            mLetterContainer2.setVisibility(View.VISIBLE);//接上一个  (其下可见)
            mLetterContainer3.setVisibility(View.GONE);//最下面的就隐藏起来
            mLetterContainer4.setVisibility(View.GONE);//最下面的就隐藏起来
            mLetterContainer2.removeAllViews();
            mLetterContainer3.removeAllViews();
            mLetterContainer4.removeAllViews();
           mRightOrWrongIcn.setVisibility(View.GONE);
            // Starting from 0 means no letter is picked yet; the listeners below and backspace
            // move it up and down.
            mCurrentBlankIndex = 0;                         //   记录当前点到哪一个字母了

            mBlanks = new TextView[word.length()];
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            float density = dm.density;

            for(int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                letters[i]=c;
            }
            //如果字母数少于6个 剩下的就随机添加
            if(word.length()<6){
                for(int i=word.length();i<6;i++){
                    int Random= (int) (Math.random()*26+97);
                    letters[i]= (char) (Random);
                }
            }
            // Sorting hides the letter order of the word; the buttons appear alphabetically.
            Arrays.sort(letters);
            mWordContainerIndependent.setMinWidth(1);//控件最少有一个像素宽度
            letterTexts = new TextView[letters.length];
            // Sized to the word, not to the candidates, because picking stops once wordLength
            // letters are chosen.
            clickedLetterText=new TextView[wordLength];//存点击之后的字母

            for(int i=0;i<letters.length;i++){
                final TextView letterText = new TextView(getActivity());//字符的控件
                letterText.setBackgroundResource(R.drawable.write_letter);
                letterText.setGravity(Gravity.CENTER);
                letterText.setTextSize(20);//设置字體大小
                letterText.setTextColor(Color.rgb(114,109,101));
                final char c=letters[i];
                letterText.setText(String.valueOf(c));

                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                para.rightMargin=(int) (14.6 * density);

                // Rows take 5 buttons each and the fourth takes the rest: 6 candidates give 5 + 1,
                // 11 open row three, and 16 open row four.
                if(mLetterContainer.getChildCount()<5){
                    mLetterContainer.addView(letterText, mLetterContainer.getChildCount(), para);
                }else if(mLetterContainer2.getChildCount()<5){
                    mLetterContainer2.addView(letterText,mLetterContainer2.getChildCount(),para);
                }else if(mLetterContainer3.getChildCount()<5){
                    mLetterContainer3.setVisibility(View.VISIBLE);//控件显示
                    mLetterContainer3.addView(letterText,mLetterContainer3.getChildCount(),para);
                }else{
                    mLetterContainer4.setVisibility(View.VISIBLE);
                    mLetterContainer4.addView(letterText,mLetterContainer4.getChildCount(),para);
                }

                // 点击填空
                letterText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the button at the current slot before the index moves on, so
                        // backspace can find it later.
                        clickedLetterText[mCurrentBlankIndex] = letterText;
                        letterText.setBackgroundResource(R.drawable.write_letter_selected);//改变样式
                        letterText.setTextColor(Color.WHITE);
                        letterText.setClickable(false);
                        stringInput+= letterText.getText();
                        mWordContainerIndependent.setText(stringInput);
                        mCurrentBlankIndex++;               //指向字符串的末尾
                        ifBackspaceButtonOn(mCurrentBlankIndex);//动态布局根据点击与否动态更新状态
                        // Once as many letters are picked as the word has, the answer is checked
                        // at once.
                        if(mCurrentBlankIndex == wordLength) {

                            writeEndIndependent();
                        }
                    }
                });

                letterTexts[i] = letterText;//存储起来不同步骤会有不同的用图

            }

        }
    }
    /**
     * Shows the backspace button only while at least one letter is picked; any exception here is
     * only logged.
     */
    private void ifBackspaceButtonOn(int n){
        try {
            if(n>0){
                backspaceButton.setClickable(true);
                backspaceButton.setVisibility(View.VISIBLE);
            }else{
                backspaceButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.i("e", e+"");
            Log.i("n", n+"");
        }
    }

    /**
     * How many entries of letterTexts showWriteResult locks: blanks + 1 after fill-in mode,
     * letters.length after independent mode.
     */
    private int lengthOfListener;
    /**
     * Builds fill-in mode: each word letter becomes a TextView, the positions from
     * generateRandomBlanks are blanked, and each blank's correct letter plus one random letter
     * become candidates at random places in the first row.
     */
    private void initWriteView(String word) {
        mWordContainerIndependent.setVisibility(View.GONE);//独立的容器隐藏
        mWordContainer.setVisibility(View.VISIBLE);//第一個容器顯示

        if(!TextUtils.isEmpty(word)) {

            mWordContainer.removeAllViews();
            mLetterContainer.removeAllViews();
            mLetterContainer2.setVisibility(View.GONE);
            mLetterContainer3.setVisibility(View.GONE);
            mLetterContainer4.setVisibility(View.GONE);
            mRightOrWrongIcn.setVisibility(View.GONE);
            mCurrentBlankIndex = 0;// 0 记录当前点到哪一个字母了

            mBlanks = new TextView[word.length()];
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            float density = dm.density;
                // For "elephant" (8 letters), this gives three blanks taken from positions 1–6,
                // e.g. {2,4,5}.
                mBlankIndexArray = generateRandomBlanks(word.length());// 随机生成空格位置
            // 多留一个位置给随机干扰字母
            letterTexts = new TextView[mBlankIndexArray.length + 1];
            int listenIndex = 0;
            for(int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                mBlanks[i] = new TextView(getActivity());   //新建TextView
                //初始化textview
                mBlanks[i].setTextSize(24);
                mBlanks[i].setGravity(Gravity.CENTER);
                mBlanks[i].setTextColor(getResources().getColor(R.color.write_normal_color));
                // Blank positions get an underline and a 10dp minimum width so they show while
                // empty; other positions show their letter directly.
                if(isBlank(i, mBlankIndexArray)) {  //是空格  就是得改的
                    mBlanks[i].setBackgroundResource(R.drawable.write_underline_bg);  //下划线
                    int width = (int) (10 * density);
                    mBlanks[i].setMinWidth(width);  //设置最小宽度为10dp
                    //新加入选择字母
                    final TextView letterText = new TextView(getActivity());

                    letterText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            letterText.setBackgroundResource(R.drawable.write_letter_selected);
                            letterText.setTextColor(Color.WHITE);
                            letterText.setClickable(false);

                            // 点击填空
                            mBlanks[mBlankIndexArray[mCurrentBlankIndex]].setTextColor(getResources().getColor(R.color.write_right_color));
                            mBlanks[mBlankIndexArray[mCurrentBlankIndex]].setText(letterText.getText());
                            mCurrentBlankIndex++;
                            if(mCurrentBlankIndex == mBlankIndexArray.length) {

                                // 全部填完了
                                writeEnd();
                            }
                        }
                    });

                    letterText.setBackgroundResource(R.drawable.write_letter);
                    letterText.setTextColor(Color.rgb(114,109,101));
                    letterText.setGravity(Gravity.CENTER);
                    letterText.setTextSize(20);//设置字體大小
                    letterText.setTextColor(Color.WHITE);
                    letterText.setText(String.valueOf(c));

                    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    para.rightMargin = (int) (20 * density);//控件间隔为20dp

                    // Picks an index from 0 to the current child count inclusive, so each new
                    // button lands at a random spot and the correct letters end up shuffled.
                    int yIndex = (int) (  Math.random( ) * ( mLetterContainer.getChildCount( ) + 1 ) );
                    mLetterContainer.addView(letterText, yIndex, para);

                    letterTexts[listenIndex] = letterText;//存储起来不同步骤会有不同的用图
                    listenIndex = listenIndex + 1;
                }
                else{   //不是空格
                    mBlanks[i].setText(String.valueOf(c));
                }
                mWordContainer.addView(mBlanks[i]);
            }

            // 额外加入一个随机干扰字母
            final TextView letterText = new TextView(getActivity());

            letterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    letterText.setBackgroundResource(R.drawable.write_letter_selected);
                    letterText.setTextColor(Color.WHITE);
                    letterText.setClickable(false);

                    // 还有空格没填时才填入
                    if(mCurrentBlankIndex != mBlankIndexArray.length) {
                        mBlanks[mBlankIndexArray[mCurrentBlankIndex]].setTextColor(getResources().getColor(R.color.write_right_color));
                        mBlanks[mBlankIndexArray[mCurrentBlankIndex]].setText(letterText.getText());
                        mCurrentBlankIndex++;
                        if(mCurrentBlankIndex == mBlankIndexArray.length) {

                            // 全部填完了
                            writeEnd();
                        }
                    }
                }
            });

            letterText.setBackgroundResource(R.drawable.write_letter);
            letterText.setTextColor(Color.rgb(114,109,101));
            letterText.setGravity(Gravity.CENTER);
            letterText.setTextSize(20);//设置字體大小
            letterText.setTextColor(Color.WHITE);
            // A random lowercase letter from 'a' to 'z'; it can match a letter of the word.
            letterText.setText(String.valueOf((char) ((int) (Math.random() * 26) + 97)));

            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            para.rightMargin = (int) (20 * density);//控件间隔为20dp

            int yIndex = (int) (  Math.random( ) * ( mLetterContainer.getChildCount( ) + 1 ) );
            mLetterContainer.addView(letterText, yIndex, para);

            letterTexts[listenIndex] = letterText;
            // Set only at the end, so showWriteResult locks the blank candidates and the
            // distractor.
            lengthOfListener=letterTexts.length;

        }
    }

    /**
     * Checks fill-in mode: each blank's text is compared with the word's letter at that position,
     * and each wrong one is colored with the wrong color.
     */
    private void writeEnd() {
        isRight = true;
        for(int i = 0; i < mBlankIndexArray.length; i++) {
            int index = mBlankIndexArray[i];
            TextView blankTv = mBlanks[index];
            // Compares strings, so a blank holding "a" where the word has 'a' counts as right; the
            // check is case-sensitive.
            if(!blankTv.getText().equals(String.valueOf(mEn.charAt(index)))) {
                blankTv.setTextColor(getResources().getColor(R.color.write_wrong_color));
                isRight = false;                        //写错字了
            }
        }
        showWriteResult(isRight);
    }
    /**
     * Checks independent mode: it disables the prompt, hides backspace so no letter can be undone,
     * and compares each picked char with the word.
     */
    private void writeEndIndependent(){//定义一个公共方法来处理写完独立填空单词过程中的 播放读音 重置 按钮
        isRight = true;
        int i=0;
        promptButton.setEnabled(false);//写完后禁用提示按钮
        backspaceButton.setVisibility(View.GONE);
        // stringInput has exactly wordLength chars here, because this runs only when the pick
        // count reaches wordLength.
        for( i = 0; i < wordLength; i++) {
            char n=stringInput.charAt(i);

                if (  n  !=mEn.charAt(i)){
                    isRight=false;
                }
        }
        showWriteResult(isRight);
    }

    //写拼写后结果展示
    public void showWriteResult(boolean bo){
        // Every candidate is shown as picked and made unclickable, so no more input is possible
        // until a rebuild.
        for(int j = 0; j < lengthOfListener ; j++) {  //不能点击字母选择
            letterTexts[j].setBackgroundResource(R.drawable.write_letter_selected);
            letterTexts[j].setTextColor(Color.WHITE);
            letterTexts[j].setClickable(false);
        }

        mRightOrWrongIcn.setVisibility(View.VISIBLE);//显示写的对错
        if(bo) {
            mRightOrWrongIcn.setImageResource(R.drawable.right_ico);
            // The word's sound plays again only after a correct answer.
            VoicePlayer.getInstance().play(mEn);
        }
        else {
            mRightOrWrongIcn.setImageResource(R.drawable.wrong_ico);
        }
        // Stores the result so getIsRight reports it to callers.
        setIsRight(bo);
    }

    public boolean getIsRight(){
        return isRight;
    }
    public void setIsRight(boolean isRight){
        this.isRight = isRight;
    }

    /**
     * Linear search over the blank positions; returns true when i is one of them.
     */
    private boolean isBlank(int i, int[] blanks) {
        boolean bo = false;

        for(int l : blanks) {
            if(i == l) {
                bo = true;
                break;
            }
        }
        return bo;
    }

    /** 随机生成空格 */
    private int[] generateRandomBlanks(int l) {
        // Starts as an empty array, which words of length 0 or 1 keep, so they get no blanks.
        int[] randomBlanks = new int[0];
        switch(l) {     //通过单词长度生成空格数
            case 0:
                break;
            case 1:
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Words of 2 to 6 letters always blank positions 1 and 2, the second and third
                // letters.
                randomBlanks = new int[2];
                for(int i = 0; i < randomBlanks.length; i++) {
                    randomBlanks[i] = i+1;
                }
                break;
            default: // l >= 7长度

                /** 生成随机空格数目 */
                int cnt = 3;
                randomBlanks = new int[cnt];
                // Candidates for 7+ letters are positions 1 to l-2, so the first and last letters
                // are never blanked; l=8 gives 1..6.
                int[] temp = new int[l-2];

                for(int i = 0; i < temp.length; i++) {
                    temp[i] = i+1;
                }

                // How many candidates to discard so exactly 3 remain: 6 - 3 = 3 for an 8-letter
                // word.
                cnt = temp.length - randomBlanks.length;
                    while(cnt != 0) {
                    // Picks random slots until enough distinct ones are marked -1; picks that hit
                    // a slot already marked -1 are retried without counting.
                    int p = (int)(Math.random() * temp.length);
                    if(temp[p] != -1) {
                        temp[p] = -1;
                        cnt--;                              //-1 表示该位置不作为空格
                    }
                }
                // Copies the survivors in ascending order, which keeps the blanks filling from
                // left to right.
                int rbi = 0;
                for(int i = 0; i < temp.length; i++) {
                    if(temp[i] != -1) {
                        randomBlanks[rbi++] = temp[i];
                    }
                }
                break;
        }

        return randomBlanks;
    }

}
