/*
 * Shows a wait spinner that the player can back out of, in one call.
 */
package com.my.HeroesCN.sll;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {

    // 显示可取消的等待框, 玩家取消时调用cancelListener
    public static ProgressDialog show(Context context, String title, String message,
                                      DialogInterface.OnCancelListener cancelListener) {
        // The two true flags make the dialog indeterminate and then cancelable; it is already
        // showing when returned, so the caller must dismiss it.
        return ProgressDialog.show(context, title, message, true, true, cancelListener);
    }
}
