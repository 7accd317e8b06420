/*
 * Shows one order as an inflated card. Each constructor runs initView once to build the layout,
 * and setOrder stores the order and calls updateView to fill in the order number, status, goods
 * count, fare, total and goods list. The order status decides which of up to three action buttons
 * appear, what they say, and which operation code each button's OperationClickListener carries. A
 * click maps that code to one OrderCallback method. The callback is read at click time, so
 * setOnOperationListener may be called before or after setOrder.
 */
package com.pelvitec.taoai.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.callback.OrderCallback;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.util.CommonUtils;

public class OrderView extends LinearLayout {
	private SITextView snText;
	private SITextView statusText;
	private SITextView totalGoodsText;
	private SITextView fareText;
	private SITextView totalPriceText;
	private SITextView button1;
	private SITextView button2;
	private SITextView button3;
	
	/**
	 * Receives the button actions; while it is null, clicks do nothing.
	 */
	private OrderCallback operationListener;
	
	private OrderGoodsListView goodsListView;
	
	private Order order;
	
	private View rootView;

	@SuppressWarnings("unused")
	private int initialStatus = 2;
	
	public OrderView(Context context) {
		super(context);
		initView();
	}

	public OrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	@SuppressLint("NewApi")
	public OrderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public void setOnOperationListener(OrderCallback listener) {
		operationListener = listener;
	}
	
	/**
	 * Passes straight through to the goods list found in initView, so it can be called any time
	 * after construction.
	 */
	public void setOnItemClickListener(OrderGoodsListView.OnOrderGoodsClickListener listener) {
		goodsListView.setOnItemClickListener(listener);
	}
	
	private void initView() {
		setOrientation(VERTICAL);
		// The layout is inflated without a parent, so the root's layout_ attributes are dropped
		// and addView below gives it this layout's default params.
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_order, null, false);
		
		snText = (SITextView) rootView.findViewById(R.id.vo_order_sn);
		statusText = (SITextView) rootView.findViewById(R.id.vo_order_status);
		totalGoodsText = (SITextView) rootView.findViewById(R.id.vo_total_goods);
		fareText = (SITextView) rootView.findViewById(R.id.vo_goods_fare);
		totalPriceText = (SITextView) rootView.findViewById(R.id.vo_total_price);
		button1 = (SITextView) rootView.findViewById(R.id.vo_button1);
		button2 = (SITextView) rootView.findViewById(R.id.vo_button2);
		button3 = (SITextView) rootView.findViewById(R.id.vo_button3);
		
		goodsListView = (OrderGoodsListView) rootView.findViewById(R.id.vo_listview);
		
		addView(rootView);
	}
	
	public void setOrder(Order order) {
		this.order = order;
		updateView();
	}
	
	/**
	 * A field whose value is empty keeps its earlier text, so a reused view can still show the
	 * last order's number, fare or total. A null order changes nothing at all.
	 */
	private void updateView() {
		if(order != null) {
			if(!CommonUtils.isEmpty3(order.getOrder_sn()))
				snText.setText(new StringBuilder(getResources().getString(R.string.order_sn_label)).append(order.getOrder_sn()).toString());
			
			// Stays -1 when the status matches no case, which leaves the status text and all three
			// buttons as they were.
			int rId = -1;
			// Every case sets the visibility of all three buttons, so buttons left over from an
			// earlier order are hidden. The codes given to OperationClickListener are 1 logistics,
			// 2 delete, 3 comment, 4 remind dispatch, 5 pay and 6 cancel.
			switch(order.getOrder_statu()) {
			case 3://未付款
				rId = R.string.order_status_unpay;
				
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				button3.setVisibility(View.GONE);
				button1.setText(getResources().getString(R.string.go_pay));
				button2.setText(getResources().getString(R.string.cancel_order));
				
				button1.setOnClickListener(new OperationClickListener(order, 5));
				button2.setOnClickListener(new OperationClickListener(order, 6));
				break;
			case 1://未发货
				rId = R.string.order_status_undispatch;
				
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button3.setVisibility(View.GONE);
				
				button1.setText(getResources().getString(R.string.remind_dispatch));

				button1.setOnClickListener(new OperationClickListener(order, 4));
				// Only cash-on-delivery orders (pay code "cod") also get a cancel button here; for
				// any other order, button2 stays hidden as set above.
				if("cod".equals(order.getPay_code())) {
					button2.setVisibility(View.VISIBLE);
					button2.setText(getResources().getString(R.string.cancel_order));
					button2.setOnClickListener(new OperationClickListener(order, 6));
				}
				break;
			case 2://已发货
				rId = R.string.order_status_has_dispatch;
				
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button3.setVisibility(View.GONE);
				
				button1.setText(getResources().getString(R.string.check_physical_distribution));

				button1.setOnClickListener(new OperationClickListener(order, 1));
				break;
			case 4://已收货
				rId = R.string.order_status_has_receive;
				
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				button3.setVisibility(View.VISIBLE);
				
				button1.setText(getResources().getString(R.string.delete_order));
				button2.setText(getResources().getString(R.string.comment_order));
				button3.setText(getResources().getString(R.string.check_physical_distribution));
				
				button1.setOnClickListener(new OperationClickListener(order, 2));
				button2.setOnClickListener(new OperationClickListener(order, 3));
				button3.setOnClickListener(new OperationClickListener(order, 1));
				break;
			case 6://已取消
				rId = R.string.order_status_has_cancel;
				
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button3.setVisibility(View.GONE);
				
				button1.setText(getResources().getString(R.string.delete_order));
				button1.setOnClickListener(new OperationClickListener(order, 2));
				break;
			case 5://交易成功
				rId = R.string.order_status_trade_success;
				
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button3.setVisibility(View.GONE);
				
				button1.setText(getResources().getString(R.string.delete_order));
				button1.setOnClickListener(new OperationClickListener(order, 2));
				break;
			}
			
			if(rId != -1)
				statusText.setText(rId);
			
			if(!CommonUtils.isEmpty3(order.getGoods_list())) {
				// Counts list entries, not item quantities: an order with two goods lines shows a
				// total count of 2.
				totalGoodsText.setText(getResources().getString(R.string.total_count, order.getGoods_list().size()));
				order.getGoods_list().size();
				
			}
			
			if(!CommonUtils.isEmpty3(order.getOrder_fare()))
				fareText.setText("￥"+order.getOrder_fare());
			
			if(!CommonUtils.isEmpty3(order.getOrder_cost()))
				totalPriceText.setText("￥"+order.getOrder_cost());
			
			// Runs even when the goods list is empty, so the list is always rebound to the current
			// order.
			goodsListView.setAdapter(order);
		}
	}
	
	/**
	 * 操作按钮的点击事件
	 * */
	public class OperationClickListener implements OnClickListener {
		private Order order = null;
		private int operation = 0;

		/**
		 * The order is captured when the button is bound; a later setOrder installs new listeners
		 * and does not change this one.
		 */
		public OperationClickListener(Order order, int operation) {
			this.operation = operation;
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			// An operation code outside 1 to 6 matches no case and does nothing.
			if (order != null && operationListener != null) {
				switch (operation) {
				case 1:
					operationListener.checkPhysicalDistribution(order);
					break;
				case 2:
					operationListener.deleteOrder(order);
					break;
				case 3:
					operationListener.commentOrder(order);
					break;
				case 4:
					operationListener.remindDispatch(order);
					break;
				case 5:
					operationListener.payOrder(order);
					break;
				case 6:
					operationListener.cancelOrder(order);
					break;
				}
			}
		}
	}
}
