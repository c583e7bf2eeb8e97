package cn.edu.garmero.wordsnet_d.vip.base;

import android.app.Activity;

import cn.edu.garmero.wordsnet_d.account.PurchaseRepository;
import cn.edu.garmero.wordsnet_d.bean.pay.Product;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.ui.view.PurchaseCallback;
import cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sells one study function for beans: its products are the server's products of the function's
 * content type, sorted by months; its status is the function's entry in VipManager. Purchase
 * results go to VipFunctionRegistry's listeners.
 */
public abstract class AbstractProductManager {

    private final VipFunctionRegistry.PackageType type;

    protected AbstractProductManager(VipFunctionRegistry.PackageType type) {
        this.type = type;
    }

    protected int getCode() {
        return type.contentType.getCode();
    }

    private AbstractVip getVip() {
        return VipManager.getInstance().getVip(getCode());
    }

    public VipFunctionRegistry.VipStatus getVipStatus() {
        return VipFunctionRegistry.VipStatus.of(getVip().getStatus());
    }

    public VipFunctionRegistry.VipStatus getStatus() {
        return getVipStatus();
    }

    /** Length of the current opening, in days. */
    public int getOpenDays() {
        return getVip().getTotalDays();
    }

    public int getLeftDays() {
        return getVip().getRemainingDays();
    }

    public Observable<List<Product>> getProducts() {
        return PurchaseRepository.getInstance().fetchProductList().map(productList -> {
            List<Product> products = new ArrayList<>();
            for (Product product : productList.getList()) {
                if (product.getProductType() == getCode()) {
                    products.add(product);
                }
            }
            Collections.sort(products);
            return products;
        });
    }

    /** The caller hears the result as one of the registry's listeners. */
    public void purchase(int productId, PurchaseCallback callback) {
        open(productId);
    }

    public void buy(int productId, Activity activity) {
        open(productId);
    }

    /**
     * Pays with beans (an opened function is renewed); on success the balance and the function's
     * VIP status are fetched again, so the listeners hear the new status.
     */
    private void open(int productId) {
        PurchaseRepository.getInstance().buyWithZmd(String.valueOf(productId), true)
                .flatMap(json -> json.getBoolean("success")
                        ? PurchaseRepository.getInstance().fetchZmdBalance()
                        .flatMap(balance -> VipManager.getInstance().fetchVipStatus(Collections.singletonList(getCode())))
                        .map(handled -> true)
                        : Observable.just(false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean success) {
                        if (success) {
                            VipFunctionRegistry.notifyPurchaseSuccess(type);
                        } else {
                            VipFunctionRegistry.notifyPurchaseFailed(type);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        VipFunctionRegistry.notifyNetworkError();
                    }
                });
    }
}
