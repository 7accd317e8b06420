/*
 * Lists the goods of the order passed in the intent, each with a review button that is enabled
 * only while its comment_status is 0; tapping it opens CommentOrderActivity for that item with
 * request code 1. When that screen returns RESULT_OK, the remembered item is set to 1 in place,
 * the list redraws, and the same Order object, now carrying the change, is set as this screen's
 * result. initData builds the adapter straight on the order's goods list, so it relies on
 * handleIntent having stored the order first.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.OrderGoods;

/**
 * 待评价商品：列出订单里的商品及评价状态（comment_status 0 未评价），未评价的商品打开
 * CommentOrderActivity。评价成功后返回 RESULT_OK 和更新后的 Order。
 */
public class CommentGoodsListActivity extends SIActivity {

	/**
	 * Read from the intent extra keyed by the Order class's simple name; the adapter is built on
	 * this order's goods list, so changing an item's status changes what the list shows.
	 */
	private Order order;
	/** The item sent to CommentOrderActivity, marked reviewed when it returns RESULT_OK. */
	private OrderGoods commentingGoods;

	private ListView listView;
	private CommonAdapter<OrderGoods> adapter;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_comment_goods_list);
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			order = (Order) intent.getSerializableExtra(Order.class.getSimpleName());
		}
	}

	@Override
	public void initView() {
		super.initView();
		listView = (ListView) findViewById(R.id.acgl_listview);
	}

	@Override
	public void initListener() {
		super.initListener();

		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {
			}

			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});
	}

	@Override
	public void initData() {
		super.initData();

		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderText(10001, "评价商品");
		// The adapter receives the order's goods list, so onActivityResult only has to call
		// notifyDataSetChanged after changing a status.
		adapter = new CommonAdapter<OrderGoods>(this, R.layout.item_comment_goods_list, order.getGoods_list()) {

			@Override
			public void convert(int position, ViewHolder helper, final OrderGoods item) {
				ImageLoader.getInstance().displayImage(item.getGoods_image(), (ImageView) helper.findView(R.id.icgl_image));
				((SITextView) helper.findView(R.id.icgl_name)).setText(item.getGoods_name());
				((SITextView) helper.findView(R.id.icgl_attr)).setText(item.getGoods_attr());
				SITextView comment = (SITextView) helper.findView(R.id.icgl_comment);
				// Only status 0 gets an active button; any other value, such as the 1 set after a
				// review, shows the reviewed label.
				if (item.getComment_status() == 0) {
					comment.setText("评价");
					comment.setEnabled(true);
					comment.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openComment(item);
						}
					});
				} else {
					comment.setText("已评价");
					comment.setEnabled(false);
					// Clearing the listener matters when this row view is reused after showing an
					// unreviewed item, which would otherwise keep that item's click handler.
					comment.setOnClickListener(null);
				}
			}
		};
		listView.setAdapter(adapter);
	}

	private void openComment(OrderGoods goods) {
		// Remembered so onActivityResult knows which item was reviewed; only the most recently
		// tapped item is kept.
		commentingGoods = goods;
		Intent intent = new Intent(this, CommentOrderActivity.class);
		intent.putExtra(Order.class.getSimpleName(), order);
		intent.putExtra(OrderGoods.class.getSimpleName(), goods);
		// Request code 1 is the only one onActivityResult acts on.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or any other result code leaves every status as it was and sets no result.
		if (requestCode == 1 && resultCode == RESULT_OK && commentingGoods != null) {
			commentingGoods.setComment_status(1);
			adapter.notifyDataSetChanged();
			// Set at once, so the updated order goes back however this screen is left.
			Intent intent = new Intent();
			intent.putExtra(Order.class.getSimpleName(), order);
			setResult(RESULT_OK, intent);
		}
	}
}
