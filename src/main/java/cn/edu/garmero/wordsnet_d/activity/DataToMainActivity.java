/*
 * Holds one shared set of learning figures in memory so screens can hand values to the main
 * screen: a familiarity degree, a learn time, review and learn counts, finish and change flags,
 * and a time value. getInstance creates the shared object on its first call and returns that same
 * object on every later call. Nothing here persists the values, so in each new process they start
 * at zero or false.
 */
package cn.edu.garmero.wordsnet_d.activity;

public class DataToMainActivity {
    private static DataToMainActivity instance;
    int familiarDegree;
    double learnTime;
    boolean istrue;
    int reviewNum;
    int learnNum;
    boolean isfinish;
    long timeToRunActivity;
    boolean isDBChanged;

    /**
     * The lazy creation is not synchronized, so it assumes calls from one thread; objects made
     * through the public constructor are separate from this shared one.
     */
    public static DataToMainActivity getInstance() {
        if (instance == null) {
            instance = new DataToMainActivity();
        }
        return instance;
    }

    public DataToMainActivity() {
    }

    public boolean isDBChanged() {
        return isDBChanged;
    }

    public void setDBChanged(boolean is) {
        this.isDBChanged = is;
    }

    public long getTimeToRunActivity() {
        return timeToRunActivity;
    }

    public void setTimeToRunActivity(long time) {
        this.timeToRunActivity = time;
    }

    public int getFamiliarDegree() {
        return familiarDegree;
    }

    public void setFamiliarDegree(int familiarDegree) {
        this.familiarDegree = familiarDegree;
    }
    public double getLearnTime() {
        return learnTime;
    }

    public void setLearnTime(double learnTime){
        this.learnTime = learnTime;
    }

    public boolean isIstrue() {
        return istrue;
    }

    public void setIstrue(boolean istrue) {
        this.istrue = istrue;
    }

    public int getReviewNum() {
        return reviewNum;
    }

    public void setReviewNum(int reviewNum) {
        this.reviewNum = reviewNum;
    }
    public int getLearnNum() {
        return learnNum;
    }

    public void setLearnNum(int learnNum) {
        this.learnNum = learnNum;
    }

    public boolean isfinish() {
        return isfinish;
    }

    public void setIsfinish(boolean isfinish) {
        this.isfinish = isfinish;
    }
}
