/*
 * Shows one activity or topic, passed in as an ItemAbandon, as an HTML header above a paged,
 * refreshable comment list, and lets the user post and report comments. Two response handlers feed
 * one Handler: presenter stores the detail and posts message 90000 with obj false, and
 * commentsCallback stores a comment page and posts 90000 with obj true. The handler then sends
 * these to showMovement or bindComments. The loadingComments flag decides which request onRefresh
 * or onPostCreateHook sends, so it must be set just before each call. commentList.getStart() is
 * the zero-based page index used by paging, by requests and by adapter updates.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.app.listener.ListenerHolder;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SIProgressBarWebView;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.DataMovement;
import com.pelvitec.taoai.model.ItemAbandon;
import com.pelvitec.taoai.model.ItemMovementComment;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.popup.ReportPopup;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class MovementAndTopicDetailActivity extends SIActivity {
	
	/** 活动的具体数据 */
	private SIData<DataMovement>						movementData;
	
	/** 活动的详情评论列表 */
	private ResponseHandler<SIList<ItemMovementComment>>	commentsCallback;
	
	/** 举报提示 */
	private ReportPopup									commentDialog;
	
	/** 页面显示数据的适配器 */
	private CommonAdapter<ItemMovementComment>			commentAdapter;
	
	/** 列表 */
	private MxxRefreshableListView						listView;
	
	/**
	 * Header text that shows the browse count followed by a fixed suffix.
	 */
	private SITextView									browseCountView;
	
	/**
	 * Header text that holds the item's comment count as a bare number.
	 */
	private SITextView									leftWordView;
	
	/**
	 * Header WebView that renders the item's HTML content.
	 */
	private SIProgressBarWebView						contentWebView;
	
	/**
	 * Clicking this view posts the text in commentInput; see onClick.
	 */
	private ImageView									keyboardFlagView;
	
	/** 评论内容输入框 */
	private SIEditText									commentInput;
	
	/** 当前的活动对象 */
	private ItemAbandon									activeItem;
	
	/** 页面显示数据 */
	private SIList<ItemMovementComment>					commentList		= new SIList<ItemMovementComment>();
	
	/** true：加载评论列表  false：加载活动详情 */
	private boolean										loadingComments	= false;
	
	/** 是否操作评论 */
	private boolean										pendingFlag		= false;
	
	/** 举报的评论 */
	private int											reportPosition = 0;
	
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();

		setContentView(R.layout.activity_movement_detail);
		
		// Response results reach the views only through this handler, and obj tells it which kind
		// of data arrived.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg != null) {
					switch(msg.what) {
					
						/** 成功 */
						case 90000:
							if(msg.obj.equals(false)) {
								showMovement();
							} else {
								bindComments();
							}
							break;
						
						case 80000:
							/** 初始化提示语 */
							commentDialog = new ReportPopup(MovementAndTopicDetailActivity.this);
							commentDialog.setListener(new ReportPopup.ReportListener() {
								
								@Override
								public void onReport() {
									reportComment();
								}
							});
							break;
					}
				}
			}
			
		};
		
		presenter = new ResponseHandler<SIData<DataMovement>>(new TypeToken<SIData<DataMovement>>() {}.getType()) {

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, SIData<DataMovement> result) {
				// A null result does nothing; a nonzero code shows the server's message.
				if(result != null && result.getCode() == 0) {
					movementData = result;
					Message msg = handler.obtainMessage(90000);
					msg.obj = false;
					msg.sendToTarget();
				} else if(result != null) {
					ErrorMessageManager.getInstance(null).showError(MovementAndTopicDetailActivity.this, result.getCode(), result.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SIData<DataMovement> result) {}

			@Override
			public void onCancel() {}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {}
		};
		
		commentsCallback = new ResponseHandler<SIList<ItemMovementComment>>(new TypeToken<SIList<ItemMovementComment>>() {}.getType()) {

			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(int i, Header[] header, byte[] abyte0)  {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, SIList<ItemMovementComment> result) {
				if(result != null && result.getCode() == 0) {
					// The stored list is replaced by the current page alone, not added to.
					// bindComments is what adds pages into the adapter.
					commentList.setList(result.getList());
					// The first page always triggers a redraw, even when empty. A later page with
					// no rows is not redrawn, so the rows already shown stay.
					if(commentList.getStart() == 0 || (result.getList() != null && result.getList().size() > 0)) {
						Message msg = handler.obtainMessage(90000);
						msg.obj = true;
						msg.sendToTarget();
					}

					// An empty page moves the index back, undoing the step made by the bottom
					// refresh, so the next pull asks for the same page again; for example, start 3
					// with no rows goes back to 2.
					if(result.getList() == null || result.getList().size() == 0) {
						commentList.setStart(commentList.getStart() - 1);
					}

					/** 如果listview列表的数据少于一页，就去掉列表的footbar */
					if(commentList.getList() == null || commentList.getList().size() < AppConfig.getInstance().getPageSize())
						listView.setBottomHasMore(false);
				} else {
					CommonUtils.showLongToast(MovementAndTopicDetailActivity.this, "获取数据失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SIList<ItemMovementComment> result) {}

			@Override
			public void onCancel() {}
		};
	}
	
	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);

		if(intent != null) {
			// The same key, the class's simple name, is used for the intent extra and for the
			// saved state.
			activeItem = (ItemAbandon) intent.getSerializableExtra(ItemAbandon.class.getSimpleName());
		}
	}
	
	@Override
	protected void initArguments(Bundle savedInstanceState) {
		super.initArguments(savedInstanceState);
		if(savedInstanceState != null) {
			// Restores the item that onSaveInstanceState stored when the activity is recreated.
			activeItem = (ItemAbandon) savedInstanceState.getSerializable(ItemAbandon.class.getSimpleName());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(outState != null) {
			outState.putSerializable(ItemAbandon.class.getSimpleName(), activeItem);
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void initView() {
		super.initView();

		listView = (MxxRefreshableListView) findViewById(R.id.amd_refreshable_listview);
		keyboardFlagView = (ImageView) findViewById(R.id.amd_keyboardFlag);
		commentInput = (SIEditText) findViewById(R.id.amd_commentContent);
		
		// The detail view is added as a list header, so the content scrolls together with the
		// comments.
		View header = LayoutInflater.from(this).inflate(R.layout.header_movement_detail, null);
		browseCountView = (SITextView) header.findViewById(R.id.amd_browser_count);
		leftWordView = (SITextView) header.findViewById(R.id.amd_left_word);
		contentWebView = (SIProgressBarWebView) header.findViewById(R.id.amd_webview);
		
		listView.addHeaderView(header);
		
		WebSettings webSetting = contentWebView.getSettings();
		webSetting.setDefaultTextEncodingName("UTF-8");
		// Passing true also removes disk-cached files, not just the memory cache.
		contentWebView.clearCache(true);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setBuiltInZoomControls(true);
		// setTextZoom exists only from API 14, so older versions use the NORMAL text size instead;
		// both keep text at its default size.
		if (Build.VERSION.SDK_INT < 14) {
			webSetting.setTextSize(WebSettings.TextSize.NORMAL);
		} else {
			webSetting.setTextZoom(100);
		}
		
		// JavaScript is needed for the getContentSize script run after each load.
		webSetting.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode fits the page's width to the view.
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
	}

	@Override
	public void initListener() {
		super.initListener();

		// This click goes to this activity's onClick, which posts the comment.
		keyboardFlagView.setOnClickListener(this);
		
		setOnHeaderClickListener(new OnHeaderClickListener() {
			
			@Override
			public void onRightClick() {
				// The right header item only hides the soft keyboard here.
				DensityUtil.hideKeyboard(MovementAndTopicDetailActivity.this);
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
				// The page index goes back to 0 before the background work, so the comment request
				// that follows asks for the first page.
				commentList.setStart(0);
			}

			@Override
			public void onRefreshUi() {}

			@Override
			public void onRefreshBackground() {
				// onPostCreateHook reads the flag when it is called, so it is changed between the
				// two calls: first the detail is reloaded, then the first comment page.
				loadingComments = false;
				onPostCreateHook();
				loadingComments = true;
				onPostCreateHook();
			}
		});
		
		listView.setOnBottomRefreshListener(new MxxRefreshableListView.OnBottomRefreshListener() {

			@Override
			public void onRefreshStart() {
				// The index moves forward before the background request, which uses offset start ×
				// page size; with a page size of 10, going from 1 to 2 requests offset 20, count
				// 10.
				commentList.setStart(commentList.getStart() + 1);
			}

			@Override
			public void onRefreshUi() {}

			@Override
			public void onRefreshBackground() {
				loadingComments = true;
				onPostCreateHook();
			}
		});
		
		ListenerHolder jsi = new ListenerHolder();
		jsi.setListener(new ListenerHolder.Listener() {});
		// The "HTMLOUT" bridge is registered only on API 17 and up, and the getContentSize scripts
		// call window.HTMLOUT.
		if (Build.VERSION.SDK_INT >= 17) {
			contentWebView.addJavascriptInterface(jsi, "HTMLOUT");
		}
		
		contentWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After every page load, the page's scroll width and height are passed to the
				// bridge.
				contentWebView.loadUrl("javascript:window.HTMLOUT.getContentSize(document.getElementsByTagName('html')[0].scrollWidth, document.getElementsByTagName('html')[0].scrollHeight);");
			}
		});
	}
	
	@Override
	public void initData() {
		super.initData();
		
		setHeaderImageRes(10000,		R.drawable.icon_arrow_left_black);
		setHeaderImageRes(10002,		R.drawable.icon_share);
		
		if(activeItem != null) {
			// Type 1 selects the activity title and any other type the topic title; onRefresh uses
			// the same test to choose the endpoint.
			if(activeItem != null && activeItem.getType() == 1) {
				setHeaderTextRes(10001, 	R.string.movement_detail);
			} else {
				setHeaderTextRes(10001, 	R.string.topic_detail);
			}
			
			// Only queues the popup creation; it runs after initData returns.
			handler.sendEmptyMessage(80000);
			
			// The flag is read inside onRefresh when it is called, so this order sends the detail
			// request first and then the comment page at the current index. If activeItem is null,
			// nothing loads and no popup is created.
			loadingComments = false;
			onRefresh();
			
			loadingComments = true;
			onRefresh();
		}
	}
	
	/** UI层渲染 */
	private void showMovement() {
		// Does nothing until a detail reply with a zero code has been stored.
		if(movementData != null && movementData.getData() != null) {
			browseCountView.setText(String.valueOf(movementData.getData().getBrowse()) + "人浏览");
			leftWordView.setText(String.valueOf(movementData.getData().getComment()));
			
			// The HTML is loaded from the string with no base URL, so relative URLs in it are not
			// resolved against any server.
			contentWebView.loadDataWithBaseURL(null, movementData.getData().getContent(),
					"text/html", "UTF-8", null);
			// Also calls getContentSize at once, without waiting for onPageFinished.
			contentWebView.loadUrl("javascript:window.HTMLOUT.getContentSize(document.getElementsByTagName('html')[0].scrollWidth, document.getElementsByTagName('html')[0].scrollHeight);");
		}
	}
	
	/** 初始化列表 */
	private void bindComments() {
		if(commentList != null && commentList.getList() != null) {
			// The first result builds the adapter from the current page. Later results go through
			// the branches below.
			if(commentAdapter == null) {
				commentAdapter = new CommonAdapter<ItemMovementComment>(this, R.layout.item_movement_detail_coment, commentList.getList()) {

					@Override
					public void convert(final int position, ViewHolder helper, ItemMovementComment item) {
						// Rows whose item CommonUtils.isEmpty3 reports as empty are left unfilled.
						if(!CommonUtils.isEmpty3(item)) {
							ImageLoader.getInstance().displayImage(item.getAvatarUrl(), (ImageView) helper.findView(R.id.imdc_head));
							
							((TextView) helper.findView(R.id.imdc_userName)).setText(item.getUserName());
							((TextView) helper.findView(R.id.imdc_floors)).setText(String.valueOf(item.getLocation()) + "楼#");
							((TextView) helper.findView(R.id.imdc_content)).setText(item.getComment());
							
							helper.findView(R.id.imdc_report).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									DensityUtil.hideKeyboard(MovementAndTopicDetailActivity.this);
									// The row position is kept so that reportComment can find the
									// comment once the popup confirms the report.
									reportPosition = position;
									commentDialog.show();
								}
							});
						}
					}
				};
				listView.setAdapter(commentAdapter);
				
			} else {
				// Start 0 means a reload from the top, so the old rows are dropped. Start above 0
				// adds the new page after the existing rows.
				if(commentList.getStart() == 0) {
					commentAdapter.clear();
					commentAdapter.addAll(commentList.getList());
					commentAdapter.notifyDataSetChanged();
					
				} else if(commentList.getStart() > 0) {
					commentAdapter.addAll(commentList.getList());
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden for every click before the view ID is checked.
		DensityUtil.hideKeyboard(MovementAndTopicDetailActivity.this);
		
		switch (v.getId()) {
		
			case R.id.amd_keyboardFlag:
				postComment();
				break;
		}
	}
	
	/** 举报选中的评论 */
	private void reportComment() {
		// Sends the user ID and the comment ID; a user who is not signed in is sent to
		// LoginActivity instead. Success shows a toast, and every other outcome shows nothing.
		if(commentList != null && commentList.getList() != null) {
			if(CurrentUser.user != null) {
				// The comment is read from the adapter, which holds every loaded page, not from
				// commentList, which holds only the latest page.
				GoodsManager.getInstance().requestAsync("goods_add_report", new String[] { 
						CurrentUser.user.getUserID(), 
						((ItemMovementComment) commentAdapter.getItem(reportPosition)).getCommentID()
					}, new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {}.getType()) {

						@Override
						public void onStart() {}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String content, SIData<Void> result) {
							if(result != null && result.getCode() == 0) {
								CommonUtils.showLongToast(MovementAndTopicDetailActivity.this, "已举报");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SIData<Void> result) {}

						@Override
						public void onCancel() {}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] content) {}
					});
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/** 发表评论 */
	private void postComment() {
		// Blank input does nothing. The request array order is user ID, activity ID, comment text,
		// user name.
		if(!CommonUtils.isEmpty3((Object) commentInput.getText().toString())) {
			if(CurrentUser.user != null) {
				GoodsManager.getInstance().requestAsync("goods_add_active_comment", new String[] { 
						CurrentUser.user.getUserID(), 
						activeItem.getActiveID(), 
						commentInput.getEditableText().toString(), 
						CurrentUser.user.getUserName()
					}, new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {}.getType()) {

						@Override
						public void onStart() {}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String content, SIData<Void> result) {
							if(result != null && result.getCode() == 0) {
								CommonUtils.showLongToast(MovementAndTopicDetailActivity.this, "发表成功！");
								// Reloads from the first page, where the new comment is listed.
								commentList.setStart(0);
								loadingComments = true;
								onRefresh();
							} else {
								CommonUtils.showLongToast(MovementAndTopicDetailActivity.this, "发表失败 ！");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SIData<Void> result) {}

						@Override
						public void onCancel() {}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] content) {}
					});
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		
		if(!loadingComments) {
			// Uses the asynchronous request. The flag chooses the detail endpoint (type 1 or any
			// other type) or a comment page, and both paths require activeItem to be set.
			if(activeItem.getType() == 1) {
				GoodsManager.getInstance().requestAsync("goods_get_taoai_dorm_active", new String[] { 
						activeItem.getActiveID()
					}, presenter);
			} else {
				GoodsManager.getInstance().requestAsync("goods_get_taoai_dorm_subject", new String[] { 
						activeItem.getActiveID()
					}, presenter);
			}
		} else {
			// The first number is the offset, page index × page size, and the second is the count;
			// with a page size of 20, start 2 gives offset 40 and count 20.
			GoodsManager.getInstance().requestAsync("goods_get_active_comments", new String[] { 
					activeItem.getActiveID(), 
					String.valueOf(commentList.getStart() * AppConfig.getInstance().getPageSize()), 
					String.valueOf(AppConfig.getInstance().getPageSize())
				}, commentsCallback);
		}
	}
	
	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();

		// Sends the same requests as onRefresh but through requestSync; the list's background
		// refresh callbacks call this.
		if(!loadingComments) {
			if(activeItem.getType() == 1) {
				GoodsManager.getInstance().requestSync("goods_get_taoai_dorm_active", new String[] { 
						activeItem.getActiveID()
					}, presenter);
			} else {
				GoodsManager.getInstance().requestSync("goods_get_taoai_dorm_subject", new String[] { 
						activeItem.getActiveID()
					}, presenter);
			}
		} else {
			GoodsManager.getInstance().requestSync("goods_get_active_comments", new String[] { 
					activeItem.getActiveID(), 
					String.valueOf(commentList.getStart() * AppConfig.getInstance().getPageSize()), 
					String.valueOf(AppConfig.getInstance().getPageSize())
				}, commentsCallback);
		}
	}

}
