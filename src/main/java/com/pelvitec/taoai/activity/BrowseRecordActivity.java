/*
 * Shows the goods the user has browsed. Local records come from BrowseRecordDao, and for a
 * signed-in user paged records also come from the server. onRefresh binds the local records at
 * once and requests a page asynchronously. The pull-down and pull-up callbacks first set
 * isLoadingMore and records.start (a page index), then call onPostCreateHook, which sends the same
 * request synchronously. The shared presenter either replaces or extends records and posts 90000,
 * and the handler then calls bindRecords. A failure posts 90002, which undoes a page advance. A
 * long click deletes one record, and the header's right button clears them all, both locally and
 * on the server for a signed-in user.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.dao.BrowseRecordDao;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.ItemBrowseRecord;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.dialog.ConfirmDialog;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;

public class BrowseRecordActivity extends SIActivity{
	private MxxRefreshableListView listView;
	private CommonAdapter<ItemBrowseRecord> adapter;
	/**
	 * Starts as an empty SIList, so getStart, setStart and setList work before any response
	 * arrives. The server offset is start × page size.
	 */
	private SIList<ItemBrowseRecord> records = new SIList<ItemBrowseRecord>();
	private RelativeLayout emptyLayout;
	private SITextView emptyTitle;
	private SITextView goButton;
	/**
	 * True only after a pull-up. It decides whether results are appended or replace the list, and
	 * whether a failure or empty page rolls back the page or shows the empty view.
	 */
	private boolean isLoadingMore = false;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_browse_record);
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					bindRecords();
					break;
				case 90002:
					hideLoading();
					// Undoes the page advance made in the pull-up's onRefreshStart, so the next
					// pull-up asks for the same page again. For example, start goes from 2 to 3 on
					// a pull-up and back to 2 when it fails.
					if(isLoadingMore && records != null && records.getStart() > 0){
						records.setStart(records.getStart() - 1);
					}
					CommonUtils.showLongToast(BrowseRecordActivity.this, "加载失败！");
					break;
				default:
					break;
				}
			}
		};
		
		presenter = new ResponseHandler<SIList<ItemBrowseRecord>>(
				new TypeToken<SIList<ItemBrowseRecord>>(){}.getType()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, SIList<ItemBrowseRecord> result) {
				// An empty page counts as no data and goes to the else branch even with code 0, so
				// a pull-up past the end changes nothing on screen.
				if(result != null && result.getCode() == 0
						&& !CommonUtils.isEmpty3(result.getList())){
					showList();
					if(isLoadingMore){
						records.getList().addAll(result.getList());
					}else{
						// Replacing drops whatever bindRecords showed from the DAO in onRefresh,
						// so the server page wins once it arrives.
						records = result;
					}
					handler.sendEmptyMessage(90000);
					// A page shorter than the page size is taken as the last one. For example,
					// with a page size of 20, a reply of 12 items turns bottom loading off.
					if(result.getList().size() < AppConfig.getInstance().getPageSize()){
						listView.setBottomHasMore(false);
					}else{
						listView.setBottomHasMore(true);
					}
				}else{
					if(!isLoadingMore){
						showEmptyView();
					}
					if(result != null){
						ErrorMessageManager.getInstance(null)
							.showError(BrowseRecordActivity.this, result.getCode(), result.getMsg());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					SIList<ItemBrowseRecord> result) {
				handler.sendEmptyMessage(90002);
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
	}

	@Override
	public void initView() {
		super.initView();
		listView = (MxxRefreshableListView) findViewById(R.id.abr_refreshable_listview);
		emptyLayout = (RelativeLayout) findViewById(R.id.el_empty_layout);
		emptyTitle = (SITextView) findViewById(R.id.el_empty_show);
		goButton = (SITextView) findViewById(R.id.el_go);
		goButton.setVisibility(View.GONE);
	}
	
	@Override
	public void initListener() {
		super.initListener();

		// Returning true consumes the long press, so the normal item click does not also fire.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int index, long arg3) {
				if(records != null && records.getList() != null){
					CommonUtils.showOptionDialog(BrowseRecordActivity.this, 
							"确定删除？", new CommonUtils.DialogCallback() {
								
								@Override
								public void onConfirm(ConfirmDialog dialog) {
									// list positions are shifted by one header row
									deleteRecord(records.getList().get(index-1));
								}
								
								@Override
								public void onCancel(ConfirmDialog dialog) {
									dialog.dismiss();
								}
							});
				}
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				if(records != null && records.getList() != null){
					Intent intent = new Intent(BrowseRecordActivity.this, 
							GoodsDetailActivity.class);
					// Uses the same one-row header offset as the long-click handler.
					intent.putExtra(BaseGoods.class.getSimpleName(), (Serializable) records.getList().get(index - 1));
					startActivity(intent);
				}
			}
		});
		
		setOnHeaderClickListener(new OnHeaderClickListener() {
			@Override
			public void onRightClick() {
				// The clear confirmation is offered only while there are records to clear.
				if(records != null && !CommonUtils.isEmpty3(records.getList())){
					ConfirmDialog dialog = new ConfirmDialog(BrowseRecordActivity.this);
					dialog.setupDialog(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							clearRecords();
						}
						
						@Override
						public void onCancel() {
							
						}
					}, "确定清空商品记录么？");
					dialog.show();
				}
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
				// A pull-down goes back to page 0 in replace mode.
				isLoadingMore = false;
				records.setStart(0);
			}
			
			@Override
			public void onRefreshUi() {
				
			}
			
			@Override
			public void onRefreshBackground() {
				onPostCreateHook();
			}
		});
		
		listView.setOnBottomRefreshListener(new MxxRefreshableListView.OnBottomRefreshListener() {
			@Override
			public void onRefreshStart() {
				isLoadingMore = true;
				// The page index advances before the request goes out, and the 90002 handler rolls
				// it back if the request fails.
				records.setStart(records.getStart() + 1);
			}
			
			@Override
			public void onRefreshUi() {
				
			}
			
			@Override
			public void onRefreshBackground() {
				onPostCreateHook();
			}
		});
		
		goButton.setOnClickListener(this);
	}

	private void showEmptyView(){
		// bindRecords calls this on every bind, so the list is swapped for the empty layout
		// whenever records end up empty.
		if(records == null || CommonUtils.isEmpty3(records.getList())){
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 
					R.drawable.empty_browse, 0, 0);
			emptyTitle.setText(R.string.empty_browse_record_list);
		}
	}
	
	private void showList(){
		listView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, R.string.browse_record);
		setHeaderTextRes(10002, R.string.clear);
		setHeaderTextColor(10002, 
				getResources().getColor(R.color.text_color_red_fc125e));
		addLoadingViewRes(R.layout.loading_layout);

		onRefresh();
	}
	
	/**
	 * Removes the record on the server only for a signed-in user, but always deletes it from the
	 * local DAO; the list in memory is updated after the server confirms, or at once for a guest.
	 */
	private void deleteRecord(final ItemBrowseRecord record){
		if(CurrentUser.user != null){
			UserManager.getInstance()
			.requestAsync(
					"user_delete_look_good", 
					new String[]{
						CurrentUser.user.getUserID(),
						record.getLookID()
					}, 
					new ResponseHandler<SIData<Void>>(
							new TypeToken<SIData<Void>>(){}.getType()) {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString, SIData<Void> result) {
							hideLoading();
							if(result != null && result.getCode() == 0){
								CommonUtils.showLongToast(BrowseRecordActivity.this, "删除成功！");
								if(records != null && records.getList() != null){
									// List.remove(Object) matches by equals. The record is the
									// instance taken from this list at the time of the long press.
									records.getList().remove(record);
									adapter.notifyDataSetChanged();
								}
							}else if(result != null){
								ErrorMessageManager.getInstance(null)
											.showError(BrowseRecordActivity.this, result.getCode(), result.getMsg());
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String responseString,
								SIData<Void> result) {
							hideLoading();
							CommonUtils.showLongToast(BrowseRecordActivity.this, "删除失败！");
						}
						
						@Override
						public void onStart() {
							showLoading();
						}

						@Override
						public void onCancel() {
							
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
							
						}
					});
		}else{
			CommonUtils.showLongToast(this, "删除成功！");
			records.getList().remove(record);
			adapter.notifyDataSetChanged();
		}
		BrowseRecordDao dao = new BrowseRecordDao(this);
		dao.deleteByLookId(record.getLookID());
	}
	
	private void clearRecords(){
		// Guests keep the initial value, the same default that onRefresh passes to the DAO.
		String userid = "";
		if(CurrentUser.user != null){
			userid = CurrentUser.user.getUserID();
			UserManager.getInstance()
			.requestAsync(
					"user_delete_look_good", 
					new String[]{
						CurrentUser.user.getUserID(),
						"0"
					}, 
					new ResponseHandler<SIData<Void>>(
							new TypeToken<SIData<Void>>(){}.getType()) {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString, SIData<Void> result) {
							hideLoading();
							if(result != null && result.getCode() == 0){
								CommonUtils.showLongToast(BrowseRecordActivity.this, "已清空！");
								if(records != null && records.getList() != null){
									records.getList().clear();
									adapter.notifyDataSetChanged();
								}
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String responseString,
								SIData<Void> result) {
							hideLoading();
							CommonUtils.showLongToast(BrowseRecordActivity.this, "清空失败！");
						}
						
						@Override
						public void onStart() {
							showLoading();
						}

						@Override
						public void onCancel() {
							
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
							
						}
					});
		}
		BrowseRecordDao dao = new BrowseRecordDao(this);
		dao.deleteByUserId(userid);
		// The on-screen list and the DAO are cleared at once, without waiting for the server. The
		// server's success callback clears the list again.
		records.getList().clear();
		adapter.notifyDataSetChanged();
		// With the list now empty, bindRecords shows the empty layout through showEmptyView.
		bindRecords();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		showLoading();
		String userid = "";
		if(CurrentUser.user != null){
			userid = CurrentUser.user.getUserID();
			UserManager.getInstance().requestAsync(
					"user_get_look_log", 
					new String[]{
							CurrentUser.user.getUserID(),
							String.valueOf(records.getStart()*AppConfig.getInstance().getPageSize()),
							String.valueOf(AppConfig.getInstance().getPageSize())
					}, 
					presenter);
		}
		// Local records are bound right away, while the server reply arrives later and replaces
		// them, since isLoadingMore is false here unless a pull-up set it.
		BrowseRecordDao dao = new BrowseRecordDao(this);
		List<ItemBrowseRecord> list = dao.getBrowseRecords(userid);
		records.setList(list);
		bindRecords();
	}
	
	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		// Guests send no request, so a pull by a guest does not change the list.
		if(CurrentUser.user != null){
			UserManager.getInstance().requestSync(
					"user_get_look_log", 
					new String[]{
							CurrentUser.user.getUserID(),
							String.valueOf(records.getStart()*AppConfig.getInstance().getPageSize()),
							String.valueOf(AppConfig.getInstance().getPageSize())
					}, 
					presenter);
		}
	}
	
	private void bindRecords(){
		hideLoading();
		showEmptyView();
		if(records != null && records.getList() != null){
			// The adapter is created once. Because the presenter may assign records a new SIList,
			// later binds hand the current list over with setDatas.
			if(adapter == null){
				adapter = new CommonAdapter<ItemBrowseRecord>(this, R.layout.item_browse_record, 
						records.getList()) {
					
					@Override
					public void convert(int position, ViewHolder helper, ItemBrowseRecord data) {
						ImageLoader.getInstance()
						.displayImage(
								data.getImageUrl(), 
								(ImageView) helper.findView(R.id.ibr_image));
						
						// A discount that is empty, "0" or "0.00" counts as none, and only the
						// plain price is shown.
						if(CommonUtils.isEmpty3(data.getDiscount()) || "0".equals(data.getDiscount())
								|| "0.00".equals(data.getDiscount())){
							helper.findView(R.id.ibr_discount).setVisibility(View.GONE);
							helper.findView(R.id.ibr_original_price).setVisibility(View.GONE);
							((TextView)helper.findView(R.id.ibr_discount_price)).setText("￥"+data.getPrice());
						}else{
							// Otherwise the discounted price is shown, with the original price
							// struck through and the discount value followed by "折".
							helper.findView(R.id.ibr_discount).setVisibility(View.VISIBLE);
							helper.findView(R.id.ibr_original_price).setVisibility(View.VISIBLE);
							((TextView)helper.findView(R.id.ibr_discount_price)).setText("￥"+data.getDisprice());
							((TextView)helper.findView(R.id.ibr_original_price)).setText("￥"+data.getPrice());
							((TextView)helper.findView(R.id.ibr_original_price)).getPaint()
						    .setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							((TextView)helper.findView(R.id.ibr_discount)).setText(data.getDiscount() + "折");
						}
						
						((TextView)helper.findView(R.id.ibr_goods_name)).setText(data.getName());
						((TextView)helper.findView(R.id.ibr_buy_count)).setText(
								String.valueOf(data.getSellCount()) + "人已购买");
						((TextView)helper.findView(R.id.ibr_datetime)).setText(String.valueOf(data.getTime()));
					}
				};
				listView.setAdapter(adapter);
			}else{
				adapter.setDatas(records.getList());
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// goButton is hidden in initView, but its listener and this case stay wired.
		case R.id.el_go:
			CommonUtils.startMainActivity(this);
			break;
		}
	}
}
