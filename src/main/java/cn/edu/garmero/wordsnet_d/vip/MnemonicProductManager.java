/*
 * Product manager for the Mnemonic package type: AbstractProductManager filters products, reads
 * status and buys by its content code.
 */
package cn.edu.garmero.wordsnet_d.vip;

import cn.edu.garmero.wordsnet_d.vip.base.AbstractProductManager;
import cn.edu.garmero.wordsnet_d.vip.base.VipFunctionRegistry;

/**
 * Sells the mnemonics function.
 */
public class MnemonicProductManager extends AbstractProductManager {
    public MnemonicProductManager() {
        super(VipFunctionRegistry.PackageType.Mnemonic);
    }
}
