/*
 * Card with a front and a back panel that turn over around the X axis, each half of the turn a
 * separate ObjectAnimator. flip() turns whichever side shows to the other, sends message 0 to an
 * optional outside handler when the turn completes, and after reaching the back starts a thread
 * that, 3 seconds later, sends message 1 to flipHandler, which turns the card back unless another
 * turn to the back has happened meanwhile. setCurrentLayout switches sides at once, and setFront
 * and setBack replace the panels' contents. Below API level 11 every change is an instant
 * visibility swap.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.edu.garmero.wordsnet_d.R;

/**
 * 可翻转卡片
 */

public class FlippableView extends RelativeLayout{
    /**
     * 0 while the front shows, 1 while the back shows; in the animated paths it changes only when
     * the first half of a turn ends, not when flip() is called.
     */
    private int currentSide = 0;
    /**
     * 卡片的正面
     */
    public LinearLayout frontLayout;
    // 卡片的背面
    public LinearLayout backLayout;
    /**
     * Optional; receives message 0 after each turn made through flip(), in either direction, but
     * not after the automatic return or setCurrentLayout.
     */
    private Handler activityHandler;    // 用于接收FlippableView传递过来的信息
    /**
     * 收到消息1时将卡片从背面翻回正面
     */
    Handler flipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created on the thread that builds the view and so runs there, where
            // the panels may be changed; the timer thread only posts to it.
            switch (msg.what) {
                case 1:
                    // If the card already shows the front, for example because it was turned back
                    // by hand, the message is ignored.
                    if (currentSide == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  // 版本大于等于3.0
                            // 正反面翻转
                            final ObjectAnimator frontA = ObjectAnimator.ofFloat(backLayout, "rotationX", 0, 90);
                            // Same two-stage turn as flip() from the back: the back goes from 0 to
                            // 90 degrees, then the front comes in from -90.
                            final  ObjectAnimator backA = ObjectAnimator.ofFloat(frontLayout, "rotationX", -90, 0);
                            frontA.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    currentSide = 0;
                                    backLayout.setVisibility(View.GONE);            // AnimationListener在做完动画后重新设置布局的可见性
                                    backA.start();
                                    frontLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            frontA.start();
                        } else {
                            currentSide = 0;
                            frontLayout.setVisibility(View.VISIBLE);
                            backLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Counts turns to the back; each timer thread compares it after sleeping to tell whether its
     * turn is still the latest.
     */
    private int flipCount = 0;
    private boolean noAutoReturn = false;    // 为false时，背面显示3秒后自动返回正面

    public FlippableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the two panels into this view; the panel fields are only filled in
        // onFinishInflate, so setFront and setBack need that to have run.
        inflate(getContext(), R.layout.view_flippable, this);         //用XML布局填充
    }

    /**
     * 翻转动画
     */
    public void flip() {
        if (currentSide == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {   // 版本要大于等于3.0
                // The front first turns edge-on, 0 to 90; only when that ends is it hidden and the
                // back turned in from -90, so the two halves never run together.
                final ObjectAnimator frontA = ObjectAnimator.ofFloat(frontLayout, "rotationX", 0, 90);
                final ObjectAnimator backA = ObjectAnimator.ofFloat(backLayout, "rotationX", -90, 0);
                frontA.addListener(new AnimatorListenerAdapter() {  // 添加监听器
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        currentSide = 1;                    // 表示当前为背面
                        frontLayout.setVisibility(View.GONE);       // 正面设为不可见
                        backA.start();                      // 背面翻转动画
                        backLayout.setVisibility(View.VISIBLE);     // 背面设为可见
                    }
                });
                frontA.start();
                // Added after frontA.start() but still in time, because backA is started only from
                // frontA's end callback.
                backA.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        flipCount++;
                        if (activityHandler != null) {
                            activityHandler.sendMessage(activityHandler.obtainMessage(0));
                        }
                        // 不自动返回正面时直接返回
                        if (noAutoReturn) {
                            return;
                        }
                        // 使卡片一直显示反面3秒
                        new Thread(() -> {
                            try {
                                // Read after the increment, say 3; if the card is turned to the
                                // front and to the back again within 3 seconds the count becomes 4
                                // and this thread exits, leaving the newer thread's timer in
                                // charge.
                                int _flipCount = flipCount;
                                Thread.sleep(3000);
                                if (flipCount != _flipCount) {
                                    return;
                                }
                                // Posted to the handler rather than animating here, since the
                                // panels must be changed on the thread that owns them.
                                flipHandler.sendMessage(flipHandler.obtainMessage(1));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }
                });
            } else {
                // Same bookkeeping as the animated path, done at once, including the timer.
                frontLayout.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
                currentSide = 1;
                flipCount++;

                if (activityHandler != null) {
                    activityHandler.sendMessage(activityHandler.obtainMessage(0));
                }
                if (noAutoReturn) return;
                // 3秒后自动回到正面
                new Thread(() -> {
                    try {
                        int _flipCount = flipCount;
                        Thread.sleep(3000);
                        if (flipCount != _flipCount) {
                            return;
                        }
                        flipHandler.sendMessage(flipHandler.obtainMessage(1));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }).start();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Front again mirrors the forward turn; flipCount is left unchanged, so a pending
                // timer still posts message 1 but the handler finds currentSide 0 and does
                // nothing.
                final ObjectAnimator backA = ObjectAnimator.ofFloat(backLayout, "rotationX", 0, 90);
                final ObjectAnimator frontA = ObjectAnimator.ofFloat(frontLayout, "rotationX", -90, 0);
                backA.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        currentSide = 0;
                        backLayout.setVisibility(View.GONE);
                        frontA.start();
                        frontLayout.setVisibility(View.VISIBLE);
                    }
                });
                backA.start();
                frontA.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (activityHandler != null) {
                            activityHandler.sendMessage(activityHandler.obtainMessage(0));
                        }
                    }
                });
            } else {
                if (activityHandler != null) {
                    activityHandler.sendMessage(activityHandler.obtainMessage(0));
                }
                frontLayout.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.GONE);
                currentSide = 0;

            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in view_flippable; until this runs the panel fields are null.
        frontLayout = findViewById(R.id.front);
        backLayout = findViewById(R.id.back);
    }

    // 设置接收翻转消息的Handler
    public void setActivityHandler(Handler handler) {
        activityHandler = handler;
    }

    /**
     * 设置卡片背面的内容
     */
    public void setBack(View view) {
        // Replaces whatever the panel held; the new view fills the panel's width and wraps its
        // height.
        backLayout.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backLayout.addView(view, lp);
        invalidate();
    }

    /**
     * 指定卡片要显示的面
     * @param side 状态的整数编码
     */
    public void setCurrentLayout(int side) {
        // Only a real change of side does anything; the side already shown, or any value other
        // than 0 and 1, is ignored.
        if (side == 0 && currentSide == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                backLayout.setVisibility(GONE);
                frontLayout.setVisibility(VISIBLE);
                // A 0-to-0 animator sets rotationX back to 0, since a turn made by flip() leaves
                // the panel it hid at 90 degrees.
                final ObjectAnimator a = ObjectAnimator.ofFloat(frontLayout, "rotationX", 0, 0);
                a.start();
                currentSide = 0;
            } else {
                backLayout.setVisibility(GONE);
                frontLayout.setVisibility(VISIBLE);
                currentSide = 0;
            }
        } else if (side == 1 && currentSide == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                frontLayout.setVisibility(GONE);
                backLayout.setVisibility(VISIBLE);
                final ObjectAnimator a = ObjectAnimator.ofFloat(backLayout, "rotationX", 0, 0);
                a.start();
                currentSide = 1;
            } else {
                frontLayout.setVisibility(GONE);
                backLayout.setVisibility(VISIBLE);
                currentSide = 1;
            }
        }
    }

    /**
     * true stops the automatic return for turns that finish after the call; a timer thread already
     * running still posts its message.
     */
    public void setFlag(boolean flag) {
        noAutoReturn = flag;
    }

    /**
     * Same as setBack, for the front panel.
     */
    public void setFront(View view) {
        frontLayout.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frontLayout.addView(view, lp);
        invalidate();
    }
}
