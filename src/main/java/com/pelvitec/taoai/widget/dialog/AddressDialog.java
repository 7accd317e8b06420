/*
 * Lets the user pick one of two server addresses. Choosing an item rewrites the shared AppConfig
 * host and debug flag, then broadcasts a force-refresh action so that other components can react
 * to the switch.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.pelvitec.app.ActionManager;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.widget.dialog.SubSelectDialog;
import com.pelvitec.taoai.AppConstants;

public class AddressDialog extends SubSelectDialog {

	public AddressDialog(Context context) {
		super(context);
		// The position checks in onItemClick depend on this order: the first item maps to
		// webBaseUrl with debug on, and the second maps to apiBaseUrl with debug off.
		addItem("内部地址");
		addItem("外部地址");
		refresh();
		setEnsureClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dismiss();
				// Any other position leaves AppConfig unchanged, but the broadcast below is still
				// sent.
				if(position == 0){
					AppConfig.getInstance().setHost(AppConstants.webBaseUrl);
					AppConfig.getInstance().setDebug(true);
				}else if(position == 1){
					AppConfig.getInstance().setHost(AppConstants.apiBaseUrl);
					AppConfig.getInstance().setDebug(false);
				}
				findViews();
			}
		});
	}
	
	// Notifies the app that the host has been switched
	private void findViews(){
		Intent intent = new Intent();
		intent.setAction(ActionManager.getInstance().getForceRefreshAction());
		dialog.getContext().sendBroadcast(intent);
	}

}
