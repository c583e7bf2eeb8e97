/*
 * Shows the chat notification switches and writes each change straight into the shared
 * NotifySettings object from ChatEnvironment. initSettings first copies the stored flags onto the
 * three switches, hiding the sound and vibrate rows when notifications are off, and only then
 * attaches listeners. Each listener flips its stored flag and sets its switch to the new value, so
 * the switch and the setting stay matched. The sound and vibrate rows follow the master notify
 * flag.
 */
package cn.edu.garmero.wordsnet_d.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.chat.core.ChatEnvironment;
import cn.edu.garmero.wordsnet_d.chat.settings.NotifySettings;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity;

/**
 * @描述 消息设置界面
 */
public class SetNotifyActivity extends BaseActivity {

    private NotifySettings notifySettings;

    private SwitchCompat notifySwitch, soundSwitch, vibrateSwitch;
    private LinearLayout soundLayout, vibrateLayout;

    /**
     * Launched as a plain activity; nothing is returned to the caller.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SetNotifyActivity.class));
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
        vibrateLayout = (LinearLayout) findViewById(R.id.vibrate_layout);
        // Must run after the views are looked up, since it writes to all five of them.
        initSettings();
    }

    private void initSettings() {
        notifySettings = ChatEnvironment.getInstance().getNotifySettings();
        if (!notifySettings.isNotifyEnabled()) { // 如果没有开启通知
            // The rows are hidden rather than the switches disabled, so sound and vibrate keep
            // their stored values while notifications are off.
            notifySwitch.setChecked(false);
            soundLayout.setVisibility(View.GONE);
            vibrateLayout.setVisibility(View.GONE);
        } else {
            notifySwitch.setChecked(true);
            soundLayout.setVisibility(View.VISIBLE);
            vibrateLayout.setVisibility(View.VISIBLE);
        }
        if (notifySettings.isSoundEnabled()) {
            soundSwitch.setChecked(true);
        } else {
            soundSwitch.setChecked(false);
        }
        if (notifySettings.isVibrateEnabled()) {
            vibrateSwitch.setChecked(true);
        } else {
            vibrateSwitch.setChecked(false);
        }

        // 根据操作本地化设置
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The isChecked argument is ignored, and the stored flag is flipped instead. After
                // a user tap the switch already shows the new state, so setChecked here changes
                // nothing and does not call the listener again.
                if (notifySettings.isNotifyEnabled()) { // 原来是允许通知
                    notifySettings.setNotifyEnabled(false);
                    notifySwitch.setChecked(false);
                    soundLayout.setVisibility(View.GONE);
                    vibrateLayout.setVisibility(View.GONE);
                } else {
                    notifySettings.setNotifyEnabled(true);
                    notifySwitch.setChecked(true);
                    soundLayout.setVisibility(View.VISIBLE);
                    vibrateLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same toggle as the notify switch, driven by the stored sound flag rather than by
                // isChecked.
                if (notifySettings.isSoundEnabled()) {
                    notifySettings.setSoundEnabled(false);
                    soundSwitch.setChecked(false);
                } else {
                    notifySettings.setSoundEnabled(true);
                    soundSwitch.setChecked(true);
                }
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same toggle, driven by the stored vibrate flag.
                if (notifySettings.isVibrateEnabled()) {
                    notifySettings.setVibrateEnabled(false);
                    vibrateSwitch.setChecked(false);
                } else {
                    notifySettings.setVibrateEnabled(true);
                    vibrateSwitch.setChecked(true);
                }
            }
        });
    }
}
