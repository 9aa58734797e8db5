// Stand-in for the Tencent QQ ads SDK (not the real SDK): the listener of an InterstitialAD.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onNoAD(AdError error);

    public abstract void onADReceive();

    public abstract void onADClosed();
}
