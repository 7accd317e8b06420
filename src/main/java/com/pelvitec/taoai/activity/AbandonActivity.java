/*
 * Shows a refreshable list of items fetched by the "goods_get_taoai_dorm" request, and opens a
 * detail screen when a row is tapped. The lifecycle hooks set up the layout, a Handler and one
 * shared response presenter. initData then issues the request asynchronously through onRefresh,
 * and onPostCreateHook issues it synchronously. Both use that same presenter. A successful
 * response is stored in abandonList, but binding to the list view happens only when the handler
 * receives code 90000. Codes 90001 and 90002 only hide the loading view.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIList;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.model.ItemAbandon;
import com.pelvitec.taoai.util.CommonUtils;

import java.io.Serializable;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class AbandonActivity extends SIActivity{
	
	private MxxRefreshableListView listView;
	
	private SIList<ItemAbandon> abandonList;
	
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_abandon);
		// Network callbacks post message codes here, so that list binding and loading-view changes
		// run on the thread that created the handler.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 90000:
					bindAbandonList();
					break;
				case 90001:
				case 90002:
					hideLoading();
					break;
				}
			}
		};
		// Every request this screen makes goes through this one presenter, which deserializes the
		// body into SIList<ItemAbandon> using the TypeToken's generic type.
		presenter = new ResponseHandler<SIList<ItemAbandon>>(new TypeToken<SIList<ItemAbandon>>(){}.getType()){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, SIList<ItemAbandon> data) {
				hideLoading();
				// Only code 0 counts as success. A failed refresh therefore leaves the previous
				// list and adapter in place, and a null body shows nothing at all.
				if(data != null && data.getCode() == 0){
					abandonList = data;
					handler.sendEmptyMessage(90000);
				}else if(data != null){
					ErrorMessageManager.getInstance(null).showError(AbandonActivity.this, data.getCode(), data.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String responseString, SIList<ItemAbandon> data) {
				// Posting 90002 hides the loading view; if an error body was parsed, it is also
				// reported through ErrorMessageManager.
				handler.sendEmptyMessage(90002);
				if(data != null){
					ErrorMessageManager.getInstance(null).showError(AbandonActivity.this, data.getCode(), data.getMsg());
				}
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
	}

	@Override
	public void initView() {
		super.initView();
		listView = (MxxRefreshableListView) findViewById(R.id.aa_refreshable_listview);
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
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored until a non-empty list has been loaded.
				if(abandonList != null && !CommonUtils.isEmpty3(abandonList.getList())){
					Intent intent = new Intent();
					intent.setClass(AbandonActivity.this, MovementAndTopicDetailActivity.class);
					// The row position is shifted down by one before indexing, so position 1 opens
					// element 0. The item is passed as a Serializable extra keyed by the simple
					// class name "ItemAbandon".
					intent.putExtra(ItemAbandon.class.getSimpleName(), (Serializable) abandonList.getList().get(position - 1));
					startActivity(intent);
				}
				
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, R.string.abandon_title);
		addLoadingViewRes(R.layout.loading_layout);
		onRefresh();
	}

	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		GoodsManager.getInstance().requestSync("goods_get_taoai_dorm", new String[]{}, presenter);
	}
	
	private void bindAbandonList(){
		// If no list has been loaded, nothing is bound and the list view keeps whatever adapter it
		// already had.
		if(abandonList == null || abandonList.getList() == null){
			return;
		}
		// A new adapter is built on every successful load, so the rows reflect the latest
		// abandonList.
		CommonAdapter<ItemAbandon> adapter = new CommonAdapter<ItemAbandon>(this, R.layout.item_abandon_list, abandonList.getList()) {
			
			@Override
			public void convert(final int position, ViewHolder helper, ItemAbandon data) {
				// Rows whose item CommonUtils.isEmpty3 reports as empty are left exactly as the
				// recycled view had them.
				if(!CommonUtils.isEmpty3(data)){
					((TextView)helper.findView(R.id.ial_content)).setText(data.getTitle());
					((TextView)helper.findView(R.id.ial_browser_count)).setText(String.valueOf(data.getBrowse()) + "人浏览");
					((TextView)helper.findView(R.id.ial_left_word)).setText(String.valueOf(data.getComment()));
					//设置官方编辑flag与精选編輯
					if(data.getType() == 1){
						// Type 1 rows show only the text flag: the official label when activeType
						// is 1, and the chosen label otherwise. Every other type shows the editor
						// name and an image loaded by URL through ImageLoader.
						helper.findView(R.id.ial_editor_name).setVisibility(View.GONE);
						helper.findView(R.id.ial_pic).setVisibility(View.GONE);
						helper.findView(R.id.ial_flag).setVisibility(View.VISIBLE);
						TextView tv = (TextView)helper.findView(R.id.ial_flag);
						if(data.getActiveType() == 1){
							tv.setText(R.string.abandon_official_flag);
						}else{
							tv.setText(R.string.abandon_chosen_flag);
						}
					}else{
						helper.findView(R.id.ial_flag).setVisibility(View.GONE);
						helper.findView(R.id.ial_editor_name).setVisibility(View.VISIBLE);
						helper.findView(R.id.ial_pic).setVisibility(View.VISIBLE);
						((TextView)helper.findView(R.id.ial_editor_name)).setText(data.getEditor());
						ImageLoader.getInstance().displayImage(data.getImageUrl(), (ImageView) helper.findView(R.id.ial_pic));
					}
					// The view-count and comment-count labels forward the captured row position to
					// onBrowserCountClick and onLeftWordClick.
					helper.findView(R.id.ial_browser_count).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onBrowserCountClick(position);
						}
					});
					helper.findView(R.id.ial_left_word).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onLeftWordClick(position);
						}
					});
				}
			}
		};
		listView.setAdapter(adapter);
	}
	
	private void onBrowserCountClick(int position){
		
	}
	
	
	private void onLeftWordClick(int position){
		
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		showLoading();
		// The initial load and every pull-to-refresh pass through here, and each response is
		// handled by the shared presenter.
		GoodsManager.getInstance().requestAsync("goods_get_taoai_dorm", new String[]{}, presenter);
	}

}
