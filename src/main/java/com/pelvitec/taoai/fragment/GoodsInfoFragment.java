/*
 * Shows the goods' detail entries as name/value rows in a table and hides the table when there are
 * none. readArguments takes the Goods from the arguments, initViews finds the table, and loadData,
 * which needs both, fills it.
 */
package com.pelvitec.taoai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.pelvitec.i.fragment.SIFragment;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.util.CommonUtils;

/**
 * 商品规格及参数 Fragment
 * 
 */

public class GoodsInfoFragment extends SIFragment<Void> {

	private Goods goods;
	private TableLayout detailTable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_goods_info, container,
				false);
		return v;
	}

	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
		if (bundle != null) {
			goods = (Goods) bundle.getSerializable(Goods.class.getSimpleName());
		}
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		detailTable = (TableLayout) view.findViewById(R.id.fgi_goods_info_layout);

	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

	@Override
	public void loadData() {
		super.loadData();
		// isEmpty3 decides whether there are any detail entries to show.
		if (!CommonUtils.isEmpty3(goods.getGoodDetail())) {
			detailTable.setVisibility(View.VISIBLE);
			LayoutInflater mInflater = LayoutInflater.from(activity);
			int size = goods.getGoodDetail().size();
			// Rows are added in order with a divider after each one but the last: for 3 entries
			// the table gets row, divider, row, divider, row.
			for (int i = 0; i < goods.getGoodDetail().size(); i++) {
				// Each row is inflated without a parent, added to the table, and then its two text
				// views are filled, the name with a trailing colon.
				View detailItem = mInflater.inflate(R.layout.item_goods_info, null);
				detailTable.addView(detailItem);
				SITextView name = (SITextView) (detailItem.findViewById(R.id.igi_name));
				SITextView value = (SITextView) (detailItem.findViewById(R.id.igi_value));
				name.setText(goods.getGoodDetail().get(i).getName() + ":");
				value.setText(goods.getGoodDetail().get(i).getValue());
				if (size == (i + 1)) {
					break;
				}
				mInflater.inflate(R.layout.horizontal_diviver_line_d6d7d8, detailTable, true);
			}
		} else {
			detailTable.setVisibility(View.GONE);
		}
	}
}
