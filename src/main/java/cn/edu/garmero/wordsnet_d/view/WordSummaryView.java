/*
 * Holds references to the widgets of one word summary: text views for the word and its details,
 * three familiarity radio buttons and two view flippers. It has no logic of its own.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class WordSummaryView {
	public TextView word;
	public TextView phe;
	public TextView traslation;
	public TextView senseDegree;
	public TextView displayTraslation;
	public LinearLayout familiarDegreeLayout;
	public RadioButton mFamiliarCheck;
	public RadioButton mMidFamiliarCheck;
	public RadioButton mUnFamiliarCheck;
	
	//for animated translation view
	public ViewFlipper traslationFlipper;
	public ViewFlipper familiarFlipper;
}
