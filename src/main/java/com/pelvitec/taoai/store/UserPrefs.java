/*
 * Persists the user profile in the "TAOAI_USER" preferences file and rebuilds a User from it.
 * saveUser merges into what is stored: fields that CommonUtils.isEmpty3 reports as empty are
 * skipped, so earlier values stay. loadUser treats an empty stored user id as no user and returns
 * null, which is the effect clearUserId depends on.
 */
package com.pelvitec.taoai.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.util.CommonUtils;

/**
 * 存储
 */
public class UserPrefs {

    private static UserPrefs instance;
    private String prefsName = "TAOAI_USER";
    private String userNameKey = "TAOAI_USER_NAME";
    private String userIdKey = "TAOAI_USER_ID";
    private String avatarUrlKey = "TAOAI_USER_AVATAR_URL";
    private String mobileKey = "TAOAI_USR_MOBILE";
    private String sexKey = "TAOAI_SEX";
    private String userRankKey = "TAOAI_USER_RANK";
    private String userTypeKey = "TAOAI_USER_TYPE";

    public static UserPrefs getInstance() {
        if (instance == null) {
            instance = new UserPrefs();
        }
        return instance;
    }

    /**
     * 保存用户信息
     */
    public void saveUser(Context context, User user) {
        if (CommonUtils.isEmpty3(user)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (!CommonUtils.isEmpty3(user.getUserID())) {
            editor.putString(userIdKey, user.getUserID());
        }

        if (!CommonUtils.isEmpty3(user.getUserName())) {
            editor.putString(userNameKey, user.getUserName());
        }

        if (!CommonUtils.isEmpty3(user.getMobile())) {
            editor.putString(mobileKey, user.getMobile());
        }

        if (!CommonUtils.isEmpty3(user.getAvatarUrl())) {
            editor.putString(avatarUrlKey, user.getAvatarUrl());
        }

        // Sex, rank and platform are ints; whatever isEmpty3 counts as empty for them is not
        // written, so an earlier stored value survives.
        if (!CommonUtils.isEmpty3(user.getSex())) {
            editor.putInt(sexKey, user.getSex());
        }

        if (!CommonUtils.isEmpty3(user.getUserRank())) {
            editor.putInt(userRankKey, user.getUserRank());
        }

        if (!CommonUtils.isEmpty3(user.getPlatform())) {
            editor.putInt(userTypeKey, user.getPlatform());
        }
        // commit writes synchronously, so a loadUser call right after sees the new values.
        editor.commit();
    }

    public User loadUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        String userid = prefs.getString(userIdKey, "");
        String username = prefs.getString(userNameKey, "");
        String avatarurl = prefs.getString(avatarUrlKey, "");
        String mobile = prefs.getString(mobileKey, "");
        int sex = prefs.getInt(sexKey, 0);
        // Defaults when a key was never written: sex 0, rank 1, platform 0 and empty strings.
        // Example: if rank was never written, loadUser returns a User with rank 1.
        int rank = prefs.getInt(userRankKey, 1);
        int type = prefs.getInt(userTypeKey, 0);
        User user = new User();
        user.setUserID(userid);
        user.setUserName(username);
        user.setAvatarUrl(avatarurl);
        user.setMobile(mobile);
        user.setSex(sex);
        user.setUserRank(rank);
        user.setPlatform(type);
        // An empty id discards every other loaded field and returns null.
        if (CommonUtils.isEmpty3(user.getUserID())) {
            user = null;
        }
        return user;
    }

    /**
     * Only the id is blanked. Name, avatar, mobile and the int fields stay stored, and a later
     * saveUser with a new id keeps any of them it does not overwrite.
     */
    public void clearUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(userIdKey, "");
        editor.commit();
    }

}
