// Stand-in for the Tencent QQ ads SDK (not the real SDK, no ad is fetched): always filled, shown as a blank dialog.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAD {
    private final Activity activity;
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onADReceive();
            }
        });
    }

    public void showAsPopupWindow() {
        Dialog dialog = new Dialog(activity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                listener.onADClosed();
            }
        });
        dialog.show();
    }
}
