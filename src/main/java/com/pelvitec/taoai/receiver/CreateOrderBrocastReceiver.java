/*
 * Receives broadcasts and, for the order-created action only, passes the attached order to the
 * listener given at construction.
 */
package com.pelvitec.taoai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.taoai.model.Order;

public class CreateOrderBrocastReceiver extends BroadcastReceiver{
	
	private OrderCreatedListener listener;
	
	public interface OrderCreatedListener {
		void onOrderCreated(Order order);
	}

	public CreateOrderBrocastReceiver(OrderCreatedListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Calling equals on the literal means a null action is ignored without throwing, like any
		// other action.
		if (!"ACTION_CREATE_ORDER".equals(action))
			return;
		
		if (listener != null) {
			// The order is read under the key Order's simple class name, so the sender must use
			// the same key; a missing extra reaches the listener as null.
			Order order = (Order)intent.getSerializableExtra(Order.class.getSimpleName());
			listener.onOrderCreated(order);
		}
	}

}
