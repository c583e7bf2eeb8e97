/*
 * Receives WeChat SDK callbacks for sign-in and sharing: onCreate and onNewIntent hand each intent
 * to the SDK, which calls back onResp. A successful sign-in passes its code to all listeners in
 * the static list. A successful share goes to WxShareHelper, which picks the default or other
 * handler from the static useDefaultShare flag. Denied, cancelled, unknown and sign-in responses
 * end with finishShare closing the screen.
 */
package cn.edu.garmero.wordsnet_d.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.listener.TextListener;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.share.WxShareHelper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.umcrash.UMCrash;

import com.trello.rxlifecycle2.components.RxActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class WXEntryActivity extends RxActivity implements IWXAPIEventHandler, AdBannerListener {

    private IWXAPI wxApi;
    /**
     * Static, so registrations outlive any one instance of this screen and stay until
     * removeListener is called.
     */
    public static List<TextListener> listeners = new ArrayList<>();
    /**
     * Read on every share response to choose the WxShareHelper handler, so it must be set before
     * the share result arrives.
     */
    public static boolean useDefaultShare = true;
    /** The screen that sent the last sign-in request; that screen clears it when it closes. */
    public static android.app.Activity callerActivity;

    private void finishShare(){
        Logger.logError(">>> finish wx share activity");
        finish();
    }

    public static void addListener(TextListener listener){
        // Duplicates are skipped by equals, so a listener added twice still gets each code once.
        if(!listeners.contains(listener))listeners.add(listener);
    }

    public static void removeListener(TextListener listener){
        listeners.remove(listener);
    }

    private void notifyAuthCode(String authCode){
        for(TextListener listener : listeners){
            listener.onText(authCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(ZMApplication.instance, "YOUR_WX_APP_ID");
        // handleIntent parses the launch intent and calls onResp or onReq on this handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when the screen is reused,
        // and that intent is parsed as in onCreate.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "拒绝授权", Toast.LENGTH_LONG).show();
                finishShare();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消授权", Toast.LENGTH_LONG).show();
                finishShare();
                break;
            case BaseResp.ErrCode.ERR_OK:
                try {
                    // The cast throws for any response that is not a sign-in response, which sends
                    // control to the catch below.
                    SendAuth.Resp res = (SendAuth.Resp) resp;
                    // Only the state "Lexicon_English" notifies listeners; other states still
                    // reach finishShare with nothing delivered.
                    if(res.state != null && res.state.equals("Lexicon_English")){
                        notifyAuthCode(res.code);
                        Toast.makeText(this, "授权成功", Toast.LENGTH_LONG).show();
                        Logger.logDebug("授权成功：" + System.currentTimeMillis());
                    }
                    finishShare();
                }catch (Exception e){
                    // not an auth response: treat it as a share result
                    e.printStackTrace();
                    try{
                        SendMessageToWX.Resp res = (SendMessageToWX.Resp) resp;
                        if (res.errCode == 0) {
                            Observable<Boolean> observable;
                            if(useDefaultShare){
                                observable = WxShareHelper.onDefaultShareResult(this, true);
                            }else{
                                observable = WxShareHelper.onOtherShareResult(this, true);
                            }


                            // The helper may return null, and then the screen closes at once.
                            // Otherwise it closes when the observable emits or fails, and a
                            // failure is also sent to UMCrash and the share log.
                            if(observable != null){
                                observable.subscribe(success -> {
                                    finishShare();
                                }, error -> {
                                    UMCrash.generateCustomLog(error, "DEFAULT");
                                    error.printStackTrace();
                                    finishShare();
                                    Logger.logShare("error:" + error.getMessage());
                                });
                            }else{
                                finishShare();
                            }
                        }
                    }catch (Exception ee){
                        // Reached when the response is neither a sign-in nor a share response;
                        // passing false tells the chosen helper the share did not succeed.
                        ee.printStackTrace();
                        Observable<Boolean> observable;
                        if(useDefaultShare){
                            observable = WxShareHelper.onDefaultShareResult(this, false);
                        }else{
                            observable = WxShareHelper.onOtherShareResult(this, false);
                        }

                        if(observable != null){
                            observable.subscribe(success -> {
                                finishShare();
                            }, error -> {
                                UMCrash.generateCustomLog(error, "DEFAULT");
                                error.printStackTrace();
                                finishShare();
                                Logger.logShare("error:" + error.getMessage());
                            });
                        }else{
                            finishShare();
                        }
                    }
                }

                break;
            // Any other error code closes the screen without a message.
            default:
                finishShare();
                break;
        }
    }


}
