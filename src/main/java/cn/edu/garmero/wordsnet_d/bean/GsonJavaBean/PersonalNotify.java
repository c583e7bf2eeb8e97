/*
 * Wraps a list of personal notification items, each carrying class id, name and logo, sender,
 * receiver, nickname, send time and a type code. The item class is a non-static inner class tied
 * to an enclosing PersonalNotify.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

import java.io.Serializable;
import java.util.List;

public class PersonalNotify implements Serializable {

    public List<PersonalNotifyItem> message;

    public class PersonalNotifyItem implements Serializable {
        public int id;
        public String classId;
        public String className;
        public String hxId;
        public String logoUrl;
        public long sendTime;
        public int receiverId;
        public String nickName;
        public int type;
        public int  senderId;
    }
}
