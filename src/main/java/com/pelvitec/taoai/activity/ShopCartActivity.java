/*
 * Hosts a ShopCartFragment (given a "flag" argument of false) inside the base activity's header
 * layout. The header shows the cart title and a left arrow whose click closes the screen.
 */
package com.pelvitec.taoai.activity;

import android.os.Bundle;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.fragment.FragmentFactory;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.fragment.shopcart.ShopCartFragment;

/**
 * Class Note: 购物车
 */
public class ShopCartActivity extends SIActivity {

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(0);
	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void initListener() {
		super.initListener();
		// Only the left header item does anything. Right and center clicks are ignored.
		setOnHeaderClickListener(new SIActivity.OnHeaderClickListener() {
			@Override
			public void onRightClick() {

			}

			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onCenterClick() {

			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		// Header slot ids 10001 and 10000 are passed to the base class as they stand, for the
		// title text and the back-arrow image.
		setHeaderTextRes(10001, R.string.shop_cart_name);
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);

		Bundle b = new Bundle();
		b.putBoolean("flag", false);
		// The fragment is added through FragmentFactory with the bundle above as its arguments.
		addContentFragment(
				FragmentFactory.getInstance().newFragment(ShopCartFragment.class, b), false);
	}
}
