package com.pelvitec.i.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvitec.app.AppConfig;

/**
 * The app's database; the version comes from AppConfig, so raising it there runs onUpgrade.
 */
public abstract class SIDbOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "si.db";
    
    public SIDbOpenHelper(Context context) {
        // The version is read when the helper is constructed, so AppConfig must have it set before
        // that.
        super(context, DATABASE_NAME, null, AppConfig.getInstance().getDatabaseVersion());
    }
}
