/*
 * Keeps a few strings in the "TAOAI_CONFIG_SHARED" preferences file: the default address id for
 * guest use, the one for logged-in use, and the last community message time. Each setter ignores
 * null and writes with commit, which blocks until the value is on disk. Each getter returns the
 * empty string when its key was never set. The singleton holds no Context, so every call must
 * supply one.
 */
package com.pelvitec.taoai.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 地址存储
 */
public class AddressPrefs {
    private static AddressPrefs instance;
    private String prefsName = "TAOAI_CONFIG_SHARED";
    private String unloginAddressIdKey = "TAOAI_UNLOGIN_DEFAULT_ADDRESS_ID";
    private String loginAddressIdKey = "TAOAI_LOGIN_DEFAULT_ADDRESS_ID";
    private String loginClientIdKey = "COMMIT_LOGIN_CLIENTID";
    private String unloginClientIdKey = "COMMIT_UNLOGIN_CLIENTID";
    private String communityMsgLastTimeKey = "COMMUNITY_MSG_LASTTIME";

    public static AddressPrefs getInstance() {
        if (instance == null) {
            instance = new AddressPrefs();
        }
        return instance;
    }

    /**
     * Null is skipped, so passing null cannot clear the value; pass an empty string instead.
     */
    public void setUnloginAddressId(Context context, String addressid) {
        if (addressid == null) {
            return;
        }
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences shared = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString(unloginAddressIdKey, addressid);
        edit.commit();
    }

    public String getUnloginAddressId(Context context) {
        SharedPreferences shared = context.getSharedPreferences(prefsName, 0);
        return shared.getString(unloginAddressIdKey, "");
    }

    public void setLoginAddressId(Context context, String addressid) {
        if (addressid == null) {
            return;
        }
        SharedPreferences shared = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString(loginAddressIdKey, addressid);
        edit.commit();
    }

    public String getLoginAddressId(Context context) {
        SharedPreferences shared = context.getSharedPreferences(prefsName, 0);
        return shared.getString(loginAddressIdKey, "");
    }

    /**
     * The time is kept as an opaque string, and its format is not checked.
     */
    public void setCommunityMsgLastTime(Context context, String lasttime) {
        if (lasttime == null) {
            return;
        }
        SharedPreferences shared = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString(communityMsgLastTimeKey, lasttime);
        edit.commit();
    }

    public String getCommunityMsgLastTime(Context context) {
        SharedPreferences shared = context.getSharedPreferences(prefsName, 0);
        return shared.getString(communityMsgLastTimeKey, "");
    }

}
