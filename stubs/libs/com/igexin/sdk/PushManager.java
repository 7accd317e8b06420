// Stand-in for the Getui push SDK, which no registry serves: gives this process a client id and delivers it, and payloads a test hands in, by broadcast.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
	/** The action the app's receiver listens for. */
	public static final String ACTION = "com.igexin.sdk.action.YOUR_APP_ID";

	private static PushManager instance;

	private String clientId;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** Reports the client id a second later, as the push service does once it has registered. */
	public void initialize(final Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				context.sendBroadcast(new Intent(ACTION).putExtra("action", "clientid").putExtra("clientid", clientId));
			}
		}, 1000);
	}

	/** Null until initialize. */
	public String getClientid(Context context) {
		return clientId;
	}

	/** For tests: delivers a push message as the push service would. */
	public void sendPayload(Context context, String taskid, String messageid, byte[] data) {
		context.sendBroadcast(new Intent(ACTION).putExtra("action", "payload").putExtra("taskid", taskid)
				.putExtra("messageid", messageid).putExtra("payload", data));
	}
}
