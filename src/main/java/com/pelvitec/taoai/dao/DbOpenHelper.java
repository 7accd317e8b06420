/*
 * Defines the local SQLite schema as table and column name constants and creates the tables
 * through a lazily built singleton helper. onCreate builds six tables: browse records, orders,
 * order goods, vouchers, shopping cart and consignees. Each uses CREATE TABLE IF NOT EXISTS, so
 * tables that are already present are left alone. onUpgrade itself creates only the consignee
 * table if it is missing, then hands the database and both version numbers to PreferenceVoucherDao
 * and OrderGoodsDao.
 */
package com.pelvitec.taoai.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.i.dao.SIDbOpenHelper;

/**
 * 数据库辅助类
 */
public class DbOpenHelper extends SIDbOpenHelper {
    /**
     * One instance per process; the DAOs reach the database only through getInstance.
     */
    private static DbOpenHelper instance;

    /**
     * Built on the first call with the application context, so a passed Activity is not retained.
     * Later calls ignore their context argument.
     */
    public static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to create one.
     */
    private DbOpenHelper(Context context) {
        super(context);
    }

    // 记录表0
    public static final String TABLE_BROWSE_RECORD = "browse_record";
    /**
     * Several constants in different tables share strings, such as "ID", "COLUMN_GOODS_ID",
     * "COLUMN_USER_ID" and "COLUMN_PRICE". This works because each table has its own columns, and
     * it lets a DAO use one table's constant for another table's identically named column.
     */
    public static final String COLUMN_RECORD_ID = "ID";
    public static final String COLUMN_GOODS_ID = "COLUMN_GOODS_ID";
    public static final String COLUMN_LOOK_ID = "COLUMN_LOOK_ID";
    public static final String COLUMN_USER_ID = "COLUMN_USER_ID";
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final String COLUMN_DISCOUNT = "COLUMN_DISCOUNT";
    public static final String COLUMN_PRICE = "COLUMN_PRICE";
    public static final String COLUMN_DISPRICE = "COLUMN_DISPRICE";
    public static final String COLUMN_SELL_COUNT = "COLUMN_SELL_COUNT";
    public static final String COLUMN_IMAGE_URL = "COLUMN_IMAGE_URL";
    public static final String COLUMN_TIME = "COLUMN_TIME";
    // 订单表1
    public static final String TABLE_ORDER = "order_table";
    public static final String COLUMN_ORDER_ID = "COLUMN_ORDER_ID";
    public static final String COLUMN_ORDER_SN = "COLUMN_ORDER_SN";
    public static final String COLUMN_ORDER_STATU = "COLUMN_ORDER_STATU";
    public static final String COLUMN_ORDER_FARE = "COLUMN_ORDER_FARE";
    public static final String COLUMN_ORDER_COST = "COLUMN_ORDER_COST";
    public static final String COLUMN_BONUS = "COLUMN_BONUS";
    public static final String COLUMN_PAY_ID = "COLUMN_PAY_ID";
    public static final String COLUMN_PAY_NAME = "COLUMN_PAY_NAME";
    public static final String COLUMN_PAY_CODE = "COLUMN_PAY_CODE";
    public static final String COLUMN_ALIPYA_CODE = "COLUMN_ALIPYA_CODE";
    public static final String COLUMN_EXPRESS_NO = "COLUMN_EXPRESS_NO";
    public static final String COLUMN_EXPRESS_NAME = "COLUMN_EXPRESS_NAME";
    public static final String COLUMN_EXPRESS_URL = "COLUMN_EXPRESS_URL";
    public static final String COLUMN_ADD_TIME = "COLUMN_ADD_TIME";
    public static final String COLUMN_CONSIGNEE = "COLUMN_CONSIGNEE";
    public static final String COLUMN_MOBILE = "COLUMN_MOBILE";
    public static final String COLUMN_ADDRESS = "COLUMN_ADDRESS";
    public static final String COLUMN_GOODS_AMOUNT = "COLUMN_GOODS_AMOUNT";
    public static final String COLUMN_NOTIFY_URL = "COLUMN_NOTIFY_URL";
    // 订单商品2
    public static final String TABLE_ORDER_GOODS = "order_goods";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_ORDER_NUM = "COLUMN_NUM";
    public static final String COLUMN_ORDER_GOODS_ID = "COLUMN_GOODS_ID";
    public static final String COLUMN_ORDER_GOODS_NAME = "COLUMN_GOODS_NAME";
    public static final String COLUMN_ORDER_GOODS_ATTR = "COLUMN_GOODS_ATTR";
    public static final String COLUMN_ORDER_GOODS_STATUS = "COLUMN_STATUS_DESC";
    public static final String COLUMN_COMMENT_STATUS = "COLUMN_COMMENT_STATUS";
    public static final String COLUMN_ORDER_GOODS_PRICE = "COLUMN_PRICE";
    public static final String COLUMN_COMMENT_CONTENT = "COLUMN_COMMENT_CONT";
    public static final String COLUMN_ORDER_GOODS_IMAGE = "COLUMN_GOODS_IMAGE";
    // 优惠券表3
    public static final String TABLE_PREFERENCE_VOUCHER = "preference_voucher";
    public static final String COLUMN_BONUS_ID = "COLUMN_BONUS_ID";
    public static final String COLUMN_BONUS_NAME = "COLUMN_BONUS_NAME";
    public static final String COLUMN_BONUS_TYPE_MONEY = "COLUMN_TYPE_MONEY";
    public static final String COLUMN_BONUS_END_TIME = "COLUMN_OVER_TIME";
    public static final String COLUMN_BONUS_USER_ID = "COLUMN_USER_ID";
    public static final String COLUMN_BONUS_GOODS_MONEY = "COLUMN_GOODS_MONEY";
    public static final String COLUMN_BONUS_TYPE = "COLUMN_TYPE";
    // 购物车表
    public static final String TABLE_SHOP_CART = "shop_cart";
    public static final String COLUMN_CART_ID = "COLUMN_CAR_ID";
    public static final String COLUMN_CART_GOOD_ID = "COLUMN_GOODS_ID";
    public static final String COLUMN_CART_PRODUCT_ID = "COLUMN_PRODUCT_ID";
    public static final String COLUMN_CART_NAME = "COLUMN_NAME";
    public static final String COLUMN_CART_IMAGE = "COLUMN_IMAGE";
    public static final String COLUMN_CART_PRICE = "COLUMN_PRICE";
    public static final String COLUMN_CART_DISPRICE = "COLUMN_DISPRICE";
    public static final String COLUMN_CART_NUM = "COLUMN_BUY_NUM";
    public static final String COLUMN_CART_TYPE = "COLUMN_BUY_TYPE";
    public static final String COLUMN_CART_STOCK = "COLUMN_STOCK_NUM";
    public static final String COLUMN_CART_STATUS = "COLUMN_STATUS";
    public static final String COLUMN_CART_OVERTIME = "COLUMN_OVER_TIME";
    public static final String COLUMN_CART_USERID = "COLUMN_USER_ID";
    public static final String COLUMN_CART_ATTR = "COLUMN_ATTR";
    // 用户地址表
    public static final String TABLE_CONSIGNEE = "consignee_table";
    public static final String COLUMN_C_ID = "ID";
    public static final String COLUMN_CONSIGNEE_NAME = "COLUMN_CONSIGNEE";
    public static final String COLUMN_ADDRESS_ID = "COLUMN_ADDRESS_ID";
    public static final String COLUMN_CONSIGNEE_MOBILE = "COLUMN_MOBILE";
    public static final String COLUMN_PROVINCE = "COLUMN_PROVINCE";
    public static final String COLUMN_CITY = "COLUMN_CITY";
    public static final String COLUMN_DISTRICT = "COLUMN_DISTRICT";
    public static final String COLUMN_CONSIGNEE_ADDRESS = "COLUMN_ADDRESS";
    public static final String COLUMN_CONSIGNEE_USER_ID = "COLUMN_USER_ID";

    /**
     * Runs when the database file is first created; every statement uses IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is an autoincrement key, so the table itself allows many rows per goods id;
        // BrowseRecordDao avoids duplicates in code. Sell count is INTEGER, while prices and
        // discount are TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BROWSE_RECORD + " ("
                + COLUMN_RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_LOOK_ID + " TEXT, "
                + COLUMN_GOODS_ID + " TEXT, "
                + COLUMN_USER_ID + " TEXT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_DISCOUNT + " TEXT, "
                + COLUMN_PRICE + " TEXT, "
                + COLUMN_DISPRICE + " TEXT, "
                + COLUMN_IMAGE_URL + " TEXT, "
                + COLUMN_SELL_COUNT + " INTEGER, "
                + COLUMN_TIME + " TEXT); ");

        // Orders are keyed by order SN, not by order id, so inserting a second row with the same
        // SN fails on the primary key. Status and pay id are INTEGER, all money fields are TEXT,
        // and the user id column reuses COLUMN_USER_ID.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ORDER + " ("
                + COLUMN_ORDER_ID + " TEXT, "
                + COLUMN_ORDER_SN + " TEXT PRIMARY KEY, "
                + COLUMN_ORDER_STATU + " INTEGER, "
                + COLUMN_ORDER_FARE + " TEXT, "
                + COLUMN_ORDER_COST + " TEXT, "
                + COLUMN_BONUS + " TEXT, "
                + COLUMN_PAY_ID + " INTEGER, "
                + COLUMN_PAY_NAME + " TEXT, "
                + COLUMN_PAY_CODE + " TEXT, "
                + COLUMN_ALIPYA_CODE + " TEXT, "
                + COLUMN_EXPRESS_NO + " TEXT, "
                + COLUMN_EXPRESS_NAME + " TEXT, "
                + COLUMN_EXPRESS_URL + " TEXT, "
                + COLUMN_ADD_TIME + " TEXT, "
                + COLUMN_CONSIGNEE + " TEXT, "
                + COLUMN_MOBILE + " TEXT, "
                + COLUMN_ADDRESS + " TEXT, "
                + COLUMN_GOODS_AMOUNT + " TEXT, "
                + COLUMN_USER_ID + " TEXT, "
                + COLUMN_NOTIFY_URL + " TEXT); ");
        // Order goods rows have their own autoincrement ID and point to their order only through
        // the COLUMN_ORDER_SN text column, with no foreign key. Deleting an order therefore leaves
        // its goods rows in place unless they are removed separately.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_GOODS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ORDER_GOODS_ID + " TEXT, "
                + COLUMN_ORDER_GOODS_NAME + " TEXT, "
                + COLUMN_ORDER_GOODS_IMAGE + " TEXT, "
                + COLUMN_ORDER_GOODS_ATTR + " TEXT, "
                + COLUMN_ORDER_GOODS_STATUS + " TEXT, "
                + COLUMN_COMMENT_STATUS + " INTEGER, "
                + COLUMN_ORDER_GOODS_PRICE + " TEXT, "
                + COLUMN_COMMENT_CONTENT + " TEXT, "
                + COLUMN_ORDER_SN + " TEXT, "
                + COLUMN_ORDER_NUM + " INTEGER); ");
        // Vouchers are keyed by bonus id. The type is INTEGER, while the money and end-time fields
        // are TEXT. COLUMN_BONUS_USER_ID has the same string as COLUMN_USER_ID.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PREFERENCE_VOUCHER + " ("
                + COLUMN_BONUS_ID + " TEXT PRIMARY KEY, "
                + COLUMN_BONUS_NAME + " TEXT, "
                + COLUMN_BONUS_TYPE_MONEY + " TEXT, "
                + COLUMN_BONUS_END_TIME + " TEXT, "
                + COLUMN_BONUS_USER_ID + " TEXT, "
                + COLUMN_BONUS_GOODS_MONEY + " TEXT, "
                + COLUMN_BONUS_TYPE + " INTEGER); ");
        // Cart rows are keyed by cart id, whose column string is "COLUMN_CAR_ID". Buy count and
        // stock are TEXT, so SQL comparisons on them are textual unless cast; buy type and status
        // are INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SHOP_CART + " ("
                + COLUMN_CART_ID + " TEXT PRIMARY KEY, "
                + COLUMN_CART_GOOD_ID + " TEXT, "
                + COLUMN_CART_PRODUCT_ID + " TEXT, "
                + COLUMN_CART_NAME + " TEXT, "
                + COLUMN_CART_IMAGE + " TEXT, "
                + COLUMN_CART_PRICE + " TEXT, "
                + COLUMN_CART_DISPRICE + " TEXT, "
                + COLUMN_CART_NUM + " TEXT, "
                + COLUMN_CART_TYPE + " INTEGER, "
                + COLUMN_CART_STOCK + " TEXT, "
                + COLUMN_CART_STATUS + " INTEGER, "
                + COLUMN_CART_OVERTIME + " TEXT, "
                + COLUMN_CART_USERID + " TEXT, "
                + COLUMN_CART_ATTR + " TEXT); ");
        // Consignee rows use an autoincrement ID. Address id is a plain TEXT column with no unique
        // constraint, so ConsigneeDao checks for duplicates before inserting.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONSIGNEE + " ("
                + COLUMN_C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CONSIGNEE_NAME + " TEXT, "
                + COLUMN_ADDRESS_ID + " TEXT, "
                + COLUMN_CONSIGNEE_MOBILE + " TEXT, "
                + COLUMN_PROVINCE + " TEXT, "
                + COLUMN_CITY + " TEXT, "
                + COLUMN_DISTRICT + " TEXT, "
                + COLUMN_CONSIGNEE_USER_ID + " TEXT, "
                + COLUMN_CONSIGNEE_ADDRESS + " TEXT); ");
    }

    /**
     * Runs on every version increase. IF NOT EXISTS makes the consignee creation a no-op when the
     * table is already there, and no other table is created or altered directly here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONSIGNEE + " ("
                + COLUMN_C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CONSIGNEE_NAME + " TEXT, "
                + COLUMN_ADDRESS_ID + " TEXT, "
                + COLUMN_CONSIGNEE_MOBILE + " TEXT, "
                + COLUMN_PROVINCE + " TEXT, "
                + COLUMN_CITY + " TEXT, "
                + COLUMN_DISTRICT + " TEXT, "
                + COLUMN_CONSIGNEE_USER_ID + " TEXT, "
                + COLUMN_CONSIGNEE_ADDRESS + " TEXT); ");

        // Runs after the consignee table is ensured and in this order; each call receives the open
        // database and both version numbers to apply its own changes.
        PreferenceVoucherDao.upgradeToV4(db, oldVersion, newVersion);
        OrderGoodsDao.migrateToV4(db, oldVersion, newVersion);
    }
}
