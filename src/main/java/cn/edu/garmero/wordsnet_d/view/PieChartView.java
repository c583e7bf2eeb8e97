/*
 * Draws a study-progress ring and summary from three word counts and a days-left count. Each
 * onDraw recomputes every angle and position from the current counts and the view size, so
 * resetNum and resetLeftDays take effect on the next draw. The ring is made of pie slices
 * separated by gaps in the background color and hollowed out by a background disk. The days left
 * sit in its middle, with three labeled columns of counts below.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;

public class PieChartView extends View{
	Paint vPaint;
	private Context context;
	private int newWords;
	private int LearnedWords;
	private int unLearnedWords;
	private int leftDays;
	/**
	 * Degrees shared by the colored slices: 359 when two or more groups are non-empty, 360
	 * otherwise.
	 */
	private int allAngle;
	private float angleNewWord;
	private float angleLenrnedWords;
	private float angleunLenrnedWords;
	private float angle;
	private float angleOfBackground;//background angle
	private int pieChartSize;
	private int pieChartThickness;
	private int xStart;
	private int xEnd;
	private int yStart;
	private int yEnd;
	private int nums;// the number of words sorts that not zero
	
	public PieChartView(Context context,int newWords,int LearnedWords,int leftWords,int leftDays){
		super(context);
		this.context=context;
		this.newWords=newWords;
		this.LearnedWords=LearnedWords;
		this.unLearnedWords=leftWords;
		this.leftDays=leftDays;
		init();
	}
	
	void init(){
		vPaint = new Paint();
	}
	public void resetNum(int newWords,int LearnedWords,int leftWords,int leftDays){
		this.newWords=newWords;
		this.LearnedWords=LearnedWords;
		this.unLearnedWords=leftWords;
		this.leftDays=leftDays;
	}
	public void resetLeftDays(int leftDays){
		this.leftDays=leftDays;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//count the word sorts that are not empty
		nums=0;
		if(newWords>0) nums++;
		if(LearnedWords>0) nums++;
		if(unLearnedWords>0) nums++;
		if(nums>1) allAngle=359;//if more than one exist, leave one degree for background
		else allAngle=360;
		//get angle of each part according to its percentage
		if(newWords+LearnedWords+unLearnedWords!=0){
			// Integer division truncates each angle before it becomes a float. Example: counts 30,
			// 10 and 60 give 107, 35 and 215, which sum to 357. The 3 leftover degrees split over
			// the 3 groups make 1-degree gaps, so the truncation loss ends up in the gaps.
			angleNewWord=allAngle*newWords/(newWords+LearnedWords+unLearnedWords);
			angleLenrnedWords=allAngle*LearnedWords/(newWords+LearnedWords+unLearnedWords);
			angleunLenrnedWords=allAngle*unLearnedWords/(newWords+LearnedWords+unLearnedWords);
		}else{
			angleNewWord=0;
			angleLenrnedWords=0;
			angleunLenrnedWords=0;
		}
		//get angle of background
		if(nums>1) angleOfBackground=(360-angleNewWord-angleLenrnedWords-angleunLenrnedWords)/(nums);
		else angleOfBackground=0;
		
		//start draw
		angle=90;
		// Size depends on the width alone. At width 600 the ring spans x 100 to 500 and is 33 px
		// thick, and yEnd adds the same 400 to yStart so the box stays square.
		pieChartSize=getWidth()/6;
		pieChartThickness=getWidth()/18;
		xStart=pieChartSize;
		xEnd=getWidth()-pieChartSize;
		yStart=getHeight()/25;
		yEnd=(xEnd-xStart)+yStart;
		RectF rect=new RectF(xStart,yStart,xEnd,yEnd);//big circle
		vPaint.setAntiAlias(true);
		// Slices start at 90 degrees, the bottom, because Android measures angles clockwise from 3
		// o'clock. They run learned, then new, then unlearned, each followed by a gap.
		if(angleLenrnedWords!=0){//if's word angle not 0, then draw and add background
			vPaint.setColor(getResources().getColor(R.color.main_familiar_word_color));
			canvas.drawArc(rect, angle, angleLenrnedWords, true, vPaint);
			angle=angle+angleLenrnedWords;
			
			//draw background
			vPaint.setColor(getResources().getColor(R.color.main_bg_color));
			canvas.drawArc(rect, angle, angleOfBackground, true, vPaint);
			angle=angle+angleOfBackground;
		}
		if(angleNewWord!=0){//the same as above
			vPaint.setColor(getResources().getColor(R.color.main_unfamiliar_word_color));
			canvas.drawArc(rect, angle, angleNewWord, true, vPaint);
			angle=angle+angleNewWord;
			
			vPaint.setColor(getResources().getColor(R.color.main_bg_color));
			canvas.drawArc(rect, angle, angleOfBackground, true, vPaint);
			angle=angle+angleOfBackground;
		}
		
		if(angleunLenrnedWords!=0){//the same as above
			vPaint.setColor(getResources().getColor(R.color.main_unlearned_word_color));
			canvas.drawArc(rect, angle, angleunLenrnedWords, true, vPaint);
			angle=angle+angleunLenrnedWords;
			
			vPaint.setColor(getResources().getColor(R.color.main_bg_color));
			// This gap sweeps to 450, one full turn past the start, which closes the ring. If
			// unlearned is the only group, it sweeps 0.
			canvas.drawArc(rect, angle, 450-angle, true, vPaint);
		}
		
		//removing mid to a piechart
		vPaint.setColor(getResources().getColor(R.color.main_bg_color));
		// A background-colored disk, inset by the thickness on every side, turns the pie into a
		// ring.
		RectF rectSmall=new RectF(xStart+pieChartThickness,yStart+pieChartThickness,
				xEnd-pieChartThickness,yEnd-pieChartThickness);
		canvas.drawArc(rectSmall, 0, 360, true, vPaint);
		
		//draw days left
		Paint.FontMetrics fontMetrics = null;//used for correct text position
		float fontHeight=0;//height of text
		int moveY=-getWidth()/30;//little higher
		vPaint.setColor(Color.GRAY);
		vPaint.setTextSize(getWidth()/4);
		vPaint.setTextAlign(Align.CENTER);
		fontMetrics = vPaint.getFontMetrics();
		// Measured at the large text size. The caption reuses this height, which puts its baseline
		// a quarter of this height below the number's baseline.
		fontHeight=fontMetrics.bottom-fontMetrics.top;
		canvas.drawText(new StringBuilder().append(leftDays).toString(),(xStart+xEnd)/2,(yStart+yEnd+fontHeight/2)/2+moveY,vPaint);
		vPaint.setTextSize(getWidth()/25);
		canvas.drawText("距离完成计划还剩", (xStart+xEnd)/2,(yStart+yEnd+fontHeight)/2+moveY,vPaint);
		// The unit character moves right as the count gains digits, so it clears one, two, or
		// three or more digits.
		if(leftDays<10){
			canvas.drawText("天", (xStart+xEnd)/2+getWidth()/12,(yStart+yEnd+fontHeight/2)/2+moveY,vPaint);
		}else if(leftDays<100){
			canvas.drawText("天", (xStart+xEnd)/2+getWidth()/7,(yStart+yEnd+fontHeight/2)/2+moveY,vPaint);
		}else{
			canvas.drawText("天", (xStart+xEnd)/2+getWidth()*2/9,(yStart+yEnd+fontHeight/2)/2+moveY,vPaint);
		}
		
		
		//draw segmented line
		vPaint.setTextSize(getWidth()/20);
		// Dividers at one third and two thirds of the width split the area under the ring into
		// columns centered at width/6, width/2 and 5*width/6.
		float[] pts={getWidth()/3,yEnd+getWidth()/15,getWidth()/3,yEnd+getWidth()/5,
				getWidth()*2/3,yEnd+getWidth()/15,getWidth()*2/3,yEnd+getWidth()/5};//two segmented lines; pts1 is the same lines 2px to the right
		float[] pts1={getWidth()/3+2,yEnd+getWidth()/15,getWidth()/3+2,yEnd+getWidth()/5,
				getWidth()*2/3+2,yEnd+getWidth()/15,getWidth()*2/3+2,yEnd+getWidth()/5};
		canvas.drawLines(pts, vPaint);
		
		vPaint.setColor(Color.WHITE);
		canvas.drawLines(pts1, vPaint);
		
		//draw three text type of words
		vPaint.setColor(Color.GRAY);
		fontMetrics = vPaint.getFontMetrics();
		fontHeight=fontMetrics.bottom-fontMetrics.top;
		canvas.drawText("生词", getWidth()/6, yEnd+getWidth()/15+fontHeight/2,vPaint);
		canvas.drawText("熟词", getWidth()/2, yEnd+getWidth()/15+fontHeight/2,vPaint);
		canvas.drawText("未学单词", getWidth()*5/6, yEnd+getWidth()/15+fontHeight/2,vPaint);
		
		//draw number of each word
		vPaint.setTextSize(getWidth()/10);
		// Each count uses its slice color, so new words take the unfamiliar color and learned
		// words take the familiar one.
		vPaint.setColor(getResources().getColor(R.color.main_unfamiliar_word_color));
		canvas.drawText(new StringBuilder().append(newWords).toString(),getWidth()/6, yEnd+getWidth()/5,vPaint);
		vPaint.setColor(getResources().getColor(R.color.main_familiar_word_color));
		canvas.drawText(new StringBuilder().append(LearnedWords).toString(), getWidth()/2, yEnd+getWidth()/5,vPaint);
		vPaint.setColor(getResources().getColor(R.color.main_unlearned_word_color));
		canvas.drawText(new StringBuilder().append(unLearnedWords).toString(), getWidth()*5/6, yEnd+getWidth()/5,vPaint);
	}

	
	//deal with touch effect
	public boolean onTouchEvent(MotionEvent event) {
		event.getX();//get the coordinate of touch point 
		event.getY();
		return super.onTouchEvent(event);
	}

	
	
	
}
