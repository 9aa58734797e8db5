// Stand-in for the Tencent QQ ads SDK (not the real SDK, no ad is fetched): a blank banner that is always filled.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onADReceiv();
            }
        });
    }
}
