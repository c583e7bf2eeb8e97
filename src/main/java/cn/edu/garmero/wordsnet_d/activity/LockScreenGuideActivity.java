/*
 * Runs a two-step guide before the lock screen opens. The first step animates the left-pointing
 * image and its text. On the first button press, the guide hides them, shows the guide layout,
 * relabels the button, and animates the downward image and text. A second press opens the lock
 * screen activity and finishes the guide, so going back does not return here.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ui.activity.LockActivity;

import com.common.activity.BaseActivity;

public class LockScreenGuideActivity extends BaseActivity {
    ImageView imgLeft;
    ImageView imgDown;
    ImageView imgText1;
    ImageView imgText2;
    Button next;
    /**
     * Shared animation; each startAnimation call replaces it and starts the same instance on two
     * views so they move together.
     */
    Animation anim;
    RelativeLayout layout;
    /**
     * Step the button press acts on: 1 for the first step, 2 for the last; it only goes up once.
     */
    int pageIndex = 1;

    static final int LEFT = 0;
    static final int RIGHT = 1;
    static final int UP = 2;
    static final int DOWN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen_guide);

        imgLeft = (ImageView) findViewById(R.id.lockscreen_guide_img);
        imgDown = (ImageView) findViewById(R.id.lockscreen_guide_imgDown);
        next = (Button) findViewById(R.id.lockscreen_guide_btn);
        imgText1 = (ImageView) findViewById(R.id.lockscreen_guide_imgText1);
        imgText2 = (ImageView) findViewById(R.id.lockscreen_guide_imgText2);
        layout = (RelativeLayout) findViewById(R.id.lockscreen_guide_layout);
        startAnimation(LEFT);
        next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                switch (pageIndex) {
                    case 1:
                        imgLeft.setVisibility(View.INVISIBLE);
                        imgText1.setVisibility(View.INVISIBLE);
                        layout.setVisibility(View.VISIBLE);
                        // Stops the first step's animations, which would otherwise keep running on
                        // the now hidden views.
                        imgLeft.clearAnimation();
                        imgText1.clearAnimation();
                        next.setText("完成");
                        startAnimation(DOWN);
                        pageIndex++;
                        break;
                    case 2:
                        // The LockActivity opened here comes from the ui.activity package.
                        Intent intent = new Intent(LockScreenGuideActivity.this,
                                LockActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });
    }

    private void startAnimation(int direction) {

        // RIGHT and UP are accepted but start nothing.
        switch (direction) {
            case LEFT:
                anim = AnimationUtils.loadAnimation(LockScreenGuideActivity.this,
                        R.anim.lockscreen_guide_left);
                imgLeft.startAnimation(anim);
                imgText1.startAnimation(anim);
                break;
            case RIGHT:
                break;
            case UP:
                break;
            case DOWN:
                anim = AnimationUtils.loadAnimation(LockScreenGuideActivity.this,
                        R.anim.lockscreen_guide_down);
                imgDown.startAnimation(anim);
                imgText2.startAnimation(anim);

                break;
        }

    }

}
