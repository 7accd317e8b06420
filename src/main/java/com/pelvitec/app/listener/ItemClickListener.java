package com.pelvitec.app.listener;

import android.view.View;

/**
 * Callback for a tap on a list item, given its position.
 */
public interface ItemClickListener {
	/**
	 * 点击事件
	 * 
	 * @param v
	 *            View
	 * @param position
	 *            当前item的索引
	 */
	void onItemClick(View v, int position);
}
