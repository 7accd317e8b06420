/*
 * Asks the user to confirm deleting a shopping-cart item. On confirm it passes the item and list
 * position stored by setItem to the DeleteGoodsListener given at construction.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;
import android.view.View;

import com.pelvitec.app.widget.dialog.EnsureDialog;
import com.pelvitec.taoai.model.ItemShopCart;

public class DeleteGoodsDialog extends EnsureDialog {

	public static interface DeleteGoodsListener {
		public void onDelete(ItemShopCart data, int position);
	}
	
	private DeleteGoodsListener callback;
	private ItemShopCart item;
	private int position;

	public DeleteGoodsDialog(Context context, DeleteGoodsListener callBack) {
		super(context);
		callback = callBack;
		findViews();
	}
	
	/**
	 * These values stay until the next call, so one dialog can serve many rows; before any call,
	 * item is null and position is 0.
	 */
	public void setItem(ItemShopCart data, int position){
		this.item = data;
		this.position = position;
	}

	private void findViews() {
		setTextAt(100, "确定要删除这个商品？");
		setTextAt(101, "确定");
		setTextAt(102, "取消");
		setOnButtonClickListener(new OnEnsureClickListener() {

			@Override
			public void onRightClick(View v) {
				dismiss();
			}

			@Override
			public void onLeftClick(View v) {
				dismiss();
				callback.onDelete(item, position);
			}
		});
	}
}
