/*
 * Record of punch reward status: an id, two reward fields each with a get time, and a use field
 * for the second reward. It has plain accessors and a toString that joins every field.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

public class PunchRewardStatusBean {

    /**
     * Two 0/1 pairs. rewardOne, rewardTwo and rewardTwoIsUse are plain ints, and nothing in this
     * class limits them to these values.
     */
    public static final int UN_REWARD = 0;
    public static final int REWARD = 1;
    
    public static final int UN_USE = 0;
    public static final int USE = 1;
    
    int id;
    int rewardOne;
    long rewardOneGetTime;
    int rewardTwo;
    long rewardTwoGetTime;
    int rewardTwoIsUse;
    public int getId() {
        return id;
    }
    public int getRewardOne() {
        return rewardOne;
    }
    public long getRewardOneGetTime() {
        return rewardOneGetTime;
    }
    public int getRewardTwo() {
        return rewardTwo;
    }
    public long getRewardTwoGetTime() {
        return rewardTwoGetTime;
    }
    public int getRewardTwoIsUse() {
        return rewardTwoIsUse;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setRewardOne(int rewardOne) {
        this.rewardOne = rewardOne;
    }
    public void setRewardOneGetTime(long rewardOneGetTime) {
        this.rewardOneGetTime = rewardOneGetTime;
    }
    public void setRewardTwo(int rewardTwo) {
        this.rewardTwo = rewardTwo;
    }
    public void setRewardTwoGetTime(long rewardTwoGetTime) {
        this.rewardTwoGetTime = rewardTwoGetTime;
    }
    public void setRewardTwoIsUse(int rewardTwoIsUse) {
        this.rewardTwoIsUse = rewardTwoIsUse;
    }
    
    @Override
    public String toString(){
    	// Fields appear in declaration order, and both times carry the label time, so only
    	// position tells them apart; id 3, rewardOne 1, rewardOneGetTime 5 and the rest 0 give
    	// id:3,one:1,time:5,two:0,time:0,use:0.
    	return "id:"+id+",one:"+rewardOne+",time:"+rewardOneGetTime+
    			",two:"+rewardTwo+",time:"+rewardTwoGetTime+",use:"+rewardTwoIsUse;
    }

}
