/*
 * Fetches the 360 user record on a new background thread and hands it back on the main thread.
 * doRequest starts the work, requestUserInfo reads the server address from the manifest meta-data,
 * adds the token and app key as query parameters and parses the reply, and every failure becomes
 * null. doCancel only mutes delivery: the request still runs to its end, but the listener is
 * skipped.
 */
package com.my.HeroesCN.sll;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用access token向应用服务器请求360用户信息, 地址取自manifest的APP_SERVER_USER_INFO_URL
 */
public class QihooUserInfoTask {
    private static final String TAG = "QihooUserInfoTask";

    /**
     * Shared by every task and bound to the main looper, so listeners run on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Never cleared once set, so a cancelled instance also stays silent for any later doRequest.
     */
    private volatile boolean isCancelled = false;

    public static QihooUserInfoTask newInstance() {
        return new QihooUserInfoTask();
    }

    public void doRequest(final Context context, final String accessToken, final String appKey,
                          final QihooUserInfoListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final QihooUserInfo userInfo = requestUserInfo(context, accessToken, appKey);
                mHandler.post(new Runnable() {
                    public void run() {
                        // Checked at delivery time, so a cancel that comes while the request is in
                        // flight still stops the callback.
                        if (!isCancelled) {
                            listener.onGotUserInfo(userInfo);
                        }
                    }
                });
            }
        }).start();
    }

    public void doCancel() {
        isCancelled = true;
    }

    private static QihooUserInfo requestUserInfo(Context context, String accessToken, String appKey) {
        try {
            // getString gives null when the key is absent; Uri.parse then throws, and the catch
            // below returns null.
            String serverUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("APP_SERVER_USER_INFO_URL");
            String url = Uri.parse(serverUrl).buildUpon()
                    .appendQueryParameter("token", accessToken)
                    .appendQueryParameter("appkey", appKey)
                    .build().toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status but 200, such as 500, returns null without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "app server answered " + connection.getResponseCode());
                    return null;
                }
                InputStream in = connection.getInputStream();
                // A body that is not a JSON object throws here and ends in the catch as null.
                return QihooUserInfo.parseJson(new String(in.readAllBytes(), "UTF-8"));
            } finally {
                // Runs on every path, including the early return for a bad status.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Network errors and parse errors alike are logged and reported to the listener as
            // null.
            Log.w(TAG, "requestUserInfo failed", e);
            return null;
        }
    }
}
