package cn.edu.garmero.wordsnet_d.vip;

import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver;
import cn.edu.garmero.wordsnet_d.vip.base.AbstractProductManager;
import cn.edu.garmero.wordsnet_d.vip.base.VipFunctionRegistry;

import java.util.Collections;

/**
 * Sells the word-picture function, which also has a free trial.
 */
public class PicProductManager extends AbstractProductManager {
    public PicProductManager() {
        super(VipFunctionRegistry.PackageType.PIC);
    }

    /** Asks the server for the trial, once per user; the listeners hear the trial status. */
    public void startTrial() {
        VipManager.getInstance().tryFreeVip(true, Collections.singletonList(getCode()),
                VipFunctionRegistry.PackageType.PIC.displayName).subscribe(new EmptyObserver<>());
    }
}
