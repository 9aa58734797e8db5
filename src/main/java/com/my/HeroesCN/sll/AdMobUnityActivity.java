/*
 * Hosts the Unity game and connects it to the Matrix game-center SDK for login, account switching,
 * payment and quit, and to an ad SDK for banner and interstitial ads. onCreate publishes the
 * activity in the static _instance, registers mSDKCallback with Matrix and attaches an empty
 * bottom overlay through WindowManager. When the SDK reports init (2091), doSdkLogin may run; its
 * result passes through mLoginCallback to getUserInfo and then onGotUserInfo, which stores
 * mQihooUserInfo. PurchaseItem reads that stored user and the static token flags, and mPayCallback
 * reports each outcome to Unity's GameEngine.PurchaseCorns. Ad calls are posted to a main-looper
 * Handler, and both interstitial variants share the qqInterstitialLoaded flag.
 */
package com.my.HeroesCN.sll;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobUnityActivity extends UnityPlayerActivity{
    /**
     * Rebuilt on every load by loadQQInterstitial and shown by showQQInterstitial only while
     * qqInterstitialLoaded is true; qqInterstitialAd2 plays the same role for the
     * UnifiedInterstitialAD path.
     */
    private InterstitialAD qqInterstitialAd;              //qq广告新版本
    private UnifiedInterstitialAD qqInterstitialAd2;
    /**
     * Both banner fields are created lazily on the first Show call and never reset to null, so
     * later Show calls only reattach the overlay that already holds them.
     */
    private BannerView qqBannerView = null;
    private UnifiedBannerView qqBannerView2 = null;

    private static final String QQ_ADS_APP_ID = "YOUR_QQ_ADS_APP_ID";   	// 替换为应用在Portal上注册的appId
    private static final String QQ_ADS_BANNER_ID = "YOUR_QQ_ADS_BANNER_ID"; // 替换为在Portal上注册的Banner广告位ID
    private static final String QQ_ADS_SPLASH_ID = "YOUR_QQ_ADS_SPLASH_ID"; 	// 替换为在Portal上注册的开屏广告位ID
    private static final String QQ_ADS_INTERSTITIAL_ID = "YOUR_QQ_ADS_INTERSTITIAL_ID"; //插屏广告位ID

    private static final String QQ_ADS_BANNER_ID_2 = "YOUR_QQ_ADS_BANNER_ID";
    private static final String QQ_ADS_INTERSTITIAL_ID_2 = "YOUR_QQ_ADS_INTERSTITIAL_ID";

    /**
     * Set true by the receive callback of either interstitial listener and cleared after a show.
     * All four interstitial methods read this one flag, so a load finished by one variant also
     * makes the other variant's show path believe an ad is ready.
     */
    boolean qqInterstitialLoaded = false;

    /**
     * Overlay container and its window params, built once in onCreate. ShowQQBanner, ShowQQBanner2
     * and hideQQBanner add and remove this same view, using getParent() to tell whether it is
     * currently attached.
     */
    private LinearLayout miBannerlayout;
    private WindowManager mWindowManager;  //窗口管理器
    private WindowManager.LayoutParams mWmParams;  //窗口的属性

    /**
     * Assigned in onCreate. The static helpers and the ad runnables use it as their Context, so
     * any of them called before onCreate would get null.
     */
    private static AdMobUnityActivity _instance;
    public static AdMobUnityActivity instance(){
        return _instance;
    }

    private static final String TAG = "360Pay ";

    /**
     * Overwritten on every PurchaseItem call. The success branch of mPayCallback sends whatever
     * purchaseId holds at the moment the callback runs.
     */
    private static String purchaseId;
    private static String purchasePrice;
    private static String purchaseProductName;
    private static String purchaseProductDesc;

    private static boolean loginFlag = false;
    private static boolean pendingPurchase = false;

    /**
     * Null until onGotUserInfo stores a valid result; mLoginCallback clears it at the start of
     * each new login. While online, checkLoginInfo refuses to pay when it is null or invalid.
     */
    protected QihooUserInfo mQihooUserInfo;

    /**
     * Both flags are reset to true by getUserInfo and by pay codes 5 and -2. Codes 4010201 and
     * 4009911 set one of them false, and PurchaseItem then blocks online payment until a fresh
     * getUserInfo runs.
     */
    protected static boolean isAccessTokenValid = true;

    protected static boolean isQTValid = true;

    protected Intent mIntent;

    /**
     * Bound to the main looper, so every runnable posted here touches views and toasts on the UI
     * thread, whatever thread made the call.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // super.onCreate must run first so the Unity player exists before _instance is published.
        super.onCreate(savedInstanceState);

        _instance = this;
        Log.i(TAG, "onCreate  enter");

        //qq 广告初始化
        qqBannerListener = new QQBannerListener();
        // The unified banner and interstitial constructors receive these listener fields. Both
        // must be built here, or ShowQQBanner2 and loadQQInterstitial2 would pass null.
        qqInterstitialListener = new QQInterstitialListener();

        // Registers mSDKCallback, which later carries the init-complete code 2091 and the
        // switch-account code 258 back into this activity.
        runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "onCreate  call setActivity");
                Matrix.setActivity(AdMobUnityActivity.this, mSDKCallback, false);
            }
        });

        // 底部悬浮的Banner容器
        mWindowManager = (WindowManager)_instance.getSystemService(Context.WINDOW_SERVICE);
        mWmParams = new WindowManager.LayoutParams();
        // Not-focusable plus not-touch-modal lets key focus stay with the game, and touches
        // outside the strip reach the views beneath it.
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width, wrapped height and bottom gravity give a strip along the bottom edge. Its
        // height comes only from whatever banner view is added.
        mWmParams.width = WindowManager.LayoutParams.FILL_PARENT;
        mWmParams.alpha = 1;
        mWmParams.format = PixelFormat.RGBA_8888;
        mWmParams.gravity = Gravity.BOTTOM;

        miBannerlayout = new LinearLayout(_instance);

        // Attached at once, so the strip is empty until a banner is added. After hideQQBanner
        // removes it, the Show methods re-add it only when getParent() is null, which prevents
        // adding the same view twice.
        mWindowManager.addView(miBannerlayout, mWmParams);

    }

    private Intent getSwitchAccountIntent(boolean isLandScape) {
        // Function code 258 is the same code mSDKCallback handles as switch account. The result
        // comes back through mAccountSwitchCallback.
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("function_code", 258);// 切换账号
        return intent;
    }

    private boolean isCancelLogin(String data) {
        // Returns true, after toasting the raw data, when the JSON has errno -1 or no errno key at
        // all, since optInt defaults to -1. Null or non-JSON data throws inside the try and
        // returns false, so callers go on to parse it. Example: {"errno":0,"data":{...}} gives
        // false, and {"errno":-1} gives true.
        try {
            JSONObject json = new JSONObject(data);
            int errno = json.optInt("errno", -1);
            if (-1 == errno) {
                Toast.makeText(this, data, Toast.LENGTH_LONG).show();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
        @Override
        public void execute(Context context, int functionCode, String functionParams) {
            Log.i(TAG, "mSDKCallback  enter");
            // Any code other than 258 and 2091 is ignored.
            switch (functionCode) {
                case 258:
                    // 切换账号
                    Log.i(TAG, "mSDKCallback  switch account");
                    doSdkSwitchAccount(getLandscape(context));
                    break;
                case 2091:
                    // 初始化完成
                    Log.i(TAG, "mSDKCallback  init success");

                    // If reading the launch intent throws, mIsRightToLogin keeps its earlier
                    // value, false unless set before. In that case no automatic login happens.
                    try {
                        mIntent = getIntent();
                        mIsRightToLogin = mIntent.getBooleanExtra("sdk_right_login", false);
                    } catch (Exception e) {
                    }
                    Log.i(TAG, "mSDKCallback  mIsRightToLogin="+mIsRightToLogin);
                    if(mIsRightToLogin){
                        // This path takes orientation from Utils.isScreenLandscape, while the 258
                        // path uses getLandscape.
                        doSdkLogin(Utils.isScreenLandscape(AdMobUnityActivity.this));
                    }
                    break;
                default:
                    break;
            }
        }

    };

    protected boolean getLandscape(Context context) {
        // The context is only null-checked. The orientation is read from this activity's own
        // resources, not from the context passed in.
        if (context != null) {
            int orientation = getResources().getConfiguration().orientation;
            return orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return false;
    }

    private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {

            // Same flow as mLoginCallback, except that it toasts the raw data and keeps the
            // previous mQihooUserInfo until a new onGotUserInfo replaces it.
            if (isCancelLogin(data)) {
                return;
            }

            if (data != null) {
                Toast.makeText(AdMobUnityActivity.this, data, Toast.LENGTH_LONG).show();
            }
            // parseAccessTokenFromLoginResult returns null on any parse failure, and
            // TextUtils.isEmpty treats null and "" the same way.
            mAccessToken = parseAccessTokenFromLoginResult(data);
            if (!TextUtils.isEmpty(mAccessToken)) {
                getUserInfo();
            } else {
                Toast.makeText(AdMobUnityActivity.this, "get access_token failed!", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Written by both login callbacks and read by getUserInfo when it sends the request.
     */
    protected String mAccessToken = null;

    protected boolean mIsRightToLogin = false;

    private Intent getLoginIntent(boolean isLandScape) {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        // Code 257 asks the container for login. autologin_noui together with
        // show_autologin_switch false requests a silent auto-login.
        intent.putExtra("function_code", 257);// 登录功能
        intent.putExtra("show_autologin_switch", false);// 自动登录时是否显示切换账号按钮
        intent.putExtra("autologin_noui", true); // 自动登录时是否显示登录界面
        return intent;
    }

    protected void doSdkSwitchAccount(boolean isLandScape) {
        // Switch account goes through Matrix.invokeActivity, while doSdkLogin uses Matrix.execute.
        // Both hand the result string to an IDispatcherCallback.
        Intent intent = getSwitchAccountIntent(isLandScape);
        Matrix.invokeActivity(this, intent, mAccountSwitchCallback);
    }

    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.i(TAG, "onFinished  enter");
            if (isCancelLogin(data)) {
                return;
            }
            mIsInOffline = false;

            // Clearing first means a failed or cancelled user-info fetch leaves no earlier user
            // behind. PurchaseItem then refuses to pay while online.
            mQihooUserInfo = null;

            Log.d(TAG, "mLoginCallback, data received");
            mAccessToken = parseAccessTokenFromLoginResult(data);
            Log.d(TAG, "mLoginCallback, mAccessToken is " + (TextUtils.isEmpty(mAccessToken) ? "empty" : "present"));
            if (!TextUtils.isEmpty(mAccessToken)) {
                Log.d(TAG, "mLoginCallback, start get user info");
                getUserInfo();
            } else {
                Toast.makeText(AdMobUnityActivity.this, "get access_token failed!", Toast.LENGTH_LONG).show();
            }
        }
    };

    public void EnableSplashAd(){
        Log.i(TAG, "EnableSplashAd  enter");
        // Stores the string "true", not a boolean, under key splashAd. commit() writes
        // synchronously on the calling thread.
        SharedPreferences loginInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        loginInfo.edit().putString("splashAd", "true").commit();
    }

    private boolean mIsInOffline = false;

    protected void doSdkLogin(boolean isLandScape) {
        Log.i(TAG, "doSdkLogin  isLandScape="+isLandScape);
        // Reset before the request so a new login always starts from the online state.
        mIsInOffline = false;
        Intent intent = getLoginIntent(isLandScape);
        Matrix.execute(this, intent, mLoginCallback);
    }

    private void getUserInfo() {
        Log.d(TAG, "getUserInfo  enter");
        // A fresh fetch assumes both tokens are usable again. This is what lifts a block set by
        // the pay callback.
        isAccessTokenValid = true;
        isQTValid = true;
        final QihooUserInfoTask userInfoTask = QihooUserInfoTask.newInstance();

        // Cancelling the dialog cancels the request. The listener below dismisses the dialog once
        // a result arrives.
        final ProgressDialog progress = ProgressUtil.show(AdMobUnityActivity.this, "获取Qihoo UserInfo", "正在请求应用服务器,请稍候……", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userInfoTask != null) {
                    userInfoTask.doCancel();
                }
            }
        });

        userInfoTask.doRequest(this, mAccessToken, Matrix.getAppKey(this), new QihooUserInfoListener() {
            @Override
            public void onGotUserInfo(QihooUserInfo userInfo) {
                Log.d(TAG, "onGotUserInfo  enter");
                if (progress != null) {
                    progress.dismiss();
                }

                // Only a non-null user that reports isValid() is stored. Anything else leaves
                // mQihooUserInfo null and shows a toast.
                if (userInfo != null && userInfo.isValid()) {
                    AdMobUnityActivity.this.onGotUserInfo(userInfo);
                } else {
                    Toast.makeText(AdMobUnityActivity.this, "从应用服务器获取用户信息失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private String parseAccessTokenFromLoginResult(String loginRes) {
        String accessToken = null;
        try {
            // Expects {"data":{"access_token":...}}. getJSONObject and getString throw on a
            // missing key, so {"data":{"access_token":"abc"}} gives "abc" and {"errno":0} gives
            // null.
            JSONObject result = new JSONObject(loginRes);
            JSONObject objData = result.getJSONObject("data");
            accessToken = objData.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Each lifecycle override calls super first and then forwards the same event to Matrix, so the
     * SDK's screens follow this activity's state.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Matrix.onResume(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Matrix.onStart(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Matrix.onRestart(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that activities started by the SDK can deliver their results to it.
        Matrix.onActivityResult(this, requestCode, resultCode, data);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        Matrix.onPause(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Matrix.onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Matrix.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Matrix.destroy(this);
    }


    private boolean checkLoginInfo(QihooUserInfo info) {
        // Offline play always passes. Online play needs a non-null user whose isValid() is true;
        // otherwise it toasts and returns false.
        if (!Matrix.isOnline()) {
            return true;
        } else if (info == null || ! info.isValid()) {
            Toast.makeText(this, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkLoginInfo(QihooUserInfo info, String errMsg) {
        if (!Matrix.isOnline()) {
            return true;
        } else if (info == null || ! info.isValid()) {
            // Same rule as the single-argument version, with the toast text taken from errMsg
            // unless it is null or empty.
            Toast.makeText(this, TextUtils.isEmpty(errMsg) ? "需要登录才能执行此操作" : errMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //用户调用充值的时候，调用SDK充值的Intent
    protected Intent getPayIntent(boolean isLandscape, QihooPayInfo cpPayInfo,
                                  int functionCode) {

        // Copies the pay info into the extras the container activity reads. functionCode chooses
        // the SDK operation, for example 1025 in PurchaseItem.
        Bundle bundle = new Bundle();

        bundle.putBoolean("screen_orientation", isLandscape);
        bundle.putString("qihoo_user_id", cpPayInfo.getQihooUserId());
        bundle.putString("amount", cpPayInfo.getMoneyAmount());
        bundle.putString("product_name", cpPayInfo.getProductName());
        bundle.putString("product_id", cpPayInfo.getProductId());
        bundle.putString("notify_uri", cpPayInfo.getNotifyUri());
        bundle.putString("app_name", cpPayInfo.getAppName());
        bundle.putString("app_user_name", cpPayInfo.getAppUserName());
        bundle.putString("app_user_id", cpPayInfo.getAppUserId());
        bundle.putString("app_ext_1", cpPayInfo.getAppExt1());
        bundle.putString("app_ext_2", cpPayInfo.getAppExt2());
        bundle.putString("app_order_id", cpPayInfo.getAppOrderId());
        bundle.putInt("function_code", functionCode);
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(final String data) {
            // Null or empty data is ignored, and Unity receives no message for that purchase.
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonRes;
                boolean isCallbackParseOk = true;
                try {
                    jsonRes = new JSONObject(data);
                    // error_code 状态码：
                    // -1:用户取消;0:支付成功，1:支付失败 ;-2:支付取消。
                    int errorCode = jsonRes.optInt("error_code");
                    // A missing error_code reads as 0 through optInt and takes the success branch.
                    // Every other listed code except 5 and -2 sends FAIL to Unity.
                    switch (errorCode) {
                        case -1:
                            UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");

                            break;
                        // On success Unity receives the stored purchaseId in place of FAIL, which
                        // lets the game tell which item was paid for.
                        case 0:
                            // 成功
                            UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", purchaseId);


                            break;
                        case 1:
                            // 支付失败
                            UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");

                            break;
                        // Codes 5 and -2 mark both tokens valid again and show the server's
                        // error_msg. They send nothing to Unity.
                        case 5:
                            isAccessTokenValid = true;
                            isQTValid = true;
                            String errorMsg = jsonRes.optString("error_msg");
                            Toast.makeText(AdMobUnityActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            break;
                        case -2:
                            isAccessTokenValid = true;
                            isQTValid = true;
                            errorMsg = jsonRes.optString("error_msg");
                            Toast.makeText(AdMobUnityActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                            break;
                        // After this, PurchaseItem refuses online payment until getUserInfo runs
                        // again and resets isQTValid.
                        case 4009911:
                            // QT失效,请游戏重新让用户登录
                            isQTValid = false;
                            Toast.makeText(AdMobUnityActivity.this, "QT已失效，请重新登录", Toast.LENGTH_SHORT).show();
                            UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");

                            break;
                        // Same handling as the QT case, for the access token. isAccessTokenValid
                        // stays false until the next getUserInfo.
                        case 4010201:
                            // AccessToken失效,请游戏重新让用户登录
                            isAccessTokenValid = false;
                            Toast.makeText(AdMobUnityActivity.this, "AccessToken已失效，请重新登录", Toast.LENGTH_SHORT).show();
                            UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");

                            break;
                        // Codes 995 through 999 all show the server's error_msg and report FAIL.
                        case 995:
                        case 996:
                        case 997:
                        case 998:
                        case 999:
                            errorMsg = jsonRes.optString("error_msg");
                            Toast.makeText(AdMobUnityActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");
                            break;
                        default:
                            UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");
                            break;
                    }
                } catch (JSONException e) {
                    // Only a JSONException clears this flag, so the long toast appears only when
                    // the data is not valid JSON. Unity has already received FAIL in that case.
                    isCallbackParseOk = false;
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");
                }
                if (!isCallbackParseOk) {
                    Toast.makeText(AdMobUnityActivity.this, "严重错误！！接口返回数据格式错误！！", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    };

    public void PurchaseItem(Context _context,String id,String price,String productName,String productDesc){

        Log.d(TAG, "PurchaseItem called id="+id);

        // Stored statically before the checks, so even a refused purchase replaces the values that
        // mPayCallback will later read.
        purchaseId = id;
        purchasePrice = price;
        purchaseProductName = productName;
        purchaseProductDesc = productDesc;


        // While online this passes only with a valid stored user. Offline it always passes, so the
        // token checks below are skipped.
        if (!checkLoginInfo(mQihooUserInfo)) {
            return;
        } else {
            if (Matrix.isOnline()) {
                // Each refusal returns after a toast without messaging Unity.
                if (!isAccessTokenValid) {
                    Toast.makeText(_instance, "AccessToken已失效，请重新登录", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!isQTValid) {
                    // QT失效的情况下，如果游戏有缓存，可以尝试用缓存做支付。也可以让用户重新登录。
                    Toast.makeText(_instance, "QT已失效，请重新登录", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            final QihooPayInfo cpPayInfo = new QihooPayInfo();
            // After the checks above, a null id is possible only while offline.
            String userId = mQihooUserInfo != null ? mQihooUserInfo.getId() : null;
            cpPayInfo.setQihooUserId(userId);
            cpPayInfo.setMoneyAmount(purchasePrice);
            cpPayInfo.setExchangeRate("1");
            cpPayInfo.setProductName(purchaseProductName);
            cpPayInfo.setProductId("100");
            cpPayInfo.setNotifyUri("http://mgame.360.cn/gamecp/status");//游戏支付结果回调地址
            cpPayInfo.setAppName("全民英雄消消乐");//游戏名称
            cpPayInfo.setAppUserName("U1");//游戏角色名称
            cpPayInfo.setAppUserId("1888");//游戏角色ID
            cpPayInfo.setAppExt1("abs");//扩展信息
            cpPayInfo.setAppExt2("def");
            // Portrait (false) is passed for the pay screen.
            cpPayInfo.setAppOrderId("");
            // 1025: 支付并返回结果
            Intent intent = getPayIntent(false, cpPayInfo, 1025);

            // Writes the same key and value that getPayIntent already placed in the bundle, so the
            // container still sees 1025.
            intent.putExtra("function_code", 1025);
            Matrix.invokeActivity(this, intent,  mPayCallback);
        }
    }


    // 退出
    protected void doSdkQuit() {
        // Code 2050 opens the SDK's quit dialog. Its choice returns through mQuitCallback.
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);// 是否为横屏，此项必填
        bundle.putInt("function_code", 2050);// 退出功能，此项必填
        bundle.putString("ui_background_pictrue", "");// 退出UI的背景图，此项可以不填，但在横屏时请填写横屏图片，竖屏时请填写竖屏图片
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(this, intent, mQuitCallback);
    }

    /** 退出 */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
        // which 0 closes the dialog and play continues. Any other value, including a missing key
        // read as -1, finishes the activity. Unparseable data is only logged and leaves the
        // activity open.
        @Override
        public void onFinished(String data) {
            try {
                JSONObject json = new JSONObject(data);
                int which = json.optInt("which", -1);
                switch (which) {
                    case 0:
                        // 关闭退出框，继续游戏
                        break;
                    default:
                        finish();
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static void showTipsInUiThread(final String message, final int duration) {
        // Posting through the main-looper handler lets code on any thread show a toast. It needs
        // _instance, so onCreate must have run.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_instance, message, duration).show();
            }
        });
    }

    public void onGotUserInfo(QihooUserInfo userInfo) {
        Log.d(TAG, "onGotUserInfo  userInfo.getName()="+userInfo.getName());
        Log.d(TAG, "onGotUserInfo  userInfo.getId()="+userInfo.getId());
        Log.d(TAG, "onGotUserInfo  userInfo.getNick()="+userInfo.getNick());
        Log.d(TAG, "onGotUserInfo  userInfo.getSex()="+userInfo.getSex());
        Log.d(TAG, "onGotUserInfo  userInfo.getArea()="+userInfo.getArea());

        // mQihooUserInfo gets a non-null value only here; getUserInfo calls this after its
        // validity check.
        mQihooUserInfo = userInfo;

    }

    //华为=====================================================
    int huaweiConnectResult = 0;

    //QQ广告=====================================================

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        // The height keeps a 6.4:1 ratio to the screen width. For example, a width of 1080 gives
        // 1080 / 6.4 = 168.75, which rounds to 169.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4f));
    }

    public void ShowQQBanner(){
        Log.i(TAG, "ShowQQBanner  enter");
        // Runs on the UI thread. It re-attaches the overlay if hideQQBanner removed it, and builds
        // and loads the banner only on the first call. Exceptions are logged and the rest of the
        // step is skipped.
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (miBannerlayout.getParent() == null) {
                        mWindowManager.addView(miBannerlayout, mWmParams);
                    }
                    if(qqBannerView == null) {
                        Log.i(TAG, "ShowQQBanner  request  banner ads");
                        qqBannerView = new BannerView(_instance,
                                ADSize.BANNER, QQ_ADS_APP_ID, QQ_ADS_BANNER_ID);
                        qqBannerView.setRefresh(30);
                        qqBannerView.setADListener(new AbstractBannerADListener() {

                            @Override
                            public void onNoAD(AdError error) {
                                Log.i(TAG,
                                        String.format("Banner onNoAD，eCode = %d, eMsg = %s",
                                                error.getErrorCode(), error.getErrorMsg()));
                            }

                            @Override
                            public void onADReceiv() {
                                Log.i(TAG, "ONBannerReceive");

                            }
                        });
                        qqBannerView.loadAD();

                        // Added to the overlay right after loadAD so the view is already in place
                        // when the ad arrives.
                        miBannerlayout.addView(qqBannerView);

                        Log.i(TAG, "ShowQQBanner  request  banner ads leave");
                    }
                } catch (Exception e)

                {
                    Log.i(TAG, "ShowQQBanner  exception");
                    e.printStackTrace();
                }
            }

        });
    }

    // 新版本 ======================================
    public void ShowQQBanner2(){
        Log.i(TAG, "ShowQQBanner 2.0 enter");
        // Same steps as ShowQQBanner using UnifiedBannerView and qqBannerListener. Each banner
        // field is checked separately, so calling both methods puts both views into the one
        // layout.
        mHandler.post(new Runnable() {

            public void run() {
                try {
                    if (miBannerlayout.getParent() == null) {
                        mWindowManager.addView(miBannerlayout, mWmParams);
                    }
                    if(qqBannerView2 == null) {
                        Log.i(TAG, "ShowQQBanner  request  banner ads");

                        qqBannerView2 = new UnifiedBannerView(_instance, QQ_ADS_APP_ID, QQ_ADS_BANNER_ID_2, qqBannerListener);
                        qqBannerView2.loadAD();

                        miBannerlayout.addView(qqBannerView2);

                        Log.i(TAG, "ShowQQBanner 2.0 request  banner ads leave");
                    }
                } catch (Exception e)

                {
                    Log.i(TAG, "ShowQQBanner 2.0 exception");
                    e.printStackTrace();
                }
            }

        });
    }

    public void hideQQBanner(){

        Log.i(TAG, "hideQQBanner  enter");
        // Removes the whole overlay window but keeps the banner views inside it, so a later Show
        // call re-adds them without a new request.
        mHandler.post(new Runnable() {

            public void run() {

                if (miBannerlayout != null && miBannerlayout.getParent() != null) {
                    mWindowManager.removeView(miBannerlayout);//移除悬浮窗口
                }
            }
        });
    }

    /**
     * Passed to UnifiedBannerView in ShowQQBanner2. Every callback here only logs.
     */
    public class QQBannerListener implements UnifiedBannerADListener{

        public void onADCloseOverlay(){
            Log.i(TAG, "QQ Banner  onADCloseOverlay  enter");
        }

        public void onADClosed(){
            Log.i(TAG, "QQ Banner  onADClosed  enter");
        }

        public void onADClicked(){
            Log.i(TAG, "QQ Banner  onADClicked  enter");
        }

        public void onADExposure(){
            Log.i(TAG, "QQ Banner  onADExposure  enter");
        }

        public void onADLeftApplication(){
            Log.i(TAG, "QQ Banner  onADLeftApplication  enter");
        }

        public void onADOpenOverlay(){
            Log.i(TAG, "QQ Banner  onADOpenOverlay  enter");
        }

        public void onADReceive(){
            Log.i(TAG, "QQ Banner  onADReceive  enter");
        }

        public void onNoAD(AdError error){
            // Assumes the SDK passes a non-null error.
            Log.i(TAG, "QQ Banner  onNoAD  getErrorCode="+error.getErrorCode());
            Log.i(TAG, "QQ Banner  onNoAD  getErrorMsg="+error.getErrorMsg());
        }
    }


    public void showQQInterstitial() {
        Log.i(TAG, "showQQInterstitial  enter  ==");
        // Works only while huaweiConnectResult is zero or negative; otherwise the call does
        // nothing.
        if (huaweiConnectResult <= 0) {
            mHandler.post(new Runnable() {

                public void run() {
                    try {
                        // Shows the ad if one is loaded; otherwise it starts a load. A first call
                        // therefore only loads, and a later call shows once onADReceive has set
                        // the flag.
                        if (qqInterstitialLoaded) {
                            qqInterstitialAd.showAsPopupWindow();
                            // Cleared after showing so the next show asks for a new load.
                            // onADClosed also starts one.
                            qqInterstitialLoaded = false;
                        } else {
                            loadQQInterstitial();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    public void loadQQInterstitial() {
        Log.i(TAG, "loadQQInterstitial  enter  ==");
        if (huaweiConnectResult <= 0) {
            mHandler.post(new Runnable() {

                public void run() {
                    try {
                        // Skipped while an ad is ready, so a loaded ad is not thrown away. Each
                        // load otherwise replaces qqInterstitialAd with a new instance.
                        if (!qqInterstitialLoaded) {
                            qqInterstitialAd = new InterstitialAD(_instance,
                                    QQ_ADS_APP_ID, QQ_ADS_INTERSTITIAL_ID);// 第一个参数为应用场景对应的Activity对象，第二个参数用于表示您的应用ID，第三个参数用于表示广告位ID
                            qqInterstitialAd.setADListener(new AbstractInterstitialADListener() {
                                @Override
                                public void onNoAD(AdError error) {
                                    // 广告请求失败的回调函数入参为AdError，其 errorCode、errorMsg属性中包含表示失败原因的错误码及错误描述信息
                                    Log.i(TAG, String.format(
                                            "LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                            error.getErrorCode(), error.getErrorMsg()));
                                    // Unity's AdBanner object receives the failure notice, and
                                    // qqInterstitialLoaded stays false.
                                    UnityPlayer.UnitySendMessage("AdBanner", "NotifyQQInterstitialFailed", "Test");
                                }

                                @Override
                                public void onADReceive() {
                                    // 广告加载成功，可在此回调中进行popupWindow形式广告展示
                                    Log.i(TAG, "onADReceive");

                                    UnityPlayer.UnitySendMessage("AdBanner", "NotifyQQInterstitialLoaded", "Test");
                                    qqInterstitialLoaded = true;
                                }

                                @Override
                                public void onADClosed() {
                                    Log.i(TAG, "onADClosed  call load AD");
                                    // Reloading on close means the next ad is usually ready before
                                    // the next show call.
                                    loadQQInterstitial();
                                }

                            });
                            qqInterstitialAd.loadAD();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //新版本====
    public void showQQInterstitial2() {
        Log.i(TAG, "showQQInterstitial 2.0 enter  ==");
        if (huaweiConnectResult <= 0) {
            mHandler.post(new Runnable() {

                public void run() {
                    try {
                        // Same show-or-load rule as showQQInterstitial, applied to
                        // qqInterstitialAd2.
                        if (qqInterstitialLoaded) {
                            qqInterstitialAd2.show();
                            qqInterstitialLoaded = false;
                        } else {
                            loadQQInterstitial2();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    public void loadQQInterstitial2() {
        Log.i(TAG, "loadQQInterstitial 2.0 enter  ==");
        if (huaweiConnectResult <= 0) {
            mHandler.post(new Runnable() {

                public void run() {
                    try {
                        // Skipped while the shared flag is set, even if it was the other
                        // interstitial variant that set it.
                        if (!qqInterstitialLoaded) {
                            qqInterstitialAd2 = new UnifiedInterstitialAD(_instance, QQ_ADS_APP_ID, QQ_ADS_INTERSTITIAL_ID_2, qqInterstitialListener);
                            qqInterstitialAd2.loadAD();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Drives the UnifiedInterstitialAD path. Receive sets the shared flag and notifies Unity;
     * close starts the next load.
     */
    public class QQInterstitialListener implements UnifiedInterstitialADListener{

        public void onADClicked(){
            Log.i(TAG, "QQ Interstitial  onADClicked  enter");
        }

        public void onADClosed(){
            Log.i(TAG, "onADClosed  call load AD");
            // Chains the next load in the same way the older listener's onADClosed does.
            loadQQInterstitial2();
        }

        public void onADExposure(){
            Log.i(TAG, "QQ Interstitial  onADExposure  enter");
        }

        public void onADLeftApplication(){
            Log.i(TAG, "QQ Interstitial  onADLeftApplication  enter");
        }

        public void onADOpened(){
            Log.i(TAG, "QQ Interstitial  onADOpened  enter");
        }

        public void onADReceive(){
            Log.i(TAG, "QQ Interstitial  onADReceive  enter");
            // Notifies Unity's AdBanner object with the same message the older listener sends, so
            // the game cannot tell which variant loaded.
            UnityPlayer.UnitySendMessage("AdBanner", "NotifyQQInterstitialLoaded", "Test");
            qqInterstitialLoaded = true;
        }

        public void onNoAD(AdError error){
            // 广告请求失败的回调函数入参为AdError，其 errorCode、errorMsg属性中包含表示失败原因的错误码及错误描述信息
            Log.i(TAG, "QQ Interstitial  onNoAD  getErrorCode="+error.getErrorCode());
            Log.i(TAG, "QQ Interstitial  onNoAD  getErrorMsg="+error.getErrorMsg());

            Log.i(TAG, String.format(
                    "LoadInterstitialAd Fail, error code: %d, error msg: %s",
                    error.getErrorCode(), error.getErrorMsg()));
            // Unity receives the failure notice; qqInterstitialLoaded is left unchanged.
            UnityPlayer.UnitySendMessage("AdBanner", "NotifyQQInterstitialFailed", "Test");
        }
    }

    /**
     * Both listener fields are assigned in onCreate, before any ad method can pass them to an SDK
     * constructor.
     */
    QQBannerListener qqBannerListener ;
    QQInterstitialListener qqInterstitialListener;

    /***
     * 跳转360手机助手评分
     * @param _context
     */
    public static void UserRate(Context _context){
        Log.d(TAG,"UserRate   enter");

        // Uses _instance, not the context argument. When the store app is installed, it opens that
        // app's explicit activity with this app's market details URI; otherwise it shows a toast.
        if(isAvilible(_instance,"com.qihoo.appstore")) {
            Log.d(TAG,"UserRate   360 exist   jump URL  1231");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            ComponentName cn = new ComponentName("com.qihoo.appstore", "com.qihoo.appstore.distribute.SearchDistributionActivity");
            intent.setComponent(cn);
            intent.setData(Uri.parse("market://details?id=com.my.HeroesCN.sll"));
            _instance.startActivity(intent);
        } else {
            Log.d(TAG,"UserRate   360 not exist");
            Toast.makeText(_instance.getApplicationContext(), "请下载360手机助手", Toast.LENGTH_SHORT).show();
        }

        Log.d(TAG,"UserRate   leave");
    }

    public static boolean isAvilible(Context context, String packageName) {
        Log.d(TAG,"isAvilible   enter");
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从packageInfos中将包名字逐一取出，压入packageNames list中
        if(packageInfos != null){
            // Gathers the name of every installed package and then checks membership. A null list
            // leaves the names empty, so the result is false.
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }
}
