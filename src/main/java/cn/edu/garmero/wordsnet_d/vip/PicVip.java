package cn.edu.garmero.wordsnet_d.vip;

import cn.edu.garmero.wordsnet_d.enums.ContentType;
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip;

/**
 * Word-picture access; its trial starts only when the user asks for it.
 */
public class PicVip extends AbstractVip {
    public PicVip() {
        super(ContentType.PIC);
    }
}
