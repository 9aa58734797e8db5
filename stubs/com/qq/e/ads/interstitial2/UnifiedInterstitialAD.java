// Stand-in for the Tencent QQ ads SDK (not the real SDK, no ad is fetched): always filled, shown as a blank dialog.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onADReceive();
            }
        });
    }

    public void show() {
        Dialog dialog = new Dialog(activity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                listener.onADClosed();
            }
        });
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }
}
