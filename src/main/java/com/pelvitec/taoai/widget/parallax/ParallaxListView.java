/*
 * A RelativeLayout that stacks an ImageView under an ExListView. The list's first header is a
 * HeaderParallaxListView holding the caller's header content. As the list scrolls, onScroll reads
 * the header's top and shifts the image up by the same amount, or by 3/5 of it when
 * visionDifference is on. When the list is pulled past its top, the overscroll callback makes the
 * image taller by the pull distance. Listeners set on this view are stored and called from
 * forwarding listeners attached to the inner list and image. setHeaderPadding must set the list's
 * top padding, because that value is the baseline for the image shift.
 */
package com.pelvitec.taoai.widget.parallax;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.pelvitec.app.AppConfig;
import com.pelvitec.taoai.util.AnimationHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ParallaxListView extends RelativeLayout implements OnScrollListener
{
	private ExListView listView;
	private OnScrollListener scrollListener;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	private OnClickListener imageClickListener;
	private ImageView imageView;
	private View headerView;
	private HeaderParallaxListView headerParallaxView;

	private ScrollPositionListener customScrollListener;

	/**
	 * -1 is LayoutParams.MATCH_PARENT. It is also used as the header's width.
	 */
	private int imageWidth = -1;
	/**
	 * Defaults to the screen width, which gives a square image until setImageSize is called.
	 */
	private int imageHeight = AppConfig.getInstance().getScreenParams().getWidth();
	/**
	 * Header top with no scroll, which equals the list's top padding. The image shift is measured
	 * from it.
	 */
	private int headerTop = 0;
	private int headerWidth = 0;
	/**
	 * Limits how far the image follows the header upward.
	 */
	private int headerHeight = 0;
	private boolean visionDifference = true;

	public void setOnCustomScrollListener(ScrollPositionListener l)
	{
		this.customScrollListener = l;
	}

	public void setVisionDifference(boolean visionDifference)
	{
		this.visionDifference = visionDifference;
	}

	public boolean isVisionDifference()
	{
		return visionDifference;
	}

	private ExListView.OverScrollListener overScrollListener = new ExListView.OverScrollListener()
	{

		@Override
		public boolean onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
									  boolean isTouchEvent)
		{
			// stretch the image while the list is pulled past its top
			if (scrollY < 0)
			{
				// Pull-down only. For example, imageHeight 600 and scrollY -80 set the height to
				// 680. The result is returned but ignored by ExListView.
				RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				if (llp == null)
				{
					llp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				}
				llp.height = imageHeight + Math.abs(scrollY) ;
				imageView.setLayoutParams(llp);
			}
			return false;
		}
	};

	public ParallaxListView(Context context)
	{
		super(context);
		init();
	}

	public ParallaxListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ParallaxListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The image is added before the list, so the list is drawn over it. Both views must exist
	 * before initListeners attaches to them.
	 */
	private void init()
	{
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		initImageView();
		initListView();
		initListeners();
	}

	private void initImageView()
	{
		this.imageView = new ImageView(getContext());
		this.imageView.setScaleType(ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams lp = new LayoutParams(imageWidth, imageHeight);
		this.imageView.setLayoutParams(lp);
		this.addView(this.imageView);
	}

	private void initListView()
	{
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listView = new ExListView(getContext());
		listView.setLayoutParams(lp);
		listView.setCacheColorHint(android.R.color.transparent);
		// Rows can scroll through the top padding set by setHeaderPadding instead of being clipped
		// below it.
		listView.setClipToPadding(false);
		listView.setOnOverScrollByListener(overScrollListener);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDividerHeight(0);
		this.addView(listView);
		AbsListView.LayoutParams alp = new AbsListView.LayoutParams(imageWidth, AbsListView.LayoutParams.WRAP_CONTENT);
		headerParallaxView = new HeaderParallaxListView(getContext());
		headerParallaxView.setLayoutParams(alp);
		// Both sizes are still 0 here, so the bevel frame stays 0 tall until setHeaderSize is
		// called.
		headerParallaxView.setHeaderSize(headerWidth, headerHeight);
		listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		// Added during construction, so it comes before any setAdapter call. Older ListView
		// versions require that order.
		listView.addHeaderView(headerParallaxView);
	}

	private void initListeners()
	{
		imageView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (imageClickListener != null)
				{
					imageClickListener.onClick(v);
				}
			}
		});
		// The list reports scrolling to this object, which moves the image and then forwards the
		// event to scrollListener.
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (itemClickListener != null)
				{
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (itemLongClickListener != null)
				{
					return itemLongClickListener.onItemLongClick(parent, view, position, id);
				}
				return false;
			}
		});
	}

	public void setImageDrawable(Drawable drawable)
	{
		if (imageView != null)
		{
			imageView.setImageDrawable(drawable);
		}
	}

	public void setImageSize(int width, int height)
	{
		this.imageWidth = width;
		this.imageHeight = height;
		RelativeLayout.LayoutParams lp = new LayoutParams(imageWidth, imageHeight);
		// New params drop any height stretched by overscroll. Later stretches start from the new
		// imageHeight.
		imageView.setLayoutParams(lp);
	}

	public void setHeaderSize(int width, int height)
	{
		this.headerWidth = width;
		this.headerHeight = height;
		headerParallaxView.setHeaderSize(headerWidth, headerHeight);
	}

	public ImageView getImageView()
	{
		return imageView;
	}

	public void setOnCLickImageView(OnClickListener clickListener)
	{
		this.imageClickListener = clickListener;
	}

	public void setOnItemClickListener(OnItemClickListener l)
	{
		this.itemClickListener = l;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener l)
	{
		this.itemLongClickListener = l;
	}

	/**
	 * Stored instead of set on the inner list, because the list's scroll listener must stay this
	 * object.
	 */
	public void setOnScrollListener(OnScrollListener l)
	{
		this.scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollListener != null)
		{
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (headerParallaxView != null)
		{
			// The header scrolls with the list, so its top shows how far the list has moved.
			int top = headerParallaxView.getTop();
			// move the image slower than the list when the parallax effect is on
			if (visionDifference)
			{
				// Example: headerTop 0, headerHeight 300, top -150 gives y = -(150)*3/5 = -90. The
				// image stops following once top reaches -500 (-300*5/3), where it stands at -300.
				if (top > -headerHeight * 5 / 3)
				{
					int y = -(headerTop - top) * 3 / 5;
					AnimationHelper.translateY(imageView, y, null);
				}
			}
			else
			{
				if (top > -headerHeight )
				{
					// Moves 1:1 with the header until the header is fully out of view.
					int y = -(headerTop - top);
					AnimationHelper.translateY(imageView, y, null);
				}
			}
			// Called on every scroll event, including when the image no longer moves.
			if (customScrollListener != null)
				customScrollListener.onHeaderScroll(top, headerTop, headerHeight);
		}
		if (scrollListener != null)
		{
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setOnTouchListViewListener(OnTouchListener l)
	{
		listView.setOnTouchListener(l);
	}

	public void setAdapter(BaseAdapter adapter)
	{
		if (listView != null)
		{
			listView.setAdapter(adapter);
		}
	}

	public void setHeaderView(View headerView)
	{
		if (listView != null && headerView != null)
		{
			this.headerView = headerView;
			// The content goes into the frame under the bevel, not directly into the list.
			headerParallaxView.addContentView(this.headerView);
		}
	}

	public void addFooterView(View footerView)
	{
		if (listView != null && footerView != null)
		{
			listView.addFooterView(footerView);
		}
	}

	public void setBevellView(View view)
	{
		if (headerParallaxView != null)
		{
			headerParallaxView.setInBevellView(view);
		}
	}

	public void setHeaderPadding(int paddingTop, int paddingBottom)
	{
		if (listView != null)
		{
			// This must match the padding, because onScroll measures the image shift from
			// headerTop.
			this.headerTop = paddingTop;
			listView.setPadding(listView.getPaddingLeft(), paddingTop, listView.getPaddingRight(), paddingBottom);
			listView.requestLayout();
		}
	}

	public interface ScrollPositionListener
	{
		void onHeaderScroll(int top, int headerTop, int headerHeight);
	}
}
