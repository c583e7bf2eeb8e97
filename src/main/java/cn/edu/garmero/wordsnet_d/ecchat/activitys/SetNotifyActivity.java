/*
 * Lets the user switch chat notifications, sound and vibration on and off, keeping the switches
 * and the shared ChatNotifySettings in step. onCreate binds the views, and initSwitches copies the
 * stored flags onto the switches before it attaches the listeners. Because of that order, the
 * initial setChecked calls reach no listener and write nothing back. Turning the main switch off
 * also clears sound and vibration and hides their rows, while turning it on enables all three.
 */
package cn.edu.garmero.wordsnet_d.ecchat.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ecchat.ChatNotifySettings;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;

/**
 * 设置通知
 */


public class SetNotifyActivity extends BaseActivity2{
    private SwitchCompat notifySwitch, soundSwitch, vibrateSwitch;
    /**
     * These rows hold the sound and vibrate switches and are shown only while notifications are
     * enabled.
     */
    private LinearLayout soundLayout, vibrateLayout;


    /**
     * Launch helper used by the chat screen's settings button.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SetNotifyActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("消息设置");
        setContentView(R.layout.activity_set_notify);
        notifySwitch = (SwitchCompat) findViewById(R.id.notify_img);
        soundSwitch = (SwitchCompat) findViewById(R.id.sound_img);
        vibrateSwitch = (SwitchCompat) findViewById(R.id.vibrate_img);
        soundLayout = (LinearLayout) findViewById(R.id.sound_layout);
        vibrateLayout = (LinearLayout)findViewById(R.id.vibrate_layout);

        initSwitches();

    }

    private void initSwitches() {
        // The rows follow the notify flag, but each switch's checked state is copied from its own
        // stored flag.
        if (!ChatNotifySettings.getInstance().isNotifyEnabled()){
            notifySwitch.setChecked(false);
            soundLayout.setVisibility(View.GONE);
            vibrateLayout.setVisibility(View.GONE);
        } else {
            notifySwitch.setChecked(true);
            soundLayout.setVisibility(View.VISIBLE);
            vibrateLayout.setVisibility(View.VISIBLE);
        }

        if (ChatNotifySettings.getInstance().isSoundEnabled())
            soundSwitch.setChecked(true);
        else
            soundSwitch.setChecked(false);

        if (ChatNotifySettings.getInstance().isVibrateEnabled())
            vibrateSwitch.setChecked(true);
        else
            vibrateSwitch.setChecked(false);

        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The branch follows the stored flag rather than isChecked, so each change toggles
                // the stored value. This matches the switch as long as the two started in step,
                // which the code above ensures.
                if (ChatNotifySettings.getInstance().isNotifyEnabled()){
                    ChatNotifySettings.getInstance().setNotifyEnabled(false);
                    ChatNotifySettings.getInstance().setSoundEnabled(false);
                    ChatNotifySettings.getInstance().setVibrateEnabled(false);
                    // setChecked notifies listeners only when the value differs. This call on the
                    // switch just moved therefore does nothing more, while the sound and vibrate
                    // calls run their own listeners, which store the same false again.
                    notifySwitch.setChecked(false);
                    soundSwitch.setChecked(false);
                    vibrateSwitch.setChecked(false);
                    soundLayout.setVisibility(View.GONE);
                    vibrateLayout.setVisibility(View.GONE);
                } else {
                    // Enabling notifications turns sound and vibration back on too, whatever their
                    // earlier values were.
                    ChatNotifySettings.getInstance().setNotifyEnabled(true);
                    ChatNotifySettings.getInstance().setSoundEnabled(true);
                    ChatNotifySettings.getInstance().setVibrateEnabled(true);
                    notifySwitch.setChecked(true);
                    soundSwitch.setChecked(true);
                    vibrateSwitch.setChecked(true);
                    soundLayout.setVisibility(View.VISIBLE);
                    vibrateLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Sound can be changed here only while its row is visible, that is, while notifications
        // are on. The notify flag is never changed from here.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The stored sound flag follows the new checked state.
                if (!isChecked) {
                    ChatNotifySettings.getInstance().setSoundEnabled(false);
                    // Setting the switch to the state it already holds fires no further listener
                    // call.
                    soundSwitch.setChecked(false);
                } else {
                    ChatNotifySettings.getInstance().setSoundEnabled(true);
                    soundSwitch.setChecked(true);
                }
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The stored vibrate flag follows the new checked state, as for the sound switch.
                if (!isChecked) {
                    ChatNotifySettings.getInstance().setVibrateEnabled(false);
                    vibrateSwitch.setChecked(false);
                } else {
                    ChatNotifySettings.getInstance().setVibrateEnabled(true);
                    vibrateSwitch.setChecked(true);
                }
            }
        });
    }
}
