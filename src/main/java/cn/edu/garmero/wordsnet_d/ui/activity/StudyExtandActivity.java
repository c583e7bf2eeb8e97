/*
 * Activity that lets the user view, try and buy two add-on packages, word pictures and mnemonics,
 * each with its own duration options and status. onCreate inflates the binding, wires the click
 * listeners and then calls loadData, which registers a purchase listener with VipFunctionRegistry
 * and asks each product manager for its product list. When a list arrives, renderPackages builds
 * the duration chips and the price. Purchase and status callbacks, and every onResume, go through
 * the handler, which redraws both status sections. The selected indexes and selectedProduct are
 * shared between the chip clicks, renderPackages and the buy dialog; the listener added in
 * loadData is removed in onDestroy.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.pay.Product;
import cn.edu.garmero.wordsnet_d.vip.MnemonicProductManager;
import cn.edu.garmero.wordsnet_d.vip.PicProductManager;
import cn.edu.garmero.wordsnet_d.vip.base.VipFunctionRegistry;
import cn.edu.garmero.wordsnet_d.vip.manager.ProductManagerHolder;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.databinding.StudyBinding;
import cn.edu.garmero.wordsnet_d.listener.PurchaseListener;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.ui.dialog.DownloadDialog;
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder;
import cn.edu.garmero.wordsnet_d.dialog.LoadingDialog;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.ui.view.FlowLayout;
import cn.edu.garmero.wordsnet_d.util.ContactUtil;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.rx.RxSchedulers;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;

import io.reactivex.annotations.NonNull;

import java.util.List;

public class StudyExtandActivity extends BaseActivity2 implements View.OnClickListener{

    /**
     * 单词配图相关变量
     */
    private PicProductManager picManager;
    /**
     * Null until loadPicProducts succeeds; renderPackages returns early while it is null or empty,
     * and showBuyDialog indexes into it with picSelectedIndex.
     */
    private List<Product> picProducts;   // 配图产品
    /**
     * Set to 1 when the list arrives and to the tapped chip's position afterwards; renderPackages
     * resets only its local copy to 0 when the index is past the end, so this field keeps its
     * value.
     */
    private int picSelectedIndex;  // 用户选中的配图产品

    /**
     * 助记相关变量
     */
    private MnemonicProductManager mnemonicManager;
    /**
     * Null until loadMnemonicProducts succeeds; used by renderPackages and by showBuyDialog
     * together with mnemonicSelectedIndex.
     */
    private List<Product> mnemonicProducts;   // 助记产品
    /**
     * Same lifecycle as picSelectedIndex, but for the mnemonic list.
     */
    private int mnemonicSelectedIndex;  // 用户选中的助记产品

    /**
     * 通用变量
     */
    private DialogBuilder introHelper;  // 弹出功能介绍的工具类
    /**
     * Created in initPurchaseListener, added to VipFunctionRegistry in loadData and removed in
     * onDestroy, so the same instance must be used for both calls.
     */
    private PurchaseListener purchaseListener;  // 开通结果回调
    private StudyBinding binding;
    private LoadingDialog loadingDialog;
    /**
     * One field serves both package types: showBuyDialog overwrites it each time it opens, and
     * that dialog's confirm handler reads it back.
     */
    Product selectedProduct = null;

    /**
     * Convenience launcher; the screen takes no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, StudyExtandActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("学习扩展包");

        // Inflates straight into the base activity's contentLayout (attach is true), so binding
        // must exist before any listener below touches it.
        binding = StudyBinding.inflate(LayoutInflater.from(context),
                contentLayout, true);

        binding.trialTv.setOnClickListener(this);
        binding.vipPicBuyTv.setOnClickListener(this);
        binding.vipAffixBuyTv.setOnClickListener(this);
        binding.picSwitch.setOnClickListener(this);
        binding.downloadImg.setOnClickListener(this);
        binding.downloadPicTv.setOnClickListener(this);

        binding.refreshLayout.setOnClickListener(this);
        binding.vipPicMoreTv.setOnClickListener(this);
        binding.vipMenmonicMoreTv.setOnClickListener(this);

        // Both download views share one touch listener for press feedback; it returns false, so
        // the click listeners registered above still fire.
        binding.downloadImg.setOnTouchListener(downloadTouchListener);
        binding.downloadPicTv.setOnTouchListener(downloadTouchListener);

        // setFlags replaces the paint's whole flag set with just the underline flag.
        binding.trialTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both buy buttons stay disabled until their product list loads; onNext enables them and
        // onError disables them again.
        binding.vipPicBuyTv.setEnabled(false);
        binding.vipAffixBuyTv.setEnabled(false);

        // Created before loadData so that dismissLoading, which purchase callbacks call, has a
        // dialog to check.
        loadingDialog = new LoadingDialog(context);

        introHelper = new DialogBuilder();
        loadData();
    }

    private void loadData() {
        // The listener must be built before it is registered, otherwise a null listener would be
        // added to the registry.
        initPurchaseListener();
        // Both managers come from the shared holder singleton, so their status and open days
        // reflect state held outside this screen.
        mnemonicManager = ProductManagerHolder.getInstance().mnemonicProductManager;
        picManager = ProductManagerHolder.getInstance().picProductManager;
        VipFunctionRegistry.addListener(purchaseListener);
        loadPicProducts();
        loadMnemonicProducts();
    }

    /**
     * Subscribes to the mnemonic product list, bound to this activity's lifecycle; success shows
     * the chips with the second option preselected, and failure shows the retry area and keeps
     * buying disabled.
     */
    private void loadMnemonicProducts() {
        mnemonicManager.getProducts()
                .compose(RxSchedulers.bindToLifecycle(this))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new SimpleObserver<List<Product>>() {
                    @Override
                    public void onNext(@NonNull List<Product> products) {
                        mnemonicProducts = products;
                        binding.vipAffixBuyTv.setEnabled(true);
                        binding.mnemonicLoadingTv.setVisibility(View.GONE);
                        binding.mnemonicFlowLayout.setVisibility(View.VISIBLE);
                        // 默认选择第二个助记产品
                        mnemonicSelectedIndex = 1;
                        renderPackages(VipFunctionRegistry.PackageType.Mnemonic);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        binding.mnemonicPriceTv.setText("获取失败");
                        binding.mnemonicLoadingTv.setText("获取失败");
                        binding.mnemonicFlowLayout.setVisibility(View.GONE);
                        binding.refreshLayout.setVisibility(View.VISIBLE);
                        binding.vipAffixBuyTv.setEnabled(false);
                    }
                });
    }

    /**
     * Same flow as loadMnemonicProducts, for the picture package and its own views.
     */
    private void loadPicProducts() {
        picManager.getProducts()
                .compose(RxSchedulers.bindToLifecycle(this))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new SimpleObserver<List<Product>>() {
                    @Override
                    public void onNext(@NonNull List<Product> products) {
                        picProducts = products;
                        binding.vipPicBuyTv.setEnabled(true);
                        binding.picLoadingTv.setVisibility(View.GONE);
                        binding.picFlowLayout.setVisibility(View.VISIBLE);
                        // 默认选择第二个配图产品
                        picSelectedIndex = 1;
                        renderPackages(VipFunctionRegistry.PackageType.PIC);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        binding.picPriceTv.setText("获取失败");
                        binding.picLoadingTv.setText("获取失败");
                        binding.picFlowLayout.setVisibility(View.GONE);
                        binding.refreshLayout.setVisibility(View.VISIBLE);
                        binding.vipPicBuyTv.setEnabled(false);
                    }
                });
    }

    /**
     * Every callback closes the loading dialog. Only a status change triggers a redraw, and it
     * goes through the handler rather than updating views directly.
     */
    private void initPurchaseListener() {
        purchaseListener = new PurchaseListener() {
            @Override
            public void onPurchaseSuccess(VipFunctionRegistry.PackageType packageType) {
                ToastUtils.showToast(packageType.displayName + "开通成功");
                dismissLoading();
            }

            @Override
            public void onPurchaseFailed(VipFunctionRegistry.PackageType packageType) {
                ToastUtils.showToast("开通失败，请稍后再试");
                dismissLoading();
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showToast("开通失败，请确认网络是否连接");
                dismissLoading();
            }

            @Override
            public void onStatusChanged(VipFunctionRegistry.PackageType packageType, VipFunctionRegistry.VipStatus status) {
                scheduleRefresh();
                dismissLoading();
            }
        };
    }

    /**
     * 页面加载数据源后调用，渲染详情页面
     */
    private void renderPackages(VipFunctionRegistry.PackageType packageType) {
        // Stays -1 when the package is permanently open (open days at or above PERMANENT_DAYS);
        // then no chip is highlighted and none is clickable.
        int selectIndex = -1;
        List<Product> products = null;
        TextView tvPrice = null;
        FlowLayout flLayout = null;

        switch (packageType) {
            case PIC:
                products = picProducts;
                tvPrice = binding.picPriceTv;
                flLayout = binding.picFlowLayout;
                if(picManager.getOpenDays() < VipFunctionRegistry.PERMANENT_DAYS) {  // 未永久开通时才可选择
                    selectIndex = picSelectedIndex;
                }
                break;
            case Mnemonic:
                products = mnemonicProducts;
                tvPrice = binding.mnemonicPriceTv;
                flLayout = binding.mnemonicFlowLayout;
                if (mnemonicManager.getOpenDays() < VipFunctionRegistry.PERMANENT_DAYS) {  // 未永久开通时才可选择
                    selectIndex = mnemonicSelectedIndex;
                }
                break;
        }

        // Guards calls from updatePicStatus and updateMnemonicStatus that can arrive before the
        // product list has loaded.
        if(products == null || products.size() <= 0) {  // 接口未返回数据，不渲染页面
            return;
        }

        // Example: 1 product and a stored index of 1 gives selectIndex 0, so the only chip is
        // highlighted.
        if(selectIndex >= products.size()) {
            selectIndex = 0;
        }

        // Each chip tap calls this method again, so the row is cleared and rebuilt instead of
        // appended to.
        flLayout.removeAllViews();

        for(int i = 0; i < products.size(); i++) {  // 各时长选项按钮
            int position = i;
            String text;
            // Treated as a month count below PERMANENT_WEALTH; for example, 3 gives the label
            // "3个月", and any value at or above the threshold gives "永久".
            int ZMWealth = products.get(i).getZmWealth(); 
            if (ZMWealth < VipFunctionRegistry.PERMANENT_WEALTH) {  // 未达永久阈值时按月显示
                text = ZMWealth + "个月";
            } else {  // 否则为永久
                text = "永久";
            }
            TextView tv = new TextView(StudyExtandActivity.this);
            tv.setText(text);
            tv.setTextSize(10f);
            // Converts 5dp to pixels for the left and right margin between chips.
            int padding = DensityUtil.dpToPx(StudyExtandActivity.this, 5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, 0, padding, 0);
            tv.setLayoutParams(params);

            // Selected and unselected chips use the same text color in day and night mode; only
            // the background drawable changes with the theme.
            if(selectIndex == i) {
                if(ThemeManager.isNightMode()) {
                    tv.setTextColor(Color.parseColor("#05bf8d"));
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_pack_download_checked_night));
                } else {
                    tv.setTextColor(Color.parseColor("#05bf8d"));
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_pack_download_checked));
                }
            } else {
                if(ThemeManager.isNightMode()) {
                    tv.setTextColor(Color.parseColor("#666666"));
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_download_unchecked_night));
                } else {
                    tv.setTextColor(Color.parseColor("#666666"));
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_download_unchecked));
                }
            }

            // The click stores the chip position in the field for this package type and then
            // rebuilds the whole row, so highlight and price follow from that field.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (packageType) {
                        case PIC:
                            picSelectedIndex = position;
                            break;
                        case Mnemonic:
                            mnemonicSelectedIndex = position;
                            break;
                    }
                    renderPackages(packageType);
                }
            });

            // Chips accept clicks only when a selection is allowed, that is, when the package is
            // not permanently open.
            tv.setClickable(selectIndex >=0 ? true : false);
            flLayout.addView(tv);

        }

        // An index of 0 or -1 shows product 0's price, so a permanent package shows the first
        // option's price. The int cast drops any fractional part, so 12.9 is shown as 12.
        if(selectIndex > 0 && selectIndex < products.size()) {
            tvPrice.setText((int)products.get(selectIndex).getPrice() + "知米豆");
        } else {
            tvPrice.setText((int)products.get(0).getPrice() + "知米豆");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so that registry callbacks stop reaching this activity. dismissLoading
        // then runs while the dialog reference still exists.
        VipFunctionRegistry.removeListener(purchaseListener);
        dismissLoading();
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws both status sections each time the screen returns, for example after the login
        // or recharge screen opened from the buy dialog.
        scheduleRefresh();
    }

    /**
     * Field initializer, so the Handler binds to the looper of the thread that builds the
     * activity. Each message first resets the picture controls (switch disabled, trial link
     * hidden, buy button and layout shown); updatePicStatus then turns on only what the current
     * status allows.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            binding.picSwitch.setEnabled(false);
            binding.picSwitch.setImageResource(R.drawable.switch_disable);
            binding.trialTv.setVisibility(View.GONE);
            binding.vipPicBuyTv.setVisibility(View.VISIBLE);
            binding.picBuyLayout.setVisibility(View.VISIBLE);
            updatePicStatus();
            updateMnemonicStatus();
            return false;
        }
    });

    private void scheduleRefresh() {
        // The message code is never inspected; any message triggers a full redraw.
        handler.sendEmptyMessage(0);
    }

    /**
     * Maps the picture manager's status to the label and controls. Not-open and unrecognized
     * statuses show the trial link; trial and open enable the switch and set its image from the
     * saved preference; expired leaves the switch as the handler disabled it.
     */
    private void updatePicStatus() {
        Logger.logDebug("setPicStatus()");
        binding.picPermanentTv.setVisibility(View.GONE);
        if(picManager.getStatus() == VipFunctionRegistry.VipStatus.VIP_NOT_OPEN) {  // 单词配图未开通
            binding.picStatusTv.setText("未开通");
            binding.trialTv.setVisibility(View.VISIBLE);
        } else if(picManager.getStatus() == VipFunctionRegistry.VipStatus.VIP_TRIAL) {  // 单词配图试用中
            binding.picStatusTv.setText("试用中");
            binding.picSwitch.setEnabled(true);
            if (UserPreferences.isPicSwitchOn()) {
                binding.picSwitch.setImageResource(R.drawable.switch_on);
            } else {
                binding.picSwitch.setImageResource(R.drawable.switch_off);
            }
        } else if(picManager.getStatus() == VipFunctionRegistry.VipStatus.VIP_TIMEOUT) {  // 单词配图已到期
            binding.picStatusTv.setText("已到期");
        } else if(picManager.getStatus() == VipFunctionRegistry.VipStatus.VIP_OPEN) {  // 单词配图已开通
            binding.picStatusTv.setText("已开通");
            // Permanent: hides the buy area and re-renders the chips, so that renderPackages, now
            // seeing open days at the threshold, shows them unselected and unclickable.
            if (picManager.getOpenDays() >= VipFunctionRegistry.PERMANENT_DAYS) {
                binding.picBuyLayout.setVisibility(View.GONE);
                binding.picPermanentTv.setVisibility(View.VISIBLE);
                binding.picPermanentTv.setText("已永久开通");
                renderPackages(VipFunctionRegistry.PackageType.PIC);
            } else {
                binding.vipPicBuyTv.setText("续费");
                binding.picLeftDaysTv.setVisibility(View.VISIBLE);
                // Example: 12 left days is shown as "12天后到期".
                binding.picLeftDaysTv.setText(picManager.getLeftDays() + "天后到期");
            }
            binding.picSwitch.setEnabled(true);
            if (UserPreferences.isPicSwitchOn()) {
                binding.picSwitch.setImageResource(R.drawable.switch_on);
            } else {
                binding.picSwitch.setImageResource(R.drawable.switch_off);
            }
        } else {
            binding.picStatusTv.setText("获取中");
            binding.trialTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mnemonic section is hidden only when both the hidden flag and its confirmation are set.
     * Otherwise the buy layout and button are shown again on every refresh, because the permanent
     * branch hides them.
     */
    private void updateMnemonicStatus() {
        binding.mnemonicPermanentTv.setVisibility(View.GONE);
        if ((UserPreferences.isMnemonicHidden() && UserPreferences.isMnemonicHideConfirmed())) {  // 两项设置都成立时隐藏助记模块
            binding.mnemonicLayout.setVisibility(View.GONE);
        } else {
            binding.mnemonicBuyLayout.setVisibility(View.VISIBLE);
            binding.mnemonicLayout.setVisibility(View.VISIBLE);
            binding.vipAffixBuyTv.setVisibility(View.VISIBLE);

            if (mnemonicManager.getStatus() == VipFunctionRegistry.VipStatus.VIP_OPEN) {
                binding.mnemonicStatusTv.setText("已开通");
                Logger.logDebug("mnemonicInstance.getLeftDays()=" + mnemonicManager.getLeftDays() + ",openDays=" + mnemonicManager.getOpenDays());
                if (mnemonicManager.getOpenDays() >= VipFunctionRegistry.PERMANENT_DAYS) {
                    binding.mnemonicPermanentTv.setText("已永久开通");
                    binding.mnemonicPermanentTv.setVisibility(View.VISIBLE);
                    binding.mnemonicBuyLayout.setVisibility(View.GONE);
                    // Re-renders so that the chips reflect the permanent state and no option can
                    // be selected.
                    renderPackages(VipFunctionRegistry.PackageType.Mnemonic);
                } else {
                    binding.vipAffixBuyTv.setText("续费");
                    binding.mnemonicLeftDaysTv.setVisibility(View.VISIBLE);
                    binding.mnemonicLeftDaysTv.setText(mnemonicManager.getLeftDays() + "天后到期");
                }
            } else if (mnemonicManager.getStatus() == VipFunctionRegistry.VipStatus.VIP_TRIAL) {
                binding.mnemonicStatusTv.setText("试用中");
            } else if (mnemonicManager.getStatus() == VipFunctionRegistry.VipStatus.VIP_TIMEOUT) {
                binding.mnemonicStatusTv.setText("已到期");
            } else if (mnemonicManager.getStatus() == VipFunctionRegistry.VipStatus.VIP_NOT_OPEN) {
                binding.mnemonicStatusTv.setText("未开通");
            } else {
                binding.mnemonicStatusTv.setText("获取中");
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ID for every view registered in onCreate; IDs not listed are
        // ignored.
        switch (v.getId()) {
            case R.id.refresh_layout:
                // Hides the retry area and puts both sections back into their fetching text.
                binding.refreshLayout.setVisibility(View.GONE);
                picManager.getProducts();  // 重新获取产品列表
                binding.picPriceTv.setText("正在获取...");
                binding.picLoadingTv.setText("正在获取...");
                binding.mnemonicPriceTv.setText("正在获取...");
                binding.mnemonicLoadingTv.setText("正在获取...");
                break;
            case R.id.vip_pic_more_tv:
                introHelper.showTip(context, context.getResources().getString(R.string.pic_introduce));
                break;
            case R.id.vip_pic_buy_tv:
                showBuyDialog(VipFunctionRegistry.PackageType.PIC);
                break;
            case R.id.trial_tv:
                showTrialDialog();
                break;
            case R.id.pic_switch:
                // Flips the saved picture preference and updates the switch image to match. The
                // handler keeps the switch disabled unless the package is in trial or open.
                if(UserPreferences.isPicSwitchOn()) {
                    UserPreferences.setPicSwitchOn(false);
                    binding.picSwitch.setImageResource(R.drawable.switch_off);
                } else {
                    UserPreferences.setPicSwitchOn(true);
                    binding.picSwitch.setImageResource(R.drawable.switch_on);
                }
                break;
            case R.id.download_img:
            case R.id.download_pic_tv:
                new DownloadDialog(context, false);
                break;
            case R.id.vip_menmonic_more_tv:
                introHelper.showTip(context, context.getResources().getString(R.string.mnemonic_introduce));
                break;
            case R.id.vip_affix_buy_tv:
                showBuyDialog(VipFunctionRegistry.PackageType.Mnemonic);
                break;
        }
    }

    /**
     * Asks the user to confirm the picture-package trial. Confirming sets the loading text and
     * calls startTrial, and the result then comes back through purchaseListener.
     */
    private void showTrialDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_normal, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView tvContent = (TextView) view.findViewById(R.id.dialog_content);
        TextView tvOk = (TextView) view.findViewById(R.id.dialog_btn_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_btn_cancel);

        tvTitle.setText("单词配图");
        tvContent.setText("确认开通15天免费试用吗？");
        tvOk.setText("开通");
        tvCancel.setText("取消");
        final CenteredDialog dialog = new CenteredDialog(activity, view, R.style.mydialog, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.setMessage("正在开通试用...");
                picManager.startTrial();
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a confirmation dialog for the chosen package. The product is taken from that
     * package's list at its selected index, and the plain title set first is replaced with the
     * package's display name.
     */
    private void showBuyDialog(final VipFunctionRegistry.PackageType packageType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_normal, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView tvContent = (TextView) view.findViewById(R.id.dialog_content);
        TextView tvOk = (TextView) view.findViewById(R.id.dialog_btn_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_btn_cancel);
        tvContent.setTextColor(Color.parseColor("#999999"));
        tvTitle.setText("学习扩展包");
        if(packageType == VipFunctionRegistry.PackageType.PIC) {
            selectedProduct = picProducts.get(picSelectedIndex);
            tvTitle.setText(VipFunctionRegistry.PackageType.PIC.displayName);
        } else {
            selectedProduct = mnemonicProducts.get(mnemonicSelectedIndex);
            tvTitle.setText(VipFunctionRegistry.PackageType.Mnemonic.displayName);
        }

        // The contact line is shrunk to 0.8 times size and appended after the price question by
        // buildPriceText.
        SpannableString ss1 = new SpannableString(ContactUtil.getContactInfo());
        ss1.setSpan(new RelativeSizeSpan(0.8f), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // 设置大小为0.8倍
        tvContent.setText(buildPriceText(selectedProduct, ss1));

        tvOk.setText("开通");
        tvCancel.setText("取消");
        final CenteredDialog dialog = new CenteredDialog(activity, view, R.style.mydialog, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login. A logged-in user whose balance
                // covers the sale price starts the purchase, with the result coming back through
                // purchaseListener; otherwise the recharge screen opens. For example, with a sale
                // price of 288, a balance of 300 buys and a balance of 200 recharges. The dialog
                // is dismissed in every case.
                if (!UserPreferences.isLogin()) {
                    LoginActivity.start(activity);
                } else {
                    if(WordDao.getInstance().getWealthZmd() >= selectedProduct.getSalePrice()) {
                        loadingDialog.setMessage("正在开通单词配图功能...");
                        loadingDialog.show();
                        if(packageType == VipFunctionRegistry.PackageType.PIC) {
                            picManager.buy(selectedProduct.getId(), StudyExtandActivity.this);
                        } else if(packageType == VipFunctionRegistry.PackageType.Mnemonic) {
                            mnemonicManager.buy(selectedProduct.getId(), StudyExtandActivity.this);
                        }
                    } else {
                        activity.startActivity(new Intent(activity, RechargeActivity.class));
                    }
                }
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Concatenates styled segments: prompt, price, unit, then, for non-permanent products, the
     * month count and "?\n", and finally the contact text. Example: price 90 and 3 months give
     * "是否花费90知米豆开通该功能3个月?\n" followed by the contact.
     */
    private CharSequence buildPriceText(Product product, SpannableString contact) {
        SpannableString ss_title = new SpannableString("是否花费");  // 是否花费
        ss_title.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, ss_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_title.setSpan(new RelativeSizeSpan(0.9f), 0, ss_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ss2 = new SpannableString((int)product.getPrice() + "");  // 单价
        ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#00b081")), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(new RelativeSizeSpan(1.2f), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ss3 = null, ss4 = null, ss5 = null;
        // The permanent branch sets only ss3 and leaves ss4 null; the return statement below uses
        // that null to pick the shorter concatenation.
        if(product.getZmWealth() >= VipFunctionRegistry.PERMANENT_WEALTH) {
            ss3 = new SpannableString("知米豆永久开启该功能？\n");  // 知米豆
            ss3.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss3.setSpan(new RelativeSizeSpan(0.8f), 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss3 = new SpannableString("知米豆开通该功能");  // 知米豆
            ss3.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss3.setSpan(new RelativeSizeSpan(0.9f), 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss4 = new SpannableString(product.getZmWealth() + "个月");  // 月数
            ss4.setSpan(new ForegroundColorSpan(Color.parseColor("#00b081")), 0, ss4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss4.setSpan(new RelativeSizeSpan(0.9f), 0, ss4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss5 = new SpannableString("?\n");  // ?
            ss5.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, ss5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss5.setSpan(new RelativeSizeSpan(0.9f), 0, ss5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(ss4 != null) {
            return TextUtils.concat(ss_title, ss2, ss3, ss4, ss5, contact);
        } else {
            return TextUtils.concat(ss_title, ss2, ss3, contact);
        }
    }

    private void dismissLoading() {
        // The null check covers callbacks that arrive after onDestroy has set the field to null;
        // the isShowing check skips dialogs that were never shown.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private View.OnTouchListener downloadTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Whichever of the two views is touched, both update together: pressed icon and green
            // text on down, normal icon and text on up or cancel.
            if(view.getId() == R.id.download_img || view.getId() == R.id.download_pic_tv) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        binding.downloadImg.setImageResource(R.drawable.download_press);
                        binding.downloadPicTv.setTextColor(getResources().getColor(R.color.green2));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        binding.downloadImg.setImageResource(R.drawable.download);
                        binding.downloadPicTv.setTextColor(getResources().getColor(R.color.main_text_color2));
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still runs and
            // the download dialog opens.
            return false;
        }
    };

}
