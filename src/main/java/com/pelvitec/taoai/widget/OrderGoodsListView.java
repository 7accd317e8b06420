/*
 * Shows an order's goods as stacked cells in a vertical container, followed by a toggle line that
 * expands or collapses the list. setAdapter grows the container to hold at least one cell per
 * goods, binds each cell and then sets the container's height from the measured heights of its
 * first cells. The expanded state is kept in the order's flag, so re-binding the same order
 * restores it. Tapping a cell reports the order and goods index to an OnOrderGoodsClickListener.
 */
package com.pelvitec.taoai.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.OrderGoods;
import com.pelvitec.taoai.util.CommonUtils;

public class OrderGoodsListView extends LinearLayout {

	/**
	 * Always child 0 of this view; it holds one cell per goods, and its height is set explicitly
	 * so that the collapsed state can cut off cells.
	 */
	private LinearLayout goodsContainer;
	/**
	 * Always child 1 of this view; tapping it flips between the collapsed and expanded heights.
	 */
	private SITextView toggleView;
	
	/**
	 * The container's own layout params, fetched in setAdapter; the toggle handler changes their
	 * height, so it relies on setAdapter having run first.
	 */
	private LinearLayout.LayoutParams containerParams;
	
	private Order order;
	
	/**
	 * Number of goods that may be shown without a toggle; above it, the toggle appears and its
	 * text counts the goods beyond this number.
	 */
	private int collapsedCount = AppConstants.cacheType;
	
	private OnOrderGoodsClickListener itemClickListener;
	
	@SuppressLint("NewApi")
	public OrderGoodsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public OrderGoodsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

    public OrderGoodsListView(Context context) {
        super(context);
        initView();
    }

    public void setOnItemClickListener(OnOrderGoodsClickListener listener) {
    	this.itemClickListener = listener;
    }
	
	private void initView() {
		setOrientation(VERTICAL);

		goodsContainer = new LinearLayout(getContext());
		goodsContainer.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		goodsContainer.setOrientation(LinearLayout.VERTICAL);

		toggleView = new SITextView(getContext());
		toggleView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		toggleView.setGravity(Gravity.CENTER);
		int padding = (int) getResources().getDimension(
				R.dimen.frame_padding_middle);
		toggleView.setPadding(padding, padding, padding, padding);
		toggleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads and writes the expanded state on the current order, not on the view, so
				// the state goes with the order that setAdapter receives.
				if (!order.isFlag()) {
					order.setFlag(true);
					toggleView.setText(getResources().getString(
							R.string.retracting));
					// Expanded height is the summed height of one cell per goods.
					containerParams.height = measureChildrenHeight(order.getGoods_list().size());
					goodsContainer.setLayoutParams(containerParams);
					postInvalidate();
				} else {
					order.setFlag(false);
					toggleView.setText(getResources().getString(
							R.string.rest_count,
							order.getGoods_list().size() - collapsedCount));
					// Collapsed height always covers the first two cells, whatever collapsedCount
					// is.
					containerParams.height = measureChildrenHeight(2);
					goodsContainer.setLayoutParams(containerParams);
					postInvalidate();
				}
			}
		});
		
		
		addView(goodsContainer, 0);
		addView(toggleView, 1);
	}
	
	/**
	 * Measures each of the first childrenCount cells with an unspecified spec and adds their
	 * heights; three 120-pixel cells and a count of 2 give 240. A count larger than the number of
	 * cells gives 0.
	 */
	public int measureChildrenHeight(int childrenCount) {
		int height = 0;
		if(childrenCount>goodsContainer.getChildCount()) {
			return 0;
		} else {
			for(int i=0;i<childrenCount;i++) {
				View view = goodsContainer.getChildAt(i);
				view.measure(0, 0);
				height += view.getMeasuredHeight();
			}
			return height;
		}
	}
	
	/**
	 * A null order or goods list returns early and leaves the previous order and cells as they
	 * were.
	 */
	public void setAdapter(Order order) {
		if (order == null || order.getGoods_list()==null) {
			return;
		}

		this.order = order;

		// Cells are only ever added, never removed; a shorter order leaves extra cells, which
		// the container height, measured over the list size, keeps out of view.
		if (goodsContainer.getChildCount() < order.getGoods_list().size()) {
			// Adds only the missing cells; with 2 existing cells and 5 goods, 3 are inflated.
			int childDifferent = order.getGoods_list().size()
					- goodsContainer.getChildCount();
			for (int i = 0; i < childDifferent; i++) {
				View goodsCell = LayoutInflater.from(getContext()).inflate(
						R.layout.item_order_goods_list, goodsContainer, false);
				goodsContainer.addView(goodsCell);
			}
		}

		bindGoodsViews();
		// When the list is longer than collapsedCount, the toggle is shown and the order's flag
		// picks the collapsed or the expanded height.
		if (order.getGoods_list().size() > collapsedCount) {
			toggleView.setVisibility(View.VISIBLE);
			// Collapsed: the toggle text reports how many goods are hidden, computed as list size
			// minus collapsedCount.
			if (!order.isFlag()) {
				toggleView.setText(getResources().getString(
						R.string.rest_count,
						order.getGoods_list().size() - collapsedCount));
				containerParams = (LinearLayout.LayoutParams) goodsContainer
						.getLayoutParams();
				containerParams.height = measureChildrenHeight(2);
				goodsContainer.setLayoutParams(containerParams);
				postInvalidate();
			} else {
				containerParams = (LinearLayout.LayoutParams) goodsContainer
						.getLayoutParams();
				toggleView.setText(
						getResources().getString(R.string.retracting));
				containerParams.height = measureChildrenHeight(order.getGoods_list().size());
				goodsContainer.setLayoutParams(containerParams);
				postInvalidate();
			}
		} else {
			// Short lists are always shown in full, and the toggle is removed from the layout.
			containerParams = (LinearLayout.LayoutParams) goodsContainer
					.getLayoutParams();
			containerParams.height = measureChildrenHeight(order.getGoods_list().size());
			goodsContainer.setLayoutParams(containerParams);
			toggleView.setVisibility(View.GONE);
			postInvalidate();
		}
	}

	/**
	 * Binds goods i into cell i for each goods in the order. setAdapter must first make sure that
	 * enough cells exist, since getChildAt is used without a bounds check.
	 */
	private void bindGoodsViews() {
		for (int i = 0; i < order.getGoods_list().size(); i++) {
			View goodsCell = goodsContainer.getChildAt(i);
			// A new listener is set on each bind, so a reused cell reports the current order and
			// index.
			goodsCell.setOnClickListener(new OrderGoodsClickListener(order, i));
			// The holder is stored in the cell's tag the first time the cell is bound, so later
			// binds skip the view lookups.
			GoodsViewHolder holder = (GoodsViewHolder) goodsCell.getTag();
			if (holder == null) {
				holder = new GoodsViewHolder();
				holder.image = (ImageView) goodsCell.findViewById(R.id.iog_image);
				holder.name = (SITextView) goodsCell.findViewById(R.id.iog_name);
				holder.price = (SITextView) goodsCell.findViewById(R.id.iog_price);
				holder.count = (SITextView) goodsCell.findViewById(R.id.iog_count);
				holder.attr = (SITextView) goodsCell.findViewById(R.id.iog_attr);
				holder.refundStatus = (SITextView) goodsCell.findViewById(R.id.iog_refund_success);
				goodsCell.setTag(holder);
			}

			ImageLoader.getInstance().displayImage(((OrderGoods) order.getGoods_list().get(i)).getGoods_image(), holder.image);
			holder.name.setText(((OrderGoods) order.getGoods_list().get(i)).getGoods_name());
			holder.price.setText("￥" + ((OrderGoods) order.getGoods_list().get(i)).getPrice());
			holder.count.setText("x "
					+ String.valueOf(((OrderGoods) order.getGoods_list().get(i)).getNum()));
			holder.attr.setText(((OrderGoods) order.getGoods_list().get(i))
					.getGoods_attr());
			
			// The refund line is shown only when the status description is non-empty and is hidden
			// otherwise, so a reused cell does not keep an old status.
			if(!CommonUtils.isEmpty3(((OrderGoods) order.getGoods_list().get(i)).getStatus_desc())) {
				holder.refundStatus.setVisibility(View.VISIBLE);
				holder.refundStatus.setText(((OrderGoods) order.getGoods_list().get(i)).getStatus_desc());
			} else {
				holder.refundStatus.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caches a cell's child views, keyed by the cell's tag.
	 */
	public class GoodsViewHolder {
		ImageView image;
		SITextView name;
		SITextView price;
		SITextView count;
		SITextView attr;
		SITextView refundStatus;
	}
	
	public interface OnOrderGoodsClickListener {
		public void onGoodsItemClick(Order order, int position);
	}
	
	/**
	 * Keeps the order and goods index captured at bind time and passes them to the listener, if
	 * one is set.
	 */
	public class OrderGoodsClickListener implements OnClickListener {

		private Order order = null;
		private int position = 0;
		
		public OrderGoodsClickListener(Order order, int position) {
			this.order = order;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if(itemClickListener != null) {
				itemClickListener.onGoodsItemClick(order, position);
			}
		}
	}
}
