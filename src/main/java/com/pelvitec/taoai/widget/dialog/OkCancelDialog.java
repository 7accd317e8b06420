/*
 * Two-button dialog whose title and button texts come from setupDialog. Either button dismisses it
 * and then reports to an OkCancelListener, passing this dialog so that a shared listener can tell
 * which one fired.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;
import android.view.View;

import com.pelvitec.app.widget.dialog.BaseDialog;
import com.pelvitec.app.widget.dialog.EnsureDialog;

public class OkCancelDialog extends EnsureDialog {
	
	private OkCancelListener listener3;
	
	
	public interface OkCancelListener{
		void onOk(BaseDialog dialog);
		void onCancel(BaseDialog dialog);
	}

	public OkCancelDialog(Context context) {
		super(context);
		findViews();
	}
	
	/**
	 * Until this is called, listener3 is null and the buttons only dismiss the dialog.
	 */
	public void setupDialog(OkCancelListener listener, String title, String okButtonText, String cancelButtonText){
		listener3 = listener;
		setTextAt(100, title);
		setTextAt(101, okButtonText);
		setTextAt(102, cancelButtonText);
	}
	

	
	
	private void findViews() {
		this.setOnButtonClickListener(new OnEnsureClickListener() {
			
			@Override
			public void onRightClick(View v) {
				// The right button means cancel and the left means ok.
				dismiss();
				if(listener3!=null)listener3.onCancel(OkCancelDialog.this);
				
			}
			
			@Override
			public void onLeftClick(View v) {
				dismiss();
				if(listener3!=null)listener3.onOk(OkCancelDialog.this);
				
			}
		});
	}

	


}
