// Stand-in for the 360 game-center SDK (not the real SDK): receives the JSON answer of a 360 screen.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
