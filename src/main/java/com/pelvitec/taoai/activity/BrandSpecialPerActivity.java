/*
 * Shows one brand discount campaign: a header with a banner image and description, above a list of
 * the campaign's goods. The ItemDiscount arrives through the launching intent or the saved state,
 * and both use the class simple name as the key. initData builds the header and calls onRefresh,
 * which sends an async request. A pull-down instead calls onPostCreateHook, which sends a sync
 * request. Both requests report to the shared presenter. On success it stores activeData and posts
 * message 90000, and the handler then calls bindActiveData to fill the header and the list.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.ItemDiscount;
import com.pelvitec.taoai.model.ItemGoodsList;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.OneTwoRefreshableListView;

import java.io.Serializable;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class BrandSpecialPerActivity extends SIActivity{
	/**
	 * Bottom loading is switched off in initView, so the only way to reload is a pull-down, which
	 * repeats the whole request.
	 */
	private OneTwoRefreshableListView listView;
	/**
	 * Holds the last response with code 0. It is read by bindActiveData and by the item click
	 * handler.
	 */
	private SIList<ItemGoodsList> activeData;
	/**
	 * Supplies the header title and the active ID sent with each request. The requests are skipped
	 * while it is null.
	 */
	private ItemDiscount discount;
	private ImageView adImage;
	private SITextView descText;
	private View headerView;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_brand_special_per);

		// Only message 90000 does anything here. Messages 90001 and 90002, posted by the presenter
		// on cancel and failure, fall through to default.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					bindActiveData();
					break;

				default:
					break;
				}
			}
		};

		// One handler serves both the async and the sync request, because the same type token and
		// callbacks decode SIList<ItemGoodsList>.
		presenter = new ResponseHandler<SIList<ItemGoodsList>>(
				new TypeToken<SIList<ItemGoodsList>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					SIList<ItemGoodsList> result) {
				hideLoading();
				// A parsed result carries the server's code and message for ErrorMessageManager.
				// Without one, a generic toast is shown.
				if(result != null){
					ErrorMessageManager.getInstance(null)
						.showError(BrandSpecialPerActivity.this, result.getCode(), result.getMsg());
				}else{
					CommonUtils.showLongToast(BrandSpecialPerActivity.this, "加载失败");
				}
				handler.sendEmptyMessage(90002);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, SIList<ItemGoodsList> result) {
				hideLoading();
				// Code 0 means success. The data is stored first and bound later through the
				// handler, which runs on the thread that created it.
				if(result != null && result.getCode() == 0){
					activeData = result;
					handler.sendEmptyMessage(90000);
				}else if(result != null){
					ErrorMessageManager.getInstance(null)
						.showError(BrandSpecialPerActivity.this, result.getCode(), result.getMsg());
				}
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onCancel() {
				handler.sendEmptyMessage(90001);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				
			}
		};
	}
	
	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if(intent != null){
			// Uses the same key as onSaveInstanceState and initArguments, so a recreated activity
			// restores the same discount.
			discount = (ItemDiscount)intent.getSerializableExtra(ItemDiscount.class.getSimpleName());
		}
	}
	
	@Override
	protected void initArguments(Bundle savedInstanceState) {
		super.initArguments(savedInstanceState);
		if(savedInstanceState != null){
			discount = (ItemDiscount)savedInstanceState
					.getSerializable(ItemDiscount.class.getSimpleName());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(outState!=null){
			outState.putSerializable(ItemDiscount.class.getSimpleName(), discount);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void initView() {
		super.initView();
		listView = (OneTwoRefreshableListView) findViewById(R.id.absp_listview);
		listView.setBottomEnabled(false);
	}
	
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
		
		listView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {
			
			@Override
			public void onRefreshStart() {
				
			}
			
			@Override
			public void onRefreshUi() {
				
			}
			
			@Override
			public void onRefreshBackground() {
				onPostCreateHook();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click on the inflated header row is ignored, and every other row opens the
				// goods detail screen.
				if(headerView != view){
					Intent intent = new Intent(BrandSpecialPerActivity.this, 
							GoodsDetailActivity.class);
					intent.putExtra(BaseGoods.class.getSimpleName(), 
							(Serializable) activeData.getList().get(position));
					startActivity(intent);
				}
			}
		});
		
	}
	
	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderText(10001, discount.getTitle());
		addLoadingViewRes(R.layout.loading_layout);
		
		// The header is inflated with a null parent, so adImage may have no LayoutParams yet. The
		// branch below handles that case.
		headerView = LayoutInflater.from(this)
				.inflate(R.layout.header_limit_time_rush_buy, null);
		adImage = (ImageView) headerView.findViewById(R.id.altrb_ad);
		// The image is sized to the screen width, and its height is that width divided by
		// 2.2068965 and truncated. For example, 1080 / 2.2068965 ≈ 489.4 → 489 px.
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) adImage.getLayoutParams();
		if(lp == null){
			lp = new LinearLayout.LayoutParams(
					AppConfig.getInstance().getScreenParams().getWidth(), 
					(int)(AppConfig.getInstance().getScreenParams().getWidth()/2.2068965f));
		}else{
			lp.width = AppConfig.getInstance().getScreenParams().getWidth();
			lp.height = (int)(AppConfig.getInstance().getScreenParams().getWidth()/2.2068965f);
		}
		adImage.setLayoutParams(lp);
		descText = (SITextView) headerView.findViewById(R.id.altrb_activity_description);
		
		listView.addHeaderView(headerView);
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		if(discount != null){
			showLoading();
			GoodsManager.getInstance()
				.requestAsync(
						"goods_get_taoai_brand_active", 
						new String[]{discount.getActiveID()}, 
						presenter);
		}
	}
	
	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		// Same request as onRefresh, but synchronous and without the loading view. It runs from
		// the pull-down's background callback.
		if(discount != null){
			GoodsManager.getInstance()
				.requestSync(
						"goods_get_taoai_brand_active", 
						new String[]{discount.getActiveID()}, 
						presenter);
		}
	}

	private void bindActiveData(){
		// Binds nothing when the list is missing, so a response without goods leaves the previous
		// content on screen.
		if(activeData != null && activeData.getList() != null){
			ImageLoader.getInstance().displayImage(activeData.getActiveImage(), adImage);
			descText.setText(activeData.getActiveDesc());
			listView.setDatas(activeData.getList());
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
