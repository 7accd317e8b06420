/*
 * Shows a ShakeWin goods item with its image, name, a fixed zero discount price, original price
 * and expiry, plus two buttons that pass the goods to a GoodsListener. Touching outside the dialog
 * and the back key are both blocked, so the user has to press a button. Nothing in this class
 * dismisses the dialog, so closing it is up to the listener or the caller.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.BaseDialog;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.ShakeWin;
import com.pelvitec.taoai.util.CommonUtils;

public class GoodsDialog extends BaseDialog implements OnKeyListener,
		OnClickListener {

	private GoodsListener listener;
	private ImageView imageView;
	private SITextView nameView;
	private SITextView discountPriceView;
	private SITextView originalPriceView;
	private SITextView outOfDateView;
	private SITextView noButton;
	private SITextView addButton;

	private ShakeWin goods;

	/**
	 * The views start empty; setGoods must be called to fill them.
	 */
	public GoodsDialog(Context context) {
		super(context, R.layout.dialog_goods);
		bindViews();
		bindListeners();
	}

	public void setListener(GoodsListener listener) {
		this.listener = listener;
	}
	
	
	public void setGoods(ShakeWin goods){
		this.goods = goods;
		fillData();
	}

	private void bindViews() {
		imageView = (ImageView) dialog.findViewById(R.id.dg_image);
		nameView = (SITextView) dialog.findViewById(R.id.dg_name);
		discountPriceView = (SITextView) dialog
				.findViewById(R.id.dg_discount_price);
		originalPriceView = (SITextView) dialog
				.findViewById(R.id.dg_original_price);
		outOfDateView = (SITextView) dialog.findViewById(R.id.dg_out_of_date);
		noButton = (SITextView) dialog.findViewById(R.id.dg_nill);
		addButton = (SITextView) dialog.findViewById(R.id.dg_add);

	}

	private void bindListeners() {
		noButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		setCanceledOnOutside(false);
		setKeyListener(this);
	}

	private void fillData() {
		if (goods != null) {
			ImageLoader.getInstance().displayImage(goods.getImage(), imageView);
			nameView.setText(goods.getName());
			// The discount price is always shown as ￥0, whatever the goods' price is.
			discountPriceView.setText("￥0");
	
			//类型为3且价格不为空时，显示原价并设置删除线
			if(goods.getType() == 3  && !CommonUtils.isEmpty3(goods.getPrice())){
				originalPriceView.setText("￥" + goods.getPrice());
				originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			//类型为2时隐藏原价
			else if(goods.getType() == 2){
				// Types other than 2 and 3, and type 3 with an empty price, leave this view's text
				// and visibility as they were.
				originalPriceView.setVisibility(View.GONE);
			}
			// over_time is in seconds; multiplying by 1000 gives milliseconds, for example
			// 1600000000 becomes 1600000000000.
			outOfDateView.setText("过期时间："
					+ TimeUtils.formatDotDate(Long.parseLong(goods.getOver_time()) * 1000));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dg_nill:
			if (listener != null) {
				listener.onNo(goods);
			}
			break;
		case R.id.dg_add:
			if (listener != null) {
				listener.onAdd(goods);
			}
			break;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 点击返回键，不消失对话框
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the dialog stays open; other keys fall
			// through to default handling.
			return true;
		}
		return false;
	}

	public interface GoodsListener {
		public void onNo(ShakeWin goods);

		public void onAdd(ShakeWin goods);
	}

}
