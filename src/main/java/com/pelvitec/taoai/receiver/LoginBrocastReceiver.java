/*
 * Turns login-related broadcasts into listener calls: login success carries the user, login
 * failure carries an int code, and logout carries nothing. Actions other than these three are
 * ignored.
 */
package com.pelvitec.taoai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.util.CommonUtils;

public class LoginBrocastReceiver extends BroadcastReceiver{
	
	/**
	 * The field is public, so the listener can be swapped or cleared after construction; every
	 * branch checks it for null.
	 */
	public LoginListener listener;
	
	public interface LoginListener {
		void onLoginSuccess(User item);
		void onLoginFailed(int code);
		void onLogout();
	}
	
	public LoginBrocastReceiver(LoginListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The method returns early when CommonUtils.isEmpty3 reports the action empty, before
		// action.equals is ever called on it.
		if (CommonUtils.isEmpty3((Object) action))
			return;
		
		if (action.equals("ACTION_LOGIN_SUCCESS")) {
			// The user is read under User's simple class name, so the sender must use that key.
			User item= (User)intent.getSerializableExtra(User.class.getSimpleName());
			if (listener != null) {
				listener.onLoginSuccess(item);
			}

		} else if (action.equals("ACTION_LOGIN_FAILED")) {
			// A failure broadcast without a "code" extra reports -1.
			int code = intent.getIntExtra("code", -1);
			if (listener != null) {
				listener.onLoginFailed(code);
			}
		} else if (action.equals("ACTION_LOGOUT")) {
			if (listener != null) {
				listener.onLogout();
			}
		}
	}

}
