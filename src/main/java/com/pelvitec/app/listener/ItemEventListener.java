package com.pelvitec.app.listener;

import android.view.View;

/**
 * item事件接口
 */
public interface ItemEventListener {
	/**
	 * 点击事件接口
	 * 
	 * @param v
	 *            View
	 */
	void onClick(View v);

	/**
	 * 选中事件
	 * 
	 * @param parent
	 *            View
	 * @param id
	 *            当前item的id
	 * @param position
	 *            当前item的索引
	 */
	void onItemSelected(View parent, long id, int position);

	/**
	 * 长按事件
	 * 
	 * @param parent
	 *            View
	 * @param id
	 *            当前item的id
	 * @param position
	 *            当前item的索引
	 */
	void onItemLongClick(View parent, long id, int position);
}
