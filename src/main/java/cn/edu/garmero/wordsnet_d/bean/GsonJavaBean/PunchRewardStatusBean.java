/*
 * Records two rewards under one id: for each, an int flag and the time it was got, plus a use flag
 * for the second reward. toString joins all six values into one debug line.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

public class PunchRewardStatusBean {
    /**
     * REWARD and UN_REWARD share the values 1 and 0 with USE and UN_USE, so a flag compared
     * against either pair gives the same result.
     */
    public final static int REWARD = 1;
    public final static int UN_REWARD = 0;
    public final static int USE = 1;
    public final static int UN_USE = 0;
    int id;

    int rewardOne;

    long rewardOneGetTime;

    int rewardTwo;

    long rewardTwoGetTime;

    int rewardTwoIsUse;

    public int getId()
    {
        return id;
    }

    public int getRewardOne()
    {
        return rewardOne;
    }

    public long getRewardOneGetTime()
    {
        return rewardOneGetTime;
    }

    public int getRewardTwo()
    {
        return rewardTwo;
    }

    public long getRewardTwoGetTime()
    {
        return rewardTwoGetTime;
    }

    public int getRewardTwoIsUse()
    {
        return rewardTwoIsUse;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setRewardOne(int rewardOne)
    {
        this.rewardOne = rewardOne;
    }

    public void setRewardOneGetTime(long rewardOneGetTime)
    {
        this.rewardOneGetTime = rewardOneGetTime;
    }

    public void setRewardTwo(int rewardTwo)
    {
        this.rewardTwo = rewardTwo;
    }

    public void setRewardTwoGetTime(long rewardTwoGetTime)
    {
        this.rewardTwoGetTime = rewardTwoGetTime;
    }

    public void setRewardTwoIsUse(int rewardTwoIsUse)
    {
        this.rewardTwoIsUse = rewardTwoIsUse;
    }

    @Override
    public String toString() {
        // For example id 3, rewardOne 1 at time 100 and the rest 0 give
        // "id:3,one:1,time:100,two:0,time:0,use:0"; both time keys read "time".
        return "id:"+id+",one:"+rewardOne+",time:"+rewardOneGetTime+",two:"+rewardTwo+",time:"+rewardTwoGetTime+",use:"+rewardTwoIsUse;
    }
}
