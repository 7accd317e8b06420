/*
 * Dialog holding a single image view that callers fill from a drawable resource, either with
 * setImage alone or together with show through showImage.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;
import android.widget.ImageView;

import com.pelvitec.app.widget.dialog.BaseDialog;
import com.pelvitec.taoai.R;

public class ImageDialog extends BaseDialog {
	
	/**
	 * Public, so callers can also set the image on it directly.
	 */
	public ImageView imageView;

	public ImageDialog(Context context) {
		super(context, R.layout.dialog_image);
		bindViews();
	}
	
	private void bindViews() {
		imageView = (ImageView)dialog.findViewById(R.id.di_image);
	}
	
	public void setImage(int resId) {
		imageView.setImageResource(resId);
	}
	
	public void showImage(int resId) {
		setImage(resId);
		this.show();
	}
}
