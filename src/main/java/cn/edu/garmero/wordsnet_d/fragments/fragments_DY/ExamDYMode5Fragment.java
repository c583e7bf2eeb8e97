/*
 * Runs a word-ordering exercise for one phrase. The phrase's meaning becomes the title. Every word
 * of the sentences the phrase refers to by id becomes both a blank in answerFlow and a tappable
 * option in optionFlow. Tapping an option writes it into the blank that is currently selected.
 * Once no blank reports itself selected, the blanks are graded against the words in their stored
 * order and the outcome goes to ExamDYActivity. The hint link resets the options and reveals a
 * show-answer link, and tapping that link fails the attempt and submits at once.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_DY;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.data.phrase.exam.ExamDataSource;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.listener.ExamAnswerListener;
import cn.edu.garmero.wordsnet_d.listener.ExamWordListener;
import cn.edu.garmero.wordsnet_d.view.FlowLayout;
import cn.edu.garmero.wordsnet_d.view.block.OptionBlock;
import cn.edu.garmero.wordsnet_d.view.block.SentenceBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExamDYMode5Fragment extends Fragment implements View.OnClickListener,ExamAnswerListener,ExamWordListener{

    private Activity activity;
    private TextView titleText;
    private LinearLayout hintLayout;
    private TextView hintText;
    private FlowLayout answerFlow;
    private FlowLayout optionFlow;
    private TextView showAnswerText;
    /**
     * Holds one untrimmed word per blank, so entry i lines up with child i of answerFlow when
     * grading.
     */
    private List<String> wordList;  //句子中的单词，是正确的顺序
    private WordDatabase wordDb;
    /**
     * Set to true for every new question in showQuestion and cleared only by the show-answer link.
     */
    private boolean checkPending;  //为false时表示已查看答案，直接判为错误


    private ExamDataSource currentQuestion;


    public ExamDYMode5Fragment() {
    }

    // 排列序号，每道题打乱一次
    public static List<Integer> randomOrder=new ShuffledOrderList();

    /**
     * Only stores the question; it is drawn later by setupViews, once onActivityCreated has found
     * the views.
     */
    @SuppressLint("ValidFragment")
    public ExamDYMode5Fragment(ExamDataSource examData, Context context) {
        this.currentQuestion = examData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_dy_mode5, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because setupViews and showQuestion dereference every view
        // field it fills.
        initViews();
        setupViews();
    }

    @Override
    public void onClick(View view) {
        // The hint hands the options back via reset and swaps the hint for the show-answer link;
        // the blanks themselves are not cleared here.
        if(view == hintLayout){
            resetOptions();
            hintLayout.setVisibility(View.INVISIBLE);
            showAnswerText.setVisibility(View.VISIBLE);
        }else if(view == showAnswerText){
            // Clearing the flag before submitting makes isAnswerCorrect return false whatever the
            // blanks hold.
            checkPending = false;
            submitAnswer();
        }
    }

    private void initViews(){
        answerFlow = (FlowLayout)getView().findViewById(R.id.exam_dy_mode5_layout_answers);
        optionFlow = (FlowLayout)getView().findViewById(R.id.exam_dy_mode5_layout_options);
        titleText = (TextView)getView().findViewById(R.id.exam_dy_mode5_text_title);
        hintLayout = (LinearLayout) getView().findViewById(R.id.exam_dy_mode5_layout_hint);
        hintText = (TextView)getView().findViewById(R.id.exam_dy_mode5_text_hint);
        showAnswerText = (TextView) getView().findViewById(R.id.exam_dy_mode5_text_show_answer);
    }

    private void setupViews(){

        showAnswerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        showAnswerText.getPaint().setAntiAlias(true);

        hintLayout.setOnClickListener(this);
        showAnswerText.setOnClickListener(this);
        wordList = new ArrayList<>();
        hintText.setText("给点提示");
        showQuestion(currentQuestion);
    }



    /**
     * Clears the previous question's blanks, options and expected words and restores the hint
     * state, so the fragment can be reused for another question. It also reshuffles the shared
     * static randomOrder list once per call.
     */
    public void showQuestion(ExamDataSource examData){

        this.currentQuestion = examData;
        answerFlow.removeAllViews();
        optionFlow.removeAllViews();
        wordList.clear();
        checkPending = true;
        hintLayout.setVisibility(View.VISIBLE);
        showAnswerText.setVisibility(View.INVISIBLE);
        titleText.setText(examData.getPhrase().getMeaning());

        // 打乱序号
        Collections.shuffle(randomOrder);

        // 获取数据库
        wordDb=WordDatabase.getInstance(activity);


        // 插入句子
        int[] statemantNumberArray = examData.getPhrase().getSentenceIds();//句子的序号数字的数组
        // For sentences of 3 and 2 words this builds 5 blanks with end-of-sentence flags false,
        // false, true, false, true, plus 5 expected words and 5 options tagged with sentence index
        // 0, 0, 0, 1, 1.
        List<OptionItem> completeOptionList = new ArrayList<>();
        for(int i=0;i<statemantNumberArray.length;i++){   //i可以代表句子的所在的位置
            List<String> needWriteInAnswerStatementList=new ArrayList<>();
            String[] singleWordInTheStatement = wordDb.getSentence(statemantNumberArray[i]).getWords();

            for(int k=0;k<singleWordInTheStatement.length;k++){
                needWriteInAnswerStatementList.add(singleWordInTheStatement[k].trim());
                completeOptionList.add(new OptionItem(this, singleWordInTheStatement[k],i));
                this.wordList.add(singleWordInTheStatement[k]);  //wordList相当于正确答案，之后批改就用的是wordList
                if(k==singleWordInTheStatement.length-1){      //k是单词的位置
                    //  如果为最后一个则SentenceBlock参数3是true
                    answerFlow.addView(new SentenceBlock(activity,this,true));
                }else{
                    //  不为最后一个则SentenceBlock参数3是false
                    answerFlow.addView(new SentenceBlock(activity,this,false));
                }
            }

        }


        // OptionComparator sets the displayed option order, so optionFlow does not follow the
        // sentence order kept in wordList.
        Collections.sort(completeOptionList, new OptionComparator(this));
        for(int i=0;i<completeOptionList.size();i++) {
            optionFlow.addView(new OptionBlock(activity, completeOptionList.get(i).getWord(),completeOptionList.get(i).getSentenceIndex(), this));

        }

    }

    @Override
    public void onOptionSelected(String opt) {
        //得到此时选中的需要填写答案blcok,并为其设置text
        SentenceBlock block = findSelectedAnswerView();
        // A null or empty option, or a tap with no selected blank, leaves the blanks unchanged,
        // but the completion check below still runs.
        if(block!=null && opt!=null &&opt.length()>0){
            block.setStr(opt);
        }
        // Grading happens as soon as no SentenceBlock reports itself selected, with no separate
        // submit button.
        if(allAnswersFilled()){
            submitAnswer();
        }
    }

    private void submitAnswer(){
        ((ExamDYActivity) activity).onAnswered(currentQuestion, isAnswerCorrect());
    }

    @Override
    public void onAnswerRemoved(String opt) {
        // Only options already picked can match. If a word appears twice, the first picked one in
        // option order is restored.
        OptionBlock  optionBlock=findOptionView(opt);
        if (optionBlock!= null) {
            optionBlock.restore();

        }
    }


    private SentenceBlock findSelectedAnswerView(){
        SentenceBlock block = null;
        for(int i = 0;i< answerFlow.getChildCount();i++){
            // The cast holds because showQuestion adds only SentenceBlock children to answerFlow.
            block = (SentenceBlock)answerFlow.getChildAt(i);
            if(block.isSelected()){
                return block;
            }
        }
        return null;
    }

    private OptionBlock findOptionView( String opt){
        //因为我利用了字符串来作为OptionBlock中的Text值，要想重新变回原先的选项，就必须利用字符串才能找得到
        OptionBlock optionBlock=null;
        for(int i=0; i<optionFlow.getChildCount(); i++) {
            optionBlock = (OptionBlock)optionFlow.getChildAt(i);
            if(optionBlock.isPicked()&&opt.equals(optionBlock.getTextString())) {
                return optionBlock;
            }
        }
        return null;
    }

    private void resetOptions(){
        for(int i = 0; i< optionFlow.getChildCount(); i++){
            ((OptionBlock) optionFlow.getChildAt(i)).reset();
        }
    }

    /**
     * Returns true when no blank reports itself selected, which also holds when answerFlow has no
     * children.
     */
    private boolean allAnswersFilled(){
        for(int i = 0; i< answerFlow.getChildCount(); i++){
            if(((SentenceBlock)(answerFlow.getChildAt(i))).isSelected()){
                return false;
            }
        }
        return true;
    }


    /**
     * The comparison is exact String.equals on position i, and wordList keeps each word untrimmed,
     * as read from the database.
     */
    private boolean isAnswerCorrect(){

        if(!checkPending){
            return false;
        }
        for(int i=0;i<wordList.size();i++){
            if(!wordList.get(i).equals(((SentenceBlock)(answerFlow.getChildAt(i))).getText())){
                return false;
            }
        }
        return true;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed later for the database lookup, for building blocks and for the cast to
        // ExamDYActivity on submit.
        this.activity = activity;
    }
}
