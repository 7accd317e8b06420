/*
 * Shown for an order together with its chosen payment type: it starts payment on open, then offers
 * the order's detail page or a return to the main screen. Both values come from the intent or a
 * restored bundle under their class simple names and are saved back the same way. When the order
 * already has an Alipay code, initData posts a delayed handler message carrying the price, and the
 * handler runs Alipay or WeChat Pay. Without that code, any payment type except "cod" asks
 * PayFlowController for a code. Back and the return button both go to the main screen, and swipe
 * gestures are turned off.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.PaymentType;
import com.pelvitec.taoai.pay.alipay.AlipayPayer;
import com.pelvitec.taoai.pay.flow.PayFlowController;
import com.pelvitec.taoai.pay.wxpay.WxpayController;
import com.pelvitec.taoai.receiver.WxpayResultBrocastReceiver;
import com.pelvitec.taoai.util.CommonUtils;

/** 
 * 类说明：
 * 订单提醒界面
 */
public class OrderRemindActivity extends SIActivity{
	private SITextView checkOrderDetailView, returnStoreView;
	
	// =========================================================
	private Order order;
	private PaymentType paymentType = null;
	private WxpayController wxpayController = null;
	
    //初始化
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();;
		setContentView(R.layout.activity_order_remind);
		// This assigns the inherited handler that initData posts to. Message 2000 runs Alipay and
		// 2001 runs WeChat Pay, each taking the price as a boxed Float in msg.obj.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2000:
					//调用支付宝支付接口，传入用户信息
					payWithAlipay(((Float)msg.obj).floatValue());
					break;
				case 2001:
					//微信支付
					payWithWxpay(((Float)msg.obj).floatValue());
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public void handleIntent(Intent _intent) {
		super.handleIntent(_intent);
		if (_intent != null) {
			order = (Order) _intent.getSerializableExtra(Order.class.getSimpleName());
			paymentType = (PaymentType) _intent.getSerializableExtra(PaymentType.class.getSimpleName());
		}
	}
	
	@Override
	protected void initArguments(Bundle _map) {
		super.initArguments(_map);
		if (_map != null) {
			order = (Order) _map.getSerializable(Order.class.getSimpleName());
			paymentType = (PaymentType) _map.getSerializable(PaymentType.class.getSimpleName());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle _outState) {
		if (_outState != null) {
			_outState.putSerializable(Order.class.getSimpleName(), order);
			_outState.putSerializable(PaymentType.class.getSimpleName(), paymentType);
		}
		super.onSaveInstanceState(_outState);
	}
	
	@Override
	public void initView() {
		super.initView();
		
		checkOrderDetailView = (SITextView) findViewById(R.id.aor_check_order_detail);
		returnStoreView = (SITextView) findViewById(R.id.aor_return_store);
	}
	
  //初始化监听器给监听事件的对象设置监听器
	@Override
	public void initListener() {
		super.initListener();;
		checkOrderDetailView.setOnClickListener(this);
		returnStoreView.setOnClickListener(this);
	}
	
	@SuppressLint("UseValueOf")
	@Override
	public void initData() {
		super.initData();
		
		setHeaderTextRes(10001, R.string.title_order_remind);
		setSwipeGestureEnabled(false);
		
		// A null order skips payment entirely. The price stays 0 when the cost is empty or
		// unparseable, and a price of 0 or less also skips payment.
		if (order != null){
			float price = 0;
			if (!CommonUtils.isEmpty3((Object) order.getOrder_cost())){
				try{
					price = Float.parseFloat(order.getOrder_cost());
				}catch(Exception e){
				}
			}
			
			if (price > 0){
				// With an Alipay code present, the payment type's code picks the channel, and the
				// start waits 500 ms through the handler; a code other than "alipay" or "wxpay"
				// starts nothing.
				if (!ToastUtils.isEmpty2(order.getAlipayCode())){
					if ("alipay".equals(paymentType.getPay_code())){
						//alipay pay
						Message _alipayMsg = handler.obtainMessage(2000);
						_alipayMsg.obj = new Float(price);
						handler.sendMessageDelayed(_alipayMsg, 500);
					} else if ("wxpay".equals(paymentType.getPay_code())){
						Message _wxpayMsg = handler.obtainMessage(2001);
						_wxpayMsg.obj = new Float(price);
						handler.sendMessageDelayed(_wxpayMsg, 500);
					}
				} else{
					//非货到付款时请求支付码
					if (!"cod".equals(paymentType.getPay_code())){
						// These callbacks are empty, so a result from this flow does not change
						// the order's status on this screen.
						PayFlowController _helper = new PayFlowController(this);
						_helper.setPayCallback(new AlipayPayer.PayCallback(){
							@Override
							public void onPaySuccess() {
							}
							@Override
							public void onPayFailed() {
							}
							@Override
							public void onPayPending() {
							}
						});
						_helper.setWxResultListener(new WxpayResultBrocastReceiver.WxpayResultListener() {
							@Override
							public void onPaySuccess() {
							}
							@Override
							public void onPayFailed() {
							}
						});
						_helper.requestPayCode(order);
					}
				}
			}
		}
	}
	
	/** 微信支付 */
	private void payWithWxpay(final float _price) {
		// Both pay methods re-check the price and the code. On success they only set status 1 on
		// the order, which the detail page receives if it is opened afterwards.
		if (_price > 0 && !ToastUtils.isEmpty2(order.getAlipayCode())) {
			wxpayController = new WxpayController(OrderRemindActivity.this, order, new WxpayResultBrocastReceiver.WxpayResultListener() {
				@Override
				public void onPaySuccess() {
					order.setOrder_statu(1);
				}
				@Override
				public void onPayFailed() { }
			});
			wxpayController.startPay();
		}
	}
	
	/** 使用支付宝支付 */
	private void payWithAlipay(float _price) {
		if (_price > 0 && !ToastUtils.isEmpty2(order.getAlipayCode())){
			AlipayPayer _alipay = new AlipayPayer(OrderRemindActivity.this, order, new AlipayPayer.PayCallback(){
				@Override
				public void onPaySuccess() {
					//修改该订单的支付状态
					order.setOrder_statu(1);
				}
				@Override
				public void onPayFailed() { }
				@Override
				public void onPayPending() { }
			});
			_alipay.pay();
		}
	}
	
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		// Back is consumed and goes to the main screen rather than the previous one.
		if (_keyCode == KeyEvent.KEYCODE_BACK) {
			returnToMain();
			return true;
		}
		return super.onKeyDown(_keyCode, _event);
	}

	@Override
	public void onClick(View _view) {
		super.onClick(_view);
		switch (_view.getId()) {
		case R.id.aor_check_order_detail:
			// 查看订单详情
			Intent intent = new Intent();
			intent.putExtra(Order.class.getSimpleName(), order);
			intent.setClass(this, OrderDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.aor_return_store:
			// 返回购物
			returnToMain();
			break;
		}
	}

	/** 返回主界面 */
	private void returnToMain() {
		CommonUtils.backToMain(OrderRemindActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
