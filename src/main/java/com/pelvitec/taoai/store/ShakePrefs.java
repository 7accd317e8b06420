/*
 * Saves and restores a ShakeTimes snapshot of time, count and continuous in the "TAOAI_SHAKE"
 * preferences file. Loading never returns null: missing keys give an empty time and zero counts.
 */
package com.pelvitec.taoai.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvitec.taoai.model.ShakeTimes;
import com.pelvitec.taoai.util.CommonUtils;

public class ShakePrefs {
    private static ShakePrefs instance;
    private String prefsName = "TAOAI_SHAKE";
    private String shakeTimeKey = "TAOAI_SAKE_TIME";
    private String shakeCountKey = "TAOAI_SHAKE_COUNT";
    private String continuousKey = "SHAKE_CONTINUOUS";

    public static ShakePrefs getInstance() {
        if (instance == null) {
            instance = new ShakePrefs();
        }
        return instance;
    }

    /**
     * shaketimes must not be null. A time that CommonUtils.isEmpty3 reports as empty leaves the
     * stored time untouched, while count and continuous are overwritten on every call. Saving an
     * object without a time therefore keeps the old time but replaces both counts.
     */
    public void saveShakeTimes(Context context, ShakeTimes shaketimes) {

        SharedPreferences shared = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor edit = shared.edit();
        if (!CommonUtils.isEmpty3(shaketimes.getTime())) {
            edit.putString(shakeTimeKey, shaketimes.getTime());
        }
        edit.putInt(shakeCountKey, shaketimes.getCount());
        edit.putInt(continuousKey, shaketimes.getContinuous());
        edit.commit();
    }

    public ShakeTimes loadShakeTimes(Context context) {
        SharedPreferences shared = context.getSharedPreferences(prefsName, 0);
        String shaketime = shared.getString(shakeTimeKey, "");
        int shakecount = shared.getInt(shakeCountKey, 0);
        int continuous = shared.getInt(continuousKey, 0);
        ShakeTimes times = new ShakeTimes();
        times.setTime(shaketime);
        times.setCount(shakecount);
        times.setContinuous(continuous);
        return times;
    }
}
