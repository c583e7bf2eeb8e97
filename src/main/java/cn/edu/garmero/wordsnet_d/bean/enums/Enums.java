/*
 * Two enums pairing share targets and share entry screens with fixed int codes returned by
 * getValue. The codes do not follow declaration order, so wechat is 2 and wechatTimeline is 1, and
 * getValue, not ordinal(), gives the code.
 */
package cn.edu.garmero.wordsnet_d.bean.enums;

public class Enums {

    public enum ShareWay {
        wechat(2),
        wechatTimeline(1),
        QQ(4),
        QZone(3),
        weibo(5);

        private final int value;

        ShareWay(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    public enum ShareFrom {
        mainActivity(1),
        afterPunchOut(2),
        leardboardtab1(3),
        leardboardtab2(4),
        leardboardtab3(5),
        dywordfragment(6),
        inviteFriends(7);

        private final int value;
        ShareFrom(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

}
