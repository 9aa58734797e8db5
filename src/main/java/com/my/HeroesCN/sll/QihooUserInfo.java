/*
 * Turns the app server's JSON reply into a read-only user record. Only parseJson fills the fields,
 * and isValid tells whether the reply named a user.
 */
package com.my.HeroesCN.sll;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用服务器返回的360用户信息: {"id":…,"name":…,"nick":…,"sex":…,"area":…}
 */
public class QihooUserInfo {
    private String id;
    private String name;
    private String nick;
    private String sex;
    private String area;

    /**
     * Throws JSONException only when the text is not a JSON object; missing keys do not throw.
     */
    public static QihooUserInfo parseJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        QihooUserInfo userInfo = new QihooUserInfo();
        // optString gives an empty string for a missing key, so a reply of {} parses without error
        // and isValid then returns false.
        userInfo.id = json.optString("id");
        userInfo.name = json.optString("name");
        userInfo.nick = json.optString("nick");
        userInfo.sex = json.optString("sex");
        userInfo.area = json.optString("area");
        return userInfo;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getSex() {
        return sex;
    }

    public String getArea() {
        return area;
    }
}
