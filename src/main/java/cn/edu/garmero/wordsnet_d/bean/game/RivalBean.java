package cn.edu.garmero.wordsnet_d.bean.game;

/**
 * The arena rival as the server sends it: nickname, sex, blood, attack and its answer model
 * (correct and total answers, seconds per answer).
 */
public class RivalBean {
    private String nick;
    private int sex;
    private int hp;
    private int atk;
    private int aModelCorrectCount;
    private int aModelTotalCount;
    private Double aModelSpeedPerSec;

    public String getNick() {
        return nick;
    }

    public int getSex() {
        return sex;
    }

    public int getHp() {
        return hp;
    }

    public int getAtk() {
        return atk;
    }

    public int getaModelCorrectCount() {
        return aModelCorrectCount;
    }

    public int getaModelTotalCount() {
        return aModelTotalCount;
    }

    public Double getaModelSpeedPerSec() {
        return aModelSpeedPerSec;
    }
}
