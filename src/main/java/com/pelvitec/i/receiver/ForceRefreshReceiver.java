/*
 * Broadcast receiver that turns one action into a callback. When ToastUtils.isEmpty2 rejects the
 * action and the action equals ActionManager's force-refresh action, it calls the listener's
 * onRefresh with true, and it ignores every other action.
 */
package com.pelvitec.i.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.app.ActionManager;
import com.pelvitec.app.util.ToastUtils;

/**
 * 
 * @describe 强制刷新广播
 */
public class ForceRefreshReceiver extends BroadcastReceiver{
	public interface RefreshListener {
		public void onRefresh(boolean isForceRefresh);
	}
	
	private RefreshListener listener;
	
	public ForceRefreshReceiver(RefreshListener refreshListener) {
		this.listener = refreshListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(!ToastUtils.isEmpty2(action) && ActionManager.getInstance().getForceRefreshAction().equals(action)) {
			// A receiver built with a null listener drops matching broadcasts silently.
			if(listener != null) {
				//强制刷新数据
				listener.onRefresh(true);
			}
		}
	}
}
