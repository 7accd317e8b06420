/*
 * Yes/no confirmation dialog: setupDialog supplies the title and a ConfirmListener, and either
 * button dismisses the dialog before reporting the choice.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;
import android.view.View;

import com.pelvitec.app.widget.dialog.EnsureDialog;

public class ConfirmDialog extends EnsureDialog {
	
	private ConfirmListener listener2;
	
	
	public interface ConfirmListener{
		void onConfirm();
		void onCancel();
	}

	public ConfirmDialog(Context context) {
		super(context);
		findViews();
	}
	
	/**
	 * Until this is called, listener2 is null and a click only dismisses the dialog.
	 */
	public void setupDialog(ConfirmListener listener, String title){
		listener2 = listener;
		setTextAt(100, title);
		setTextAt(101, "确定");
		setTextAt(102, "取消");
	}
	

	
	
	private void findViews() {
		this.setOnButtonClickListener(new OnEnsureClickListener() {
			
			@Override
			public void onRightClick(View v) {
				// The right button means cancel and the left means confirm.
				dismiss();
				if(listener2!=null)listener2.onCancel();
				
			}
			
			@Override
			public void onLeftClick(View v) {
				dismiss();
				if(listener2!=null)listener2.onConfirm();
				
			}
		});
	}

	


}
