package cn.edu.garmero.wordsnet_d.bean.json

// 广告设置bean
data class CustomAdSetting(
    var data: Map<Int, List<CustomAd>> = emptyMap()
) {

}
