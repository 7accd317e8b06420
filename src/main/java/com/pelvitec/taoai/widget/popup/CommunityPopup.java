/*
 * Bottom menu popup whose rows are supplied at run time as parallel arrays of labels and click
 * listeners, with a cancel button that dismisses it. show dims the host Activity window and, 200
 * ms later through message 3000, shows the popup at the bottom with the anim_popup style. The
 * dismiss listener set in initViews restores the window.
 */
package com.pelvitec.taoai.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvitec.app.util.WindowUtils;
import com.pelvitec.app.widget.popup.BasePopup;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;

/**
 * 
 * 交易圈页内窗口
 * 
 * 
 */
public class CommunityPopup extends BasePopup implements OnClickListener {


	// ******************************* 字段 *******************************//
	private LinearLayout itemContainer;
	private View divider;
	private SITextView cancelButton;

	// ******************************* 构造函数 *******************************//
	public CommunityPopup(Context context) {
		super(context, R.layout.popup_community, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setDimBackground(true);
		initViews();
	}

	// ******************************* 公有方法 *******************************//
	// ******************************* 内部功能 *******************************//
	private void initViews() {
		itemContainer = (LinearLayout) contentView.findViewById(R.id.pc_itemContainer);
		divider = contentView.findViewById(R.id.pc_divider);
		cancelButton = (SITextView) contentView.findViewById(R.id.pc_cancel);
		// 绑定监听器
		cancelButton.setOnClickListener(this);
		// Runs on every dismissal, whether from the cancel button or otherwise, restoring the
		// window that show dimmed.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 恢复背景
				WindowUtils.restoreWindow((Activity) CommunityPopup.this.getContext());
			}
		});
	}

	/**
	 * listeners must have at least as many entries as texts, since listeners[i] is read for each
	 * label; a null texts array leaves the current rows in place, otherwise the old rows are
	 * replaced.
	 */
	public void setItems(String[] texts, View.OnClickListener[] listeners) {
		if(texts != null) {
			itemContainer.removeAllViews();
			LayoutInflater li = LayoutInflater.from(context);
			for(int i = 0; i < texts.length; i++) {
				View view = li.inflate(R.layout.item_community_popup, null);
				SITextView text = (SITextView)view.findViewById(R.id.icp_item);
				text.setText(texts[i]);
				text.setOnClickListener(listeners[i]);
				itemContainer.addView(view);
			}
		}
	}

	/**
	 * 设置分隔线高度
	 * 
	 * @param height
	 */
	public void applyDividerHeight(int height) {
		if (divider != null) {
			divider.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = null;
			// Only zero versus non-zero matters: 0 selects the frame_margin_middle dimension and
			// any other value the 1dp divider dimension; the divider is also made visible.
			if(height == 0) {
				lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(
						R.dimen.frame_margin_middle));
			} else {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(
						R.dimen.divider_line_height_1dp_small));
			}
			divider.setLayoutParams(lp);
		}
	}

	/**
	 * 显示popupWindow
	 * 
	 */
	@Override
	public void show() {
		// 模糊背景
		WindowUtils.dimWindow((Activity) getContext());
		// The popup appears 200 ms after the window is dimmed; getContext() must return an
		// Activity for the cast.
		handler.sendEmptyMessageDelayed(3000, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pc_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 延迟显示窗口
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 3000 is the what value posted by show; other codes are ignored.
			case 3000:
				CommunityPopup.this
						.setAnimStyle(R.style.anim_popup);
				CommunityPopup.this
						.showAtLocation(CommunityPopup.this.getContentView(),
								Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
			}
		}
	};

}
