/*
 * Hosts the arena link game, loading its native library from the app's private mlibs folder. It
 * exposes static methods through which the game reads player and rival stats, draws words, tracks
 * wrong answers and tool counts, and submits the result. All state lives in static fields shared
 * by these methods. arenaUserProfiles and rivalBean must be assigned before the getters that read
 * them run, and PEV switches between PVE and PVP behaviour. In a round, startGame clears the wrong
 * list, getWord records curWordId, answerWrong appends it and collectWrong saves the list;
 * setGameResult sends the settlement and refreshes the profile from the reply.
 */
package cn.edu.garmero.wordsnet_d.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.game.ArenaUserProfiles;
import cn.edu.garmero.wordsnet_d.bean.game.RivalBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.url.UrlConstants;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.http.RequestBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkGameActivity extends Cocos2dxActivity {

    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, LinkGameActivity.class);
        context.startActivity(intent);
    }

    /**
     * Set by getWord each time a word is drawn, so answerWrong records the most recently drawn
     * word.
     */
    public static int curWordId;// 当前答题id
    /**
     * Ids of wrongly answered words; startGame empties it, and repeated misses of one word add
     * repeated entries.
     */
    public static List<Integer> wrongs = new ArrayList<>();
    public static RivalBean rivalBean;
    public static ArenaUserProfiles arenaUserProfiles;
    /**
     * Indexed 0 to 4 by getToolAmount and getToolPrice; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] tools = new int[5];// 道具数量
    public static int[] toolsPrice = new int[5];// 道具价格
    public static int PEV;

    /**
     * Comma-delimited lists built by the add methods below and emptied by clearUsedLimitIndex.
     */
    public static String usedLimitIndexsFromStandard = "";
    public static String usedWordIds = "";
    public static List<Integer> allWordLogIds;//获取单词的所有id
    public static Random random = new Random();
    private static boolean playBgm = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //从assets的文件夹里面获取文件，并写入到指定路径
    public static boolean copyFileFromAssets(Context context, String srcFileName, String destPath) {
        // Returns true only when the whole asset was copied; an IOException is logged and yields
        // false. FileOutputStream truncates an existing destination file, so it is overwritten
        // from the start, and data moves in 1024-byte chunks.
        boolean flag = false;
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = assetManager.open(srcFileName);
            String newFileName = destPath;
            File destFile = new File(newFileName);
            destFile.createNewFile();
            fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // read returns -1 at end of stream, and the > 0 test ends the loop on that value.
            while ((byteCount = is.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);
            }
            fos.close();
            is.close();
            flag = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("MainActivity", "[copyFileFromAssets] IOException " + e.toString());
        } finally {
            // On success the streams are already closed and closing again is harmless; these
            // blocks release them when the copy stopped midway.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
        }
        return flag;
    }

    @Override
    protected void onLoadNativeLibraries() {
        try {

            // The library comes from mlibs/<CPU ABI>/liblinkgame.so in the app's private storage
            // rather than the packaged libraries, so the file must already be there when the
            // activity starts. getResPath points at the same ABI folder, and exceptions are only
            // printed.
            File filesDirectory = getDir("mlibs", Context.MODE_PRIVATE);
            File soFile = new File(filesDirectory.getAbsolutePath() + "/" + Build.CPU_ABI + "/liblinkgame.so");
            System.load(soFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vibrate(int miliSeconds) {
    }

    public static void cancelVibrate() {
    }

    /**
     * 游戏请求更多单词
     */
    public static WordBean getWord() {
        // Draws a random word matching the player's field and level, then copies it from the
        // database bean into the game package's WordBean, with senses stored as trans.
        cn.edu.garmero.wordsnet_d.bean.word.WordBean item = WordDao.getInstance().getRandomWordItem(arenaUserProfiles.getField(), arenaUserProfiles.getLevel());
        curWordId = item.getWordId();
        WordBean wordBean = new WordBean();
        wordBean.setLemma(item.getLemma());
        wordBean.setTrans(item.getSenses());
        wordBean.setPhonetic(item.getPhonetic());
        return wordBean;
    }

    /**
     * 获取人物当前血量
     */
    public static int getHp() {
        return arenaUserProfiles.getHpReal();
    }

    /**
     * 获取人物当前攻击力
     */
    public static int getAttack() {
        return arenaUserProfiles.getAtkReal();
    }

    /**
     * 获取boss当前血量
     */
    public static int getMasterHp() {
        return rivalBean.getHp();
    }

    /**
     * 获取boss攻击力
     */
    public static int getMasterAttack() {
        return rivalBean.getAtk();
    }

    /**
     * Integer arithmetic: atk 25 gives 75 / 2 = 37.
     */
    public static int getMasterMagic() {
        return rivalBean.getAtk() * 3 / 2;
    }

    /**
     * 获取游戏模式，1为PVE，否则为PVP
     */
    public static int getPVE() {
        return PEV;
    }

    /**
     * 获取我的角色
     */
    public static int getRoleType() {
        // Class role 2 maps to role type 1; every other role maps to 0.
        return UserPreferences.getClassRole() == 2L ? 1 : 0;
    }

    /**
     * 获取敌人类型
     */
    public static int getEnemyType() {
        // In PVE a player level above 5 gives enemy type 1, otherwise 0. In PVP a rival sex of 0
        // yields a random 0 or 1, and other values are shifted down by one, so 1 gives 0 and 2
        // gives 1.
        if (PEV == 1) {
            return arenaUserProfiles.getLevel() > 5 ? 1 : 0;
        } else {
            Logger.log(rivalBean.getSex() + "");
            if (rivalBean.getSex() == 0) {
                return random.nextInt(2);
            } else {
                return rivalBean.getSex() - 1;
            }
        }
    }

    /**
     * 获取等级
     */
    public static int getLevel() {
        return arenaUserProfiles.getLevel();
    }

    /**
     * 获取星数
     */
    public static int getStar() {
        return arenaUserProfiles.getStar();
    }

    /**
     * 获取阶段分数
     */
    public static int getScore() {
        // The long score is narrowed to int.
        return (int) arenaUserProfiles.getScore();
    }

    /**
     * 提交游戏结果 isSuccess 1代表赢 0代表输
     */
    public static void setGameResult(int isSuccess, int isLevelUp, int wrongCount, int totalCount, float useTime, int[] weaponsChange) {
        Log.i("setGameResult  ", (isSuccess + "," + isLevelUp + "," + wrongCount + "/" + totalCount + "," + useTime));
        // The used-index and word-id lists are reset before the request is built.
        clearUsedLimitIndex();
        String success = isSuccess == 1 ? "true" : "false";
        String levelUpParam = isLevelUp == 1 ? "true" : "false";
        // Reads exactly entries 0 to 4, so weaponsChange needs at least five entries; {1,0,2,0,0}
        // becomes "1,0,2,0,0".
        String weaponsChangeStr = "" + weaponsChange[0];
        for (int i = 1; i < 5; i++) {
            weaponsChangeStr += "," + weaponsChange[i];
        }
        // Average seconds per question: 60 seconds over 12 questions gives 5.0. 20 is sent when
        // either value is zero or less.
        float time = useTime > 0 && totalCount > 0 ? useTime / totalCount : 20;
        Logger.log(weaponsChangeStr);
        new RequestBuilder().url(UrlConstants.settlementUrl).param("t", UserPreferences.getToken()).param("win", success).param("isLevelUp", levelUpParam)
                .param("weaponsChange", weaponsChangeStr).param("correct_count", totalCount - wrongCount + "").param("total_count", totalCount + "")
                .param("speed_per_sec", time + "").listener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // vip, prices, season time and enroll need come from the top level of the
                        // reply, the rest from its data object. A missing key throws, which leaves
                        // the fields set before it updated and skips the recomputation of real HP
                        // and attack.
                        arenaUserProfiles.setVip(jsonObject.getBoolean("vip"));
                        arenaUserProfiles.setVip_price(jsonObject.getLong("vip_price"));
                        arenaUserProfiles.setSeason_time_left(jsonObject.getLong("season_time_left"));
                        arenaUserProfiles.setEnroll_need(jsonObject.getInt("enroll_need"));

                        arenaUserProfiles.setPrizeDaily(jsonObject.getInt("price_daily"));
                        arenaUserProfiles.setPrizeVip(jsonObject.getInt("price_vip"));
                        arenaUserProfiles.setPrizeSeason(jsonObject.getInt("price_season"));
                        arenaUserProfiles.setField(data.getInt("field"));
                        arenaUserProfiles.setId(data.getInt("id"));
                        arenaUserProfiles.setLevel(data.getInt("level"));
                        arenaUserProfiles.setScore(data.getLong("score"));
                        arenaUserProfiles.setRank(data.getInt("rank"));
                        arenaUserProfiles.setHighestRank(data.getInt("highestRank"));
                        arenaUserProfiles.setHpAtkPivot(data.getInt("hpAtkPivot"));
                        arenaUserProfiles.setStar(data.getInt("star"));
                        arenaUserProfiles.setaModelCorrectCount(data.getInt("aModelCorrectCount"));
                        arenaUserProfiles.setaModelTotalCount(data.getInt("aModelTotalCount"));
                        arenaUserProfiles.setaModelSpeedPerSec(data.getDouble("aModelSpeedPerSec"));
                        // These four values may arrive as JSON null, which getString returns as
                        // the text null; that case becomes 0.
                        String matchCountTotal = data.getString("matchCountTotal");
                        arenaUserProfiles.setMatchCountTotal(matchCountTotal != null && !matchCountTotal.equals("null") ? Integer.parseInt(matchCountTotal) : 0);
                        String matchCountWin = data.getString("matchCountWin");
                        arenaUserProfiles.setMatchCountWin(matchCountWin != null && !matchCountWin.equals("null") ? Integer.parseInt(matchCountWin) : 0);
                        String hp = data.getString("hp");
                        arenaUserProfiles.setHp(hp != null && !hp.equals("null") ? Integer.parseInt(hp) : 0);
                        String atk = data.getString("atk");
                        arenaUserProfiles.setAtk(atk != null && !atk.equals("null") ? Integer.parseInt(atk) : 0);

                        // Real stats are recomputed from the fresh base values so getHp and
                        // getAttack return the new numbers.
                        setHpAndATK(arenaUserProfiles.getHp(), arenaUserProfiles.getAtk(), arenaUserProfiles.getHpAtkPivot());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).errorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only printed, and the profile keeps its old values.
                error.printStackTrace();
            }
        }).send();
    }

    /**
     * hpAtkPivot moves stats between HP and attack around 100. A pivot of 120 gives a 20 percent
     * shift, so hp 1000 and atk 50 become about 800 and 60 before truncation toward zero. A pivot
     * of 100 leaves both unchanged.
     */
    private static void setHpAndATK(int hp, int atk, int hpAtkPivot) {
        int hpChangeInPercent = hpAtkPivot - 100;
        arenaUserProfiles.setHpReal((int) (hp * (1 - (hpChangeInPercent * 0.01f))));
        arenaUserProfiles.setAtkReal((int) (atk * (1 + (hpChangeInPercent * 0.01f))));
    }

    public static String getToken() {
        return UserPreferences.getToken();
    }

    /**
     * 获取我的名字
     */
    public static String getName0() {
        return UserPreferences.getNickname();
    }

    /**
     * 获取敌人昵称
     */
    public static String getName1() {
        if (PEV == 1) {
            return "";
        }
        return rivalBean.getNick();
    }

    /**
     * 获取敌人每道题的秒数
     */
    public static int getEnemyTime() {
        // The double is truncated toward zero, so 3.7 seconds becomes 3.
        return rivalBean.getaModelSpeedPerSec().intValue();
    }

    /**
     * 获取敌人答题准确率
     */
    public static int getEnemyRate() {
        // Percentage truncated to int: 45 correct of 60 gives 75. With a total of 0 the float
        // division yields NaN or infinity, which the cast turns into 0 or Integer.MAX_VALUE.
        return (int) (rivalBean.getaModelCorrectCount() * 1f / rivalBean.getaModelTotalCount() * 100);
    }

    /**
     * 获取报名所需
     */
    public static int getenrollNeed() {
        return arenaUserProfiles.getEnroll_need();
    }

    /**
     * 答错题
     */
    public static void answerWrong() {
        wrongs.add(curWordId);
    }

    /**
     * 把答错的题收集起来
     */
    public static void collectWrong() {
        // Hands the whole list to WordDao without clearing it; startGame does the clearing.
        WordDao.getInstance().saveWrongs(wrongs);
    }

    /**
     * 游戏开始置为空
     */
    public static void startGame() {
        wrongs.clear();
    }

    /**
     * 5种工具的数量
     */
    public static int getToolAmount(int toolIndex) {
        return tools[toolIndex];
    }

    /**
     * 5种工具的价格
     */
    public static int getToolPrice(int toolIndex) {
        return toolsPrice[toolIndex];
    }

    /**
     * 购买道具
     */
    public static String getBuyToolUrl() {
        return UrlConstants.buyToolUrl;
    }

    /**
     * 获取收集url
     */
    public static String getCollectUrl() {
        return UrlConstants.collectUrl;
    }

    /**
     * 获取开始游戏url
     */
    public static String getStartUrl() {
        return UrlConstants.startUrl;
    }

    /**
     * 每次使用一次就存用过得索引
     *
     * @param usedLimitIndex
     */
    public static void addUsedLimitIndexsFromStandard(int usedLimitIndex) {
        // The first entry is wrapped in commas and later ones append a trailing comma, so 3 then 7
        // gives ",3,7,". Every entry is then enclosed by commas on both sides.
        if (StringUtils.isEmpty(usedLimitIndexsFromStandard)) {
            usedLimitIndexsFromStandard = "," + usedLimitIndex + ",";
        } else {
            usedLimitIndexsFromStandard += usedLimitIndex + ",";
        }
    }

    /**
     * 每次使用一次就存用过的单词id
     *
     * @param wordId
     */
    public static void addUserWordIds(int wordId) {
        // Same format as above: word ids 12 then 40 give ",12,40,".
        if (StringUtils.isEmpty(usedWordIds)) {
            usedWordIds = "," + wordId + ",";
        } else {
            usedWordIds += wordId + ",";
        }
    }

    public static void clearUsedLimitIndex() {
        usedLimitIndexsFromStandard = "";
        usedWordIds = "";
        // allWordLogIds becomes null rather than empty, so code reading it after a reset must
        // handle null.
        allWordLogIds = null;
    }

    public static int getWifi() {
        if (NetworkMonitor.getInstance().isWifiConnected()) {
            return 1;
        } else {
            return 0;
        }
    }

    public static String getResPath() {
        // Uses the application context, so it works without an activity; the path matches the
        // folder the native library is loaded from.
        File filesDirectory = ZMApplication.appContext.getDir("mlibs", Context.MODE_PRIVATE);
        Logger.log(filesDirectory.getAbsolutePath() + "/" + Build.CPU_ABI);
        return filesDirectory.getAbsolutePath() + "/" + Build.CPU_ABI;
    }

    /**
     * Static, so the background music choice starts as true and persists across game screens for
     * the life of the process.
     */
    public static boolean isPlayBgm() {
        return playBgm;
    }

    public static void setPlayBgm(boolean pBgm) {
        playBgm = pBgm;
    }
}
