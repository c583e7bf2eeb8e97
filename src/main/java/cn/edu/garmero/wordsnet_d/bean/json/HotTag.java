/*
 * BaseBean subclass that groups SmallClassTag values: one wordbookTag, one schoolTag and a list in
 * hotTagPage. The package-private fields are only stored and returned by the accessors, and each
 * stays null until set.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

import java.util.List;

public class HotTag extends BaseBean {

    SmallClassTag wordbookTag;
    SmallClassTag schoolTag;
    List<SmallClassTag> hotTagPage;

    public List<SmallClassTag> getHotTagPage() {
        return hotTagPage;
    }

    public SmallClassTag getSchoolTag() {
        return schoolTag;
    }

    public SmallClassTag getWordbookTag() {
        return wordbookTag;
    }

    public void setHotTagPage(List<SmallClassTag> hotTagPage) {
        this.hotTagPage = hotTagPage;
    }

    public void setSchoolTag(SmallClassTag schoolTag) {
        this.schoolTag = schoolTag;
    }

    public void setWordbookTag(SmallClassTag wordbookTag) {
        this.wordbookTag = wordbookTag;
    }
}
