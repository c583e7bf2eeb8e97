/*
 * Runs a spelling exercise for one OneWord: it shows the phonetic text and the meaning, and the
 * user builds the spelling from tappable letter cards. refreshWord first runs buildBlanks, which
 * picks hidden positions and lays out a fill-in-the-blanks row. It then runs resetQuestion, whose
 * buildLetters hides that row, shows the typed-input line and replaces letterViews, blankViews and
 * inputCount with a sorted set of candidate letters. The click listener classes each receive this
 * fragment and a card view. The shared non-private fields, such as typedText, inputCount,
 * answerSlots and blankViews, carry the entry state between those listeners and checkAnswer or
 * checkHiddenLetters. Both checks end in showResult, which locks every candidate card and shows
 * the right or wrong image.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_word;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.media.ReviewRecordManager;
import cn.edu.garmero.wordsnet_d.util.TextStyler;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;

import java.util.Arrays;

public class ExamSpellFragment extends Fragment implements View.OnClickListener {


    /**
     * This is set only by buildBlanks, and checkHiddenLetters uses it to find which blankViews
     * entries to compare against answer.
     */
    int[] hiddenIndices; // 隐藏的字母的位置
    private boolean answered = false;
    private ImageView resultImage;
    private Button speakButton;
    private Button resetButton;
    private Button submitButton;
    private Activity activity;
    private OneWord word;
    private ExamSpellActivity examActivity;
    private char[] letters;
    /**
     * buildLetters allocates this with one empty slot per letter of the answer. The backspace
     * branch restyles the entry at the new inputCount, so entries below inputCount are expected to
     * be set.
     */
    TextView[] answerSlots;
    TextView inputText;
    private String answer;
    private TextView backspaceText;
    /**
     * These are the letters entered so far. Backspace drops the last character, and checkAnswer
     * compares it with answer position by position.
     */
    String typedText;
    int wordLength;
    private LinearLayout soundLayout;
    private TextView titleText;
    private TextView meaningText;
    TextView[] blankViews;


    int inputCount;
    private TextView[] letterViews;
    /**
     * This is the number of views in letterViews, so showResult knows how many candidate cards to
     * lock.
     */
    private int letterCount;
    private LinearLayout blanksLayout;
    private LinearLayout letterRow1;
    private LinearLayout letterRow2;
    private LinearLayout letterRow3;
    private LinearLayout letterRow4;

    public ExamSpellFragment(OneWord word, ExamSpellActivity examActivity){
        this.word = word;
        this.examActivity = examActivity;
    }

    public ExamSpellFragment(){

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View layout = inflater.inflate(R.layout.fragment_exam_spell, null);
        titleText = (TextView) layout.findViewById(R.id.frag_spell_tv_title);
        TextStyler.getInstance(examActivity).applyStyle(titleText);
        meaningText = (TextView) layout.findViewById(R.id.frag_spell_tv_meaning);
        soundLayout = (LinearLayout) layout.findViewById(R.id.frag_spell_layout_speak);
        speakButton = (Button) layout.findViewById(R.id.frag_spell_bn_speakInput);
        resetButton = (Button) layout.findViewById(R.id.frag_spell_bn_reset);
        submitButton = (Button) layout.findViewById(R.id.frag_spell_bn_submit);
        backspaceText = (TextView) layout.findViewById(R.id.frag_spell_tv_backspace);
        blanksLayout = (LinearLayout) layout.findViewById(R.id.frag_spell_layout_answerBlanks);
        inputText = (TextView) layout.findViewById(R.id.frag_spell_tv_inputWord);
        letterRow1 = (LinearLayout) layout.findViewById(R.id.frag_spell_layout_letters_row1);
        letterRow2 = (LinearLayout) layout.findViewById(R.id.frag_spell_layout_letters_row2);
        letterRow3 = (LinearLayout) layout.findViewById(R.id.frag_spell_layout_letters_row3);
        letterRow4 = (LinearLayout) layout.findViewById(R.id.frag_spell_layout_letters_row4);
        resultImage = (ImageView) layout.findViewById(R.id.frag_spell_iv_resultImage);


        // A fragment made with the no-argument constructor stays empty until setWord is called.
        if(word != null) {
            refreshWord();
        }

        return layout;
    }

    /**
     * This must be called after onCreateView, because refreshWord writes to the bound views.
     */
    public void setWord(OneWord word){
        this.word = word;
        refreshWord();
    }

    private void refreshWord(){
        answer = word.getSpelling();


        buildBlanks(answer);
        // buildLetters inside resetQuestion hides blanksLayout again and replaces blankViews,
        // letterViews and inputCount, but hiddenIndices keeps the values picked by buildBlanks.
        resetQuestion();
        titleText.setText(word.getPhonetic());
        meaningText.setText(word.getMeaning());

        soundLayout.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backspaceText.setOnClickListener(this);
    }

	

	@Override
	public void onClick(View v) {
		if(v == soundLayout) {
            ReviewRecordManager.getInstance(activity).play(word);
		}
        else if(v == resetButton){
            resetQuestion();
            // After a reset inputCount is 0, so the backspace view is hidden.
            updateBackspaceVisibility(inputCount);
		}
        else if(v == submitButton) {
                // Submit only asks the exam activity to remove its first word.
                examActivity.removeFirstWord();
        }
        else if(v == speakButton){
            // Unlike the sound area, the speak button also shows the spelling in a Toast.
            ReviewRecordManager.getInstance(activity).play(word);
            Toast.makeText(activity, word.getSpelling(), Toast.LENGTH_SHORT).show();
        }
        else if(v == backspaceText){
            // For example, with "wo" typed, inputCount drops from 2 to 1, answerSlots[1] gets its
            // card look and clickability back, and typedText becomes "w".
            if(inputCount > 0){
                inputCount--;
                answerSlots[inputCount].setBackgroundResource(R.drawable.bg_letter_card);
                answerSlots[inputCount].setTextColor(Color.rgb(114, 109, 101));
                answerSlots[inputCount].setClickable(true);
                typedText = typedText.substring(0, typedText.length()-1);
                inputText.setText(typedText);
            }
            updateBackspaceVisibility(inputCount);
        }
    }



    public void resetQuestion() {
        // Audio plays on each reset only when the auto-play setting is on.
        if(SettingsHelper.isAutoPlayEnabled(examActivity)){
            ReviewRecordManager.getInstance(activity).play(word);
        }
        buildLetters(answer);
        speakButton.setEnabled(true);
        answered = false;
    }

    private void buildLetters(String str) {
        inputText.setVisibility(View.VISIBLE);
        blanksLayout.setVisibility(View.GONE);

        // wordLength is set before the empty check, so an empty answer leaves it at 0 and keeps
        // the previous letter rows.
        wordLength = str.length();

        if(TextUtils.isEmpty(str)) return;
        // There are at least six candidates, so "cat" gives 6 cards and "elephant" gives 8.
        letterCount = str.length()<6?6:str.length(); // 候选字母数至少为6个
        letters = new char[letterCount];
        letterCount = letters.length;
        typedText = "";
        inputText.setText(typedText);
        letterRow1.removeAllViews();
        letterRow2.setVisibility(View.VISIBLE);
        letterRow3.setVisibility(View.GONE);
        letterRow4.setVisibility(View.GONE);
        letterRow2.removeAllViews();
        letterRow3.removeAllViews();
        letterRow4.removeAllViews();

        resultImage.setVisibility(View.GONE);

        inputCount = 0;
        blankViews = new TextView[str.length()];

        final float scale = getResources().getDisplayMetrics().density;

        // 遍历单词的字母
        for(int i = 0; i < str.length(); i++) {

            char chr = str.charAt(i);

            letters[i] =  chr;
        }

        // 不足6个字母时用随机字母补足
        if(str.length() < 6) {
            // Random lowercase letters fill the missing places, because 97 plus 0 to 25 covers 'a'
            // to 'z'. For "cat", positions 3, 4 and 5 get random letters.
            for (int i = str.length(); i < 6; i++) {
                letters[i] = (char) ((int)(Math.random()*26)+97);
            }
        }

        // Sorting puts the candidates in alphabetical order, so the card order no longer follows
        // the spelling. For example, c, a, t, x, b, q becomes a, b, c, q, t, x.
        Arrays.sort(letters);
        inputText.setMinWidth(1);
        letterViews = new TextView[letters.length];
        answerSlots = new TextView[wordLength];
        // 显示候选的扰乱字母
        for(int i = 0; i < letters.length; i++) {
            TextView candidateButton = new TextView(activity);

            letterViews[i] = candidateButton;
            candidateButton.setBackgroundResource(R.drawable.bg_letter_card);
            candidateButton.setGravity(Gravity.CENTER);
            candidateButton.setTextSize(20);
            candidateButton.setTextColor(Color.rgb(114, 109, 101));
            candidateButton.setText(String.valueOf(letters[i]));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 14.6 dp right margin is converted to pixels with the display density.
            lp.rightMargin = (int) (14.6 * scale);

            // 候选letter显示在顺序位置
            if(letterRow1.getChildCount() < 5) { // 每行可以放5个letter
                letterRow1.addView(candidateButton, letterRow1.getChildCount(), lp);
            } else if(letterRow2.getChildCount() < 5){
                letterRow2.addView(candidateButton, letterRow2.getChildCount(), lp);
            } else if(letterRow3.getChildCount() < 5){
                letterRow3.setVisibility(View.VISIBLE);
                letterRow3.addView(candidateButton, letterRow3.getChildCount(), lp);
            } else {
                letterRow4.setVisibility(View.VISIBLE);
                letterRow4.addView(candidateButton, letterRow4.getChildCount(), lp);
            }


            // Each card's listener gets the fragment and that card, so it can update the shared
            // entry fields.
            candidateButton.setOnClickListener(new ExamSpellLetterClickListener(this, candidateButton));
        }
    }

    /**
     * 更新“退格”TextView的可显示性和可用性
     * @param i 输入框内已有字母个数
     */
    private void updateBackspaceVisibility(int i){
        try {
            if (i > 0) { // 至少有一个字母时“退格”TextView可用
                backspaceText.setClickable(true);
                backspaceText.setVisibility(View.VISIBLE);
            } else
                backspaceText.setVisibility(View.GONE);
        }
        catch(Exception e){
            Log.i("e", ""+e);
            Log.i("n", ""+i);
        }
    }


    /**
     * 显示隐去部分字母的单词，被隐去的字母和一个额外随机字母作为候选
     * @param str 正确答案单词String对象
     */
    private void buildBlanks(String str) {


        inputText.setVisibility(View.GONE);
        blanksLayout.setVisibility(View.VISIBLE);

        // The visibility switch happens even for an empty answer, and the method returns before
        // any views are built.
        if(TextUtils.isEmpty(str)) return;
        blanksLayout.removeAllViews();
        letterRow1.removeAllViews();
        letterRow2.setVisibility(View.GONE);
        letterRow3.setVisibility(View.GONE);
        letterRow4.setVisibility(View.GONE);

        resultImage.setVisibility(View.GONE);

        inputCount = 0;
        blankViews = new TextView[str.length()];

        final float scale = getResources().getDisplayMetrics().density;

        // A one-letter word gets an empty index array, so its only candidate is the extra random
        // letter.
        hiddenIndices = pickHiddenIndices(str.length());
        // There is one candidate view per hidden letter plus one for the extra random letter.
        letterViews = new TextView[hiddenIndices.length+1];


        int z = 0;
        for(int i = 0; i < str.length(); i++) {
            char chr = str.charAt(i);
            blankViews[i] = new TextView(activity);
            blankViews[i].setTextSize(24);
            blankViews[i].setGravity(Gravity.CENTER);
            blankViews[i].setTextColor(getResources().getColor(R.color.ex_text_purple)); // 字母颜色默认为紫色

            // A hidden position gets an empty blank and a white-text candidate card holding its
            // letter, while a shown position displays its letter directly.
            if(containsIndex(i, hiddenIndices)) {
                blankViews[i].setBackgroundResource(R.drawable.bg_letter_short);
                blankViews[i].setMinWidth((int)(10 * scale));
                TextView candidateButton = new TextView(activity);
                candidateButton.setOnClickListener(new ExamSpellSlotClickListener(this, candidateButton));

                candidateButton.setBackgroundResource(R.drawable.bg_letter_card);
                candidateButton.setTextColor(Color.rgb(114, 109, 101));
                candidateButton.setGravity(Gravity.CENTER);
                candidateButton.setTextSize(20);
                candidateButton.setTextColor(Color.WHITE);
                candidateButton.setText(String.valueOf(chr));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = (int) (20 * scale);

                // 候选letter显示在随机位置
                int index = (int)(Math.random()*(letterRow1.getChildCount()+1));

                letterRow1.addView(candidateButton, index, lp);
                // z counts hidden letters in ascending position order, so the extra letter ends up
                // in the last slot.
                letterViews[z++] = candidateButton;
            }
            else blankViews[i].setText(String.valueOf(chr));

            blanksLayout.addView(blankViews[i]);
        }



        // 添加一个额外随机字母在随机位置
        TextView additionalLetter = new TextView(activity);

        additionalLetter.setOnClickListener(new ExamSpellExtraLetterClickListener(this, additionalLetter));

        additionalLetter.setBackgroundResource(R.drawable.bg_letter_card);
        additionalLetter.setTextColor(Color.rgb(114, 109, 101));
        additionalLetter.setGravity(Gravity.CENTER);
        additionalLetter.setTextSize(20);
        additionalLetter.setTextColor(Color.WHITE);
        // The extra letter is drawn from 'a' to 'z' and may repeat one of the hidden letters.
        additionalLetter.setText(String.valueOf((char)((int)(Math.random()*26)+97)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = (int) (20 * scale);

        // 候选letter显示在随机位置
        int index = (int)(Math.random()*(letterRow1.getChildCount()+1));

        letterRow1.addView(additionalLetter, index, lp);
        letterViews[z] = additionalLetter;


        // letterCount becomes the number of hidden letters plus one, for example 3 for "word".
        letterCount = letterViews.length;
    }

    /**
     * 检查隐去位置上用户填的字母，填错的标红
     */
    final void checkHiddenLetters(){
        // The result starts as correct, and any wrong hidden letter turns it false.
        answered = true;
        for(int i= 0; i < hiddenIndices.length; i++) {
            int index = hiddenIndices[i]; // 隐去字母的位置
            TextView input = blankViews[index]; //显示用户选择的字母的textview
            if(!input.getText().equals(String.valueOf(answer.charAt(index)))){ //用户填错了
                // A wrong letter is turned red, while a correct letter keeps its purple color.
                input.setTextColor(getResources().getColor(R.color.hollysys_red));
                answered = false;
            }
        }

        showResult(answered);

    }

    final void checkAnswer() {

        answered = true;
        // The speak button and backspace are shut off once an answer is checked.
        speakButton.setEnabled(false); // 提交后喇叭不可点击
        backspaceText.setVisibility(View.GONE);

        // The check covers the first wordLength characters. For answer "cat" and input "cot",
        // index 1 differs, so the result is false.
        for(int i = 0; i < wordLength; i++){
            if(typedText.charAt(i) != answer.charAt(i))
                answered = false;
        }

        showResult(answered);

    }


    /**
     * 显示【答对了】或【答错了】image
     * @param answered 答题结果对错
     */
    public void showResult(boolean answered){
        // letterCount and letterViews come from whichever builder ran last, so every candidate
        // card is locked either way.
        final int childCount = letterCount;
        for(int i = 0; i < childCount; i++) {
            View v = letterViews[i];
            v.setBackgroundResource(R.drawable.bg_letter_card_empty);
            ((TextView)v).setTextColor(Color.WHITE);
            v.setClickable(false);
        }

        resultImage.setVisibility(View.VISIBLE);
        if (answered) {
            resultImage.setImageResource(R.drawable.image_completion_good);
            // Only a correct answer plays the word's audio again.
            ReviewRecordManager.getInstance(activity).play(word);
        }
        else {
            resultImage.setImageResource(R.drawable.image_completion_wrong);
        }
        // The parameter has the same name as the field, so the result is stored through
        // setAnswered.
        setAnswered(answered);
    }

    public void setAnswered(boolean b){
        answered = b;
    }

    /**
     * This is a linear scan, and the arrays it checks hold at most three entries.
     */
    private boolean containsIndex(int i, int[] indices) {
        boolean contains = false;
        for(int index : indices) {
            if(i == index) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Length 0 returns null and length 1 hides nothing. Lengths 2 to 6 always hide positions 1 and 2, e.g. "word" hides
     * 'o' and 'r'. Longer words hide 3 random positions from 1..length-2, never the first or last
     * letter, returned in ascending order.
     */
    private int[] pickHiddenIndices(int wordLength) {
        int[] hiddenIndices = null;
        switch (wordLength) {
            case 0:
                break;
            case 1:
                hiddenIndices = new int[0];
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                hiddenIndices = new int[2]; // 需要隐蔽的字母的数目
                for(int i=0; i<hiddenIndices.length; i++)
                    hiddenIndices[i] = i+1;
                break;
            default:
                hiddenIndices = new int[3]; // 需要隐蔽的字母的数目
                // This holds the candidate positions 1 to length-2, so the first and last letters
                // are never in it.
                int[] letterIndices = new int[wordLength-2];
                for(int i=0; i<letterIndices.length; i++)
                    letterIndices[i] = i + 1; // 可以被隐蔽的字母的位置
                // 确定隐蔽哪些字母：随机排除多余的位置，只留下3个
                int count = letterIndices.length; // 可以被隐蔽的字母的数目
                int remaining = count - 3; // 还需排除的位置数
                // Random positions are marked -1 until only three remain, and a pick that is
                // already excluded is simply retried. For length 8 there are 6 candidates, so 3
                // are excluded.
                while(remaining != 0){
                    int rand = (int)(Math.random()*count); // 随机一个位置
                    if(letterIndices[rand]!= -1){ // 该位置尚未被排除
                        letterIndices[rand] = -1; // 排除该位置，该字母保持显示
                        remaining--;
                    }
                }
                int p = 0; // hiddenIndices的写入位置
                // The unexcluded positions are copied in array order, which keeps the result
                // ascending.
                for(int i=0; i<letterIndices.length; i++){ // 遍历
                    if(letterIndices[i]!=-1) // 未被排除的即要隐蔽的字母的位置
                        hiddenIndices[p++] = letterIndices[i];
                }
        }
        return hiddenIndices;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The stored activity is used to create views and to reach ReviewRecordManager, and the
        // lifecycle sets it before onCreateView.
        this.activity = activity;
    }

}
