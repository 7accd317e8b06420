/*
 * Reads and writes the order_goods table, whose rows are the line items of an order, linked to it
 * by COLUMN_ORDER_SN. The class holds no connection of its own: the caller passes in a
 * SQLiteDatabase, and nothing here closes it. OrderDao builds one on the handle it already uses,
 * so goods and order rows go through the same database. Inserts, lookups and deletes key on the
 * serial alone, while updates also match COLUMN_GOODS_ID. The static migrateToV4 does not use an
 * instance and works on the database being upgraded.
 */
package com.pelvitec.taoai.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.OrderGoods;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsDao {

    /**
     * Supplied by the constructor and used as is; the query, delete and update methods check
     * isOpen before touching it.
     */
    private SQLiteDatabase database;

    public OrderGoodsDao(SQLiteDatabase db){
        database = db;
    }

    /**
     * Adds the comment text column when upgrading from a version below 4 to version 4 or later.
     * Running it twice fails because the column already exists.
     */
    public static void migrateToV4(SQLiteDatabase db,int oldVersion,int newVersion){
        String addCommentCont ="alter table order_goods add COLUMN_COMMENT_CONT TEXT";
        if (oldVersion < 4 && newVersion >= 4){
            db.execSQL(addCommentCont);
        }
    }

    /**
     * Inserts one order_goods row per item, each stamped with the order's serial rather than any
     * serial held by the item. A null order, a null goods list or an empty list writes nothing.
     */
    public void insertGoods(Order order){
        if (order == null || order.getGoods_list() == null){
            return;
        }
        // One ContentValues is reused for every item; each pass puts all ten keys again, so no
        // value carries over from the previous item.
        ContentValues values = new ContentValues();
        List<OrderGoods> goodses = order.getGoods_list();
        for (OrderGoods good : goodses) {
            values.put("COLUMN_GOODS_ID",good.getGoodsID());
            values.put("COLUMN_GOODS_NAME",good.getGoods_name());
            values.put("COLUMN_GOODS_IMAGE",good.getGoods_image());
            values.put("COLUMN_GOODS_ATTR",good.getGoods_attr());
            values.put("COLUMN_STATUS_DESC",good.getStatus_desc());
            values.put("COLUMN_PRICE",good.getPrice());
            values.put("COLUMN_ORDER_SN",order.getOrder_sn());
            values.put("COLUMN_NUM",good.getNum());
            values.put("COLUMN_COMMENT_STATUS",good.getComment_status());
            values.put("COLUMN_COMMENT_CONT",good.getComment_cont());
            database.insert("order_goods",null,values);
        }
    }

    /**
     * Returns the goods whose serial equals order_sn, in the order the query yields them. Returns
     * null for a null serial, and an empty list when the database is closed or nothing matches.
     */
    public List<OrderGoods> getGoodsByOrderSn(String order_sn){
        if (order_sn == null)return null;
        List<OrderGoods> goodsList = new ArrayList<>();
        if (database.isOpen()){
            Cursor cursor = database.rawQuery("select * from order_goods where COLUMN_ORDER_SN=?",new String[]{order_sn});
            while (cursor.moveToNext()){
                OrderGoods tmp = new OrderGoods();
                String goods_id = cursor.getString(cursor.getColumnIndex("COLUMN_GOODS_ID"));
                tmp.setGoodsID(goods_id);
                String goods_name = cursor.getString(cursor.getColumnIndex("COLUMN_GOODS_NAME"));
                tmp.setGoods_name(goods_name);
                String goods_image = cursor.getString(cursor.getColumnIndex("COLUMN_GOODS_IMAGE"));
                tmp.setGoods_image(goods_image);
                String goods_attr = cursor.getString(cursor.getColumnIndex("COLUMN_GOODS_ATTR"));
                tmp.setGoods_attr(goods_attr);
                String status_desc = cursor.getString(cursor.getColumnIndex("COLUMN_STATUS_DESC"));
                tmp.setStatus_desc(status_desc);
                String price = cursor.getString(cursor.getColumnIndex("COLUMN_PRICE"));
                tmp.setPrice(price);
                String order_sn1 = cursor.getString(cursor.getColumnIndex("COLUMN_ORDER_SN"));
                tmp.setOrder_sn(order_sn1);
                int goods_num = cursor.getInt(cursor.getColumnIndex("COLUMN_NUM"));
                tmp.setNum(goods_num);
                int comment_status = cursor.getInt(cursor.getColumnIndex("COLUMN_COMMENT_STATUS"));
                tmp.setComment_status(comment_status);
                String comment_cont = cursor.getString(cursor.getColumnIndex("COLUMN_COMMENT_CONT"));
                tmp.setComment_cont(comment_cont);
                goodsList.add(tmp);
            }
            cursor.close();
        }
        return goodsList;
    }

    /**
     * Deletes every goods row for the serial and returns the count; OrderDao.deleteOrder calls
     * this before removing the order row itself.
     */
    public int deleteGoodsByOrderSn(String order_sn){
        int affectedCount = 0;
        if (order_sn != null){
            if (database.isOpen()){
                affectedCount = database.delete("order_goods", "COLUMN_ORDER_SN = ?", new String[]{order_sn});
            }
        }
        return affectedCount;
    }
    /**
     * Overwrites all columns of the row matching both the order's serial and the item's goods id,
     * writing the serial back unchanged. Returns the number of rows updated, or 0 if either
     * argument is null or the database is closed. An item with no stored row is not inserted, and
     * the call returns 0.
     */
    public int updateGoods(Order order,OrderGoods orderGoods){
        if (order != null && orderGoods != null){
            ContentValues values = new ContentValues();
            values.put("COLUMN_GOODS_ID",orderGoods.getGoodsID());
            values.put("COLUMN_GOODS_NAME",orderGoods.getGoods_name());
            values.put("COLUMN_GOODS_IMAGE",orderGoods.getGoods_image());
            values.put("COLUMN_GOODS_ATTR",orderGoods.getGoods_attr());
            values.put("COLUMN_STATUS_DESC",orderGoods.getStatus_desc());
            values.put("COLUMN_PRICE",orderGoods.getPrice());
            values.put("COLUMN_ORDER_SN",order.getOrder_sn());
            values.put("COLUMN_NUM",orderGoods.getNum());
            values.put("COLUMN_COMMENT_STATUS",orderGoods.getComment_status());
            values.put("COLUMN_COMMENT_CONT",orderGoods.getComment_cont());
            if (database.isOpen()){
                return database.update("order_goods",values,"COLUMN_ORDER_SN=? AND COLUMN_GOODS_ID=?",new String[]{order.getOrder_sn(),orderGoods.getGoodsID()});
            }
        }
        return 0;
    }
}
