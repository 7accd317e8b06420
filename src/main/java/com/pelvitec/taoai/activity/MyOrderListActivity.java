/*
 * Shows the user's orders in five swipeable tabs, each an OrderListFragment built with a different
 * status value and labelled by a parallel title array. initData builds the tabs after initView has
 * found the pager and strip. Results returned with RESULT_OK are forwarded to the current tab's
 * fragment and its neighbouring tabs, so pages the pager keeps alive can react too.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.FragmentViewPagerAdapter;
import com.pelvitec.i.fragment.FragmentFactory;
import com.pelvitec.i.widget.MxxPagerSlidingTabStrip;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.fragment.me.OrderListFragment;

import java.util.ArrayList;

/**
 * 我的订单
 */
public class MyOrderListActivity extends SIActivity {

	private MxxPagerSlidingTabStrip tabStrip;

	private ViewPager viewPager;

	private ArrayList<Fragment> fragments;

	@SuppressLint("HandlerLeak")
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_my_order_list);
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@Override
	public void initView() {
		super.initView();
		tabStrip = (MxxPagerSlidingTabStrip) findViewById(R.id.amol_slidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.amol_viewPager);

		// Keeps one page on each side of the current one alive, which matches the neighbours that
		// onActivityResult forwards to.
		viewPager.setOffscreenPageLimit(1);
	}

	@SuppressLint("NewApi")
	@Override
	public void initListener() {
		super.initListener();

		setOnHeaderClickListener(new OnHeaderClickListener() {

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
		setHeaderTextRes(10001, R.string.me_my_order);
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);

		initTabs();
	}

	private void initTabs() {

		// The i-th title labels the i-th fragment, so the status values below follow the title
		// order, not numeric order.
		final String[] titles = { "全部", "待付款", "待发货", "待收货", "待评价" };
		fragments = new ArrayList<Fragment>();
		Bundle bundle = new Bundle();
		bundle.putInt("status", 0);
		fragments.add(FragmentFactory.getInstance().create(OrderListFragment.class, bundle));
		bundle = new Bundle();
		bundle.putInt("status", 3);
		fragments.add(FragmentFactory.getInstance()
				.create(OrderListFragment.class, bundle));
		bundle = new Bundle();
		bundle.putInt("status", 1);
		fragments.add(FragmentFactory.getInstance()
				.create(OrderListFragment.class, bundle));
		bundle = new Bundle();
		bundle.putInt("status", 2);
		fragments.add(FragmentFactory.getInstance()
				.create(OrderListFragment.class, bundle));
		bundle = new Bundle();
		bundle.putInt("status", 4);
		fragments.add(FragmentFactory.getInstance()
				.create(OrderListFragment.class, bundle));

		viewPager.setAdapter(new FragmentViewPagerAdapter(
				getSupportFragmentManager(), fragments, titles));
		tabStrip.setViewPager(viewPager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// For example, tab 0 forwards to tabs 0 and 1, the last tab (4) to 4 and 3, and tab 2
			// to 2, 3 and 1.
			Fragment fragment01 = fragments.get(viewPager.getCurrentItem());
			fragment01.onActivityResult(requestCode, resultCode, data);
			if (viewPager.getCurrentItem() == 0) {
				Fragment fragment02 = fragments.get(viewPager.getCurrentItem() + 1);
				fragment02.onActivityResult(requestCode, resultCode, data);
			} else if (viewPager.getCurrentItem() == fragments.size() - 1) {
				Fragment fragment02 = fragments.get(viewPager.getCurrentItem() - 1);
				fragment02.onActivityResult(requestCode, resultCode, data);
			} else {
				Fragment fragment02 = fragments.get(viewPager.getCurrentItem() + 1);
				fragment02.onActivityResult(requestCode, resultCode, data);
				Fragment fragment03 = fragments.get(viewPager.getCurrentItem() - 1);
				fragment03.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

}
