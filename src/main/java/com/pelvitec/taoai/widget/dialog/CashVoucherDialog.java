/*
 * Shows a cash voucher's image, name and expiry date, with two buttons that hand the voucher to a
 * CashVoucherListener for checking or sharing. Views are looked up once in the constructor.
 * fillData then fills them from the current ShakeWin whenever one is supplied, either at
 * construction or through setVoucher.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.BaseDialog;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.ShakeWin;

public class CashVoucherDialog extends BaseDialog implements OnClickListener {

	private CashVoucherListener listener;
	private ImageView imageView;
	private SITextView contentView;
	private SITextView outOfDateView;
	private SITextView checkButton;
	private SITextView shareButton;

	private ShakeWin voucher;


	/**
	 * With this constructor the views stay empty until setVoucher is called.
	 */
	public CashVoucherDialog(Context context) {
		super(context, R.layout.dialog_cash_voucher);
		bindViews();
		bindListeners();
	}

	public CashVoucherDialog(Context context, ShakeWin voucher) {
		super(context, R.layout.dialog_cash_voucher);
		
		this.voucher = voucher;
		bindViews();
		bindListeners();
		fillData();
	}
	
	public void setListener(CashVoucherListener listener){
		this.listener = listener;
	}

	private void bindViews() {
		imageView = (ImageView) dialog.findViewById(R.id.dcv_image);
		contentView = (SITextView) dialog.findViewById(R.id.dcv_content);
		outOfDateView = (SITextView) dialog.findViewById(R.id.dcv_out_of_date);
		
		checkButton = (SITextView) dialog
				.findViewById(R.id.dcv_check_cash_voucher);
		shareButton = (SITextView) dialog.findViewById(R.id.dcv_share);

	}

	private void bindListeners() {
		checkButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}
	
	private void fillData(){
		if(voucher != null){
			// Prices other than 5, 10 or 20 fall back to the five-yuan image; for example "10.0"
			// parses to 10 and selects the ten-yuan image. A non-numeric price makes parseFloat
			// throw NumberFormatException.
			int resId = R.drawable.five_yuan_cash;
			float price = Float.parseFloat(voucher.getPrice());
			if(5 == price){
				resId = R.drawable.five_yuan_cash;
			}
			else if(10 == price){
				resId = R.drawable.ten_yuan_cash;
			}
			else if(20 == price){
				resId = R.drawable.twenty_yuan_cash;
			}
			
			ImageLoader.getInstance().displayImage("drawable://"+resId, imageView);
			
			
			contentView.setText(voucher.getName());
			// over_time is treated as seconds and multiplied by 1000 before formatting, so for
			// example 1500000000 becomes 1500000000000.
			outOfDateView.setText("过期时间：" + TimeUtils.formatDotDate(Long.parseLong(voucher.getOver_time()) * 1000));
		}
	}
	
	public void setVoucher(ShakeWin voucher){
		this.voucher = voucher;
		fillData();
	}
	

	@Override
	public void onClick(View v) {
		// With no listener set, both buttons do nothing; neither one dismisses the dialog.
		switch (v.getId()) {
		case R.id.dcv_check_cash_voucher:
			if(listener != null){
				listener.onCheck(voucher);
			}
			break;
		case R.id.dcv_share:
			if(listener != null){
				listener.onShare(voucher);
			}
			break;
		}
	}
	
	public interface CashVoucherListener{
		public void onShare(ShakeWin voucher);
		public void onCheck(ShakeWin voucher);
	}
}
