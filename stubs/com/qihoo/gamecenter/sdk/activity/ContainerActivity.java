// Stand-in for the 360 game-center SDK (not the real SDK): the screen its login, pay and quit pages open in.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
