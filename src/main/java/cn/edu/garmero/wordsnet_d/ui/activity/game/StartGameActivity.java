/*
 * Prepares a match before the link game starts. onCreate stores the arena profile in a static
 * field of LinkGameActivity and shows the player's stats. For a promotion match the start button
 * is usable at once. For a PK match the button stays invisible until requestRival has stored the
 * rival in another static field of the same class. Values are handed over by assigning these
 * static fields rather than intent extras, and any failure to get a rival closes the screen.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.game.ArenaUserProfiles;
import cn.edu.garmero.wordsnet_d.bean.game.RivalBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.game.LinkGameActivity;
import cn.edu.garmero.wordsnet_d.url.UrlConstants;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.http.RequestBuilder;

/**
 * Before a match: hands the arena profile (extra "profiles") to the link game and, for a PK match,
 * asks the server for a rival; a promotion match ("isLevelUp") is fought without one. Starting
 * opens the link game.
 */
public class StartGameActivity extends Activity {
    private TextView rivalText, startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start_game);
        // The "profiles" extra is required, because its getters are called below without a null
        // check.
        ArenaUserProfiles profiles = (ArenaUserProfiles) getIntent().getSerializableExtra("profiles");
        boolean isLevelUp = getIntent().getBooleanExtra("isLevelUp", false);
        LinkGameActivity.arenaUserProfiles = profiles;
        ((TextView) findViewById(R.id.start_game_title)).setText(isLevelUp ? "晋级赛" : "PK赛");
        ((TextView) findViewById(R.id.start_game_me)).setText(
                "我：HP " + profiles.getHpReal() + "  ATK " + profiles.getAtkReal());
        rivalText = findViewById(R.id.start_game_rival);
        startButton = findViewById(R.id.start_game_btn);
        startButton.setOnClickListener(v -> {
            // This screen finishes after launching the game, so going back from the game does not
            // return here.
            LinkGameActivity.startActivity(this);
            finish();
        });
        if (isLevelUp) {
            rivalText.setText("对手：晋级关卡守卫");
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout while the rival
            // loads, so nothing shifts when it appears.
            startButton.setVisibility(View.INVISIBLE);
            requestRival(profiles.getField());
        }
    }

    private void requestRival(int field) {
        // The match request sends the uid and the profile's field, the field as a string
        // parameter.
        new RequestBuilder().url(UrlConstants.ARENA_MATCH)
                .param("t", UserPreferences.getUid())
                .param("field", field + "")
                .listener(response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only a success reply with a "data" object gets here; the rival is stored
                        // before the button becomes visible, so a tap starts a PK game only after
                        // the rival is set.
                        if (json.getBoolean("success")) {
                            RivalBean rival = new Gson().fromJson(json.getJSONObject("data").toString(), RivalBean.class);
                            LinkGameActivity.rivalBean = rival;
                            rivalText.setText("对手：" + rival.getNick() + "  HP " + rival.getHp() + "  ATK " + rival.getAtk());
                            startButton.setVisibility(View.VISIBLE);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A success false, a missing data object or a parse error all fall through to
                    // the same path as a failed request.
                    showMatchError();
                })
                .errorListener(error -> showMatchError())
                .send();
    }

    private void showMatchError() {
        // Shows a short toast and closes the screen, so the player goes back to whatever opened it
        // instead of waiting on a match.
        ToastUtils.showShortToast(this, "匹配对手失败,请稍后再试");
        finish();
    }
}
