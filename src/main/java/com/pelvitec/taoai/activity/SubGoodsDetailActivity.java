/*
 * Shows one product as swipeable tab pages, built from a Goods object and a start page index
 * "pos". Both come from the intent and are restored from saved state under the same keys. A
 * product with non-empty detail gets three pages (goods info, picture-and-text, comments);
 * otherwise it gets only the last two. The position field is the shared page index, kept in step
 * by page swipes, tab clicks and refreshTabSelection.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.FragmentViewPagerAdapter;
import com.pelvitec.i.fragment.FragmentFactory;
import com.pelvitec.i.widget.SITabHeader;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.fragment.BuyCommentFragment;
import com.pelvitec.taoai.fragment.GoodsInfoFragment;
import com.pelvitec.taoai.fragment.PicAndTextDetailFragmen;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;

/**
 * Class Comment: 商品详情子界面,使用ViewPager + Fragment
 */
public class SubGoodsDetailActivity extends SIActivity {

	// 商品Model
	private Goods goods = null;
	
	// 当前页面
	private int position = 0;

	// 返回
	private ImageView leftArrow;

	// 主界面
	private ViewPager viewPager;

	// Tab栏
	private SITabHeader tabHeader;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_sub_goods_detail);
		showHeader = false;
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			goods = (Goods) intent.getSerializableExtra(Goods.class
					.getSimpleName());
			// Passing position as the default keeps the current value (0 on first launch) when the
			// intent has no "pos" extra.
			position = intent.getIntExtra("pos", position);
		}
	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {
		super.initArguments(savedInstanceState);
		// Reads back the exact keys written in onSaveInstanceState, so the Goods object and the
		// page index survive recreation.
		if (savedInstanceState != null) {
			goods = (Goods) savedInstanceState.getSerializable(Goods.class
					.getSimpleName());
			position = savedInstanceState.getInt("pos");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Goods goes into the bundle as a Serializable, so it must stay serializable for state
			// saving to work.
			outState.putSerializable(Goods.class.getSimpleName(), goods);
			outState.putInt("pos", position);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initView() {
		super.initView();
		leftArrow = (ImageView) findViewById(R.id.asgd_left_arrow);
		viewPager = (ViewPager) findViewById(R.id.asgd_viewpager);
		tabHeader = (SITabHeader) findViewById(R.id.asgd_tab_layout);
	}

	@Override
	public void initListener() {
		super.initListener();
		leftArrow.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Swiping updates the shared index first, so refreshTabSelection highlights the
				// page just shown.
				position = arg0;
				refreshTabSelection();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		tabHeader.setOnClickTabListener(new SITabHeader.OnClickTabListener() {
			@Override
			public void onTabClick(View v, int pos) {
				// Tab clicks set the header directly and then move the pager, whose page change
				// listener updates position.
				tabHeader.setSelected(pos);
				viewPager.setCurrentItem(pos);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		Bundle b = new Bundle();
		b.putSerializable(Goods.class.getSimpleName(), goods);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		String[] tabs;
		// Tab titles and fragments are both indexed by position, so they must be added in the same
		// order. Example: with empty detail, tabs are [picture-and-text, comments] and position 1
		// shows comments.
		if(!CommonUtils.isEmpty3((Object) goods.getDetail())) {
			tabs = new String[3];
			fragments.add(FragmentFactory.getInstance()
					.newFragment(GoodsInfoFragment.class, b));
			tabs[0] = getResources().getString(R.string.goods_info);
			tabs[1] = getResources().getString(R.string.pic_text_detail);
			tabs[2] = getResources().getString(R.string.buy_comments);
			
		}
		else {
			tabs = new String[2];
			tabs[0] = getResources().getString(R.string.pic_text_detail);
			tabs[1] = getResources().getString(R.string.buy_comments);
		}
		
		tabHeader.setTabs(tabs);
		tabHeader.setSelected(position);
		fragments.add(FragmentFactory.getInstance()
				.newFragment(PicAndTextDetailFragmen.class, b));
		fragments.add(FragmentFactory.getInstance()
				.newFragment(BuyCommentFragment.class, b));
		// The null third argument is passed to the adapter as-is. Page titles come from the tab
		// header, not the adapter.
		FragmentViewPagerAdapter fragmentAdapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), fragments, null);
		viewPager.setAdapter(fragmentAdapter);
		// A limit of 3 keeps every page (at most three) alive, so switching tabs does not rebuild
		// fragments.
		viewPager.setOffscreenPageLimit(3);
		// Restores the starting or saved page. A position beyond the page count is left to
		// ViewPager's clamping.
		viewPager.setCurrentItem(position);
		refreshTabSelection();
	}
	
	private void refreshTabSelection() {
		tabHeader.setSelected(position);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.asgd_left_arrow:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
