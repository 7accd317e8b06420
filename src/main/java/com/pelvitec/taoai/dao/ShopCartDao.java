/*
 * Stores shopping-cart rows in the local SQLite table "shop_cart" and turns them back into
 * ItemShopCart objects. Every method gets its database from one shared DbOpenHelper. Rows are
 * keyed by COLUMN_CAR_ID for update and delete. Rows whose COLUMN_USER_ID is an empty string form
 * a cart with no user: findItems and findByUser read them when given an empty user id, and
 * bindUser gives them to a user.
 */
package com.pelvitec.taoai.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopCartDao {

	/**
	 * One helper comes from DbOpenHelper.getInstance, so each ShopCartDao built from any Context
	 * works on the same database.
	 */
	private DbOpenHelper dbHelper;

	public ShopCartDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Writes all fourteen columns, the car id included, as a new row; a null item writes nothing,
	 * and the row id or error value from insert is dropped.
	 */
	public void insert2(ItemShopCart item) {
		if (item != null) {
			ContentValues values = new ContentValues();
			values.put("COLUMN_CAR_ID", item.getCarID());
			values.put("COLUMN_GOODS_ID", item.getGoodsID());
			values.put("COLUMN_PRODUCT_ID", item.getProductID());
			values.put("COLUMN_NAME", item.getName());
			values.put("COLUMN_IMAGE", item.getImage());
			values.put("COLUMN_PRICE", item.getPrice());
			values.put("COLUMN_DISPRICE", item.getDisprice());
			values.put("COLUMN_BUY_NUM", item.getBuyNum());
			values.put("COLUMN_BUY_TYPE", item.getBuyType());
			values.put("COLUMN_STOCK_NUM", item.getStockNum());
			values.put("COLUMN_STATUS", item.getStatu());
			values.put("COLUMN_OVER_TIME", item.getOver_time());
			values.put("COLUMN_USER_ID", item.getUserId());
			values.put("COLUMN_ATTR", item.getAttr());
			// The writable database is opened only once the item is known to be non-null.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.insert("shop_cart", null, values);
		}
	}

	/**
	 * Returns every row matching product id, goods id and buy type for one user. A null gid
	 * returns null rather than an empty list, and a closed database gives an empty list.
	 */
	public List<ItemShopCart> findItems(String pid, String gid, String user_id,
			int buy_type) {
		if (gid == null) {
			return null;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ItemShopCart> shopCarts = new ArrayList<ItemShopCart>();
		if (db.isOpen()) {
			String selection;
			String[] selectionArgs;
			// An empty or null user id selects rows stored with an empty user id. In SQLite,
			// length(NULL) is NULL, so rows whose user column is NULL match neither branch.
			if (CommonUtils.isEmpty3(user_id)) {
				selection = "COLUMN_PRODUCT_ID=? AND COLUMN_GOODS_ID=? AND COLUMN_BUY_TYPE=?  AND length(COLUMN_USER_ID) = 0";
				selectionArgs = new String[] { pid, gid,
						String.valueOf(buy_type) };
			} else {
				selection = "COLUMN_PRODUCT_ID=? AND COLUMN_GOODS_ID=? AND COLUMN_BUY_TYPE=? AND COLUMN_USER_ID=?";
				selectionArgs = new String[] { pid, gid,
						String.valueOf(buy_type), user_id };
			}
			// The WHERE text is built only from the constant strings above, and every value goes
			// through the ? arguments in the same order as the placeholders.
			String sql = "select * from shop_cart where " + selection;
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			ItemShopCart shopCart = null;
			// Each matching row becomes a new ItemShopCart; columns are looked up by name, so
			// column order in the table does not matter.
			while (cursor.moveToNext()) {
				shopCart = new ItemShopCart();
				shopCart.setCarID(cursor.getString(cursor
						.getColumnIndex("COLUMN_CAR_ID")));
				shopCart.setGoodsID(cursor.getString(cursor
						.getColumnIndex("COLUMN_GOODS_ID")));
				shopCart.setProductID(cursor.getString(cursor
						.getColumnIndex("COLUMN_PRODUCT_ID")));
				shopCart.setName(cursor.getString(cursor
						.getColumnIndex("COLUMN_NAME")));
				shopCart.setImage(cursor.getString(cursor
						.getColumnIndex("COLUMN_IMAGE")));
				shopCart.setPrice(cursor.getString(cursor
						.getColumnIndex("COLUMN_PRICE")));
				shopCart.setDisprice(cursor.getString(cursor
						.getColumnIndex("COLUMN_DISPRICE")));
				shopCart.setBuyNum(cursor.getString(cursor
						.getColumnIndex("COLUMN_BUY_NUM")));
				shopCart.setBuyType(cursor.getInt(cursor
						.getColumnIndex("COLUMN_BUY_TYPE")));
				shopCart.setStockNum(cursor.getString(cursor
						.getColumnIndex("COLUMN_STOCK_NUM")));
				shopCart.setStatu(cursor.getInt(cursor
						.getColumnIndex("COLUMN_STATUS")));
				shopCart.setOver_time(cursor.getString(cursor
						.getColumnIndex("COLUMN_OVER_TIME")));
				shopCart.setUserId(cursor.getString(cursor
						.getColumnIndex("COLUMN_USER_ID")));
				shopCart.setAttr(cursor.getString(cursor
						.getColumnIndex("COLUMN_ATTR")));
				shopCarts.add(shopCart);
			}
			cursor.close();
		}
		// The list may be empty, but it is non-null once gid is non-null.
		return shopCarts;
	}

	/**
	 * Loads the whole cart of one user. A null id returns null, while "" loads the rows stored
	 * with an empty user id.
	 */
	public List<ItemShopCart> findByUser(String user_id) {
		if (user_id == null) {
			return null;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ItemShopCart> shopCarts = new ArrayList<ItemShopCart>();
		String[] selectionArgs = null;
		if (db.isOpen()) {
			String selection;
			// The empty-user branch has no placeholder, so selectionArgs stays null for rawQuery.
			if (CommonUtils.isEmpty3(user_id)) {
				selection = "length(COLUMN_USER_ID) = 0";
			} else {
				selection = "COLUMN_USER_ID=?";
				selectionArgs = new String[] { user_id };
			}
			String sql = "select * from shop_cart where " + selection;
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			ItemShopCart shopCart = null;
			while (cursor.moveToNext()) {
				shopCart = new ItemShopCart();
				shopCart.setBuyType(cursor.getInt(cursor
						.getColumnIndex("COLUMN_BUY_TYPE")));
				shopCart.setCarID(cursor.getString(cursor
						.getColumnIndex("COLUMN_CAR_ID")));
				shopCart.setGoodsID(cursor.getString(cursor
						.getColumnIndex("COLUMN_GOODS_ID")));
				shopCart.setProductID(cursor.getString(cursor
						.getColumnIndex("COLUMN_PRODUCT_ID")));
				shopCart.setBuyNum(cursor.getString(cursor
						.getColumnIndex("COLUMN_BUY_NUM")));
				shopCart.setName(cursor.getString(cursor
						.getColumnIndex("COLUMN_NAME")));
				shopCart.setImage(cursor.getString(cursor
						.getColumnIndex("COLUMN_IMAGE")));
				shopCart.setPrice(cursor.getString(cursor
						.getColumnIndex("COLUMN_PRICE")));
				shopCart.setDisprice(cursor.getString(cursor
						.getColumnIndex("COLUMN_DISPRICE")));
				shopCart.setStockNum(cursor.getString(cursor
						.getColumnIndex("COLUMN_STOCK_NUM")));
				shopCart.setStatu(cursor.getInt(cursor
						.getColumnIndex("COLUMN_STATUS")));
				shopCart.setOver_time(cursor.getString(cursor
						.getColumnIndex("COLUMN_OVER_TIME")));
				shopCart.setUserId(cursor.getString(cursor
						.getColumnIndex("COLUMN_USER_ID")));
				shopCart.setAttr(cursor.getString(cursor
						.getColumnIndex("COLUMN_ATTR")));
				shopCarts.add(shopCart);
			}
			cursor.close();
		}
		return shopCarts;
	}

	/**
	 * Sets user_id on every row whose COLUMN_USER_ID is an empty string and returns how many rows
	 * changed, so 3 such rows give 3; a null id changes nothing and returns 0.
	 */
	public int bindUser(String user_id) {
		int count = 0;
		if (user_id != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause;
			whereClause = "length(COLUMN_USER_ID) = 0";
			ContentValues values = new ContentValues();
			values.put("COLUMN_USER_ID", user_id);
			if (db.isOpen()) {
				count = db.update("shop_cart", values,
						whereClause, null);
			}
		}
		return count;
	}

	/**
	 * Overwrites every column except COLUMN_CAR_ID on the row whose car id matches, and returns
	 * the number of rows changed; 0 means no row had that car id.
	 */
	public int update(ItemShopCart shopCart) {
		int count = 0;
		if (shopCart != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = "COLUMN_CAR_ID = ?";
			ContentValues values = new ContentValues();
			values.put("COLUMN_GOODS_ID", shopCart.getGoodsID());
			values.put("COLUMN_PRODUCT_ID", shopCart.getProductID());
			values.put("COLUMN_NAME", shopCart.getName());
			values.put("COLUMN_IMAGE", shopCart.getImage());
			values.put("COLUMN_PRICE", shopCart.getPrice());
			values.put("COLUMN_DISPRICE", shopCart.getDisprice());
			values.put("COLUMN_BUY_NUM", shopCart.getBuyNum());
			values.put("COLUMN_BUY_TYPE", shopCart.getBuyType());
			values.put("COLUMN_STOCK_NUM", shopCart.getStockNum());
			values.put("COLUMN_STATUS", shopCart.getStatu());
			values.put("COLUMN_OVER_TIME", shopCart.getOver_time());
			values.put("COLUMN_USER_ID", shopCart.getUserId());
			values.put("COLUMN_ATTR", shopCart.getAttr());
			if (db.isOpen()) {
				count = db.update("shop_cart", values,
						whereClause, new String[] { shopCart.getCarID() });
			}
		}
		return count;
	}

	/**
	 * Removes the row with this car id and returns how many rows were deleted, which is 0 for a
	 * null id, a closed database or an unknown id.
	 */
	public int delete(String carId) {
		int count = 0;
		if (carId != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = "COLUMN_CAR_ID = ?";
			if (db.isOpen()) {
				count = db.delete("shop_cart", whereClause,
						new String[] { carId });
			}
		}
		return count;
	}

}
