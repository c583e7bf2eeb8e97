package cn.edu.garmero.wordsnet_d.bean;

import android.text.TextUtils;

import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析广告位 key value 对
 */
public class AdPair {
    private final String key;
    private final String value;
    private final CustomAdItem item;

    public AdPair(String key, String value, CustomAdItem item) {
        this.key = key;
        this.value = value;
        this.item = item;
    }

    /**
     * 用 #$#$ 拆分两个字符串，按位置组成键值对，数量以 joinedKeys 为准
     */
    public static List<AdPair> splitPairs(String joinedKeys, String joinedValues) {
        // TextUtils.split takes a regex, so the dollar signs are escaped and the separator is the
        // literal "#$#$". An empty string gives no parts, so there are no pairs.
        String key[] = TextUtils.split(joinedKeys, "#\\$#\\$");
        String value[] = TextUtils.split(joinedValues, "#\\$#\\$");
        List<AdPair> pairs = new ArrayList<>();
        int length = key.length;
        for (int i = 0; i < length; i++) {
            // The key index is always in range. The value becomes "" when joinedValues has fewer
            // parts. For example, "a#$#$b" with "1" gives (a,1) and (b,"").
            String thisKey = i < key.length ? key[i] : "";
            String thisValue = i < value.length ? value[i] : "";
            pairs.add(new AdPair(thisKey, thisValue, null));
        }
        return pairs;
    }

    public CustomAdItem getItem() {
        return item;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
