/*
 * Fetches flash-sale activities and shows them as a list with pinned section headers. Each
 * activity becomes a header row, followed by its goods rows, and each header shows a per-second
 * countdown. The presenter receives the response and posts a message, and the handler then
 * flattens the data into items and builds a fresh adapter. Three parts share the items list and
 * goodsByActivity: the click listener moves a section's goods between them, the adapter renders
 * items, and the row timers poll items to decide whether to stop. The presenter and handler are
 * created in initLayoutParams, so they must exist before onRefresh or onPostCreateHook sends a
 * request.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.CountDownTimer;
import com.pelvitec.app.util.IntParser;
import com.pelvitec.app.util.LongParser;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.i.widget.pinnedsectionlistview.PinnedSectionListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.model.version2.BaseRushActivity;
import com.pelvitec.taoai.model.version2.RushActivity;
import com.pelvitec.taoai.model.version2.RushGoods;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class RushBuyActivity2 extends SIActivity {
	
	private PinnedSectionListView listView;
	private RushListAdapter adapter;
	
	/**
	 * Pixel sizes read from dimension resources in initLayoutParams; they stay 0 until then.
	 */
	private int padding = 0;
	private int margin = 0;
	/**
	 * Side length of a square goods image: half the screen width left after two paddings and one
	 * margin.
	 */
	private int itemImageSize = 0;
	
	/**
	 * Last successful response; buildRushItems reads it and copies each entry into new
	 * RushActivity headers.
	 */
	private SIList<RushActivity> rushActivities;
	private CountDownTimer countDownTimer;
	/**
	 * Goods of each section while it is collapsed. A section's goods live either here or in items,
	 * never both; clicks move them from one to the other.
	 */
	private HashMap<RushActivity, List<RushGoods>> goodsByActivity = new HashMap<RushActivity, List<RushGoods>>();
	/**
	 * Flat rows shown by the list: RushActivity headers (type 0) and RushGoods (type 1). The same
	 * list object is handed to the adapter, so changes here are what the timers see.
	 */
	private List<BaseRushActivity> items = new ArrayList<BaseRushActivity>();

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_rush_buy2);
		
		padding = (int) getResources().getDimension(R.dimen.frame_padding_normal);
		margin = (int) getResources().getDimension(R.dimen.frame_margin_normal);
		// For example, width 1080, padding 24 and margin 12 give (1080 - 48 - 12) / 2 = 510.
		itemImageSize = (AppConfig.getInstance().getDisplay().getWidth() - 2 * padding - margin) / 2;
		
		// Response callbacks only post messages; the list is built and the adapter set on the
		// thread that created this handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					showRushList();
					break;
				case 1:
					rebuildAdapter();
				default:
					break;
				}
			}
		};
		presenter = new ResponseHandler<SIList<RushActivity>>(new TypeToken<SIList<RushActivity>>() {
		}.getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, SIList<RushActivity> response) {
				// Only code 0 counts as success; any other code shows an error, and a null
				// response does nothing.
				if (response != null && response.getCode() == 0) {
					rushActivities = response;
					// 更新发送消息
					handler.sendEmptyMessage(90000);
				} else {
					if (response != null) {
						ErrorMessageManager.getInstance(null).showError(RushBuyActivity2.this, response.getCode(), null);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SIList<RushActivity> response) {
				handler.sendEmptyMessage(90002);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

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
	}

	@Override
	public void initView() {
		super.initView();
		listView = (PinnedSectionListView) findViewById(R.id.arb2_refreshable_listview);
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

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		

	}

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, R.string.rush_buy);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Both refresh and the post-create hook use the same endpoint and the same presenter, so
		// both end in the same handler message.
		GoodsManager.getInstance().requestAsync("goods_get_limitbug_active_second", new String[] {}, presenter);
	}

	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		GoodsManager.getInstance().requestSync("goods_get_limitbug_active_second", new String[] {}, presenter);
	}
	
	/**
	 * Appends to items and does not clear it first. Headers and goods are added in response order.
	 * Goods of flash type 1 go straight into items after their header, so that section starts
	 * expanded. Goods of other types go into goodsByActivity, so their sections start collapsed
	 * until the header is clicked.
	 */
	private void buildRushItems() {
		if (rushActivities != null && !rushActivities.getList().isEmpty()) {
			long now = new Date().getTime();
			RushActivity activity = null;
			for (int i = 0; i < rushActivities.getList().size(); i++) {
				activity = new RushActivity();
				activity.setFlashType(rushActivities.getList().get(i).getFlashType());
				activity.setName(rushActivities.getList().get(i).getName());
				// Turns the remaining seconds into an absolute deadline in milliseconds. For
				// example, "90" read at time N gives N + 90,000. With the default of 0, the
				// deadline equals now, and the countdown runs for little or nothing.
				activity.setTimeLeft(String.valueOf(LongParser.parseLongOrDefault(rushActivities.getList().get(i).getTimeLeft(), 0)*1000 + now));
				items.add(activity);
				
				// If a matching key already exists, its old list is emptied before this response's
				// goods are added.
				if (goodsByActivity.containsKey(activity)) {
					goodsByActivity.get(activity).clear();
				} else {
					goodsByActivity.put(activity, new ArrayList<RushGoods>());
				}
				
				for (RushGoods goods : rushActivities.getList().get(i).getGoodsList()) {
					if (activity.getFlashType() != 1) {
						// Each goods row keeps its header, so clicks, binding and collapse can
						// find the section it belongs to.
						goods.setActivity(activity);
						goodsByActivity.get(activity).add(goods);
					} else {
						goods.setActivity(activity);
						items.add(goods);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// An empty items list makes each row timer cancel itself on its next tick.
		items.clear();
	}
	
	@SuppressLint("ResourceAsColor")
	private void showRushList() {
		buildRushItems();
		rebuildAdapter();
	}
	
	/**
	 * Does nothing when items is empty, which leaves the previous adapter in place. Otherwise a
	 * new adapter over the shared items list replaces the old one.
	 */
	private void rebuildAdapter() {
		if (items != null && !items.isEmpty()) {

			adapter = null;
			adapter = new RushListAdapter(RushBuyActivity2.this, R.layout.item_rush_buy_list2, items);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Views of one recycled row layout. That layout holds both the header part (titleLayout) and
	 * the goods part (contentLayout), and getView shows one and hides the other.
	 */
	private static class ViewHolder {
		
		public TextView limitBuyNum;
		public TextView activityName;
		public TextView activityLabel;
		public TextView activityTime;
		public TextView goodsDescription;
		public TextView discount;
		public TextView originalPrice;
		public TextView discountPrice;
		public ImageView image;
		public ImageView imageStatus;
		public LinearLayout contentLayout;
		public RelativeLayout titleLayout;
	}

	/**
	 * Handles clicks on any row. For a header it expands or collapses the section; for goods it
	 * opens the detail screen. position is the row index at bind time.
	 */
	private class GoodsClickListener implements View.OnClickListener {

		private int position = 0;

		public GoodsClickListener(int pos) {
			position = pos;
		}
		
		 private void openGoodsDetail(Goods goods) {
				Intent intent = new Intent();
				intent.setClass(RushBuyActivity2.this,GoodsDetailActivity.class);
				// The goods object is passed as an extra keyed by BaseGoods' simple class name.
				intent.putExtra(BaseGoods.class.getSimpleName(), goods);
				startActivity(intent);
			}
		 
		@Override
		public void onClick(View v) {
           if (!CommonUtils.isEmpty3(items)) {
        	   BaseRushActivity base = items.get(position);
        	   if (base.getType() == 0) {
        		   RushActivity activity = (RushActivity)base;
        		   if (goodsByActivity.containsKey(activity)) {
        			   List<RushGoods> goodsList = goodsByActivity.get(activity);
        			   // An empty stored list means the goods are currently in items, so the
        			   // section is expanded and this click collapses it.
        			   if (CommonUtils.isEmpty3(goodsList)) {
        				   // collapse: move the section's goods back out of the list
        				   for (int j = 0; j < items.size(); j++) {
        					   if (items.get(j).getType() == 1) {
        						   RushGoods goods = (RushGoods)items.get(j);
        						   // Compares by reference: only goods whose header is this same
        						   // object are moved.
        						   if (activity == goods.getActivity()) {
        							   items.remove(goods);
        							   goodsList.add(goods);
        							   // Removing shifts later rows down by one, so the same index
        							   // is checked again.
        							   j--;
        						   }
        					   }
        					   
        				   }
        				   // rebuildAdapter rebuilds the adapter right away. The adapter keeps
        				   // no DataSetObserver, so notifyDataSetChanged would reach no view.
        				   rebuildAdapter();
        			   } else {
        				   // expand: insert all of the section's goods after its header
        				   for (int m = 0; goodsList.size() > 0; m++) {
        					   items.add(++position, goodsList.get(m));
        					   goodsList.remove(m);
        					   m --;
        				   }
        				   rebuildAdapter();
        			   }
        		   }  
        	   } else {
        		   RushGoods goods = (RushGoods)base;
        		   // Flash types 1 to 4 all open the detail screen; any other type does nothing.
        		   switch (goods.getActivity().getFlashType()) {
 					case 1:
 						openGoodsDetail(goods);
 						break;
 					case 2:
 						openGoodsDetail(goods);
 						break;
 					case 3:
 						openGoodsDetail(goods);
 						break;
 					case 4:
 						openGoodsDetail(goods);
 						break;
        		   }
        	   }
           }
		}
	}
	
	/**
	 * Renders the shared items list. Type 0 rows are headers and are pinned. Every row is disabled
	 * for list item clicks, so clicks arrive only through the listener set on each row view.
	 */
	public class RushListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		private Context context;
		private int layoutId;
		/**
		 * Same list object as the activity's items, not a copy.
		 */
		private List<BaseRushActivity> items;

		public RushListAdapter(Context context, int layoutId, List<BaseRushActivity> datas) {
			this.context = context;
			this.layoutId = layoutId;
			this.items = datas;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 0;
		}

		/**
		 * Shows the goods part of a row and fills the image, name and prices. Every branch sets
		 * visibility explicitly because row views are reused.
		 */
		private void bindGoodsItem(ViewHolder helper, RushGoods data) {
			helper.titleLayout.setVisibility(View.GONE);
			helper.contentLayout.setVisibility(View.VISIBLE);
			// 加载商品图片
			RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(itemImageSize, itemImageSize);
			helper.image.setLayoutParams(imageLp);
			ImageLoader.getInstance().displayImage(data.getImage(), helper.image);
			// 加载商品描述
			helper.goodsDescription.setText(data.getGoodsName());
			// 加载原始价格
			TextView disprice = helper.discountPrice;
			TextView price = helper.originalPrice;
			TextView discount = helper.discount;
			// An empty discount, "0" or "0.00" counts as no discount: only the plain price is
			// shown. Otherwise, for example, price "100", disprice "85" and discount "8.5" show
			// "￥85", then "￥100" struck through, then "8.5折".
			if (CommonUtils.isEmpty3((Object) data.getDiscount()) || "0".equals(data.getDiscount()) || "0.00".equals(data.getDiscount())) {
				disprice.setText("￥" + data.getPrice());
				price.setVisibility(View.GONE);
				discount.setVisibility(View.GONE);
			} else {
				price.setVisibility(View.VISIBLE);
				discount.setVisibility(View.VISIBLE);
				disprice.setText("￥" + data.getDisprice());
				price.setText("￥" + data.getPrice());
				// 加载商品折扣
				discount.setText(data.getDiscount() + "折");
				// Sets the paint's flags to strike-through only; the no-discount branch hides this
				// view, so the strike is not seen there.
				price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}

		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Row type comes from the model: 0 for headers, 1 for goods, matching the two view
			// types.
			return items.get(position).getType();
		}
		
		/**
		 * Splits milliseconds into hour, minute and second strings and formats them. If TimeUtils
		 * returns fewer than three parts, the old text stays.
		 */
		public void showLeftTime(long leftTime, TextView time) {
			String[] result = TimeUtils.splitHourMinSec(leftTime);
			if (result != null && result.length >= 3) {
				time.setText(getResources().getString(R.string.limit_buy_left_time, result[0], result[1], result[2]));
			}	
		}
		
		public void startCountDown(RushActivity activity, ViewHolder holder) {
			// timeLeft holds the absolute deadline set in buildRushItems, so subtracting now gives
			// the remaining milliseconds. For example, with a deadline of N + 3,600,000 checked at
			// N + 600,000, the timer runs 3,000,000 ms. A deadline of 0 or less starts no timer.
			long timeLeft = LongParser.parseLongOrDefault(activity.getTimeLeft(), 0);
			if (timeLeft > 0) {
				long now = new Date().getTime();
				timeLeft -= now;
				showLeftTime(timeLeft, holder.activityTime);
				// The remaining time is shown once before the timer starts, so the label is filled
				// before the first tick. The timer is stored in the view's tag so the next bind of
				// this view can cancel it.
				CountDownTimer t = new CountDownTimer(timeLeft, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Stops itself once items is empty or no longer holds this header, so
						// timers of removed sections stop updating.
						if (!CommonUtils.isEmpty3(items)) {
							if (!items.contains(activity)) {
								cancel();
							} else {
								showLeftTime(millisUntilFinished, holder.activityTime);
							}
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						// Shows zero when time runs out instead of leaving the last tick's value.
						showLeftTime(0L, holder.activityTime);
					}
				};
				t.start();
				holder.activityTime.setTag(t);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.activityName = (TextView) convertView.findViewById(R.id.irbl2_rush_activity_name);
				holder.activityLabel = (TextView) convertView.findViewById(R.id.irbl2_rush_activity_label);
				holder.activityTime = (TextView) convertView.findViewById(R.id.irbl2_rush_activity_time);
				holder.goodsDescription = (TextView) convertView.findViewById(R.id.irbl2_goodsDescription);
				holder.discount = (TextView) convertView.findViewById(R.id.irbl2_discount);
				holder.originalPrice = (TextView) convertView.findViewById(R.id.irbl2_originalPrice);
				holder.discountPrice = (TextView) convertView.findViewById(R.id.irbl2_discountPrice);
				holder.discount = (TextView) convertView.findViewById(R.id.irbl2_discount);
				holder.image = (ImageView) convertView.findViewById(R.id.irbl2_image);
				holder.imageStatus = (ImageView) convertView.findViewById(R.id.irbl2_image_status);
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.irbl2_conten_layout);
				holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.irbl2_title_layout);
				holder.limitBuyNum = (TextView) convertView.findViewById(R.id.irbl2_limit_buy_num);
				convertView.setTag(holder);
			} else {
                holder = (ViewHolder) convertView.getTag();
			}
			// A reused view may still hold a running timer from its previous row; cancelling it
			// keeps that timer from writing into this row's time field.
			CountDownTimer preTag = (CountDownTimer) holder.activityTime.getTag();
			if (preTag != null) {
				preTag.cancel();
			}
			BaseRushActivity data = items.get(position);
			if (data.getType() == 0 ) {
				RushActivity activity = (RushActivity)data;
				holder.contentLayout.setVisibility(View.GONE);
				holder.titleLayout.setVisibility(View.VISIBLE);
				holder.activityName.setText(activity.getName());
				// Flash types 1 and 2 start a countdown; type 1 shows its label and type 2 hides
				// it. Types 3 and 4 show a fixed label and an empty time. Any other type leaves
				// the header fields as they were.
				switch (activity.getFlashType()) {
				case 1:
					holder.activityName.setEnabled(true);
					holder.activityLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_time, 0, 0, 0);
					holder.activityLabel.setText(R.string.distance_finish);
					holder.activityLabel.setVisibility(View.VISIBLE);
					holder.activityTime.setVisibility(View.VISIBLE);
					startCountDown(activity, holder);
					break;
				case 2:
					holder.activityName.setEnabled(false);
					holder.activityLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_time, 0, 0, 0);
					holder.activityLabel.setText(R.string.distance_start);
					holder.activityLabel.setVisibility(View.GONE);
					holder.activityTime.setVisibility(View.VISIBLE);
					startCountDown(activity, holder);
					break;
				case 3:
					holder.activityName.setEnabled(false);
					holder.activityLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.activityLabel.setText("尚未开场");
					holder.activityLabel.setVisibility(View.VISIBLE);
					holder.activityTime.setVisibility(View.VISIBLE);
					holder.activityTime.setText("");
					break;
				case 4:
					holder.activityName.setEnabled(false);
					holder.activityLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.activityLabel.setText("已经结束");
					holder.activityTime.setVisibility(View.VISIBLE);
					holder.activityTime.setText("");
					break;
				}
			} else {
				RushGoods goods = (RushGoods)data;
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.titleLayout.setVisibility(View.GONE);
				switch (goods.getActivity().getFlashType()) {
					case 1:
						bindGoodsItem(holder, goods);
						holder.activityName.setEnabled(true);
						holder.limitBuyNum.setText(Html.fromHtml(context.getResources().getString(R.string.limit_buy_num, goods.getLimit_buy_num())));
						// Both counts default to 0. If the bought count reaches the limit, for
						// example 5 of 5, or both are missing (0 >= 0), the sold-out image is
						// shown.
						int limitBuyNum = IntParser.parseIntOrDefault(goods.getLimit_buy_num(), 0);
						int limitNum = IntParser.parseIntOrDefault(goods.getLimit_num(), 0);
						
						if (limitBuyNum >= limitNum) {
							holder.imageStatus.setImageResource(R.drawable.icon_rush_out);
							holder.imageStatus.setVisibility(View.VISIBLE);
						} else {
							holder.imageStatus.setVisibility(View.GONE);
						}
						break;
				    case 2:
				    	bindGoodsItem(holder, goods);
				    	holder.activityName.setEnabled(false);
						// Types 2 to 4 show a count of "0" and a status image instead of the real
						// count.
						holder.limitBuyNum.setText(Html.fromHtml(context.getResources().getString(R.string.limit_buy_num, "0")));
						holder.imageStatus.setImageResource(R.drawable.icon_un_rush);
						holder.imageStatus.setVisibility(View.VISIBLE);
						break;
					case 3:
						bindGoodsItem(holder, goods);
						holder.activityName.setEnabled(false);
						holder.limitBuyNum.setText(Html.fromHtml(context.getResources().getString(R.string.limit_buy_num, "0")));
						holder.imageStatus.setImageResource(R.drawable.icon_un_rush);
						holder.imageStatus.setVisibility(View.VISIBLE);
						break;
					case 4:
						bindGoodsItem(holder, goods);
						holder.activityName.setEnabled(false);
						holder.limitBuyNum.setText(Html.fromHtml(context.getResources().getString(R.string.limit_buy_num, "0")));
						holder.imageStatus.setImageResource(R.drawable.icon_is_end);
						holder.imageStatus.setVisibility(View.VISIBLE);
						break;
				}
			}
			// A new listener is set on each bind, so the position it captures always matches the
			// row currently in this view.
			convertView.setOnClickListener(new GoodsClickListener(position));
			return convertView;
		}
	}

}
