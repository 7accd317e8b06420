/*
 * Forwards broadcast intents to a listener, choosing by the "action" extra: "payload" hands over
 * the task id, message id and bytes, and "clientid" hands over the client id.
 */
package com.pelvitec.taoai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 个推消息广播：透传消息和clientid
 */
public class GTMessageBroacastReceiver extends BroadcastReceiver{
	
	public GTMessageListener listener;
	
	public interface GTMessageListener {
		void onPayload(String taskid, String messageid, byte[] data);
		void onClientId(String clientid);
	}
	
	public GTMessageBroacastReceiver(GTMessageListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getStringExtra("action");
		// With no listener or no action extra the broadcast is dropped, and actions other than
		// these two are ignored as well.
		if (listener == null || action == null)
			return;
		
		if (action.equals("payload")) {
			listener.onPayload(intent.getStringExtra("taskid"), intent.getStringExtra("messageid"), intent.getByteArrayExtra("payload"));
		} else if (action.equals("clientid")) {
			listener.onClientId(intent.getStringExtra("clientid"));
		}
	}

}
