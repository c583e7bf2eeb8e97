/*
 * A dialog-style activity that sells one paid package, either the word-root mnemonics or the word
 * pictures, chosen by the PackageType passed to start. On each resume, loadPackages checks the VIP
 * status for that type and closes the dialog if the package is already open or in trial. Otherwise
 * it fetches the product list, rebuilds one button per product, shows the selected price and gives
 * the OK button one of three roles: login, purchase or recharge. purchase passes the chosen
 * product id to the matching manager with this activity as the callback, and the PurchaseListener
 * and PurchaseCallback methods react to the result. The activity registers with
 * VipFunctionRegistry in initListeners and unregisters in closeActivity and onDestroy.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.pay.Product;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.listener.PurchaseListener;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.dialog.LoadingDialog;
import cn.edu.garmero.wordsnet_d.ui.view.PurchaseCallback;
import cn.edu.garmero.wordsnet_d.util.ContactUtil;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.rx.RxSchedulers;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;
import cn.edu.garmero.wordsnet_d.vip.base.VipFunctionRegistry;
import cn.edu.garmero.wordsnet_d.vip.manager.ProductManagerHolder;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;

import java.util.List;

public class ResPackDialogActivity extends RxAppCompatActivity implements PurchaseListener, PurchaseCallback {
    //被开通产品的序号
    private int selectedIndex = 1;
    /**
     * Replaced by the current type's manager on every loadPackages call, so it reflects the latest
     * selection and status check.
     */
    private Observable<List<Product>> productsObservable;
    /**
     * Filled by onProductsLoaded; purchase and the price display index it with selectedIndex.
     */
    private List<Product> products;
    private View.OnClickListener purchaseClickListener;
    private View.OnClickListener loginClickListener;
    private View.OnClickListener rechargeClickListener;
    private TextView descriptionTv;
    private TextView subDescriptionTv;
    private LinearLayout packageChooseLayout;
    private TextView priceTv;
    private TextView zhimidouHaveTv;
    private LinearLayout dialogLayout;
    private TextView okButton;
    private TextView cancelButton;
    /**
     * Read from the "functionEnumFlag" extra in initListeners; every switch in this class branches
     * on it.
     */
    private VipFunctionRegistry.PackageType functionType;
    /**
     * Created lazily by showLoading and dismissed by closeActivity or onDestroy.
     */
    LoadingDialog loadingDialog;

    /**
     * 弹出开通资源包的对话框
     *
     * @param context
     */
    public static void start(Context context, VipFunctionRegistry.PackageType flag) {
        // The extra key must match the one read back in initListeners.
        Intent intent = new Intent(context, ResPackDialogActivity.class);
        intent.putExtra("functionEnumFlag", flag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView. ColorDrawable(0) is fully
        // transparent, so only the dialog layout is visible over the previous screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respackdialog);
        // initListeners uses dialogLayout and cancelButton, so initViews must run first.
        initViews();
        initListeners();
    }

    private void initViews() {
        descriptionTv = findViewById(R.id.respackdialog_description_tv);
        subDescriptionTv = findViewById(R.id.respackdialog_sub_description_tv);
        priceTv = findViewById(R.id.respackdialog_price_tv);
        zhimidouHaveTv = findViewById(R.id.respackdialog_zhimidou_have_tv);
        packageChooseLayout = findViewById(R.id.respackdialog_package_choose_layout);
        okButton = findViewById(R.id.respackdialog_btn_ok);
        cancelButton = findViewById(R.id.respackdialog_btn_cancel);
        dialogLayout = findViewById(R.id.respackdialog);
    }

    private void initListeners() {
        if (ThemeManager.isNightMode()) {
            dialogLayout.setBackgroundResource(R.drawable.dialog_night);
        } else {
            dialogLayout.setBackgroundResource(R.drawable.dialog);
        }
        // Registered here and unregistered in closeActivity and onDestroy.
        VipFunctionRegistry.register(this);
        // Built once and swapped onto okButton by onProductsLoaded, depending on login state and
        // balance.
        purchaseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchase();
            }
        };
        loginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.start(ResPackDialogActivity.this);
            }
        };
        rechargeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the user returns from recharge, onResume reloads the packages, so the
                // balance and the OK button's role are refreshed.
                startActivityForResult(new Intent(ResPackDialogActivity.this, RechargeActivity.class), 100);
            }
        };
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        // Set here during onCreate, before onResume calls loadPackages, which switches on it.
        functionType = (VipFunctionRegistry.PackageType) getIntent().getSerializableExtra("functionEnumFlag");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up status, login and balance changes made in
        // LoginActivity or RechargeActivity.
        loadPackages();
    }

    private void loadPackages() {
        switch (functionType) {
            case Mnemonic:
                VipFunctionRegistry.VipStatus vipStatus = ProductManagerHolder.getInstance().mnemonicManager.getVipStatus();
                // An open or trial package needs no purchase, so the dialog closes before any
                // fetch.
                if (vipStatus == VipFunctionRegistry.VipStatus.VIP_OPEN || vipStatus == VipFunctionRegistry.VipStatus.VIP_TRIAL) {
                    closeActivity();
                    return;
                }
                productsObservable = ProductManagerHolder.getInstance().mnemonicManager.getProducts();
                descriptionTv.setText("词根词缀");
                subDescriptionTv.setText("(帮你更高效地记住单词)");
                break;
            case PIC:
                vipStatus = ProductManagerHolder.getInstance().picManager.getVipStatus();
                if (vipStatus == VipFunctionRegistry.VipStatus.VIP_OPEN || vipStatus == VipFunctionRegistry.VipStatus.VIP_TRIAL) {
                    closeActivity();
                    return;
                }
                productsObservable = ProductManagerHolder.getInstance().picManager.getProducts();
                descriptionTv.setText("单词配图");
                // The leading newline puts the coverage note on its own line below the title.
                subDescriptionTv.setText("\n(已覆盖" + getResources().getString(R.string.pic_range) + "范围单词)");
                break;
        }
        // Order of transformers: first bind to the lifecycle, then show the loading indicator,
        // then move the work to IO and the delivery to the main thread, so the callbacks below can
        // touch views.
        productsObservable.compose(RxSchedulers.bindLifecycle(this))
                .compose(RxSchedulers.showLoading(this, "加载中..."))
                .compose(RxSchedulers.ioToMain())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // SimpleObserver delivers untyped items, so the product list is cast here.
                        onProductsLoaded((List<Product>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToast("网络不好，请稍后重试");
                        // On a failed fetch there is nothing to show, so the dialog closes after
                        // the toast.
                        closeActivity();
                    }

                    public void onProductsLoaded(@NonNull List<Product> o) {
                        products = o;
                        // Keeps the index in range. For example, the default index 1 with a single
                        // product falls back to 0.
                        if (selectedIndex >= products.size()) {
                            selectedIndex = 0;
                        }
                        packageChooseLayout.removeAllViews();
                        for (int i = 0; i < products.size(); i++) {
                            packageChooseLayout.addView(createPackageButton(products.get(i), i));
                        }
                        // The int cast drops any fraction, so a price of 29.9 is shown as "29".
                        priceTv.setText((int) products.get(selectedIndex).getPrice() + "");
                        // The balance compared with the price comes from WordDao, while the
                        // displayed balance text is produced separately by ContactUtil.
                        int amount = WordDao.getInstance().getWealthZmd();
                        zhimidouHaveTv.setText(ContactUtil.getZhimidouText());
                        // Login is checked first, then balance against price. For example, with a
                        // balance of 50, a price of 30 gives "开通" (purchase) and a price of 60
                        // gives "充值" (recharge).
                        if (!UserPreferences.isLogin()) {
                            okButton.setText("登录");
                            okButton.setOnClickListener(loginClickListener);
                        } else if (amount >= products.get(selectedIndex).getPrice()) {
                            okButton.setText("开通");
                            okButton.setOnClickListener(purchaseClickListener);
                        } else {
                            okButton.setText("充值");
                            okButton.setOnClickListener(rechargeClickListener);
                        }
                    }
                });
    }

    private Button createPackageButton(Product product, final int index) {
        // The wealth value is treated as a month count. 12 is labelled "12个月", and anything from
        // 240 up is labelled permanent.
        int months = product.getZmWealth();
        String name;
        if (months >= 240) {
            name = "永久";
        } else {
            name = months + "个月";
        }
        Button button = new Button(this);
        button.setText(name);
        // 5dp is converted to pixels and used as the left and right margin between package
        // buttons.
        int pixel = DensityUtil.dpToPx(this, 5.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(pixel, 0, pixel, 0);
        button.setLayoutParams(params);
        // The selected button gets green text and a checked drawable, the others grey text. Night
        // mode changes only the drawable.
        if (selectedIndex == index) {
            if (ThemeManager.isNightMode()) {
                button.setTextColor(Color.parseColor("#05bf8d"));
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_pack_download_checked_night));
            } else {
                button.setTextColor(Color.parseColor("#05bf8d"));
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_pack_download_checked));
            }
        } else {
            if (ThemeManager.isNightMode()) {
                button.setTextColor(Color.parseColor("#666666"));
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_download_unchecked_night));
            } else {
                button.setTextColor(Color.parseColor("#666666"));
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_download_unchecked));
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = index;
                // Selecting a package reruns the whole load: the status check, the fetch and the
                // button rebuild, so the highlight and price follow selectedIndex.
                loadPackages();
            }
        });
        return button;
    }

    private void purchase() {
        Product product = products.get(selectedIndex);
        switch (functionType) {
            case Mnemonic:
                // Only VIP_OPEN short-circuits here. A trial status still goes on to purchase.
                if (ProductManagerHolder.getInstance().mnemonicManager.getVipStatus() == VipFunctionRegistry.VipStatus.VIP_OPEN) {
                    closeActivity();
                    break;
                }
                // The purchase reports back through this activity's callback methods, and the
                // loading dialog covers the wait.
                ProductManagerHolder.getInstance().mnemonicManager.purchase(product.getId(), this);
                showLoading("正在开通词根词缀记忆");
                break;
            case PIC:
                if (ProductManagerHolder.getInstance().picManager.getVipStatus() == VipFunctionRegistry.VipStatus.VIP_OPEN) {
                    closeActivity();
                    break;
                }
                ProductManagerHolder.getInstance().picManager.purchase(product.getId(), this);
                showLoading("正在开通图片记忆");
                break;
        }
    }

    @Override
    public void onPurchaseSuccess(VipFunctionRegistry.PackageType type) {
        // Callbacks carry a type, and only those for this dialog's package act. Success only
        // toasts; closing and dismissing the loading dialog happen in onStatusChanged when the
        // status becomes open or trial.
        if (type == functionType) {
            ToastUtils.showToast("开通成功");
        }
    }

    @Override
    public void onPurchaseFailed(VipFunctionRegistry.PackageType type) {
        if (type == functionType) {
            ToastUtils.showToast("开通失败,请稍后重试...");
            closeActivity();
        }
    }

    @Override
    public void onNetworkError() {
        // There is no type check here, so any network error reported to this listener closes the
        // dialog.
        ToastUtils.showToast("网络连接失败,请稍后重试...");
        closeActivity();
    }

    @Override
    public void onStatusChanged(VipFunctionRegistry.PackageType type, VipFunctionRegistry.VipStatus status) {
        if (type == functionType) {
            // Both branches apply the same rule: open or trial closes the dialog.
            switch (functionType) {
                case Mnemonic:
                    if (status == VipFunctionRegistry.VipStatus.VIP_OPEN || status == VipFunctionRegistry.VipStatus.VIP_TRIAL) {
                        closeActivity();
                    }
                    break;
                case PIC:
                    if (status == VipFunctionRegistry.VipStatus.VIP_OPEN || status == VipFunctionRegistry.VipStatus.VIP_TRIAL) {
                        closeActivity();
                    }
                    break;
            }
        }
    }

    private void closeActivity() {

        // The loading dialog is dismissed before finish so its window does not outlive the
        // activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // onDestroy unregisters again, so a close through here unregisters twice.
        VipFunctionRegistry.unregister(this);
        finish();
        // Zero animations make the dialog disappear without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Reuses a single dialog instance, updating its message and showing it only if hidden.
     */
    private synchronized void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The same cleanup as closeActivity, for exits that bypass it, such as the back key.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        VipFunctionRegistry.unregister(this);
        super.onDestroy();
    }
}
