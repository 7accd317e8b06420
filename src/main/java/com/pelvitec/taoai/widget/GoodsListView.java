/*
 * Shows a vertical list of goods rows built from ItemBrandGoods, each with an image, a price line
 * and a description, and reports row taps to an OnGoodsClickInterface. setDatas rebuilds every
 * child on each call. When more than maxVisibleCount goods arrive, the extra rows are added hidden
 * and a trailing "more" row reveals them when tapped. All row images share one LayoutParams
 * object, whose size setItemSize changes.
 */
package com.pelvitec.taoai.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.util.FloatParser;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.version22.ItemBrandGoods;

import java.util.ArrayList;
import java.util.List;

public class GoodsListView extends LinearLayout {
	
	/**
	 * Goods rows from the latest setDatas call, in list order, without the "more" row; the "more"
	 * row's click handler walks this list to make every row visible.
	 */
	private List<View> itemViews  = new ArrayList<View>();
	/**
	 * With 5 goods and a limit of 3, rows at indexes 3 and 4 start hidden and a "more" row is
	 * appended.
	 */
	private int maxVisibleCount = 3;
	
	/**
	 * One instance is handed to every row image, so its width and height apply to all of them at
	 * once.
	 */
	private LinearLayout.LayoutParams itemParams;
	private OnGoodsClickInterface clickListener;
	
	private LayoutInflater inflater;
	
	public interface OnGoodsClickInterface {
		public void onGoodsClick(View view, ItemBrandGoods item);
	}
	
	@TargetApi(11)
	public GoodsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public GoodsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

    public GoodsListView(Context context) {
        super(context);
        initView();
    }

    public void setOnGoodsClickInterface(OnGoodsClickInterface listener) {
    	this.clickListener = listener;
    }
    
    
    /**
     * Changes the shared params object in place without requesting a new layout, so it should be
     * called before setDatas for newly built rows to take the size.
     */
    public void setItemSize(int width, int height) {
    	itemParams.width = width;
    	itemParams.height = height;
    }
	
	private void initView() {
		setOrientation(VERTICAL);
		inflater = LayoutInflater.from(getContext());
		// Default image size is full parent width by 500 pixels until setItemSize changes it.
		itemParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				500);
	}
	
	/**
	 * Discards all existing children and row references first, so a null or empty list leaves the
	 * view empty.
	 */
	public void setDatas(final List<ItemBrandGoods> infos) {
		if(itemViews != null) {
			itemViews.clear();
		}
		
		removeAllViews();
		
		if(infos == null || infos.isEmpty()) {
			return ;
		}
		
		for(int i=0;i<infos.size();i++) {
			View v = inflater.inflate(R.layout.item_goods, null);
			ImageView image = (ImageView) v.findViewById(R.id.ig_image);
			SITextView disPrice = (SITextView) v.findViewById(R.id.ig_disprice);
			SITextView price = (SITextView) v.findViewById(R.id.ig_price);
			SITextView desc = (SITextView) v.findViewById(R.id.ig_desc);
			// A discount price that parses to a positive number shows the original price struck
			// through plus the discount price; an unparsable or non-positive value falls back to
			// 0, hides the original-price view and shows the regular price in the discount slot.
			if(FloatParser.parseFloatOrDefault(infos.get(i).getGoodsDisprice(), 0)>0) {
				price.setVisibility(View.VISIBLE);
				price.setText("￥"+infos.get(i).getGoodsPrice());
				price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				
				disPrice.setText("￥"+infos.get(i).getGoodsDisprice());
			} else {
				price.setVisibility(View.GONE);
				disPrice.setText("￥"+infos.get(i).getGoodsPrice());
			}
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(itemParams);
			ImageLoader.getInstance().displayImage(infos.get(i).getGoodsImage(), image);
			desc.setText(infos.get(i).getGoodsDescribes());
			
			// Only rows at index maxVisibleCount or later are hidden, and only when the list
			// exceeds the limit, so exactly 3 goods show all three rows with no "more" row.
			if(infos.size()>maxVisibleCount && i>=maxVisibleCount) {
				v.setVisibility(View.GONE);
			}
			
			// Each listener keeps its own goods item, so a tap reports the item bound to that row.
			v.setOnClickListener(new GoodsItemClickListener(infos.get(i)));
			
			itemViews.add(v);
			addView(v);
		}
		
		// The "more" row is added after all goods rows, so when its click handler runs it is the
		// last child.
		if(infos.size()>maxVisibleCount) {
			View v = inflater.inflate(R.layout.item_goods_more, null);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hides the "more" row itself, which is the last child, and then shows every
					// goods row.
					getChildAt(getChildCount()-1).setVisibility(View.GONE);
					for(View view : itemViews) {
						view.setVisibility(View.VISIBLE);
					}
				}
			});
			addView(v);
		}
	}
	
	public class GoodsItemClickListener implements OnClickListener {

		private ItemBrandGoods item;
		
		public GoodsItemClickListener(ItemBrandGoods item) {
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			if(clickListener != null) {
				clickListener.onGoodsClick(v, item);
			}
		}
	}
}
