/*
 * Gives list fragments a ListView layout with an empty-state panel and a hook for loading data.
 * initViews finds the views and hides the go button. loadData runs the parent's step and then
 * onLoadData, which subclasses override. showEmpty swaps the list for the empty panel only when
 * data is empty, and hideEmpty shows the list again.
 */
package com.pelvitec.i.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvitec.app.R;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.widget.SITextView;

import java.util.List;

public class SIListViewFragment<T> extends SIFragment<T> {
	protected CommonAdapter<T> adapter;
	protected List<T> data;
	protected ListView listView;
	protected SITextView emptyText, goButton;
	protected RelativeLayout emptyLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_listview, container, false);
	}

	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		listView = (ListView) view.findViewById(R.id.fl_listView);
		emptyLayout = (RelativeLayout) view
				.findViewById(R.id.el_empty_layout);
		emptyText = (SITextView) view.findViewById(R.id.el_empty_show);
		goButton = (SITextView) view.findViewById(R.id.el_go);

		// The empty-state views may be absent from a layout and are null-checked here and in
		// showEmpty, but listView itself must exist.
		if (goButton != null) {
			goButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing while data holds items; a zero id leaves the current image or text as it is.
	 */
	protected void showEmpty(int imageId, int stringid) {
		if (ToastUtils.isEmpty2(data)) {
			listView.setVisibility(View.GONE);
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.VISIBLE);
			}
			if (imageId != 0 && emptyText != null) {
				// Puts the image in the top drawable slot, above the text.
				emptyText.setCompoundDrawablesWithIntrinsicBounds(0, imageId, 0,
						0);
			}
			if (stringid != 0 && emptyText != null) {
				emptyText.setText(stringid);
			}
		}
	}

	protected void hideEmpty() {
		listView.setVisibility(View.VISIBLE);
		if (emptyLayout != null) {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

	@Override
	public void loadData() {
		super.loadData();
		onLoadData();
	}

	// 子类在此加载列表数据
	protected void onLoadData() {
	}
}
