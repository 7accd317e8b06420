/*
 * Routes in-app notice broadcasts to one of nine listener methods chosen by the notice's type
 * number. Only the "ACTION_TA_MESSAGE" action is handled, and the notice is read from the extra
 * keyed by NoticeInfo's simple class name. For example, a notice whose getType() returns 4 reaches
 * onType4Notice and no other method.
 */
package com.pelvitec.taoai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.taoai.model.version22.NoticeInfo;

public class TAMessageBroacastReceiver extends BroadcastReceiver{
	
	private TAMessageListener listener;
	
	public interface TAMessageListener {
		void onType1Notice(NoticeInfo info);
		void onType2Notice(NoticeInfo info);
		void onType3Notice(NoticeInfo info);
		void onType4Notice(NoticeInfo info);
		void onType5Notice(NoticeInfo info);
		void onType6Notice(NoticeInfo info);
		void onType7Notice(NoticeInfo info);
		void onType8Notice(NoticeInfo info);
		void onType9Notice(NoticeInfo info);
	}
	
	public TAMessageBroacastReceiver(TAMessageListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Because of this check, the later calls need no null tests on the intent or the listener.
		if (intent == null || listener == null)
			return;
			
		String action = intent.getAction();
		if ("ACTION_TA_MESSAGE".equals(action)) {
			NoticeInfo info = (NoticeInfo)intent.getSerializableExtra(NoticeInfo.class.getSimpleName());
			// A broadcast without a notice extra is dropped instead of reaching a listener method.
			if (info == null)
				return;
			
			// A type outside 1 to 9 matches no case, so the notice is dropped without any
			// callback.
			switch (info.getType()) {
			case 1:
				listener.onType1Notice(info);
				break;
			case 2:
				listener.onType2Notice(info);
				break;
			case 3:
				listener.onType3Notice(info);
				break;
			case 4:
				listener.onType4Notice(info);
				break;
			case 5:
				listener.onType5Notice(info);
				break;
			case 6:
				listener.onType6Notice(info);
				break;
			case 7:
				listener.onType7Notice(info);
				break;
			case 8:
				listener.onType8Notice(info);
				break;
			case 9:
				listener.onType9Notice(info);
				break;
			}
		}
	}

}
