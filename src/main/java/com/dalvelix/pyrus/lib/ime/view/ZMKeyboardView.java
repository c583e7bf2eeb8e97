/*
 * Shows a custom on-screen keyboard that starts hidden and slides in when a bound EditText is
 * clicked, switching among three Keyboard layouts built on first use from KeyboardModeIds.
 * attachActivity must run before any show*Keyboard call or drawing, because it supplies the
 * activity that layouts are built from and prepares the paint and background used in onDraw.
 * onDraw lets KeyboardView paint the stock keys, then paints over the first six keys with a flat
 * color and a centered label, and draws an icon and a fixed label on the space key. Key presses go
 * to a KeyboardActionHandler that is given this view.
 */
package com.dalvelix.pyrus.lib.ime.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.keyboard.res.KeyboardModeIds;
import app.keyboard.listener.KeyboardActionHandler;

import cn.edu.garmero.wordsnet_d.R;

import java.util.List;

public class ZMKeyboardView extends KeyboardView {

    private Paint textPaint;
    private Drawable backgroundDrawable;

    private Activity activity;
    public EditText targetEditText;

    private Keyboard normalKeyboard;
    private Keyboard numKeyboard;
    private Keyboard moreKeyboard;
    private int topBgColor;
    private int keyTextColor;
    private Drawable spaceIcon;
    private Drawable shiftIcon;
    private Drawable delIcon;

    public ZMKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    /**
     * Each attribute falls back to a color or drawable resource when the layout XML omits it. The
     * view starts as GONE, so it appears only through onTargetClicked.
     */
    private void initAttributes(Context context,AttributeSet attrs) {
        this.setVisibility(GONE);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ZMKeyboardView);
        keyTextColor = a.getColor(R.styleable.ZMKeyboardView_keyTextColor, ContextCompat.getColor(context,R.color.key_text_color));
        topBgColor = a.getColor(R.styleable.ZMKeyboardView_TopBgColor, ContextCompat.getColor(context,R.color.top_bg_color));
        spaceIcon = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.ZMKeyboardView_spaceKeyIcon, R.drawable.key_space_background));
        shiftIcon = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.ZMKeyboardView_shiftIcon, R.drawable.ic_key_shift));
        delIcon = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.ZMKeyboardView_delIcon, R.drawable.ic_key_del));
        a.recycle();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
    }

    /**
     * Keys are located by their offset from the end of the layout's key list: delete is 8th from
     * last and shift is 16th from last. With 40 keys, for example, delete is index 32 and shift is
     * index 24. A layout with shift therefore needs at least 16 keys, or get throws.
     */
    private void setKeyIcons(Keyboard keyboard,boolean hasShift){
        final List<Keyboard.Key> keys = keyboard.getKeys();
        Keyboard.Key delKey = keys.get(keys.size()-8);;
        if(delKey!=null){
            delKey.icon = delIcon;
        }
        if(hasShift){
            Keyboard.Key shiftKey = keys.get(keys.size()-16);;
            if(shiftKey!=null){
                shiftKey.icon = shiftIcon;
            }
        }
    }

    /**
     * Runs from attachActivity because spToPx reads display metrics from activity. onDraw relies
     * on backgroundDrawable and the text settings made here.
     */
    private void initPaint(){
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(spToPx(activity,18));
        textPaint.setColor(keyTextColor);

        backgroundDrawable = new ColorDrawable(topBgColor);
    }


    /**
     * Adding 0.5 before the cast rounds to the nearest pixel, for example 18sp at scaledDensity
     * 3.0 gives 54.5, which becomes 54.
     */
    private int spToPx(Context context, float sp){
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }


    /**
     * 绑定输入框
     */
    public void bindEditText(EditText target) {
        // A click stores the field as targetEditText and shows the keyboard, so only fields passed
        // here can open it.
        target.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTargetClicked(v);
                    }
                });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            target.setRawInputType(InputType.TYPE_CLASS_TEXT);
            target.setTextIsSelectable(true);
        } else {
            // Hide the soft keyboard for our EditText, so we can use ours.
            target.setRawInputType(InputType.TYPE_NULL);
            target.setFocusable(true);
        }
    }

    /**
     * 切换小写状态
     */
    public void toggleShift() {
        // Reads the shift state from whichever layout is currently set, so each cached layout
        // keeps its own shift state.
        setShifted(!isKeyboardShifted());
    }


    /**
     * The activity must be stored first, because initPaint and showNormalKeyboard both read it.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        initPaint();

        showNormalKeyboard();
        this.setPreviewEnabled(false);
        setOnKeyboardActionListener(new KeyboardActionHandler(activity, this));
    }


    public boolean isKeyboardShifted() {
        return getKeyboard().isShifted();
    }


    /**
     * Each layout is built and given its icons once, then cached and reused. Only the normal
     * layout gets a shift icon.
     */
    public void showNormalKeyboard() {
        if(normalKeyboard == null) {
            normalKeyboard = new Keyboard(activity, KeyboardModeIds.keyboard_normal);
            setKeyIcons(normalKeyboard,true);
        }
        this.setKeyboard(normalKeyboard);
    }

    public void showNumKeyboard() {
        if(numKeyboard == null) {
            numKeyboard = new Keyboard(activity, KeyboardModeIds.keyboard_num);
            setKeyIcons(numKeyboard,false);
        }
        this.setKeyboard(numKeyboard);
    }

    public void showMoreKeyboard(){
        if(moreKeyboard==null){
            moreKeyboard = new Keyboard(activity, KeyboardModeIds.keyboard_more);
            setKeyIcons(moreKeyboard,false);
        }
        this.setKeyboard(moreKeyboard);
    }


    /**
     * The cast holds because bindEditText sets this listener only on EditTexts. The animation
     * plays only on the hidden-to-visible change, so repeated clicks do not replay it.
     */
    public void onTargetClicked(View view) {
        targetEditText = (EditText) view;
        if (!(getVisibility() == View.VISIBLE)) {
            setVisibility(VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.ime_pull_in_bottom);
            startAnimation(anim);
        }
    }




    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        // The space key is taken as 4th from last, so with 40 keys it is index 36.
        Keyboard.Key keySpace = keys.get(keys.size() - 1-3);
        // Paints over the first six keys, so every layout needs at least six keys.
        for (int i = 0; i < 6; i++) {
            Keyboard.Key key = keys.get(i);
            backgroundDrawable.setBounds(key.x,key.y,key.x+key.width,key.y+key.height);
            backgroundDrawable.draw(canvas);
            if(key.label!=null){
                // The baseline is the key's vertical center moved down by half of (textSize -
                // descent). With y 0, height 100, textSize 54 and descent 12, that gives 50 + 21 =
                // 71.
                canvas.drawText(key.label.toString(),
                        key.x + key.width/2,
                        key.y+key.height/2+(textPaint.getTextSize() - textPaint.descent()) / 2,
                        textPaint
                );
            }
        }
        if(keySpace!=null){
            keySpace.icon = spaceIcon;
            if(spaceIcon!=null){
                // The icon fills the key's full width and the middle half of its height, from y +
                // h/4 to y + 3h/4.
                spaceIcon.setBounds(keySpace.x,keySpace.y+keySpace.height/4,keySpace.x+keySpace.width,keySpace.y+keySpace.height*3/4);
                spaceIcon.draw(canvas);
            }
        }
        // The fixed label is drawn on top of the space icon, using the same centering as the
        // top-row labels.
        canvas.drawText("空格",
                keySpace.x + keySpace.width/2,
                keySpace.y+keySpace.height/2+(textPaint.getTextSize() - textPaint.descent()) / 2,
                textPaint
        );

    }
}
