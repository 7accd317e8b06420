package com.pelvitec.i.widget.pinnedsectionlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section item of the rows on screen pinned to its top edge; the next
 * section pushes it up as it arrives. The adapter tells which view types are sections.
 */
public class PinnedSectionListView extends ListView {

	private View pinnedView;
	private int pinnedPosition = -1;

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// super draws the rows first, so the pinned view is drawn over them.
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = first;
		// Walks up from the first visible row to the nearest section at or above it.
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		// 第一行就是分组且完全可见时不需要悬停
		if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
			return;
		}
		// 同一分组复用上次的 view，数据变化时也能重新绑定
		pinnedView = adapter.getView(section, section == pinnedPosition ? pinnedView : null, this);
		pinnedPosition = section;
		// Exactly the list's width, and as tall as the section view wants.
		pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
		// 下一个分组顶上来时把悬停的分组推上去
		int offset = 0;
		// The first visible section below the top decides the push. Example: pinned height 40,
		// next section top 25 gives offset -15.
		for (int i = 1; i < getChildCount(); i++) {
			if (first + i < adapter.getCount() && isPinned(adapter, first + i)) {
				offset = Math.min(0, getChildAt(i).getTop() - pinnedView.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(0, offset);
		// The pinned view is not a child of the list; it is only drawn, shifted by the offset.
		drawChild(canvas, pinnedView, getDrawingTime());
		canvas.restore();
	}
}
