/*
 * Caches shipping addresses in the consignee table through the shared DbOpenHelper. saveConsignee
 * inserts an address only when its address id is not already stored. The two getters rebuild
 * ConsigneeInfo objects from rows. bindUserId assigns guest rows, marked by an empty user id, to a
 * user, and deleteConsignee removes rows by address id. Province and city are stored as their N
 * value only and come back as new ItemProvince and ItemCity objects holding just N.
 */
package com.pelvitec.taoai.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.i.model.ItemCity;
import com.pelvitec.i.model.ItemProvince;
import com.pelvitec.taoai.model.ConsigneeInfo;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ConsigneeDao {
    private DbOpenHelper dbHelper;

    /**
     * Uses the application-wide helper, so this class shares one database with the other DAOs.
     */
    public ConsigneeDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 存入收货地址
     */
    public void saveConsignee(ConsigneeInfo info) {
        if (info == null) {
            return;
        }
        // An existing row with the same address id wins: the new info is dropped rather than
        // updated, so a changed address must be deleted before it can be saved again.
        ConsigneeInfo cinsignee = getConsigneeByAddressId(info
                .getAddress_id());
        if (cinsignee == null) {
            ContentValues values = new ContentValues();
            // COLUMN_ADDRESS, COLUMN_CONSIGNEE and COLUMN_MOBILE are the order-table constants.
            // Their strings equal the consignee table's COLUMN_CONSIGNEE_ADDRESS,
            // COLUMN_CONSIGNEE_NAME and COLUMN_CONSIGNEE_MOBILE, so the values land in the right
            // columns; renaming either side breaks this.
            values.put(DbOpenHelper.COLUMN_ADDRESS, info.getAddress());
            values.put(DbOpenHelper.COLUMN_ADDRESS_ID, info.getAddress_id());
            values.put(DbOpenHelper.COLUMN_CONSIGNEE, info.getConsignee());
            values.put(DbOpenHelper.COLUMN_DISTRICT, info.getDistrict());
            values.put(DbOpenHelper.COLUMN_MOBILE, info.getMobile());
            // getCity() and getProvince() must be non-null, or a NullPointerException is thrown
            // before anything is written.
            values.put(DbOpenHelper.COLUMN_CITY, info.getCity().getN());
            values.put(DbOpenHelper.COLUMN_PROVINCE, info.getProvince().getN());
            // The user id is stored as given; an empty string marks a guest address that
            // bindUserId can later assign to a user.
            values.put(DbOpenHelper.COLUMN_CONSIGNEE_USER_ID, info.getUserid());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert(DbOpenHelper.TABLE_CONSIGNEE, null, values);
        }

    }

    /**
     * 根据id获取收货地址
     */
    public ConsigneeInfo getConsigneeByAddressId(String addressid) {
        // A null id returns null. With several matching rows, the last one read is returned. Null
        // also means not found or a closed database.
        if (addressid == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ConsigneeInfo consignee = null;
        if (db.isOpen()) {
            Cursor cursor = db
                    .rawQuery("select * from " + DbOpenHelper.TABLE_CONSIGNEE + " where "
                                    + DbOpenHelper.COLUMN_ADDRESS_ID + "=?",
                            new String[]{addressid});
            while (cursor.moveToNext()) {
                consignee = new ConsigneeInfo();
                consignee.setConsignee(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_CONSIGNEE)));
                consignee.setAddress_id(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_ADDRESS_ID)));
                consignee.setMobile(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_MOBILE)));
                ItemProvince province = new ItemProvince();
                province.setN(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_PROVINCE)));
                consignee.setProvince(province);
                ItemCity city = new ItemCity();
                city.setN(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_CITY)));
                consignee.setCity(city);
                consignee.setDistrict(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_DISTRICT)));
                consignee.setAddress(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_ADDRESS)));
                consignee.setUserid(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_CONSIGNEE_USER_ID)));
            }
            cursor.close();
        }

        return consignee;
    }

    /**
     * 根据userid获取收货地址
     */
    public List<ConsigneeInfo> getConsigneesByUserId(String user_id) {
        // A null id returns null. An id that CommonUtils.isEmpty3 reports as empty selects guest
        // rows through length(...) = 0; any other id is bound as a parameter. A closed database
        // gives an empty list.
        if (user_id == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ConsigneeInfo> listConsignee = new ArrayList<ConsigneeInfo>();
        if (db.isOpen()) {
            String where;
            String[] args = null;
            if (CommonUtils.isEmpty3(user_id)) {
                where = "length(" + DbOpenHelper.COLUMN_CONSIGNEE_USER_ID + ") = 0;";
            } else {
                where = DbOpenHelper.COLUMN_CONSIGNEE_USER_ID + "=?";
                args = new String[]{user_id};
            }
            String sql = "select * from " + DbOpenHelper.TABLE_CONSIGNEE + " where " + where;
            Cursor cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                ConsigneeInfo info = new ConsigneeInfo();

                info.setConsignee(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_CONSIGNEE)));
                info.setAddress_id(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_ADDRESS_ID)));
                info.setMobile(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MOBILE)));
                ItemProvince province = new ItemProvince();
                province.setN(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_PROVINCE)));
                info.setProvince(province);
                ItemCity city = new ItemCity();
                city.setN(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CITY)));
                info.setCity(city);
                info.setDistrict(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_DISTRICT)));
                info.setAddress(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_ADDRESS)));
                listConsignee.add(info);
            }
            cursor.close();
        }
        return listConsignee;
    }

    /**
     * Stamps user_id onto every address row whose user id is an empty string and returns the
     * count. Rows with a NULL user id do not match, and a null input returns 0 with nothing
     * changed.
     */
    public int bindUserId(String user_id) {
        int count = 0;
        if (user_id == null) {
            return count;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.COLUMN_CONSIGNEE_USER_ID, user_id);
        if (db.isOpen()) {
            count = db.update(DbOpenHelper.TABLE_CONSIGNEE, values,
                    "length(" + DbOpenHelper.COLUMN_CONSIGNEE_USER_ID + ") = 0;", null);
        }
        return count;
    }

    /**
     * 删除
     */
    public int deleteConsignee(String addressid) {
        // Removes all rows with this address id and returns how many there were; a null id returns
        // 0.
        int count = 0;
        if (addressid == null) {
            return count;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            count = db.delete(DbOpenHelper.TABLE_CONSIGNEE, DbOpenHelper.COLUMN_ADDRESS_ID
                    + " = ?", new String[]{addressid});
        }
        return count;
    }
}
