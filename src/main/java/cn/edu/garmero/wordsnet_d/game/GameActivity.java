/*
 * Runs a word-battle game screen that loads 100 shuffled words from the local word store and
 * passes them to the native game layer, together with the level and boss HP read from the
 * launching intent. Damage reported by the game goes from getDamage to a static handler, which
 * calls sendDamage to post it to the server. When the server reply says success, a boastful
 * message built by getInfo is sent to the user's class group chat.
 */
package cn.edu.garmero.wordsnet_d.game;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.url.UrlConstants;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.http.HttpRequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class GameActivity extends Cocos2dxActivity {

    /**
     * getInfo draws one entry at random from each of signs, skills and results, so an added entry
     * joins the draw with no other change.
     */
    public static final String[] signs = new String[]{"勇冠三军的", "骁勇善战的", "大智大勇的", "力挽狂澜的",
            "英伟不凡的", "英姿勃发的", "智勇双全的", "冲锋陷阵的", "奋勇当先的", "挺身而出的"};
    public static final String[] skills = new String[]{"寒光斩", "惊天一击", "冰爆连环", "雷霆之怒",
            "爆裂毒雾", "龙啸九天", "魔焰溶金", "红莲之舞", "狂雷天鹰", "雷神天明闪", "霜之新星", "极寒之拥"};
    public static final String[] results = new String[]{"有诗赞曰：天下风去出我辈，一入江湖岁月摧。",
            "有诗赞曰：吾辈岂是池中物，一遇风云便化龙。",
            "Boss已经重伤吐血，请其他小伙伴加油。",
            "Boss已经重伤吐血，小伙伴们快上。",
            "不要羡慕我，我只是多记了一点单词。",
            "我和我的小伙伴们都惊呆了！",
            "Boss在ta面前惊慌失措，溃不成军了！"};

    public static void startActivity(Activity context, int level, int curHp, int maxHp) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("curHp", curHp);
        intent.putExtra("maxHp", maxHp);
        intent.putExtra("level", level);
        context.startActivity(intent);
    }

    private int curHp, maxHp, level;
    private List<WordBean> list = new ArrayList<>();
    /**
     * Fixed at 100 slots to match the count getWords copies; changing one size without the other
     * leaves null slots or overruns the array.
     */
    private String[] words = new String[100];
    private String[] senses = new String[100];
    private String[] phonetics = new String[100];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);  //添加音量控制

        // This must run before setGameData, which passes the three arrays on; when it fails it
        // finishes the activity and the game gets no data.
        getWords();
        // getWords calls finish() when it cannot collect 100 words, and returning here keeps the
        // empty arrays from reaching the game.
        if (isFinishing()) return;
        // Defaults apply when the activity is started without these extras: 10000 for both HP
        // values and level 1.
        curHp = getIntent().getIntExtra("curHp", 10000);
        maxHp = getIntent().getIntExtra("maxHp", 10000);
        level = getIntent().getIntExtra("level", 1);
        JniHelper.setGameData(level, maxHp, curHp, words, senses, phonetics);
    }

    private void getWords() {
        int reTryTimes;
        // Each pass appends another batch from loadWordItems, so items from earlier passes stay
        // and the same word may appear more than once. The loop stops as soon as 100 or more are
        // held, after at most 10 passes.
        for (reTryTimes = 10; reTryTimes > 0; reTryTimes--) {
            list.addAll(WordDao.getInstance().loadWordItems());
            if (list.size() >= 100) {
                break;
            }
        }

        // break leaves reTryTimes at 1 or more, so 0 means all ten passes ended with fewer than
        // 100 items. Example: batches of 30 reach 120 on the fourth pass, which breaks with
        // reTryTimes at 7.
        if (reTryTimes == 0) {
            ToastUtils.showShortToast(this, "获取单词失败请重试！");
            finish();
        } else {
            Logger.log(list.size() + "");
            // Shuffling before taking the first 100 gives a random pick from the whole pool when
            // more than 100 were loaded.
            Collections.shuffle(list);
            for (int i = 0; i < 100; i++) {
                words[i] = list.get(i).getLemma();
                senses[i] = list.get(i).getSenses();
                phonetics[i] = list.get(i).getPhonetic();
            }
        }
    }

    /**
     * Only posts message 0 with the damage in arg1. The handler then calls sendDamage on the
     * thread its looper belongs to, not on the caller's thread.
     */
    public static void getDamage(int damage) {
        handler.sendMessage(handler.obtainMessage(0, damage, 0));
    }

    /**
     * Builds the chat text from a random epithet, the user's nickname, a random skill, the damage
     * and the remaining HP. The ending depends on type: 1 adds the kill line, 2 the assist line,
     * and any other value a random line from results. Example: damage 120, restheart 880 and type
     * 0 give the attack sentence ending in 880, followed by one results entry.
     */
    public static String getInfo(final int damage, int restheart, int type) {
        Random rand = new Random();
        String sign = signs[rand.nextInt(signs.length)];
        String skill = skills[rand.nextInt(skills.length)];
        String result = results[rand.nextInt(results.length)];
        String s = sign + "单词猎人（" + UserPreferences.getNickname() + "）向boss牙牙发出了一招" + skill + ",扣除了" + damage + "点血量，剩余"
                + restheart + "点血量！";
        if (type == 1) {
            s += "不用感谢我，维护宇宙和平是我的责任！（完成击杀）";
        } else if (type == 2) {
            s += "怒刷一助攻";
        } else {
            s += result;
        }
        return s;
    }

    /**
     * Created without a looper argument, so it uses the looper of the thread that initializes
     * GameActivity; only what 0 is acted on.
     */
    private static Handler handler = new Handler() {
        /**
         * Subclasses must implement this to receive messages.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                sendDamage(msg.arg1);
            }
        }
    };

    public static void sendDamage(final int damage) {
        Log.i("damage", "" + damage);
        // Negative damage is dropped without a request, while zero is still reported.
        if (damage < 0) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserPreferences.getToken());
        params.put("damage", "" + damage);
        HttpRequestManager.getInstance().request(UrlConstants.damageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false success flag, a failed request or a missing key skips the chat
                    // message; the outer catch absorbs the JSON errors.
                    if (jsonObject.getBoolean("success")) {
                        String info = null;
                        // A boss that was already dead counts as an assist and reports 0 HP left.
                        // Otherwise a bloodLeft of 0 means this hit killed it, and hasAward picks
                        // the loot suffix.
                        if (jsonObject.getString("message").equals("boss_already_dead")) {
                            info = getInfo(damage, 0, 2);
                        } else {
                            int restheart = jsonObject.getInt("bloodLeft");
                            if (restheart == 0) {
                                if (jsonObject.getBoolean("hasAward")) {
                                    info = getInfo(damage, restheart, 1) + ",拾取奖励班级人数上限+1。";
                                } else {
                                    info = getInfo(damage, restheart, 1) + ",可惜Boss没爆物品。";
                                }
                            } else {
                                info = getInfo(damage, restheart, 0);
                            }
                        }
                        // The last damage time is stored only after a successful reply, just
                        // before the group message is sent.
                        UserPreferences.setLastDamageTime(DateUtil.getCurrentEpochSeconds());
                        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                        message.setChatType(EMMessage.ChatType.GroupChat);
                        // The sender id is the user id prefixed with 11, and the receiver is the
                        // class group id from preferences; each message gets a fresh random UUID.
                        message.setFrom("11" + UserPreferences.getUserId());
                        message.setTo(UserPreferences.getHxClassId());
                        message.setMsgId(UUID.randomUUID().toString());
                        TextMessageBody body = new TextMessageBody(info);
                        message.addBody(body);
                        try {
                            // A send failure is only printed, so the damage stays recorded on the
                            // server without a chat message.
                            EMChatManager.getInstance().sendMessage(message);
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, params, "sendDamage");
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
