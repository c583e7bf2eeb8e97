package cn.edu.garmero.wordsnet_d.vip.manager;

import cn.edu.garmero.wordsnet_d.vip.MnemonicProductManager;
import cn.edu.garmero.wordsnet_d.vip.PicProductManager;

/**
 * The one product manager of each study function; the screens name each under two names.
 */
public class ProductManagerHolder {

    private static final ProductManagerHolder instance = new ProductManagerHolder();

    public final MnemonicProductManager mnemonicManager = new MnemonicProductManager();
    public final PicProductManager picManager = new PicProductManager();
    public final MnemonicProductManager mnemonicProductManager = mnemonicManager;
    public final PicProductManager picProductManager = picManager;

    public static ProductManagerHolder getInstance() {
        return instance;
    }
}
