/*
 * Wraps a map from Integer keys to lists of CustomAd. That CustomAd is the class imported from
 * bean.json, not the CustomAd in this package.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.ad;

import cn.edu.garmero.wordsnet_d.bean.json.CustomAd;

import java.util.List;
import java.util.Map;

public class CustomAdSetting {

    Map<Integer, List<CustomAd>> data;

    public Map<Integer, List<CustomAd>> getData() {
        return data;
    }

    public void setData(Map<Integer, List<CustomAd>> data) {
        this.data = data;
    }
}
