/*
 * Picture grid screen. It hosts AlbumPicFragment in a grid of 4 columns with spacing of 5 each
 * way, under a left-hand "phone album" button. The button opens SISelectAlbumActivity for a
 * result. On RESULT_OK, the returned ListItemAlbum supplies the grid's pictures and the center
 * title. On RESULT_CANCELED, this screen closes with RESULT_CANCELED too, so one cancel closes
 * both screens.
 */
package com.pelvitec.i.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvitec.app.R;
import com.pelvitec.i.fragment.AlbumPicFragment;
import com.pelvitec.i.model.ListItemAlbum;

public class SISelectAlbumImageActivity extends SIActivity {

	/**
	 * Kept so that onActivityResult can push a newly chosen album's pictures into the grid.
	 */
	private AlbumPicFragment albumPicFragment;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		// Runs before initView within the base onCreate, so the bare base layout exists when
		// initView reads the containers.
		setContentView(0);
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@Override
	public void initView() {
		super.initView();
		View view = LayoutInflater.from(this)
				.inflate(R.layout.horizontal_diviver_line_d6d7d8, null);
		((FrameLayout) getContentLayout()).addView(view,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void initListener() {
		super.initListener();
		setOnHeaderClickListener(headerListener);
	}

	/**
	 * This field initializer runs before onCreate, so the listener is ready when initListener
	 * installs it.
	 */
	private OnHeaderClickListener headerListener = new OnHeaderClickListener() {

		@Override
		public void onRightClick() {
			
		}

		@Override
		public void onLeftClick() {
			Intent intent = new Intent();
			intent.setClass(SISelectAlbumImageActivity.this,
					SISelectAlbumActivity.class);
			// 10020 is the request code that onActivityResult checks. The left-in animation set
			// after this call replaces the right-in one that SIActivity sets inside
			// startActivityForResult.
			startActivityForResult(intent,
					10020);
			overridePendingTransition(R.anim.anim_translate_left_in,
					R.anim.anim_scale_and_alpha_out);
		}

		@Override
		public void onCenterClick() {

		}
	};

	@Override
	public void initData() {
		super.initData();
		setHeaderTextRes(10000,
				R.string.phone_album);
		setHeaderTextDrawables(10000,
				R.drawable.icon_arrow_left_black, 0, 0, 0);
		setHeaderTextPadding(10000, 5);
		setHeaderTextRes(10001,
				R.string.lastest_used_picture);

		Bundle params = new Bundle();
		// Grid settings passed through the factory to the fragment: 4 columns, with 5 for both the
		// horizontal and the vertical spacing.
		params.putInt("COLUMN_NUM", 4);
		params.putInt("HORIZONTAL_SPACING", 5);
		params.putInt("VERTICAL_SPACING", 5);

		albumPicFragment = com.pelvitec.i.fragment.FragmentFactory.getInstance().createFragment(
				AlbumPicFragment.class, params);
		addContentFragment(albumPicFragment, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10020) {
			if (resultCode == RESULT_OK) {
				// The extra's key is ListItemAlbum's simple class name, so the picker must put the
				// album under that same key.
				ListItemAlbum album = (ListItemAlbum) data
						.getSerializableExtra(ListItemAlbum.class
								.getSimpleName());
				if (albumPicFragment != null) {
					albumPicFragment.setData(album.getPictureList());
				}
				setHeaderText(10001, album.getName());
			} else if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.anim_scale_and_alpha_in,
						R.anim.anim_translate_bottom_out);
			}
		}
	}
}
