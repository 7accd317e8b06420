/*
 * Shows goods in a refreshable list with two goods per row. On its first call, setDatas builds a
 * CommonAdapter whose getCount halves the item count, rounding up, and whose convert fills each
 * row's left and right halves from items position*2 and position*2+1. It wraps that adapter in an
 * AlphaInAnimationAdapter before setting it, and later calls only swap the data and notify. A
 * click on either half is mapped back to a flat item index and sent to the list's own
 * OnItemClickListener.
 */
package com.pelvitec.taoai.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.pelvitec.app.AppConfig;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.ItemRushLimitCount;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.List;

public class TwoColRefreshableListView extends MxxRefreshableListView  {

	private CommonAdapter<ItemRushLimitCount> adapter;
	private int smallPadding = 0;
	private int normalPadding = 0;
	private int imageSize = 0;
	/**
	 * Set when an odd-sized list leaves the last row with only a left item; the click handler then
	 * ignores the empty right half.
	 */
	private boolean hasMask = false;
	
	
	public TwoColRefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		smallPadding = (int) getResources().getDimension(R.dimen.frame_padding_small);
		normalPadding = (int) getResources().getDimension(R.dimen.frame_padding_normal);
		// Half the screen width after the outer paddings. For example, width 720 with small 8 and
		// normal 16 gives (720-16-32)/2 = 336 px for each square image.
		imageSize = (AppConfig.getInstance().getScreenParams().getWidth()-smallPadding*2-normalPadding*2)/2;
	}
	
	
	public void setDatas(List<ItemRushLimitCount>listGoods){
		if(adapter==null){
			adapter = new CommonAdapter<ItemRushLimitCount>(getContext(), R.layout.item_two_col_listview, listGoods){
				// Cached by getCount and read by convert, so convert depends on getCount having
				// run for the current data.
				private int count;
				@Override
				public int getCount() {
					// Rounds up: 4 items give 2 rows and 5 items give 3.
					if (datas.size()%2 == 0) {
						count = datas.size()/2;
					} else {
						count = datas.size()/2+1;
					}
					return count;
				}
				
				
				@Override
				public void convert(int position, ViewHolder helper,
						ItemRushLimitCount data) {
					
					RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(imageSize, imageSize);
					
					LinearLayout Left = (LinearLayout)helper.findView(R.id.itcl_left_layout);
					LinearLayout Right = (LinearLayout)helper.findView(R.id.itcl_right_layout);
					RelativeLayout mask = (RelativeLayout)helper.findView(R.id.iotl_bottom_right_layout_mask);
					
					TextView lgoodsName = (TextView)helper.findView(R.id.itcl_left_goodsName);
					TextView lDiscount = (TextView)helper.findView(R.id.itcl_left_discount);
					TextView lDisprice = (TextView)helper.findView(R.id.itcl_left_discountPrice);
					TextView lPrice = (TextView)helper.findView(R.id.itcl_left_originalPrice);
					TextView lLimit = (TextView)helper.findView(R.id.itcl_left_stockInformation);
					TextView rgoodsName = (TextView)helper.findView(R.id.itcl_right_goodsRight);
					TextView rDiscount = (TextView)helper.findView(R.id.itcl_right_discount);
					TextView rDisprice = (TextView)helper.findView(R.id.itcl_right_discountPrice);
					TextView rPrice = (TextView)helper.findView(R.id.itcl_right_originalPrice);
					TextView rLimit = (TextView)helper.findView(R.id.itcl_right_stockInformation);
					
					ImageView image1 = null;
					ImageView image2 = null;
					
					// Every row but the last is full.
					if (position < count-1) {
						Left.setVisibility(View.VISIBLE);
						Right.setVisibility(View.VISIBLE);
						image1 = (ImageView)helper.findView(R.id.itcl_left_image);
						image2 = (ImageView)helper.findView(R.id.itcl_right_image);
						// Rows are recycled, so a mask left showing by an earlier last row is
						// hidden here.
						if (mask.getVisibility() == View.VISIBLE) {
							mask.setVisibility(View.INVISIBLE);
						}
					}else {
						// With an even size the last row is full. With an odd size only the left
						// half is filled and the mask covers the right, whose text views keep
						// their old content; for 5 items, row 2's left half shows item 4.
						switch (datas.size()%2) {
						case 0:	
							Left.setVisibility(View.VISIBLE);
							Right.setVisibility(View.VISIBLE);
							image1 = (ImageView)helper.findView(R.id.itcl_left_image);
							image2 = (ImageView)helper.findView(R.id.itcl_right_image);
							mask.setVisibility(View.INVISIBLE);
							break;
						case 1:
							Left.setVisibility(View.VISIBLE);
							Right.setVisibility(View.VISIBLE);
							image1 = (ImageView)helper.findView(R.id.itcl_left_image);
							hasMask = true;
							mask.setVisibility(View.VISIBLE);
							break;
						}
					}
					
					if (image1 != null) {						
						image1.setLayoutParams(imageLp);
						com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(datas.get(position*2+0).getImageUrl(), image1);
						lgoodsName.setText(datas.get(position*2+0).getGoodsName());
						// A discount price counts only if it is non-empty and not "0" or "0.00".
						// Then it shows as the main price, with the original price struck through
						// and the discount rate beside it. Otherwise the plain price shows and the
						// other two views are hidden.
						if (!CommonUtils.isEmpty3(datas.get(position*2+0).getDisprice())&&
								!"0".equals(datas.get(position*2+0).getDisprice())&&
								!"0.00".equals(datas.get(position*2+0).getDisprice())) {
							lPrice.setVisibility(View.VISIBLE);
							lDiscount.setVisibility(View.VISIBLE);
							lDisprice.setText("￥"+datas.get(position*2+0).getDisprice());
							lPrice.setText("￥"+datas.get(position*2+0).getPrice());
							// setFlags replaces all of the paint's flags with strike-through
							// alone.
							lPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							lDiscount.setText(datas.get(position*2+0).getDiscount()+"折");
						}else {
							lDisprice.setText("￥"+datas.get(position*2+0).getPrice());
							lPrice.setVisibility(View.GONE);
							lDiscount.setVisibility(View.GONE);
						}
						
						// The purchase limit is trimmed before formatting, and Html.fromHtml
						// renders the resource's markup.
						lLimit.setText(Html.fromHtml(getResources().getString(
								R.string.stockInformation,datas.get(position*2+0).getLimit_buy_num().trim())));
					}
					
					if (image2 != null) {
						image2.setLayoutParams(imageLp);
						com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(datas.get(position*2+1).getImageUrl(), image2);
						rgoodsName.setText(datas.get(position*2+1).getGoodsName());
						if (!CommonUtils.isEmpty3(datas.get(position*2+1).getDisprice())&&
								!"0".equals(datas.get(position*2+1).getDisprice())&&
								!"0.00".equals(datas.get(position*2+1).getDisprice())) {
							rPrice.setVisibility(View.VISIBLE);
							rDiscount.setVisibility(View.VISIBLE);
							rDisprice.setText("￥"+datas.get(position*2+1).getDisprice());
							rPrice.setText("￥"+datas.get(position*2+1).getPrice());
							rPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							rDiscount.setText(datas.get(position*2+1).getDiscount()+"折");
						}else {
							rDisprice.setText("￥"+datas.get(position*2+1).getPrice());
							rPrice.setVisibility(View.GONE);
							rDiscount.setVisibility(View.GONE);
						}
						
						rLimit.setText(Html.fromHtml(getResources().getString(
								R.string.stockInformation,datas.get(position*2+1).getLimit_buy_num().trim())));
					}
					
					// Operation 0 is the left half and 1 the right, so the flat item index is
					// position*2+operation.
					Left.setOnClickListener(new ItemClickListener(position, 0));
					Right.setOnClickListener(new ItemClickListener(position, 1));
					
				}
				
				class ItemClickListener implements OnClickListener {
					private int position = 0;
					private int operation = 0;

					public ItemClickListener(int position, int operation) {
						this.position = position;
						this.operation = operation;
					}

					@Override
					public void onClick(View v) {
						if (getOnItemClickListener() != null) {
							Log.i("taoai", datas.size()/2+""+position+""+operation);
							// With 5 items size/2 is 2, so while hasMask is set a click on row 2's
							// right half is dropped.
							if (datas.size()/2 == position&&operation==1&&hasMask) {
								return;
							}
							// Passes the flat item index as the position and the row index as the
							// id.
							getOnItemClickListener().onItemClick(TwoColRefreshableListView.this, v, position*2+operation, position);
						}
					}
				}
				
			};
			
			// setAbsListView ties the fade-in animation to this list; only the first call builds
			// and sets this wrapper.
			AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
			
			alphaAdapter.setAbsListView(this);
			
			setAdapter(alphaAdapter);
			
		}else {
			// Later calls keep the same adapter and animation wrapper and only replace the data.
			adapter.setDatas(listGoods);
			adapter.notifyDataSetChanged();
		}
	}
}
