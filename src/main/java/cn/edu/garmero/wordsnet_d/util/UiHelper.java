/*
 * UI shortcuts used from several screens. sendFeedback checks NetworkMonitor's connection flag,
 * builds a query string from user preferences, the avatar URL, device details and the network
 * label, and opens the feedback page. measureListView and measureView measure views outside a
 * normal layout pass. openCredit either sends a logged-out user to login or fetches an address
 * through the API and opens it in CreditActivity.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.ValueHolder;
import cn.edu.garmero.wordsnet_d.codec.EncodeUtils;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.CreditActivity;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;

import app.icons.ElraVex;

import io.reactivex.annotations.NonNull;

public class UiHelper {

    public static void sendFeedback(FragmentActivity activity) {
        // Relies on NetworkMonitor's flags, which stay false until its callback has run at least
        // once.
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtils.showToastAsync("请确认网络是否连接");
            return;
        }

        String openid = "" + UserPreferences.getStudentId();
        String nickname = UserPreferences.getNickName();
        String avatar = AvatarLoader.getAvatarUrl();
        // The login type is sent only in the form EncodeUtils.encode produces.
        String clientInfo = EncodeUtils.encode(UserPreferences.getLoginType());
        String clientVersion = "5.1.9";
        String os = DeviceUtil.getModel();
        String osVersion = DeviceUtil.getSystemVersion();
        String netType = NetworkMonitor.getNetworkTypeName();
        String platform = "Android";
        // Each value is appended as a key=value pair separated by &, in the order shown.
        String params = "openid=" + openid + "&nickname=" + nickname + "&avatar=" + avatar + "&clientInfo=" + clientInfo + "&clientVersion=" + clientVersion + "&os=" + os + "&osVersion=" + osVersion + "&netType=" + netType + "&platform=" + platform;

        ElraVex.INSTANCE.open(activity, "https://support.qq.com/product/94986", params, "用户反馈", false, 10, null);

        // Clears the stored feedback flag once the page has been opened.
        UserPreferences.setHasFeedback(false);
    }

    public static ValueHolder measureListView(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        ValueHolder result = new ValueHolder(0, 0);
        // With no adapter, both values stay 0.
        if (listAdapter == null) return result;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.setLayoutParams(lp);
            // UNSPECIFIED in both directions lets each row report its natural size rather than one
            // limited by the list.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
            // Overwritten on every row, so the second value ends up as the last row's width.
            result.setSecondValue(view.getMeasuredWidth());
        }
        // For example, rows of 100, 120 and 80 pixels with a 2 pixel divider give 300 + 2*2 = 304.
        result.setValue(totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1));
        return result;
    }

    public static void measureView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int wSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        // A positive fixed height is measured exactly; a wrap or match height is measured
        // unconstrained.
        int hSpec = lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(wSpec, hSpec);
    }

    public static String getGuideKey(Context context) {
        // The same key is returned whatever context is passed.
        return "first_guide_page453";
    }

    public static void openCredit(Activity activity) {
        if (!UserAccount.appConfig.isLoggedIn()) {
            // Logged-out users are sent to the login screen, and no request is made.
            LoginActivity.start(activity);
            return;
        }
       AppContainer.getInstance().api.getLastDybookId(UserPreferences.getStudentId())
               .compose(RxUtils.fetchWithCache(activity, "正在进入..."))
               .compose(RxUtils.ioToMainTransformer())
               .subscribe(new CrashReportingObserver<String>(){
                   @Override
                   public void onResult(@NonNull String o) {
                       // The version parameter is appended with & when the address already has a
                       // query string, otherwise with ?; for example, "a?x=1" becomes
                       // "a?x=1&v=453" and "a" becomes "a?v=453".
                       String url = o.contains("?") ? (o + "&v=453") : ( o + "?v=453");
                       Intent openVideoIntent = new Intent();
                       openVideoIntent.setClass(activity, CreditActivity.class);
                       // Colors are passed as strings that include the leading #.
                       openVideoIntent.putExtra("navColor", "#343843");//带“#”
                       openVideoIntent.putExtra("titleColor", "#ffffff");
                       openVideoIntent.putExtra("url", url);
                       activity.startActivity(openVideoIntent);
                   }

                   @Override
                   public void onError(Throwable e) {
                       // The parent handler runs first, then the user is told to retry.
                       super.onError(e);
                       ToastUtils.showShortToast(activity, "无法进入，请重试");
                   }
               });

    }


}
