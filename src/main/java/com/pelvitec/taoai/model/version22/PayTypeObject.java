/*
 * Wraps one payment-method row: a clickable view, an image whose selected state marks the choice,
 * and the payment type it stands for. The constructor installs a click handler that calls
 * onPreClick, then marks this row selected, then calls onPostClick with the type. A listener can
 * therefore clear the other rows in onPreClick before this row is checked.
 */
package com.pelvitec.taoai.model.version22;

import android.view.View;
import android.widget.ImageView;

import com.pelvitec.taoai.model.PaymentType;

/**
*
* @Description  支付方式单类
*
*/
public class PayTypeObject {

	private View item;	//	支付方式
	private ImageView selector;	//	选择框
	private PaymentType type;	//	支付方式参数
	
	private onClickPaymentItem listener;	//支付方式选择监听器
	
	public interface onClickPaymentItem {
		/** 被选中之前的回调 */
		void onPreClick(View clickedView);
		
		/** 被选中之后的回调 */
		void onPostClick(View clickedView, PaymentType type);
	}
	
	public PayTypeObject(View item, ImageView selector, PaymentType type) {
		this.item = item;
		this.selector = selector;
		this.type = type;
		init();
	}
	
	private void init() {
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPreClick(v);
				}
				
				// A click never toggles the row, so a row that is already selected stays selected.
				if (!isSelected()) {
					setSelected(true);
				}
				
				if (listener != null) {
					listener.onPostClick(v, type);
				}
			}
		});
	}

	public void setOnClickListener(onClickPaymentItem listener) {
		this.listener = listener;
	}

	public boolean isSelected() {
		// With no selector image the row always reports unselected, and setSelected does nothing.
		if (selector != null) {
			return selector.isSelected();
		} else {
			return false;
		}
	}

	public void setSelected(boolean b) {
		if (selector != null) {
			selector.setSelected(b);
		}
	}

	public PaymentType getPaymentType() {
		return type;
	}
}
