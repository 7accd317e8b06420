/*
 * Shows one order passed in as a serialized Order and lets the user act on it according to its
 * status. The order comes from the intent or a restored bundle under the key
 * Order.class.getSimpleName() and is saved back under that key. It is the single piece of state
 * that bindOrder renders. bindOrder maps order_statu 1 to 6 to a status label and a set of
 * buttons, each wired to an OrderActionListener whose action code picks a server request, a
 * payment flow or another screen. A successful cancel or payment changes the status in place and
 * calls bindOrder again, and finish returns the possibly changed order as the result.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.FloatParser;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.OrderGoods;
import com.pelvitec.taoai.model.PaymentType;
import com.pelvitec.taoai.tools.PaymentTypeCache;
import com.pelvitec.taoai.pay.alipay.AlipayPayer;
import com.pelvitec.taoai.pay.flow.PayFlowController;
import com.pelvitec.taoai.receiver.WxpayResultBrocastReceiver;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.dialog.CallServiceDialog;
import com.pelvitec.taoai.widget.popup.CancelOrderPopup;

import java.io.Serializable;

import org.apache.http.Header;

/** 
 * 类说明：
 * 订单详情页
 */
public class OrderDetailActivity extends SIActivity{
	/**
	 * Text views and the three action buttons; bindOrder fills them from order and decides
	 * which buttons are visible and what each one does.
	 */
	private SITextView consigneeView, mobileView, addressView, statusView, orderDatetimeView, orderSnView, paymentTypeView, totalGoodsNumView, orderPriceView, goodsPriceView,
						fareView,
						preferenceView,
						button1, button2, button3;
	private ListView goodsListView;
	
	// =========================================================
	private Order order;
	
	// =========================================================
	private CancelOrderPopup cancelOrderPopup;
	
    //初始化
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_order_detail);
		
		// The popup is the confirmation step for action 6. Only its cancel choice sends the
		// request, with type 1, and it reads the order field when clicked, so it acts on whatever
		// order is bound at that moment.
		cancelOrderPopup = new CancelOrderPopup(this);
		cancelOrderPopup.setListener(new CancelOrderPopup.CancelOrderListener() {
			@Override
			public void onNotCancelClick(View _source) {
				cancelOrderPopup.dismiss();
			}
			@Override
			public void onCancelClick(View _source) {
				cancelOrderPopup.dismiss();
				cancelOrDeleteOrder(order, 1);
			}
		});
	}
	
	@Override
	public void handleIntent(Intent _intent) {
		super.handleIntent(_intent);
		// A missing extra leaves order null, in which case bindOrder writes nothing and goods taps
		// do nothing.
		if (_intent != null)
			order = (Order) _intent.getSerializableExtra(Order.class.getSimpleName());
	}
	
	@Override
	protected void initArguments(Bundle _map) {
		super.initArguments(_map);
		// Restores the order that onSaveInstanceState stored under the same key, so status changes
		// made on this screen survive recreation.
		if (_map != null)
			order = (Order) _map.getSerializable(Order.class.getSimpleName());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle _outState) {
		if (_outState != null)
			_outState.putSerializable(Order.class.getSimpleName(), order);
		super.onSaveInstanceState(_outState);
	}
	
	@Override
	public void initView() {
		super.initView();
		
		consigneeView = (SITextView) findViewById(R.id.aod_consignee);
		mobileView = (SITextView) findViewById(R.id.aod_mobile);
		addressView = (SITextView) findViewById(R.id.aod_address);
		statusView = (SITextView) findViewById(R.id.aod_status);
		orderDatetimeView = (SITextView) findViewById(R.id.aod_order_datetime);
		orderSnView = (SITextView) findViewById(R.id.aod_order_sn);
		paymentTypeView = (SITextView) findViewById(R.id.aod_payment_type);
		totalGoodsNumView = (SITextView) findViewById(R.id.aod_total_goods_num);
		orderPriceView = (SITextView) findViewById(R.id.aod_order_price);
		goodsPriceView = (SITextView) findViewById(R.id.aod_goods_price);
		fareView = (SITextView) findViewById(R.id.aod_fare);
		preferenceView = (SITextView) findViewById(R.id.aod_preference);
		button1 = (SITextView) findViewById(R.id.aod_button1);
		button2 = (SITextView) findViewById(R.id.aod_button2);
		button3 = (SITextView) findViewById(R.id.aod_button3);
		
		goodsListView = (ListView) findViewById(R.id.aod_order_goods_listview);
		
		//request focus
		consigneeView.setFocusable(true);	//focus
		consigneeView.setFocusableInTouchMode(true);	//touch focus
		consigneeView.requestFocus();
	}
	
  //初始化监听器给监听事件的对象设置监听器
	@Override
	public void initListener() {
		super.initListener();
		
		// The right header button opens the customer-service dialog, and the left one closes the
		// screen through finish, which also sets the result.
		setOnHeaderClickListener(new OnHeaderClickListener() {
			@Override
			public void onRightClick() {
				new CallServiceDialog(OrderDetailActivity.this).show();
			}
			@Override
			public void onLeftClick() { finish(); }
			@Override
			public void onCenterClick() {}
		});
		
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view, int _position,
					long _id) {
				// The tapped position indexes straight into goods_list, the same list
				// createGoodsAdapter shows, so rows and goods line up one to one; the item is sent
				// under the BaseGoods key.
				if (order != null && !CommonUtils.isEmpty3(order.getGoods_list())){
					Intent intent = new Intent();
					intent.setClass(OrderDetailActivity.this, GoodsDetailActivity.class);
					intent.putExtra(BaseGoods.class.getSimpleName(), (Serializable) order.getGoods_list().get(_position));
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void initData() {
		super.initData();
		
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderImageRes(10002, R.drawable.icon_service);
		setHeaderTextRes(10001, R.string.order_detail);
		
		bindOrder();
	}
	
	/** 通过改变textview等控件显示动态页面 */
	private void bindOrder() {
		// Rebinding is also how status changes appear: the cancel and payment callbacks set a new
		// status and call this again, which resets the label, button texts, listeners and goods
		// adapter.
		if (order != null) {
			consigneeView.setText("收货人：" + order.getConsignee());
			mobileView.setText(order.getMobile());
			addressView.setText(order.getAddress());
			orderDatetimeView.setText(order.getAdd_time());
			paymentTypeView.setText(order.getPay_name());
			goodsPriceView.setText("￥" + order.getGoods_amount());
			
			updatePreference(order);
			
			// The order number is written only when non-empty, so an empty value keeps whatever
			// text the view already had.
			if (!CommonUtils.isEmpty3((Object) order.getOrder_sn()))
				orderSnView.setText(order.getOrder_sn());
			
			// Status to buttons: 1 remind dispatch (action 4); 2 view logistics (1); 3 pay (5) and
			// cancel (6); 4 delete (2) and comment (3); 5 and 6 delete (2). Any other status
			// leaves the label and buttons as they were, because no case runs and _prid stays -1.
			int _prid = -1;
			switch (order.getOrder_statu()) {
			case 1:
				_prid = R.string.order_status_undispatch;
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button3.setVisibility(View.GONE);
				button1.setText(getResources().getString(R.string.remind_dispatch));
				button1.setOnClickListener(new OrderActionListener(order, 4));
				break;
			case 2:
				_prid = R.string.order_status_has_dispatch;
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button3.setVisibility(View.GONE);
				button1.setText(getResources().getString(R.string.check_physical_distribution));
				button1.setOnClickListener(new OrderActionListener(order, 1));
				break;
			case 3:
				_prid = R.string.order_status_unpay;
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				button3.setVisibility(View.GONE);
				button1.setText(getResources().getString(R.string.go_pay));
				button2.setText(getResources().getString(R.string.cancel_order));
				button1.setOnClickListener(new OrderActionListener(order, 5));
				button2.setOnClickListener(new OrderActionListener(order, 6));
				break;
			case 4:
				_prid = R.string.order_status_has_receive;
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				button3.setVisibility(View.GONE);
				button1.setText(getResources().getString(R.string.delete_order));
				button2.setText(getResources().getString(R.string.comment_order));
				button1.setOnClickListener(new OrderActionListener(order, 2));
				button2.setOnClickListener(new OrderActionListener(order, 3));
				break;
			case 5:
				_prid = R.string.order_status_trade_success;
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button3.setVisibility(View.GONE);
				button1.setText(getResources().getString(R.string.delete_order));
				button1.setOnClickListener(new OrderActionListener(order, 2));
				break;
			case 6:
				_prid = R.string.order_status_has_cancel;
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button3.setVisibility(View.GONE);
				button1.setText(getResources().getString(R.string.delete_order));
				button1.setOnClickListener(new OrderActionListener(order, 2));
				break;
			}
			if (_prid != -1)
				statusView.setText(_prid);
			
			//update goods total num
			if (!CommonUtils.isEmpty3(order.getGoods_list()))
				totalGoodsNumView.setText(getResources().getString(R.string.order_goods_total_num,
						order.getGoods_list().size()));
			
			//update fare
			float _fare = FloatParser.parseFloatOrDefault(order.getOrder_fare(), 12);
			// The fare counts as 12 when it cannot be parsed, so only a fare that parses to zero
			// or less shows 免邮费. For example "8.00" shows ￥8.00 and "0" shows 免邮费.
			if (_fare > 0)
				fareView.setText("￥" + order.getOrder_fare());
			else
				fareView.setText("免邮费");
			
			//order price
			if (!CommonUtils.isEmpty3((Object) order.getOrder_cost()))
				orderPriceView.setText("￥" + order.getOrder_cost());
			
			// A new adapter is built on each bind, and fitListViewHeight must come after
			// setAdapter because it reads the adapter back from the list to size it.
			goodsListView.setAdapter(createGoodsAdapter());
			fitListViewHeight(goodsListView);
		}
	}
	
	/** 更新优惠信息 */
	private void updatePreference(Order _order) {
		if (_order != null) {
			// Builds the discount text from up to two parts joined by "; ": a coupon note when
			// bonus parses above 0 (unparseable counts as 0), then a free-shipping note. For
			// example, bonus "10" with a zero fare and a matching payment type gives the coupon
			// note, "; ", then the free-shipping text. With neither part the view shows 无.
			String _matter = "";
			if (FloatParser.parseFloatOrDefault(_order.getBonus(), 0) > 0)
				_matter += "使用" + _order.getBonus() + "元现金券";
			
			// As in bindOrder, the fare defaults to 12 when unparseable, so only a fare that
			// parses to zero or less adds the free-shipping note. The first payment type whose
			// code matches wins; its free value defaults to 168.
			if (FloatParser.parseFloatOrDefault(_order.getOrder_fare(), 12) <= 0
					&& !ToastUtils.isEmpty2(PaymentTypeCache.getInstance().fetchPayList(null))) {
				for (PaymentType _pt : PaymentTypeCache.getInstance().fetchPayList(null)){
					if (_pt.getPay_code().equals(_order.getPay_code())){
						if (!ToastUtils.isEmpty2(_matter))
							_matter += "; ";
						_matter += CommonUtils.freeShippingText(FloatParser.parseFloatOrDefault(_pt.getFree(), 168));
						break;
					}
				}
			}
			
			if (ToastUtils.isEmpty2(_matter))
				preferenceView.setText("无");
			else
				preferenceView.setText(_matter);
		}
	}
	
	/** 打开物理配送界面 */
	private void openPhyDistribution(Order _order) {
		Intent _intent = new Intent();
		// The order goes over as a Serializable extra under its class simple name, the same key
		// this screen itself reads.
		_intent.putExtra(Order.class.getSimpleName(), _order);
		_intent.setClass(this, PhyDistributionActivity.class);
		startActivity(_intent);
	}
	
	/** 打开评论订单界面 */
	private void openCommentGoods(Order _order) {
		Intent _intent = new Intent(this, CommentGoodsListActivity.class);
		_intent.putExtra(Order.class.getSimpleName(), _order);
		startActivity(_intent);
	}
	
	/** 提醒发货 */
	private void remindDispatch(Order _order) {
		// Without a logged-in user the id is sent as an empty string, and the request still goes
		// out.
		String _userid = "";
		if (CurrentUser.user != null)
			_userid = CurrentUser.user.getUserID();
		
		// Only a response with code 0 produces the 已提醒 toast. Failures and other codes are silent
		// and change nothing on screen.
		OrdersManager.getInstance().requestAsync(
			"orders_warn_send",
			new String[]{_userid, _order.getOrder_sn()},
			new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>(){}.getType()) {
				@Override
				public void onSuccess(int _statusCode, Header[] _headers, String _responseStr, SIData<Void> _response) {
					if (_response != null && _response.getCode() == 0)
						CommonUtils.showLongToast(OrderDetailActivity.this, "已提醒");
				}
				@Override
				public void onFailure(int _statusCode, Header[] _headers,
					Throwable _throwable, String _errorResponse, SIData<Void> _response) {
				}
				@Override
				public void onStart() {
				}
				@Override
				public void onFinish() {
				}
				@Override
				public void onSuccess(int _statusCode, Header[] _headers, byte[] _responseBytes) {
				}
		});
	}
	
	/**
	 * 取消或删除订单
	 * @param _order
	 * @param _type 1为取消订单，2为删除订单
	 */
	private void cancelOrDeleteOrder(final Order _order, final int _type) {
		String _userid = "";
		if (CurrentUser.user != null)
			_userid = CurrentUser.user.getUserID();
		
		// One server call handles both cases, with _type as the third parameter. On code 0, a
		// cancel (1) sets status 6 and rebinds, leaving only the delete button, while a delete (2)
		// finishes the screen and returns the order through finish. Other codes and failures leave
		// everything as it was.
		OrdersManager.getInstance().requestAsync(
			"orders_user_delete_order",
			new String[]{_userid, _order.getOrder_sn(), String.valueOf(_type)},
			new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>(){}.getType()) {
				@Override
				public void onSuccess(int _statusCode, Header[] _headers, String _responseStr,
						SIData<Void> _response) {
					if (_response != null && _response.getCode() == 0) {
						if (_type == 1){
							CommonUtils.showLongToast(OrderDetailActivity.this, "已取消");
							_order.setOrder_statu(6);
							OrderDetailActivity.this.bindOrder();
						}
						else if (_type == 2){
							CommonUtils.showLongToast(OrderDetailActivity.this, "已删除");
							OrderDetailActivity.this.finish();
						}
					}
				}
				@Override
				public void onFailure(int _statusCode, Header[] _headers, Throwable _throwable,
						String _errorResponse, SIData<Void> _response) {
				}
				@Override
				public void onStart() {
				}
				@Override
				public void onFinish() {
				}
				@Override
				public void onSuccess(int _statusCode, Header[] _headers, byte[] _responseBytes) {
				}
		});
	}
	
	/** 适应ListView高度，使其完整显示所有子项 */
	private void fitListViewHeight(ListView _lv) {
		ListAdapter _adapter = _lv.getAdapter();
		if (_adapter != null){
			// Builds every row off-screen and adds up their heights, then adds one divider between
			// each pair. For example, three rows of 120 px with 2 px dividers give 360 + 2 × 2 =
			// 364 px.
			int _totalHeight = 0;
			for (int i = 0; i < _adapter.getCount(); i++){
				//listAdapter.getCount()返回数据项的数目
				View _listItem = _adapter.getView(i, null, _lv);
				// measure(0, 0) passes unspecified specs on both axes, so each row reports its
				// natural height with no limit from the list.
				_listItem.measure(0, 0); //计算子项View 的宽高
				_totalHeight += _listItem.getMeasuredHeight();  //统计所有子项的总高度
			}
			
			ViewGroup.LayoutParams _params = _lv.getLayoutParams();
			// Setting the list's height to the full content height lays out every row at once, so
			// the list shows all its items without scrolling inside itself.
			_params.height = _totalHeight
				+ (_lv.getDividerHeight() * (_adapter.getCount() - 1));
			//listView.getDividerHeight()获取子项间分隔符占用的高度
			//params.height最后得到整个ListView完整显示需要的高度
			_lv.setLayoutParams(_params);
		}
	}
	
	/** 创建商品列表适配器 */
	private CommonAdapter<OrderGoods> createGoodsAdapter() {
		// Rows come from the order's goods_list as it is when the adapter is built, so a later
		// change to the list needs a new bind to appear.
		return new CommonAdapter<OrderGoods>(this, R.layout.item_ensure_order_list,
				order.getGoods_list()) {
			@Override
			public void convert(int _position, ViewHolder _holder, OrderGoods _item) {
				ImageLoader.getInstance().displayImage(_item.getGoods_image(),
						(ImageView) _holder.findView(R.id.ieol_goods_pic));
				((TextView) _holder.findView(R.id.ieol_goods_name)).setText(_item.getGoods_name());
				((TextView) _holder.findView(R.id.ieol_goods_color)).setText(_item.getGoods_attr());
				((TextView) _holder.findView(R.id.ieol_price)).setText("￥"
						+ CommonUtils.pickPrice(_item.getPrice(), _item.getPrice(), null));
				((TextView) _holder.findView(R.id.ieol_buy_num)).setText("x" + _item.getNum());
				
				// The comment line is shown only for items with non-empty comment text and is set
				// to GONE otherwise, so a row never keeps the visibility from an earlier item.
				if (!ToastUtils.isEmpty2(_item.getComment_cont())) {
					((TextView) _holder.findView(R.id.ieol_goods_comment)).setVisibility(View.VISIBLE);
					((TextView) _holder.findView(R.id.ieol_goods_comment)).setText("产品评价："
							+ _item.getComment_cont());
				} else
					((TextView) _holder.findView(R.id.ieol_goods_comment)).setVisibility(View.GONE);
			}
		};
	}
	
	@Override
	public void onClick(View _view) {
		super.onClick(_view);
		switch (_view.getId()) {
		}
	}
	
	@Override
	public void finish() {
		// Every finish call returns RESULT_OK with the current order, including after a delete, so
		// the caller receives any status set here, such as 6 after a cancel or 1 after a payment.
		Intent data = new Intent();
		data.putExtra(Order.class.getSimpleName(), order);
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	/** 发起支付 */
	private void payOrder(){
		// The cost stays 0 when it is empty or unparseable, and a price of 0 or less shows the
		// not-pay toast instead of paying; "0.00" and "abc" both end there.
		float price = 0;
		if (!CommonUtils.isEmpty3((Object) order.getOrder_cost())){
			try{
				price = Float.parseFloat(order.getOrder_cost());
			}catch(Exception e){
			}
		}
		if (price > 0){
			// Alipay runs directly only when the order already holds an Alipay code and its pay
			// code is "alipay"; otherwise PayFlowController requests a pay code first. On success,
			// every route (including the WeChat listener) sets status 1 and rebinds, so the
			// buttons switch to remind dispatch. Failed and pending results leave the order
			// unchanged.
			if (ToastUtils.isEmpty2(order.getAlipayCode()) || !"alipay".equals(order.getPay_code())){
				PayFlowController _helper = new PayFlowController(OrderDetailActivity.this);
				_helper.setPayCallback(new AlipayPayer.PayCallback(){
					@Override
					public void onPaySuccess() {
						order.setOrder_statu(1);
						bindOrder();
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
						order.setOrder_statu(1);
						bindOrder();
					}
					@Override
					public void onPayFailed() {
					}
				});
				_helper.requestPayCode(order);
			} else {
				if ("alipay".equals(order.getPay_code())){
					AlipayPayer _alipay = new AlipayPayer(OrderDetailActivity.this, order,
						new AlipayPayer.PayCallback() {
						@Override
						public void onPaySuccess() {
							order.setOrder_statu(1);
							bindOrder();
						}
						@Override
						public void onPayFailed() { }
						@Override
						public void onPayPending() { }
					});
					_alipay.pay();
				}
			}
		} else {
			//not pay for 0 goods
			CommonUtils.showLongToast(OrderDetailActivity.this,
				getResources().getString(R.string.not_pay_for_0_goods));
		}
	}
	
	public class OrderActionListener implements View.OnClickListener {
		/**
		 * Captures the order at bind time; bindOrder rebinds after every status change.
		 */
		private Order actionOrder = null;
		private int action = 0;
		
		public OrderActionListener(Order _order, int _type) {
			action = _type;
			actionOrder = _order;
		}
		
		@Override
		public void onClick(View _v) {
			// Cases 5 and 6 use the activity's order field rather than actionOrder. bindOrder
			// passes that same field in, so both refer to one object.
			if (actionOrder != null) {
				switch (action) {
				case 1: // 查看物理配送
					openPhyDistribution(actionOrder);
					break;
				case 2:
					// 删除订单
					cancelOrDeleteOrder(actionOrder, 2);
					break;
				case 3: // 评论订单
					openCommentGoods(actionOrder);
					break;
				case 4: // 提醒发货
					remindDispatch(actionOrder);
					break;
				case 5:// 去支付
					payOrder();
					break;
				case 6: // 取消订单
					cancelOrderPopup.show();
					break;
				}
			}
		}
	}
}
