/*
 * Passes the refreshed user carried by a refresh-info broadcast to the listener set at
 * construction, and ignores every other action.
 */
package com.pelvitec.taoai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.util.CommonUtils;

public class RefreshInfoBrocastReceiver extends BroadcastReceiver{
	
	private RefreshInfoListener listener;
	
	public interface RefreshInfoListener {
		void onInfoRefreshed(User user);
	}
	
	public RefreshInfoBrocastReceiver(RefreshInfoListener l) {
		this.listener = l;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Empty actions are dropped before equals is called, so a null action does not throw.
		if (CommonUtils.isEmpty3((Object) action))
			return;
		
		if (action.equals("ACTION_REFRESH_INFO")) {
			// A missing extra under User's simple class name reaches the listener as null.
			User user = (User)intent.getSerializableExtra(User.class.getSimpleName());
			if (listener != null) {
				listener.onInfoRefreshed(user);
			}
		}
	}

}
