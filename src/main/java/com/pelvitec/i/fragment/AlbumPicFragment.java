/*
 * Shows the pictures from AlbumLoader in a grid and returns the tapped one to the calling
 * activity. It builds on SIGridViewFragment, which makes the grid in onCreateView. initViews
 * readies the loader, initListeners wires the click, and loadData builds the adapter with square
 * cells. setData later swaps the pictures shown and keeps items in step with the adapter.
 */
package com.pelvitec.i.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.R2;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.media.AlbumLoader;
import com.pelvitec.i.model.Picture;

import java.util.List;

public class AlbumPicFragment extends SIGridViewFragment<Picture> {
	private AlbumLoader albumManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);

		albumManager = AlbumLoader.getInstance();
		// activity is set in onAttach, which comes before the view is created.
		albumManager.init(activity);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The picture is stored under "Picture", its class's simple name. items holds the
				// same pictures, in the same order, as the adapter.
				intent.putExtra(Picture.class.getSimpleName(), items.get(position));
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		});

	}

	@Override
	public void loadData() {
		super.loadData();
		// Cell side in pixels: the screen width minus the gaps between columns, divided by four.
		// With a width of 1080, spacing of 10 and 3 columns, (1080 - 20) / 4 = 265.
		final int ivWidth = (AppConfig.getInstance().getDisplay().getWidth() - horizontalSpacing * (columnNum - 1)) / 4;
		items = albumManager.getPictures();
		// getPictures gives an empty list when the phone has no pictures.
		if (items != null) {
			// 设置适配器
			adapter = new CommonAdapter<Picture>(activity, R2.LayoutRes.item_gridview_fragment, items) {
				@Override
				public void convert(int position, ViewHolder holder, Picture item) {
					// 设置图片
					ImageView iv = (ImageView) holder.findView(R2.IdRes.igf_image);

					// Each cell is ivWidth by ivWidth with 2 px of padding on every side.
					// CENTER_CROP fills the cell and cuts off what overflows.
					iv.setPadding(2, 2, 2, 2);
					AbsListView.LayoutParams param = new AbsListView.LayoutParams(ivWidth, ivWidth);
					iv.setLayoutParams(param);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LogUtils.logDebug("AlbumPicFragment", item.getImageUrl().trim());
					ImageLoader.getInstance().displayImage("file://" + item.getImageUrl().trim(), iv);
				}
			};
		}
		// The grid gets the bottom swing-in wrapper, bound to gridView so it animates cells as
		// they appear.
		SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter);
		animAdapter.setAbsListView(gridView);
		gridView.setAdapter(animAdapter);
	}

	@Override
	public void setData(List<Picture> list) {
		super.setData(list);
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
		items = list;
	}
}
