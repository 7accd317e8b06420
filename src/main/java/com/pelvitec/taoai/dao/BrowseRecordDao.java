/*
 * Stores and queries product browse history in the browse_record table through the shared
 * DbOpenHelper singleton. Rows are written only for guests, marked by an empty user id. bindUserId
 * later stamps those guest rows with a real id, so the history becomes attached to that user.
 * Reads map every column of each row back into an ItemBrowseRecord, and deletes go by look id, by
 * user id or by empty user id. Every guest filter uses length(column) = 0, which matches empty
 * strings but not NULL columns, because length(NULL) is NULL.
 */
package com.pelvitec.taoai.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.taoai.model.ItemBrowseRecord;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品记录
 */
public class BrowseRecordDao {
    /**
     * Shared helper from DbOpenHelper.getInstance; each method asks it for a database, and no
     * connection is held in this object.
     */
    private DbOpenHelper dbHelper;

    public BrowseRecordDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 存入商品记录
     */
    public void saveBrowseRecord(ItemBrowseRecord record) {
        // Null input is ignored. The next check returns unless the user id equals the empty
        // string, so a record with a real user id or a null user id is never inserted.
        if (record == null) {
            return;
        }
        if (!"".equals(record.getUserId())) {
            return;
        }
        // Duplicates are detected by goods id across the whole table, whatever the user. If any
        // row already has this goods id, nothing is written and the existing row keeps its old
        // time and values.
        ItemBrowseRecord browse = getBrowseRecordByGoodsId(record
                .getGoodsID());
        if (browse == null) {
            ContentValues values = new ContentValues();
            values.put(DbOpenHelper.COLUMN_GOODS_ID, record.getGoodsID());
            values.put(DbOpenHelper.COLUMN_LOOK_ID, record.getLookID());
            values.put(DbOpenHelper.COLUMN_NAME, record.getName());
            values.put(DbOpenHelper.COLUMN_DISCOUNT, record.getDiscount());
            values.put(DbOpenHelper.COLUMN_PRICE, record.getPrice());
            values.put(DbOpenHelper.COLUMN_DISPRICE, record.getDisprice());
            values.put(DbOpenHelper.COLUMN_IMAGE_URL, record.getImageUrl());
            values.put(DbOpenHelper.COLUMN_SELL_COUNT, record.getSellCount());
            values.put(DbOpenHelper.COLUMN_TIME, record.getTime());
            // Always the empty string at this point, which is exactly what the length(...) = 0
            // filters in the other methods look for.
            values.put(DbOpenHelper.COLUMN_USER_ID, record.getUserId());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert(DbOpenHelper.TABLE_BROWSE_RECORD, null, values);
        }

    }

    /**
     * 获取商品记录
     */
    public List<ItemBrowseRecord> getBrowseRecords(String user_id) {
        // A null id returns null, not an empty list, so callers must handle both results.
        if (user_id == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ItemBrowseRecord> listBrowseRecord = new ArrayList<ItemBrowseRecord>();
        // When the database is not open, the query is skipped and the empty list is returned.
        if (db.isOpen()) {
            String where;
            String[] args = null;
            // An id that CommonUtils.isEmpty3 reports as empty selects guest rows with no bind
            // argument, leaving args null. Any other id is bound to the ? placeholder, so it never
            // enters the SQL text. Rows come back in the table's default order, unsorted.
            if (CommonUtils.isEmpty3(user_id)) {
                where = "length(" + DbOpenHelper.COLUMN_USER_ID + ") = 0;";
            } else {
                where = DbOpenHelper.COLUMN_USER_ID + "=?";
                args = new String[]{user_id};
            }
            String sql = "select * from " + DbOpenHelper.TABLE_BROWSE_RECORD + " where " + where;
            Cursor cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                ItemBrowseRecord record = new ItemBrowseRecord();
                record.setGoodsID(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_GOODS_ID)));
                record.setLookID(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_LOOK_ID)));
                record.setName(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_NAME)));
                record.setDiscount(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_DISCOUNT)));
                record.setPrice(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_PRICE)));
                record.setDisprice(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_DISPRICE)));
                record.setImageUrl(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_IMAGE_URL)));
                record.setSellCount(cursor.getInt(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_SELL_COUNT)));
                record.setTime(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_TIME)));
                record.setUserId(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_USER_ID)));
                listBrowseRecord.add(record);
            }
            cursor.close();
        }
        return listBrowseRecord;
    }

    /**
     * 根据 goodsid 获取jilu
     */
    public ItemBrowseRecord getBrowseRecordByGoodsId(String goodsId) {
        if (goodsId == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ItemBrowseRecord record = null;
        if (db.isOpen()) {
            // The goods id is matched across all users. If several rows share it, each pass
            // overwrites record, so the last row read is returned. Null means no match, a null id
            // or a closed database.
            Cursor cursor = db.rawQuery(
                    "select * from " + DbOpenHelper.TABLE_BROWSE_RECORD + " where "
                            + DbOpenHelper.COLUMN_GOODS_ID + "=?",
                    new String[]{goodsId});
            while (cursor.moveToNext()) {
                record = new ItemBrowseRecord();
                record.setGoodsID(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_GOODS_ID)));
                record.setLookID(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_LOOK_ID)));
                record.setName(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_NAME)));
                record.setDiscount(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_DISCOUNT)));
                record.setPrice(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_PRICE)));
                record.setDisprice(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_DISPRICE)));
                record.setImageUrl(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_IMAGE_URL)));
                record.setSellCount(cursor.getInt(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_SELL_COUNT)));
                record.setTime(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_TIME)));
                record.setUserId(cursor.getString(cursor
                        .getColumnIndex(DbOpenHelper.COLUMN_USER_ID)));
            }
            cursor.close();
        }

        return record;
    }

    /**
     * Hands guest history to a user: every row whose user id is an empty string gets user_id, and
     * the number of changed rows is returned. Example: with three guest rows, bindUserId("42")
     * returns 3, and getBrowseRecords("42") then includes those rows. A null id returns 0 and
     * leaves the table alone.
     */
    public int bindUserId(String user_id) {
        int count = 0;
        if (user_id == null) {
            return count;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.COLUMN_USER_ID, user_id);
        if (db.isOpen()) {
            count = db.update(DbOpenHelper.TABLE_BROWSE_RECORD, values,
                    "length(" + DbOpenHelper.COLUMN_USER_ID + ") = 0;", null);
        }
        return count;
    }

    /**
     * 删除
     */
    public int deleteByLookId(String lookid) {
        // Deletes every row with this look id, for any user, and returns how many rows were
        // removed; a null id returns 0.
        int count = 0;
        if (lookid == null) {
            return count;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            count = db.delete(DbOpenHelper.TABLE_BROWSE_RECORD, DbOpenHelper.COLUMN_LOOK_ID
                    + " = ?", new String[]{lookid});
        }
        return count;
    }

    public int deleteByUserId(String userId) {
        // Removes all history bound to userId. Guest rows are untouched unless userId is the empty
        // string, in which case they match by equality.
        int count = 0;
        if (userId == null) {
            return count;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            count = db.delete(DbOpenHelper.TABLE_BROWSE_RECORD, DbOpenHelper.COLUMN_USER_ID
                    + " = ?", new String[]{userId});
        }
        return count;
    }

    /*
     * 删除所有userid为空值的记录,即会员未登陆的记录
     */
    public int clearGuestRecords() {
        // Affects guest rows only; rows whose user id column is NULL have a NULL length and are
        // kept.
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            count = db.delete(DbOpenHelper.TABLE_BROWSE_RECORD,
                    "length(" + DbOpenHelper.COLUMN_USER_ID + ") = 0;", null);
        }
        return count;
    }
}
