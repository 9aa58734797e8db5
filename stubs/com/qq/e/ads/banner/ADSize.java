// Stand-in for the Tencent QQ ads SDK (not the real SDK): the size of a banner.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
