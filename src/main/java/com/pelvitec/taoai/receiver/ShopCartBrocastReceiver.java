/*
 * Passes the cart item carried by an add-to-cart broadcast to the listener set at construction,
 * and ignores every other action.
 */
package com.pelvitec.taoai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.util.CommonUtils;

public class ShopCartBrocastReceiver extends BroadcastReceiver{
	
	private ShopCartListener listener;
	
	public interface ShopCartListener {
		void onItemAddedToCart(ItemShopCart item);
	}
	
	public ShopCartBrocastReceiver(ShopCartListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Leaving early on an empty action keeps the following equals call from running on null.
		if (CommonUtils.isEmpty3((Object) action))
			return;
		
		if (action.equals("ACTION_ADD_SHOPCART")) {
			// The item is read under ItemShopCart's simple class name, so the sender must use that
			// key; a missing extra is passed on as null.
			ItemShopCart item= (ItemShopCart)intent.getSerializableExtra(ItemShopCart.class.getSimpleName());
			if (listener != null) {
				listener.onItemAddedToCart(item);
			}
		}
	}

}
