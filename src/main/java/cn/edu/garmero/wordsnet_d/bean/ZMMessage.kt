package cn.edu.garmero.wordsnet_d.bean

/**
 * @Description 弹框消息所需数据
 */
data class ZMMessage(
        val id: Int,  // 消息id
        val content: String, // 消息内容
        val buttonTxt: String = "", // 按钮文本
        val buttonUrl: String = "", // 按钮链接
        val headPic: String, // 头像
        val continuedTime: Int = 0,  // 消息持续时长
        val gmtStart: Long,  // 开始时间，时间戳
        val gmtEnd: Long,  // 结束时间，时间戳
        val showType: Int = 0, // 展示方式
        val clickButtonCallback: (() -> Unit)? = null,  // 点击按钮的回调
        val showCallback: (() -> Unit)? = null  // 显示时的回调
)
