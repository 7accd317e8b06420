/*
 * Lays out goods in a pull-to-refresh list where each list row holds three goods: one top cell and
 * two bottom cells. The inner adapter reports ceil(n/3) rows and binds goods position*3,
 * position*3+1 and position*3+2 into those cells. The last row hides or masks the cells that have
 * no goods. Cell taps go through RowClickListener, which turns a row and column back into a flat
 * goods index before calling the listener set through setOnItemClickListener. The first setDatas
 * call builds and installs the adapter, and later calls only swap its data.
 */
package com.pelvitec.taoai.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.pelvitec.app.AppConfig;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.ItemGoodsList;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.List;

public class OneTwoRefreshableListView extends MxxRefreshableListView {

	/**
	 * Inner three-per-row adapter. It is kept unwrapped so that later setDatas calls can update
	 * its data even though the list shows it through an animation wrapper.
	 */
	private CommonAdapter<ItemGoodsList> adapter;
	
	private int padding = 0;
	private int margin = 0;
	private int imageSize = 0;
	
	/**
	 * Becomes true once a last row is drawn with two goods and a masked third cell, and
	 * RowClickListener then ignores taps on that cell.
	 */
	private boolean lastRowMasked = false;
	
	/**
	 * Stored here instead of being passed to the superclass, so the list's own row clicks never
	 * reach it; only per-cell clicks in RowClickListener call it.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	
	public OneTwoRefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		padding = (int) getResources().getDimension(R.dimen.frame_padding_normal);
		margin = (int) getResources().getDimension(R.dimen.frame_margin_normal);
		// Half of the display width left after both side paddings and one gap; for example, a
		// 720-pixel display with padding 20 and margin 10 gives (720-40-10)/2 = 335 pixels per
		// side of each square image.
		imageSize = (AppConfig.getInstance().getDisplay().getWidth()-padding*2-margin)/2;
	}
	
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * The first call creates the adapter over listGoods and sets it on this list; any later call
	 * replaces the data and notifies the existing adapter.
	 */
	public void setDatas(List<ItemGoodsList> listGoods) {
		if (adapter == null) {
			adapter = new CommonAdapter<ItemGoodsList>(getContext(), R.layout.item_one_two_listview, listGoods) {
				
				// Refreshed by every getCount call; convert reads the value left by the latest
				// call to tell whether it is drawing the last row.
				private int rowCount;
				
				@Override
				public int getCount() {
					// Rounds n/3 up: 9 goods give 3 rows, and 7 goods give 7/3+1 = 3 rows.
					int columnCount = datas.size()%3;
					rowCount = 0;
					if(columnCount==0) {
						rowCount = datas.size()/3;
					} else {
						rowCount = (datas.size()/3)+1;
					}
					return rowCount;
				}
				
				@Override
				public void convert(int position, ViewHolder helper, ItemGoodsList data) {
					
					// A square imageSize by imageSize layout, built fresh for each row and applied
					// to every image that gets bound.
					LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
							imageSize, imageSize);
					
					LinearLayout topLayout = (LinearLayout) helper.findView(R.id.iotl_top_layout);
					LinearLayout bottomLeftLayout = (LinearLayout) helper.findView(R.id.iotl_bottom_left_layout);
					LinearLayout bottomRightLayout = (LinearLayout) helper.findView(R.id.iotl_bottom_right_layout);
					
					RelativeLayout rightLastLayoutMask = (RelativeLayout) helper.findView(R.id.iotl_bottom_right_layout_mask);
					RelativeLayout rightLastLayout = (RelativeLayout) helper.findView(R.id.iotl_bottom_right_rlayout);
					
					topLayout.setBackgroundResource(R.color.text_color_white);
					bottomLeftLayout.setBackgroundResource(R.color.text_color_white);
					bottomRightLayout.setBackgroundResource(R.color.text_color_white);
					
					ImageView topImage = null;
					ImageView leftImage = null;
					ImageView rightImage = null;
					TextView topDescription = (TextView) helper.findView(R.id.iotl_one_goodsDescription);
					TextView topDisprice = (TextView) helper.findView(R.id.iotl_one_discountPrice);
					TextView topPrice = (TextView) helper.findView(R.id.iotl_one_originalPrice);
					TextView topDiscount = (TextView) helper.findView(R.id.iotl_one_discount);
					TextView topSaleVolume = (TextView) helper.findView(R.id.iotl_one_salesVolume);
					
					TextView leftDescription = (TextView) helper.findView(R.id.iotl_two_goodsDescription);
					TextView leftDisprice = (TextView) helper.findView(R.id.iotl_two_discountPrice);
					TextView leftPrice = (TextView) helper.findView(R.id.iotl_two_originalPrice);
					TextView leftDiscount = (TextView) helper.findView(R.id.iotl_two_discount);
					TextView leftSaleVolume = (TextView) helper.findView(R.id.iotl_two_salesVolume);
					
					TextView rightDescription = (TextView) helper.findView(R.id.iotl_three_goodsDescription);
					TextView rightDisprice = (TextView) helper.findView(R.id.iotl_three_discountPrice);
					TextView rightPrice = (TextView) helper.findView(R.id.iotl_three_originalPrice);
					TextView rightDiscount = (TextView) helper.findView(R.id.iotl_three_discount);
					TextView rightSaleVolume = (TextView) helper.findView(R.id.iotl_three_salesVolume);
					
					// Every row before the last is full, so all three cells are shown, their
					// images are picked for binding and any mask left from reuse is removed.
					if(position<rowCount-1) {
						bottomLeftLayout.setVisibility(View.VISIBLE);
						bottomRightLayout.setVisibility(View.VISIBLE);
						rightLastLayout.setVisibility(View.VISIBLE);
						
						topImage = (ImageView) helper.findView(R.id.iotl_one_image);
						leftImage = (ImageView) helper.findView(R.id.iotl_two_image);
						rightImage = (ImageView) helper.findView(R.id.iotl_three_image);
						
						if(rightLastLayoutMask.getVisibility() == View.VISIBLE) {
							rightLastLayoutMask.setVisibility(View.GONE);
						}
					} else {
						// The remainder decides how many cells the last row fills; an image left
						// null here is skipped during binding, so no out-of-range goods index is
						// read.
						switch (datas.size()%3) {
						case 0:
							bottomLeftLayout.setVisibility(View.VISIBLE);
							bottomRightLayout.setVisibility(View.VISIBLE);
							rightLastLayout.setVisibility(View.VISIBLE);
							
							topImage = (ImageView) helper.findView(R.id.iotl_one_image);
							leftImage = (ImageView) helper.findView(R.id.iotl_two_image);
							rightImage = (ImageView) helper.findView(R.id.iotl_three_image);
							
							rightLastLayoutMask.setVisibility(View.GONE);
							break;

						// One goods left: only the top cell is bound, the bottom-left cell
						// collapses and the bottom-right cell keeps its space but is not shown.
						case 1:
							bottomLeftLayout.setVisibility(View.GONE);
							bottomRightLayout.setVisibility(View.INVISIBLE);
							rightLastLayout.setVisibility(View.GONE);
							topImage = (ImageView) helper.findView(R.id.iotl_one_image);
							rightLastLayoutMask.setVisibility(View.GONE);
							break;
						// Two goods left: the top and bottom-left cells are bound, the
						// bottom-right cell is hidden, and the mask is shown with the third image
						// sized like the others.
						case 2:
							
							bottomLeftLayout.setVisibility(View.VISIBLE);
							bottomRightLayout.setVisibility(View.INVISIBLE);
							rightLastLayout.setVisibility(View.VISIBLE);
							
							topImage = (ImageView) helper.findView(R.id.iotl_one_image);
							leftImage = (ImageView) helper.findView(R.id.iotl_two_image);
							helper.findView(R.id.iotl_three_image).setLayoutParams(imageLp);
							
							lastRowMasked = true;
							rightLastLayoutMask.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}
					}
					
					if(topImage != null) {
						topImage.setLayoutParams(imageLp);
						// Top cell shows goods position*3; for row 2 that is goods 6.
						ImageLoader.getInstance().displayImage(datas.get(position*3+0).getImageUrl(), topImage);
						topDescription.setText(datas.get(position*3+0).getDetail());
						// An empty discount, "0" or "0.00" counts as no discount: only the regular
						// price shows and the original-price and discount views are hidden.
						// Otherwise the discounted price, the struck-through original price and
						// the discount with the 折 suffix are all shown.
						if(CommonUtils.isEmpty3(datas.get(position*3+0).getDiscount()) 
								|| "0".equals(datas.get(position*3+0).getDiscount()) 
								|| "0.00".equals(datas.get(position*3+0).getDiscount())) {
							topDisprice.setText("￥"+datas.get(position*3+0).getPrice());
							topPrice.setVisibility(View.GONE);
							topDiscount.setVisibility(View.GONE);
							
						} else {
							topPrice.setVisibility(View.VISIBLE);
							topDiscount.setVisibility(View.VISIBLE);
							topDisprice.setText("￥"+datas.get(position*3+0).getDisprice());
							topPrice.setText("￥"+datas.get(position*3+0).getPrice());
							
							topDiscount.setText(""+datas.get(position*3+0).getDiscount()+"折");
							topPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						}
						
						topSaleVolume.setText(datas.get(position*3+0).getMonthsales());
					}
					
					// Bottom-left cell shows goods position*3+1 and follows the same price rules
					// as the top cell.
					if(leftImage != null) {
						leftImage.setLayoutParams(imageLp);
						ImageLoader.getInstance().displayImage(datas.get(position*3+1).getImageUrl(), leftImage);
						leftDescription.setText(datas.get(position*3+1).getDetail());
						if(CommonUtils.isEmpty3(datas.get(position*3+1).getDiscount()) 
								|| "0".equals(datas.get(position*3+1).getDiscount()) 
								|| "0.00".equals(datas.get(position*3+1).getDiscount())) {
							leftDisprice.setText("￥"+datas.get(position*3+1).getPrice());
							leftPrice.setVisibility(View.GONE);
							leftDiscount.setVisibility(View.GONE);
							
						} else {
							leftPrice.setVisibility(View.VISIBLE);
							leftDiscount.setVisibility(View.VISIBLE);
							leftDisprice.setText("￥"+datas.get(position*3+1).getDisprice());
							leftPrice.setText("￥"+datas.get(position*3+1).getPrice());
							
							leftDiscount.setText(""+datas.get(position*3+1).getDiscount()+"折");
							leftPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						}
						
						leftSaleVolume.setText(datas.get(position*3+1).getMonthsales());
					}
					
					// Bottom-right cell shows goods position*3+2 and is reached only for full
					// rows.
					if(rightImage != null) {
						rightImage.setLayoutParams(imageLp);
						ImageLoader.getInstance().displayImage(datas.get(position*3+2).getImageUrl(), rightImage);
						rightDescription.setText(datas.get(position*3+2).getDetail());
						if(CommonUtils.isEmpty3(datas.get(position*3+2).getDiscount()) 
								|| "0".equals(datas.get(position*3+2).getDiscount()) 
								|| "0.00".equals(datas.get(position*3+2).getDiscount())) {
							rightDisprice.setText("￥"+datas.get(position*3+2).getPrice());
							rightPrice.setVisibility(View.GONE);
							rightDiscount.setVisibility(View.GONE);
							
						} else {
							rightPrice.setVisibility(View.VISIBLE);
							rightDiscount.setVisibility(View.VISIBLE);
							rightDisprice.setText("￥"+datas.get(position*3+2).getDisprice());
							rightPrice.setText("￥"+datas.get(position*3+2).getPrice());
							
							rightDiscount.setText(""+datas.get(position*3+2).getDiscount()+"折");
							rightPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						}
						
						rightSaleVolume.setText(datas.get(position*3+2).getMonthsales());
					}
					

					// Columns are numbered 0 for top, 1 for bottom-left and 2 for bottom-right,
					// matching the goods offsets used for binding.
					topLayout.setOnClickListener(new RowClickListener(position, 0));
					bottomLeftLayout.setOnClickListener(new RowClickListener(position, 1));
					bottomRightLayout.setOnClickListener(new RowClickListener(position, 2));
				}
				
				// Turns a cell tap back into a flat goods index and forwards it to the stored item
				// listener.
				class RowClickListener implements OnClickListener {
					
					private int rowIndex = 0;
					private int columnIndex = 0;

					public RowClickListener(int rowIndex, int columnIndex) {
						this.rowIndex = rowIndex;
						this.columnIndex = columnIndex;
					}

					@Override
					public void onClick(View v) {
						if(itemClickListener != null) {
							// Logs the floor row count, row index and column index joined as
							// digits; with 8 goods, row 2 and column 1 it logs "221".
							Log.i("taoai", datas.size()/3+""+rowIndex+columnIndex);
							
							// Floor division here, unlike getCount. It equals the last row index
							// only when the goods count is not a multiple of 3; with 8 goods it is
							// 2, which is the index of the partial last row.
							int rowCount = datas.size()/3;
							// the masked placeholder cell of the last row is not clickable
							if(rowCount == rowIndex && columnIndex == 2 && lastRowMasked) {
								return;
							}
							
							// Reports position rowIndex*3+columnIndex and uses the row index as
							// the id; row 2, column 1 gives position 7 and id 2.
							itemClickListener.onItemClick(OneTwoRefreshableListView.this, v, rowIndex*3+columnIndex, rowIndex);
						}
					}
				};
			};
		
			// 添加动画
			AlphaInAnimationAdapter adapter = new AlphaInAnimationAdapter(this.adapter);
            // This name is the local animation wrapper and shadows the field; the field keeps the
            // inner adapter, which later setDatas calls update directly.
            adapter.setAbsListView(this);
            
            setAdapter(adapter);
			
		} else {
			// Reuses the installed adapter, so the wrapper and the list's adapter stay the same
			// across refreshes.
			adapter.setDatas(listGoods);
			adapter.notifyDataSetChanged();
		}
	}
}
