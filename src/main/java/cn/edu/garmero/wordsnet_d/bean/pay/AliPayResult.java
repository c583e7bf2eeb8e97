/*
 * Splits the map from PayTask.payV2 into its resultStatus, result and memo strings, and reads
 * single fields from the JSON held in result.
 */
package cn.edu.garmero.wordsnet_d.bean.pay;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayResult {
    private String getResultStatus;
    private String getResultField;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, so getResultStatus then returns null.
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                getResultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                getResultField = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return getResultStatus;
    }

    /**
     * Reads valueName from the alipay_trade_app_pay_response object: total_amount from
     * {"alipay_trade_app_pay_response":{"total_amount":"6.00"}} gives "6.00". Bad JSON or a
     * missing key prints the stack trace and returns "".
     */
    public String getResultValue(String valueName) {
        try {
            JSONObject result = new JSONObject(getResultField);
            result = result.getJSONObject("alipay_trade_app_pay_response");
            String value = result.getString(valueName);
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + getResultStatus + "};memo={"
                + memo + "};result={" + getResultField + "}";
    }
}
