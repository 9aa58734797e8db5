// Stand-in for the 360 game-center SDK (not the real SDK, no sign-in or payment happens): it opens
// ContainerActivity and answers with what a test queued through setNextResult, else with the player's cancel.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.ArrayDeque;

public class Matrix {

    private static final ArrayDeque<String> nextResults = new ArrayDeque<String>();

    /** For tests only: the answer of the next 360 screen, used once. */
    public static void setNextResult(String json) {
        nextResults.add(json);
    }

    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callback, boolean isLandscape) {
        callback.execute(activity, 2091, "");
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        invokeActivity(context, intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
        context.startActivity(intent);
        final String result = nextResults.isEmpty() ? cancelledResult(intent.getIntExtra("function_code", 0))
                : nextResults.poll();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onFinished(result);
            }
        });
    }

    private static String cancelledResult(int functionCode) {
        switch (functionCode) {
            case 1025:
                return "{\"error_code\":-1}";
            case 2050:
                return "{\"which\":0}";
            default:
                return "{\"errno\":-1}";
        }
    }

    public static String getAppKey(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("QHOPENSDK_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isOnline() {
        return true;
    }

    public static void onResume(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void destroy(Context context) {
    }
}
