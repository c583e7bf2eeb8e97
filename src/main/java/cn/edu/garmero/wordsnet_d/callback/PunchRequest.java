package cn.edu.garmero.wordsnet_d.callback;

/** A punch asked for on the calendar, told the punched date once the server has taken it. */
public interface PunchRequest {
    void onComplete(String result);
}
