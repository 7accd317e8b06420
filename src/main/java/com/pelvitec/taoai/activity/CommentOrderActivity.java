/*
 * Lets the user rate one purchased item from an order with one to five stars, a text comment and
 * an anonymity toggle, then posts the rating to the server. The order and item arrive as
 * serializable extras and are saved and restored under the same keys across recreation. Publishing
 * is gated on non-empty text and a non-zero star count. The response is handled off the UI path
 * and relayed through the handler, whose success case closes the screen with RESULT_OK.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.OrderGoods;
import com.pelvitec.taoai.util.CommonUtils;

import org.apache.http.Header;

/**
 * 订单评价页面。
 */
@SuppressLint("HandlerLeak")
public class CommentOrderActivity extends SIActivity {

	/**
	 * Both objects are read under their simple class names, the same keys used by handleIntent,
	 * initArguments and onSaveInstanceState.
	 */
	private Order order;
	private OrderGoods orderGoods;

	private ImageView startOne;
	private ImageView startTwo;
	private ImageView startThree;
	private ImageView startFour;
	private ImageView startFive;
	private SIEditText contentInput;
	private SITextView anonymousCheck;

	/**
	 * Sent to the server as a string: "1" while the anonymous check is unselected, "2" once it is
	 * selected.
	 */
	private String anonymousFlag = "1";
	/**
	 * Zero means no star has been chosen yet and blocks publishing; selectStart sets it to a value
	 * from 1 to 5.
	 */
	private int starRating = 0;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_comment_order);

		// Only code 90000 is acted on, finishing the screen; any other code falls through to
		// default and does nothing.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					onCommentSuccess();
					break;
				default:
					break;
				}
			}
		};

		presenter = new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
		}.getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, SIData<Void> response) {
				// A code of 0 counts as accepted; a non-null response with any other code shows
				// its message through ErrorMessageManager, and a null response is silently
				// dropped.
				if (response != null && response.getCode() == 0) {
					handler.sendEmptyMessage(90000);
				} else {
					if (response != null) {
						ErrorMessageManager.getInstance(null).showError(CommentOrderActivity.this, response.getCode(), response.getMsg());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SIData<Void> response) {
				handler.sendEmptyMessage(90002);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onCancel() {
				handler.sendEmptyMessage(90001);
			}
		};
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			order = (Order) intent.getSerializableExtra(Order.class.getSimpleName());
			orderGoods = (OrderGoods) intent.getSerializableExtra(OrderGoods.class.getSimpleName());
		}
	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {
		super.initArguments(savedInstanceState);
		if (savedInstanceState != null) {
			order = (Order) savedInstanceState.getSerializable(Order.class.getSimpleName());
			orderGoods = (OrderGoods) savedInstanceState.getSerializable(OrderGoods.class.getSimpleName());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the same two objects that initArguments reads back from the restored bundle.
		if (outState != null) {
			outState.putSerializable(Order.class.getSimpleName(), order);
			outState.putSerializable(OrderGoods.class.getSimpleName(), orderGoods);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initView() {
		super.initView();
		startOne = (ImageView) findViewById(R.id.aco_start_one);
		startTwo = (ImageView) findViewById(R.id.aco_start_two);
		startThree = (ImageView) findViewById(R.id.aco_start_three);
		startFour = (ImageView) findViewById(R.id.aco_start_four);
		startFive = (ImageView) findViewById(R.id.aco_start_five);
		anonymousCheck = (SITextView) findViewById(R.id.aco_check);
		contentInput = (SIEditText) findViewById(R.id.aco_content);
	}

	@Override
	public void initListener() {
		super.initListener();
		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {
				// Text is checked before stars, so an empty comment is reported first; only when
				// both checks pass is the request sent.
				if (CommonUtils.isEmpty3(contentInput.getEditableText().toString())) {
					CommonUtils.showLongToast(CommentOrderActivity.this, "请填写评论！");
					return;
				} else if (starRating == 0) {
					CommonUtils.showLongToast(CommentOrderActivity.this, "请为商品打星星！");
					return;
				} else {
					onRefresh();
				}
			}

			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});

		startOne.setOnClickListener(this);
		startTwo.setOnClickListener(this);
		startThree.setOnClickListener(this);
		startFour.setOnClickListener(this);
		startFive.setOnClickListener(this);
		anonymousCheck.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();

		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, R.string.title_publish_comment);
		setHeaderTextRes(10002, R.string.publish);
		setHeaderTextColor(10002, getResources().getColor(R.color.text_color_red_fc125e));
	}

	@Override
	public void onRefresh() {
		super.onRefresh();

		// Without a logged-in user no request is made; a toast is shown and the login screen is
		// opened instead.
		if (CurrentUser.user != null) {
			// Parameter order is user id, order number, user name, goods id, comment text,
			// anonymous flag, star count.
			GoodsManager.getInstance().requestAsync("goods_add_comment",
					new String[] { CurrentUser.user.getUserID(), order.getOrder_sn(), CurrentUser.user.getUserName(), orderGoods.getGoodsID(), contentInput.getEditableText().toString(),
							anonymousFlag, String.valueOf(starRating) }, presenter);
		} else {
			CommonUtils.showLongToast(this, getResources().getString(R.string.abandon_chosen_flag));
			CommonUtils.startLoginActivity(this);
		}
	}

	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		// Sends the same seven parameters as onRefresh, but through requestSync rather than
		// requestAsync.
		GoodsManager.getInstance().requestSync("goods_add_comment",
				new String[] { CurrentUser.user.getUserID(), order.getOrder_sn(), CurrentUser.user.getUserName(), orderGoods.getGoodsID(), contentInput.getEditableText().toString(), anonymousFlag,
						String.valueOf(starRating) }, presenter);
	}

	private void onCommentSuccess() {
		CommonUtils.showLongToast(this, "评价成功");
		// RESULT_OK tells the launching screen that the comment was posted.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.aco_start_one:
		case R.id.aco_start_two:
		case R.id.aco_start_three:
		case R.id.aco_start_four:
		case R.id.aco_start_five:
			selectStart(v);
			break;
		case R.id.aco_check:
			// Toggles the check's selected state and keeps anonymousFlag in step with it.
			if (anonymousCheck.isSelected()) {
				anonymousCheck.setSelected(false);
				anonymousFlag = "1";
			} else {
				anonymousCheck.setSelected(true);
				anonymousFlag = "2";
			}
			break;
		}
	}

	/**
	 * 选择星级
	 */
	public void selectStart(View view) {
		// Every star is lit first, then the stars above the clicked one are turned off; for
		// example, clicking the third clears four and five and sets starRating to 3. A view that
		// is not a star leaves all five lit and starRating unchanged.
		startOne.setSelected(true);
		startTwo.setSelected(true);
		startThree.setSelected(true);
		startFour.setSelected(true);
		startFive.setSelected(true);

		if (startFive == view) {
			starRating = 5;
		}

		if (startFour == view) {
			startFive.setSelected(false);
			starRating = 4;
		}

		if (startThree == view) {
			startFour.setSelected(false);
			startFive.setSelected(false);
			starRating = 3;
		}

		if (startTwo == view) {
			startThree.setSelected(false);
			startFour.setSelected(false);
			startFive.setSelected(false);
			starRating = 2;
		}

		if (startOne == view) {
			startTwo.setSelected(false);
			startThree.setSelected(false);
			startFour.setSelected(false);
			startFive.setSelected(false);
			starRating = 1;
		}
	}
}
