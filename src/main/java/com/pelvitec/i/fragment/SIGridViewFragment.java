/*
 * Base fragment whose whole view is a GridView built in onCreateView, using the column count and
 * spacing from its fields. readArguments fills those fields from setArguments, which runs before
 * onCreateView, so the grid is laid out with them. This class never sets items or adapter; those
 * are left to subclasses.
 */
package com.pelvitec.i.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelvitec.app.R2;
import com.pelvitec.i.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class SIGridViewFragment<T> extends SIFragment<T> {
	protected GridView gridView;
	protected CommonAdapter<T> adapter;
	protected List<T> items = new ArrayList<T>();
	protected int columnNum = 3;// 列数
	protected int horizontalSpacing = 0;// 水平间距
	protected int verticalSpacing = 0;// 竖直间距

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with the activity's inflater and returned as the fragment's root view.
		gridView = (GridView) getActivity().getLayoutInflater()
				.inflate(R2.LayoutRes.fragment_refresh_gridview, container, false);
		gridView.setHorizontalSpacing(horizontalSpacing);
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setNumColumns(columnNum);
		return gridView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
		if (bundle != null) {
			// A missing key reads as 0, so the column count stays 3 unless COLUMN_NUM is non-zero,
			// while both spacings fall back to 0.
			int num = bundle.getInt("COLUMN_NUM");
			if (num != 0) {
				columnNum = num;
			}
			horizontalSpacing = bundle.getInt("HORIZONTAL_SPACING");
			verticalSpacing = bundle.getInt("VERTICAL_SPACING");
		}
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

	@Override
	public void loadData() {
		super.loadData();
	}
}
