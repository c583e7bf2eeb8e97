/*
 * Holds the player's arena profile as a mutable object. Every field starts at zero or false and
 * changes only through its setter, and each getter hands the stored field back with no check,
 * range or derived value. Blood and attack are kept twice, as hp and atk and as hpReal and
 * atkReal, with hpAtkPivot beside them. Nothing here computes one pair from the other, so whoever
 * fills the object sets each pair separately. Java serialization writes all the fields as
 * declared, since none is transient.
 */
package cn.edu.garmero.wordsnet_d.bean.game;

import java.io.Serializable;

/**
 * The player's arena profile: field, level, stars and score, rank, blood and attack (as stored and as the
 * hp/attack pivot shifts them), the answer model, match counts, and the VIP, season and prize figures.
 */
public class ArenaUserProfiles implements Serializable {
    private int id;
    private int field;
    private int level;
    private int star;
    /**
     * Score is a long while level, star and rank are int, so a score beyond the int range fits
     * here but would not fit in those.
     */
    private long score;
    private int rank;
    private int highestRank;
    private int hp;
    private int atk;
    /**
     * Stored as given; no method in this class applies it to hp or atk.
     */
    private int hpAtkPivot;
    private int hpReal;
    private int atkReal;
    /**
     * The answer model's correct and total counts; no ratio is taken here, so a zero total needs
     * no guard in this class.
     */
    private int aModelCorrectCount;
    private int aModelTotalCount;
    /**
     * Seconds per answer as a primitive double that defaults to 0.0, whereas RivalBean holds the
     * same figure as a Double that can be null.
     */
    private double aModelSpeedPerSec;
    private int matchCountTotal;
    private int matchCountWin;
    private boolean vip;
    /**
     * Price and time left are longs, and their underscored names carry into the accessors, as
     * getVip_price and getSeason_time_left.
     */
    private long vip_price;
    private long season_time_left;
    private int enroll_need;
    private int prizeDaily;
    private int prizeVip;
    private int prizeSeason;

    public void setId(int id) {
        this.id = id;
    }

    public int getField() {
        return field;
    }

    public void setField(int field) {
        this.field = field;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setHighestRank(int highestRank) {
        this.highestRank = highestRank;
    }

    public int getHighestRank() {
        return highestRank;
    }

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getAtk() {
        return atk;
    }

    public void setAtk(int atk) {
        this.atk = atk;
    }

    public int getHpAtkPivot() {
        return hpAtkPivot;
    }

    public void setHpAtkPivot(int hpAtkPivot) {
        this.hpAtkPivot = hpAtkPivot;
    }

    public int getHpReal() {
        return hpReal;
    }

    public void setHpReal(int hpReal) {
        this.hpReal = hpReal;
    }

    public int getAtkReal() {
        return atkReal;
    }

    public void setAtkReal(int atkReal) {
        this.atkReal = atkReal;
    }

    /**
     * The accessors keep the field's lowercase a after get and set, so renaming the field would
     * change these method names too.
     */
    public void setaModelCorrectCount(int aModelCorrectCount) {
        this.aModelCorrectCount = aModelCorrectCount;
    }

    public int getaModelCorrectCount() {
        return aModelCorrectCount;
    }

    public void setaModelTotalCount(int aModelTotalCount) {
        this.aModelTotalCount = aModelTotalCount;
    }

    public int getaModelTotalCount() {
        return aModelTotalCount;
    }

    public void setaModelSpeedPerSec(double aModelSpeedPerSec) {
        this.aModelSpeedPerSec = aModelSpeedPerSec;
    }

    public double getaModelSpeedPerSec() {
        return aModelSpeedPerSec;
    }

    public void setMatchCountTotal(int matchCountTotal) {
        this.matchCountTotal = matchCountTotal;
    }

    public int getMatchCountTotal() {
        return matchCountTotal;
    }

    public void setMatchCountWin(int matchCountWin) {
        this.matchCountWin = matchCountWin;
    }

    public int getMatchCountWin() {
        return matchCountWin;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip_price(long vip_price) {
        this.vip_price = vip_price;
    }

    public long getVip_price() {
        return vip_price;
    }

    public void setSeason_time_left(long season_time_left) {
        this.season_time_left = season_time_left;
    }

    public long getSeason_time_left() {
        return season_time_left;
    }

    public int getEnroll_need() {
        return enroll_need;
    }

    public void setEnroll_need(int enroll_need) {
        this.enroll_need = enroll_need;
    }

    public void setPrizeDaily(int prizeDaily) {
        this.prizeDaily = prizeDaily;
    }

    public int getPrizeDaily() {
        return prizeDaily;
    }

    public void setPrizeVip(int prizeVip) {
        this.prizeVip = prizeVip;
    }

    public int getPrizeVip() {
        return prizeVip;
    }

    public void setPrizeSeason(int prizeSeason) {
        this.prizeSeason = prizeSeason;
    }

    public int getPrizeSeason() {
        return prizeSeason;
    }
}
