/*
 * Stores vouchers in the preference_voucher table, keyed by COLUMN_BONUS_ID and tied to a user
 * through COLUMN_USER_ID. Rows with an empty user id are read together by getVouchers and can
 * later be handed to a user by bindVouchersToUser. The static upgradeToV4 adds COLUMN_GOODS_MONEY
 * during a schema upgrade. fillGoodsMoney then backfills that column from each row's
 * COLUMN_TYPE_MONEY. The instance methods read and write all seven columns, including the new one.
 */
package com.pelvitec.taoai.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.app.util.FloatParser;
import com.pelvitec.taoai.model.ItemPreferenceVoucher;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PreferenceVoucherDao {

    /**
     * From DbOpenHelper.getInstance; each method fetches a readable or writable database per call.
     */
    private DbOpenHelper dbHelper;

    public PreferenceVoucherDao(Context context){
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * As with the goods migration, this runs when upgrading from below 4 to 4 or later and adds the
     * column before backfilling it, so the backfill can select COLUMN_GOODS_MONEY.
     */
    public static void upgradeToV4(SQLiteDatabase db,int oldVersion,int newVersion){
        if (oldVersion < 4 && newVersion >= 4){
            String addGoodsMoney = "alter table preference_voucher add COLUMN_GOODS_MONEY TEXT";
            db.execSQL(addGoodsMoney);
            fillGoodsMoney(db);
        }
    }

    /**
     * Loads every voucher row into memory and closes the cursor before any update, so the writes
     * do not run while the query is still being read.
     */
    private static void fillGoodsMoney(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select * from preference_voucher",null);
        List<ItemPreferenceVoucher> vouchers = new ArrayList<>();
        while (cursor.moveToNext()){
            ItemPreferenceVoucher tmp = new ItemPreferenceVoucher();
            String voucher_id = cursor.getString(cursor.getColumnIndex("COLUMN_BONUS_ID"));
            tmp.setBonus_id(voucher_id);
            String voucher_name = cursor.getString(cursor.getColumnIndex("COLUMN_BONUS_NAME"));
            tmp.setBonus_name(voucher_name);
            String voucher_over_time = cursor.getString(cursor.getColumnIndex("COLUMN_OVER_TIME"));
            tmp.setOver_time(voucher_over_time);
            int voucher_type = cursor.getInt(cursor.getColumnIndex("COLUMN_TYPE"));
            tmp.setType(voucher_type);
            String voucher_user_id = cursor.getString(cursor.getColumnIndex("COLUMN_USER_ID"));
            tmp.setUserId(voucher_user_id);
            String voucher_type_money = cursor.getString(cursor.getColumnIndex("COLUMN_TYPE_MONEY"));
            tmp.setType_money(voucher_type_money);
            // Read right after the column was added with no default, so in every row this is null
            // at this point.
            String voucher_goods_money = cursor.getString(cursor.getColumnIndex("COLUMN_GOODS_MONEY"));
            tmp.setGoods_money(voucher_goods_money);
            vouchers.add(tmp);
        }
        cursor.close();
        for (ItemPreferenceVoucher tmp:vouchers){
            // Parses the stored amount with 0f passed as the default. Exact float matches pick the
            // value: "10" or "10.0" parses to 10f and sets COLUMN_GOODS_MONEY to "99", 5f gives
            // "49" and 20f gives "199". Any other amount leaves the column null.
            float type_money = FloatParser.parseFloatOrDefault(tmp.getType_money(),0f);
            if (type_money == 5f){
                ContentValues values = new ContentValues();
                values.put("COLUMN_GOODS_MONEY","49");
                // Matches by bonus id, so every row sharing that id receives the same value.
                db.update("preference_voucher",values,"COLUMN_BONUS_ID=?",new String[]{tmp.getBonus_id()});
            }else if (type_money == 10f){
                ContentValues values = new ContentValues();
                values.put("COLUMN_GOODS_MONEY","99");
                db.update("preference_voucher",values,"COLUMN_BONUS_ID=?",new String[]{tmp.getBonus_id()});
            }else if ( type_money == 20f){
                ContentValues values = new ContentValues();
                values.put("COLUMN_GOODS_MONEY","199");
                db.update("preference_voucher",values,"COLUMN_BONUS_ID=?",new String[]{tmp.getBonus_id()});
            }
        }
    }

    /**
     * Writes all seven columns from the voucher as given; a null voucher writes nothing.
     */
    public void insertVoucher(ItemPreferenceVoucher voucher){
        if (voucher == null) return;
        ContentValues values = new ContentValues();
        values.put("COLUMN_BONUS_ID",voucher.getBonus_id());
        values.put("COLUMN_BONUS_NAME",voucher.getBonus_name());
        values.put("COLUMN_OVER_TIME",voucher.getOver_time());
        values.put("COLUMN_TYPE",voucher.getType());
        values.put("COLUMN_USER_ID",voucher.getUserId());
        values.put("COLUMN_TYPE_MONEY",voucher.getType_money());
        values.put("COLUMN_GOODS_MONEY",voucher.getGoods_money());
        dbHelper.getWritableDatabase().insert("preference_voucher",null,values);
    }

    /**
     * Uses the same user filtering as OrderDao.getOrders. When CommonUtils.isEmpty3 accepts the
     * id, rows with an empty COLUMN_USER_ID are returned; otherwise rows equal to the id, which is
     * bound as an argument. A null id returns null; a closed database or no match gives an empty
     * list.
     */
    public List<ItemPreferenceVoucher> getVouchers(String user_id){
        if (user_id == null)return null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ItemPreferenceVoucher> vouchers = new ArrayList<>();
        String whereClause=null;
        String[] whereArgs = null;
        if (db.isOpen()){
            if (CommonUtils.isEmpty3((Object) user_id)){
                whereClause = "length(COLUMN_USER_ID) = 0;";
                whereArgs = null;
            }else {
                whereClause = "COLUMN_USER_ID=?";
                whereArgs = new String[]{user_id};
            }
            Cursor cursor = db.rawQuery("select * from preference_voucher where "+whereClause,whereArgs);
            while (cursor.moveToNext()){
                ItemPreferenceVoucher tmp = new ItemPreferenceVoucher();
                String voucher_id = cursor.getString(cursor.getColumnIndex("COLUMN_BONUS_ID"));
                tmp.setBonus_id(voucher_id);
                String voucher_name = cursor.getString(cursor.getColumnIndex("COLUMN_BONUS_NAME"));
                tmp.setBonus_name(voucher_name);
                String voucher_over_time = cursor.getString(cursor.getColumnIndex("COLUMN_OVER_TIME"));
                tmp.setOver_time(voucher_over_time);
                int voucher_type = cursor.getInt(cursor.getColumnIndex("COLUMN_TYPE"));
                tmp.setType(voucher_type);
                String voucher_user_id = cursor.getString(cursor.getColumnIndex("COLUMN_USER_ID"));
                tmp.setUserId(voucher_user_id);
                String voucher_type_money = cursor.getString(cursor.getColumnIndex("COLUMN_TYPE_MONEY"));
                tmp.setType_money(voucher_type_money);
                String voucher_goods_money = cursor.getString(cursor.getColumnIndex("COLUMN_GOODS_MONEY"));
                tmp.setGoods_money(voucher_goods_money);
                vouchers.add(tmp);
            }
            cursor.close();
        }
        return vouchers;
    }

    /**
     * Assigns user_id to every voucher whose user id is empty and returns the number changed; a
     * null id or a closed database returns 0 without a write. Rows with a null user id do not
     * match, since length of NULL is NULL.
     */
    public int bindVouchersToUser(String user_id){
        if (user_id == null) return 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("COLUMN_USER_ID",user_id);
        if (db.isOpen()){
            return db.update("preference_voucher",values,"length(COLUMN_USER_ID) = 0",null);
        }
        return 0;
    }

    /**
     * Deletes every row with this bonus id and returns the count, or 0 for a null id or a closed
     * database.
     */
    public int deleteVoucher(String bonusId){
        if (bonusId != null){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()){
                return db.delete("preference_voucher","COLUMN_BONUS_ID = ?",new String[]{bonusId});
            }
        }
        return 0;
    }
}
