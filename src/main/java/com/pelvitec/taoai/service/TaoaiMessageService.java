/*
 * Background service that takes push payloads from the push SDK, caches them by notice id,
 * rebroadcasts each one in the app and posts a system notification when another app's activity is
 * on top. onCreate must run first: it publishes the static instance and registers both receivers,
 * and onDestroy unregisters them. The push listener turns payloads into notices and uploads new
 * client ids. The login listener stores the user and uploads the current client id. Other
 * components reach the instance to count or cancel cached notices by type.
 */
package com.pelvitec.taoai.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.model.version21.NoticeStruct;
import com.pelvitec.taoai.model.version22.NoticeInfo;
import com.pelvitec.taoai.receiver.GTMessageBroacastReceiver;
import com.pelvitec.taoai.receiver.LoginBrocastReceiver;

import java.util.List;

import org.apache.http.Header;

public class TaoaiMessageService extends Service{
	
	/**
	 * Set in onCreate, so getInstance returns null until the service has been created.
	 */
	private static TaoaiMessageService instance;
	/**
	 * Cache of notices keyed by notice id, created lazily by cacheNotice; entries leave only
	 * through cancelNotices.
	 */
	private SparseArray<NoticeStruct> noticeStructs;
	
	public static TaoaiMessageService getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		gtReceiver = new GTMessageBroacastReceiver(gtListener);
		loginReceiver = new LoginBrocastReceiver(loginListener);
		
		// Both receivers are registered with this one filter, so each receives the push SDK action
		// as well as ACTION_LOGIN_SUCCESS.
		IntentFilter filter = new IntentFilter("com.igexin.sdk.action.YOUR_APP_ID");
		filter.addAction("ACTION_LOGIN_SUCCESS");
		registerReceiver(gtReceiver, filter);
		// The login broadcast carries the user to save, so other apps may not send it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, filter);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	private GTMessageBroacastReceiver gtReceiver;
	private GTMessageBroacastReceiver.GTMessageListener gtListener = new GTMessageBroacastReceiver.GTMessageListener() {
		@Override
		public void onPayload(String taskid, String messageid, byte[] data) {
			onPayloadReceived(data);
		}
		
		@Override
		public void onClientId(String clientid) {
			uploadClientId(clientid);
		}
	};
	
	private LoginBrocastReceiver loginReceiver = null;
	private LoginBrocastReceiver.LoginListener loginListener = new LoginBrocastReceiver.LoginListener() {
		@Override
		public void onLogout() {}
		
		@Override
		public void onLoginSuccess(User user) {
			CurrentUser.saveUser(TaoaiMessageService.this, user);

			String cid = PushManager.getInstance().getClientid(TaoaiMessageService.this);
			// The id is uploaded only when the SDK already holds one; otherwise onClientId uploads
			// it when it arrives.
			if (!ToastUtils.isEmpty2(cid)) {
				uploadClientId(cid);
			}
		}
		
		@Override
		public void onLoginFailed(int code) {}
	};
	
	//	收到推送消息
	private void onPayloadReceived(byte[] data) {
		if (data == null)
			return;
		
		// Decodes with the platform default charset; malformed JSON makes Gson throw before
		// anything is cached or broadcast.
		String msg = new String(data);
		Gson gson = new Gson();
		
		NoticeInfo noticeInfo = gson.fromJson(msg, NoticeInfo.class);
		// Caching and the in-app broadcast happen for every payload, but the system notification
		// is shown only when isAppInBackground reports true.
		int noticeId = cacheNotice(noticeInfo);
		broadcastNotice(noticeInfo);
		
		if (isAppInBackground(this))
			showNotification(this, noticeInfo, noticeId);
		
		Log.d(TaoaiMessageService.class.getSimpleName(), "Got Payload:" + msg);
	}
	
	private int cacheNotice(NoticeInfo noticeInfo) {
		long msgtime = System.currentTimeMillis();
		// The id is the hash of the millisecond time string; for example "1000" hashes to 1507423.
		// Two payloads within the same millisecond get the same id, so the later one replaces the
		// earlier in the cache.
		int noticeId = String.valueOf(msgtime).hashCode();
		
		if (noticeStructs == null) {
			noticeStructs = new SparseArray<NoticeStruct>();
		}
		
		noticeStructs.put(noticeId, new NoticeStruct(noticeId, noticeInfo));
		return noticeId;
	}
	
	private void uploadClientId(String cliendid) {
		// With no logged-in user an empty user id is sent, so the client id is still registered.
		String userid = "";
		if (CurrentUser.user != null) {
			userid = CurrentUser.user.getUserID();
		}
		
		// The server response is ignored on every path.
		UserManager.getInstance().requestAsync("user_add_client_id", new String[] { cliendid, userid }, new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>(){}.getType()) {
			@Override
			public void onStart() { }
			@Override
			public void onCancel() { }
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString, SIData<Void> response) { }
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString,
					SIData<Void> response) {
				
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) { }
		});
	}
	
	private void broadcastNotice(NoticeInfo info) {
		Intent intent = new Intent("ACTION_TA_MESSAGE");
		// Receivers read the notice from the extra named after the NoticeInfo class simple name.
		intent.putExtra(NoticeInfo.class.getSimpleName(), info);
		sendBroadcast(intent);
	}
	
	private void showNotification(Context context, NoticeInfo noticeInfo, int noticeId) {
		try {
			long msgtime = System.currentTimeMillis();
			PendingIntent pi = null;
			Context ctx = context.getApplicationContext();
			NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			intent.putExtra(NoticeInfo.class.getSimpleName(), noticeInfo);
			
			//	传递第二级页面的跳转数据
			switch (noticeInfo.getType()) {
			case 1:
				//	跳转到首页
				intent.putExtra("START_PAGER", 0);
				break;
			case 2:
				intent.putExtra("secondSkip", 2);
				break;
			case 3:
				intent.putExtra("secondSkip", 3);
				break;
			case 4:
				intent.putExtra("secondSkip", 4);
				break;
			case 5:
				intent.putExtra("secondSkip", 5);
				break;
			case 6:
				//	跳转到资讯
				intent.putExtra("START_PAGER", 2);
				break;
			case 7:
				intent.putExtra("secondSkip", 7);
				break;
			case 8:
				intent.putExtra("secondSkip", 8);
				break;
			case 9:
				intent.putExtra("secondSkip", 9);
				break;
			}
			
			Notification n = new Notification(R.drawable.icon_app, noticeInfo.getMessage(), msgtime);
			//	提示音
			n.defaults = Notification.DEFAULT_SOUND;
			
			String title = "淘爱";
			// Using noticeId as the request code gives each notice its own PendingIntent, so
			// FLAG_UPDATE_CURRENT does not overwrite another notice's extras.
			pi = PendingIntent.getActivity(ctx, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(ctx, title, noticeInfo.getMessage(), pi);
			n.flags = Notification.FLAG_AUTO_CANCEL;
			
			// The same id keys the cache, so cancelNotices can remove this notification by its
			// key.
			nm.notify(noticeId, n);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(gtReceiver);
		unregisterReceiver(loginReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static boolean isAppInBackground(Context context) {
	    ActivityManager am = (ActivityManager) context
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    // Only the most recent task is inspected; an empty list counts as foreground and returns
	    // false.
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        
	        //	通过包名判断应用是否在前台运行，若不在，则是后台运行
	        if (!topActivity.getPackageName().equals(context
	                .getPackageName())) {
	            return true;
	        }
	    }
	    
	    return false;
	}
	
	/**
	 * 通过消息类型取消通知
	 * @param type 消息类型
	 */
	public void cancelNotices(int type) {
		if (noticeStructs == null)
			return;
		
		NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		NoticeStruct ns = null;
		int key;
		// Each entry whose notice type matches has its notification cancelled and its cache entry
		// removed.
		for (int i = 0; i < noticeStructs.size(); i++) {
			key = noticeStructs.keyAt(i);
			ns = noticeStructs.valueAt(i);
			if (ns.getInfo().getType() == type) {
				nm.cancel(key);
				noticeStructs.remove(key);
				// Stepping back one slot makes sure the entry that moves into index i after the
				// removal is still checked.
				i--;
			}
		}
	}
	
	/**
	 * 统计通知类型条目
	 * @param type 类型
	 * @return 个数
	 */
	public int countNotices(int type) {
		if (noticeStructs == null)
			return 0;
		
		NoticeStruct ns = null;
		int count = 0;
		// Counts only cached entries, which persist until cancelNotices removes them for their
		// type.
		for (int i = 0; i < noticeStructs.size(); i++) {
			ns = noticeStructs.valueAt(i);
			if (ns.getInfo().getType() == type)
				count++;
		}
		
		return count;
	}
}
