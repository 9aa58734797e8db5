/*
 * The one callback a QihooUserInfoTask calls on the main thread with the result.
 */
package com.my.HeroesCN.sll;

/**
 * 从应用服务器取到用户信息后的回调, 失败时userInfo为null
 */
public interface QihooUserInfoListener {
    void onGotUserInfo(QihooUserInfo userInfo);
}
