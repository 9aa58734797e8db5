// Stand-in for the Tencent QQ ads SDK (not the real SDK): the listener of a BannerView.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();
}
