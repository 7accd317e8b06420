/*
 * Stores orders in the order_table SQLite table and keeps each order's line items in order_goods
 * through OrderGoodsDao. The same SQLiteDatabase is handed to that DAO, so both tables are read
 * and written on one handle. Goods rows are linked to their order only by COLUMN_ORDER_SN, so
 * addOrder, both readers, updateOrder and deleteOrder all key on the order serial. Rows whose
 * COLUMN_USER_ID is empty are read as one group and can later be reassigned to a user by
 * bindOrdersToUser. The readers return null for a null user id and an empty list when the database
 * is not open.
 */
package com.pelvitec.taoai.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.OrderGoods;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderDao {

    /**
     * Comes from DbOpenHelper.getInstance; each method asks it for a readable or writable database
     * per call rather than caching a SQLiteDatabase in a field.
     */
    private DbOpenHelper dbHelper;


    public OrderDao(Context context){
        dbHelper = DbOpenHelper.getInstance(context);
    }


    /**
     * Writes the order row, then hands the same writable database to a new OrderGoodsDao, which
     * inserts the goods list stamped with this order's serial. A null order writes nothing; a null
     * goods list writes only the order row.
     */
    public void addOrder(Order order){
        if (order == null)return;
        ContentValues values = new ContentValues();
        values.put("COLUMN_ORDER_ID",order.getOrder_id());
        values.put("COLUMN_ORDER_SN",order.getOrder_sn());
        values.put("COLUMN_ORDER_STATU",order.getOrder_statu());
        values.put("COLUMN_ORDER_FARE",order.getOrder_fare());
        values.put("COLUMN_ORDER_COST",order.getOrder_cost());
        values.put("COLUMN_BONUS",order.getBonus());
        values.put("COLUMN_PAY_ID",order.getPay_id());
        values.put("COLUMN_PAY_NAME",order.getPay_name());
        values.put("COLUMN_PAY_CODE",order.getPay_code());
        values.put("COLUMN_ALIPYA_CODE",order.getAlipayCode());
        values.put("COLUMN_EXPRESS_NO",order.getExpress_no());
        values.put("COLUMN_EXPRESS_NAME",order.getExpress_name());
        values.put("COLUMN_EXPRESS_URL",order.getExpress_url());
        values.put("COLUMN_ADD_TIME",order.getAdd_time());
        values.put("COLUMN_CONSIGNEE",order.getConsignee());
        values.put("COLUMN_MOBILE",order.getMobile());
        values.put("COLUMN_ADDRESS",order.getAddress());
        values.put("COLUMN_GOODS_AMOUNT",order.getGoods_amount());
        // An empty string here makes the row match the length(COLUMN_USER_ID) = 0 filters used by
        // the readers and bindOrdersToUser; a null would not match them, since length of NULL is
        // NULL in SQLite.
        values.put("COLUMN_USER_ID", order.getUserId());
        values.put("COLUMN_NOTIFY_URL",order.getNotify_url());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("order_table",null,values);
        OrderGoodsDao goodsDao = new OrderGoodsDao(db);
        goodsDao.insertGoods(order);
    }

    /**
     * Builds one Order per matching order_table row and attaches its goods by looking them up with
     * that row's serial, so one goods query runs for each order. Returns null for a null user_id,
     * and an empty list when the database is not open or no row matches.
     */
    public List<Order> getOrders(String user_id){
        if (user_id == null)return null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        OrderGoodsDao goodsDao = new OrderGoodsDao(db);
        List<Order> ordersList= new ArrayList<>();
        if (db.isOpen()){
            String whereClause=null;
            String[] whereArgs=null;
            // When CommonUtils.isEmpty3 accepts the id, the query selects the rows with an empty
            // user id instead of rows equal to the id; that literal clause takes no arguments, so
            // whereArgs stays null.
            if (CommonUtils.isEmpty3((Object) user_id)){
                whereClause = "length(COLUMN_USER_ID) = 0";
                whereArgs = null;
            }else {
                whereClause = "COLUMN_USER_ID=?";
                whereArgs = new String[]{user_id};
            }
            // Only whereClause is concatenated, and it is always one of the fixed strings above;
            // the user id itself is bound through whereArgs.
            Cursor cursor = db.rawQuery("select * from order_table where "+whereClause,whereArgs);
            while (cursor.moveToNext()){
                Order tmp = new Order();
                String order_id = cursor.getString(cursor.getColumnIndex("COLUMN_ORDER_ID"));
                tmp.setOrder_id(order_id);
                String order_sn = cursor.getString(cursor.getColumnIndex("COLUMN_ORDER_SN"));
                tmp.setOrder_sn(order_sn);
                // Status and pay id are read with getInt; every other column is read as a string.
                int order_state = cursor.getInt(cursor.getColumnIndex("COLUMN_ORDER_STATU"));
                tmp.setOrder_statu(order_state);
                String order_fare = cursor.getString(cursor.getColumnIndex("COLUMN_ORDER_FARE"));
                tmp.setOrder_fare(order_fare);
                String order_cost = cursor.getString(cursor.getColumnIndex("COLUMN_ORDER_COST"));
                tmp.setOrder_cost(order_cost);
                String bonus = cursor.getString(cursor.getColumnIndex("COLUMN_BONUS"));
                tmp.setBonus(bonus);
                int pay_id = cursor.getInt(cursor.getColumnIndex("COLUMN_PAY_ID"));
                tmp.setPay_id(pay_id);
                String pay_name = cursor.getString(cursor.getColumnIndex("COLUMN_PAY_NAME"));
                tmp.setPay_name(pay_name);
                String pay_code = cursor.getString(cursor.getColumnIndex("COLUMN_PAY_CODE"));
                tmp.setPay_code(pay_code);
                String alipay_code = cursor.getString(cursor.getColumnIndex("COLUMN_ALIPYA_CODE"));
                tmp.setAlipayCode(alipay_code);
                String express_no = cursor.getString(cursor.getColumnIndex("COLUMN_EXPRESS_NO"));
                tmp.setExpress_no(express_no);
                String express_name = cursor.getString(cursor.getColumnIndex("COLUMN_EXPRESS_NAME"));
                tmp.setExpress_name(express_name);
                String express_url = cursor.getString(cursor.getColumnIndex("COLUMN_EXPRESS_URL"));
                tmp.setExpress_url(express_url);
                String add_time = cursor.getString(cursor.getColumnIndex("COLUMN_ADD_TIME"));
                tmp.setAdd_time(add_time);
                String consignee = cursor.getString(cursor.getColumnIndex("COLUMN_CONSIGNEE"));
                tmp.setConsignee(consignee);
                String mobile = cursor.getString(cursor.getColumnIndex("COLUMN_MOBILE"));
                tmp.setMobile(mobile);
                String address = cursor.getString(cursor.getColumnIndex("COLUMN_ADDRESS"));
                tmp.setAddress(address);
                String goods_amount = cursor.getString(cursor.getColumnIndex("COLUMN_GOODS_AMOUNT"));
                tmp.setGoods_amount(goods_amount);
                String userId = cursor.getString(cursor.getColumnIndex("COLUMN_USER_ID"));
                tmp.setUserId(userId);
                String notify_url = cursor.getString(cursor.getColumnIndex("COLUMN_NOTIFY_URL"));
                tmp.setNotify_url(notify_url);
                // Runs on the same database handle the orders were read from; a null serial gives
                // a null goods list, as getGoodsByOrderSn returns null for it.
                List<OrderGoods> orderGoodses = goodsDao.getGoodsByOrderSn(tmp.getOrder_sn());
                tmp.setGoods_list(orderGoodses);
                ordersList.add(tmp);
            }
            cursor.close();
        }
        return ordersList;
    }

    /**
     * 获取订单状态为status的用户订单;
     * @param status 查询所有状态订单传入0
     */
    public List<Order> getOrdersByStatus(String user_id,int status){
        // Uses the same row mapping and goods lookup as getOrders; only the where clause differs.
        if (user_id == null)return null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        OrderGoodsDao goodsDao = new OrderGoodsDao(db);
        List<Order> ordersList= new ArrayList<>();
        if (db.isOpen()){
            String whereClause=null;
            String[] whereArgs=null;

            // Picks one of four clauses from two tests: whether CommonUtils.isEmpty3 accepts the
            // id, and whether status is 0. For example, user_id "u1" with status 2 gives
            // COLUMN_USER_ID=? And COLUMN_ORDER_STATU = ? with arguments {"u1","2"}, while status
            // 0 drops the status test and binds only "u1".
            if (CommonUtils.isEmpty3((Object) user_id)){
                if (status != 0){
                    whereClause = "length(COLUMN_USER_ID) = 0 And COLUMN_ORDER_STATU = ?";
                    whereArgs = new String[]{String.valueOf(status)};
                }else {
                    whereClause = "length(COLUMN_USER_ID) = 0";
                    whereArgs = null;
                }
            }else {
                if (status != 0){
                    whereClause = "COLUMN_USER_ID=? And COLUMN_ORDER_STATU = ?;";
                    whereArgs = new String[]{user_id,String.valueOf(status)};
                }else {
                    whereClause = "COLUMN_USER_ID=?";
                    whereArgs = new String[]{user_id};
                }
            }
            Cursor cursor = db.rawQuery("select * from order_table where "+whereClause,whereArgs);
            while (cursor.moveToNext()){
                Order tmp = new Order();
                String order_id = cursor.getString(cursor.getColumnIndex("COLUMN_ORDER_ID"));
                tmp.setOrder_id(order_id);
                String order_sn = cursor.getString(cursor.getColumnIndex("COLUMN_ORDER_SN"));
                tmp.setOrder_sn(order_sn);
                int order_state = cursor.getInt(cursor.getColumnIndex("COLUMN_ORDER_STATU"));
                tmp.setOrder_statu(order_state);
                String order_fare = cursor.getString(cursor.getColumnIndex("COLUMN_ORDER_FARE"));
                tmp.setOrder_fare(order_fare);
                String order_cost = cursor.getString(cursor.getColumnIndex("COLUMN_ORDER_COST"));
                tmp.setOrder_cost(order_cost);
                String bonus = cursor.getString(cursor.getColumnIndex("COLUMN_BONUS"));
                tmp.setBonus(bonus);
                int pay_id = cursor.getInt(cursor.getColumnIndex("COLUMN_PAY_ID"));
                tmp.setPay_id(pay_id);
                String pay_name = cursor.getString(cursor.getColumnIndex("COLUMN_PAY_NAME"));
                tmp.setPay_name(pay_name);
                String pay_code = cursor.getString(cursor.getColumnIndex("COLUMN_PAY_CODE"));
                tmp.setPay_code(pay_code);
                String alipay_code = cursor.getString(cursor.getColumnIndex("COLUMN_ALIPYA_CODE"));
                tmp.setAlipayCode(alipay_code);
                String express_no = cursor.getString(cursor.getColumnIndex("COLUMN_EXPRESS_NO"));
                tmp.setExpress_no(express_no);
                String express_name = cursor.getString(cursor.getColumnIndex("COLUMN_EXPRESS_NAME"));
                tmp.setExpress_name(express_name);
                String express_url = cursor.getString(cursor.getColumnIndex("COLUMN_EXPRESS_URL"));
                tmp.setExpress_url(express_url);
                String add_time = cursor.getString(cursor.getColumnIndex("COLUMN_ADD_TIME"));
                tmp.setAdd_time(add_time);
                String consignee = cursor.getString(cursor.getColumnIndex("COLUMN_CONSIGNEE"));
                tmp.setConsignee(consignee);
                String mobile = cursor.getString(cursor.getColumnIndex("COLUMN_MOBILE"));
                tmp.setMobile(mobile);
                String address = cursor.getString(cursor.getColumnIndex("COLUMN_ADDRESS"));
                tmp.setAddress(address);
                String goods_amount = cursor.getString(cursor.getColumnIndex("COLUMN_GOODS_AMOUNT"));
                tmp.setGoods_amount(goods_amount);
                String userId = cursor.getString(cursor.getColumnIndex("COLUMN_USER_ID"));
                tmp.setUserId(userId);
                String notify_url = cursor.getString(cursor.getColumnIndex("COLUMN_NOTIFY_URL"));
                tmp.setNotify_url(notify_url);
                List<OrderGoods> orderGoodses = goodsDao.getGoodsByOrderSn(tmp.getOrder_sn());
                tmp.setGoods_list(orderGoodses);
                ordersList.add(tmp);
            }
            cursor.close();
        }
        return ordersList;
    }

    /**
     * Moves every order whose COLUMN_USER_ID is empty to user_id and returns how many rows
     * changed, or 0 for a null id or a closed database. Their goods need no update because
     * order_goods rows are linked by serial, not by user.
     */
    public int bindOrdersToUser(String user_id){
        if (user_id == null)return 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("COLUMN_USER_ID",user_id);
        int affectedCount = 0;
        if (db.isOpen()){
            affectedCount = db.update("order_table",values,"length(COLUMN_USER_ID) = 0",null);
        }
        return affectedCount;
    }

    /**
     * Rewrites the stored fields of the row whose COLUMN_ORDER_SN equals the order's serial. The
     * id, serial and user id columns are not in the values, so they keep their stored values and
     * the order cannot be moved to another user here. Goods rows are not touched; updateOrderGoods
     * handles those. Returns the number of rows updated, or 0 for a null order or a closed
     * database.
     */
    public int updateOrder(Order order){
        if (order != null){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("COLUMN_ORDER_STATU",order.getOrder_statu());
            values.put("COLUMN_ORDER_FARE",order.getOrder_fare());
            values.put("COLUMN_ORDER_COST",order.getOrder_cost());
            values.put("COLUMN_BONUS",order.getBonus());
            values.put("COLUMN_PAY_ID",order.getPay_id());
            values.put("COLUMN_PAY_NAME",order.getPay_name());
            values.put("COLUMN_PAY_CODE",order.getPay_code());
            values.put("COLUMN_ALIPYA_CODE",order.getAlipayCode());
            values.put("COLUMN_EXPRESS_NO",order.getExpress_no());
            values.put("COLUMN_EXPRESS_NAME",order.getExpress_name());
            values.put("COLUMN_EXPRESS_URL",order.getExpress_url());
            values.put("COLUMN_ADD_TIME",order.getAdd_time());
            values.put("COLUMN_CONSIGNEE",order.getConsignee());
            values.put("COLUMN_MOBILE",order.getMobile());
            values.put("COLUMN_ADDRESS",order.getAddress());
            values.put("COLUMN_GOODS_AMOUNT",order.getGoods_amount());
            values.put("COLUMN_NOTIFY_URL",order.getNotify_url());
            if (db.isOpen()){
               return db.update("order_table",values,"COLUMN_ORDER_SN = ?",new String[]{order.getOrder_sn()});
            }
        }
        return 0;
    }

    /**
     * Delegates to OrderGoodsDao.updateGoods on a writable database, which matches one goods row
     * by the order's serial and the goods id; null arguments are handled there and yield 0.
     */
    public int updateOrderGoods(Order order,OrderGoods orderGoods){
        OrderGoodsDao goodsDao = new OrderGoodsDao(dbHelper.getWritableDatabase());
        return goodsDao.updateGoods(order,orderGoods);
    }
    /**
     * Removes the order's goods rows before the order row, both matched by the serial. The
     * returned count covers only order_table rows, so goods deleted for a serial with no order row
     * still give 0. A null serial or a closed database deletes nothing.
     */
    public int deleteOrder(String order_sn){
        int ordercount=0;
        if (order_sn != null){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            OrderGoodsDao goodsDao = new OrderGoodsDao(db);
            if (db.isOpen()){
                goodsDao.deleteGoodsByOrderSn(order_sn);
                ordercount = db.delete("order_table","COLUMN_ORDER_SN = ?",new String[]{order_sn});
            }
        }
        return ordercount;
    }
}
