/*
 * Shows the user's community notices as a paged, pull-to-refresh list, with an empty-state layout
 * when there are none. A pull at the top resets the page index and replaces the list; a pull at
 * the bottom advances the index and appends, and a failed or refused page moves the index back.
 * The last-time value returned by the server is kept on the list and also stored in AddressPrefs,
 * which seeds it on the next visit. Tapping a row opens its detail and hides its unread dot; a
 * long press asks for confirmation and then deletes the notice locally before telling the server.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.BaseDialog;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.CommunityManager;
import com.pelvitec.taoai.model.version21.CommunityMsg;
import com.pelvitec.taoai.model.version21.CommunityMsgList;
import com.pelvitec.taoai.service.TaoaiMessageService;
import com.pelvitec.taoai.store.AddressPrefs;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.dialog.OkCancelDialog;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 社区消息列表
 */
@SuppressLint("HandlerLeak")
public class CommunityMsgActivity extends SIActivity {

	/**
	 * Holds the shown items together with the paging state, start and lastTime; initData creates
	 * it before the first request, so the pull listeners can write to it.
	 */
	private CommunityMsgList messageList;
	private CommonAdapter<CommunityMsg> messageAdapter;

	// 刷新列表
	private MxxRefreshableListView listView;
	// 空的布局
	private RelativeLayout emptyLayout;
	// 显示的信息
	private SITextView emptyText;
	// 前往按钮（此页隐藏）
	private SITextView goButton;

	private LoadingDialog loadingHelper;
	private OkCancelDialog deleteDialog;

	/**
	 * True during a bottom pull; it decides whether a response is appended or replaces the list,
	 * and whether a failure moves start back.
	 */
	private boolean loadingMore = false;

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);

	}

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_community_msg);

		// Presenter callbacks post code 90000 here so that the list views are updated through
		// refreshViews.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					refreshViews();
					break;
				default:
					break;
				}
			}
		};

		presenter = new ResponseHandler<CommunityMsgList>(new TypeToken<CommunityMsgList>() {
		}.getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, CommunityMsgList response) {
				if (loadingHelper != null) {
					loadingHelper.dismiss();
				}
				if (response != null) {
					if (response.getCode() == 0) {
						// With no list held yet, the response object itself is adopted as the
						// list.
						if (messageList == null) {
							messageList = response;
						} else {
							if (messageList.getList() == null) {
								messageList.setList(new ArrayList<CommunityMsg>());
							}
							// A top refresh replaces the contents; a bottom pull adds the new page
							// after the existing items.
							if (!loadingMore) {
								messageList.getList().clear();
								messageList.getList().addAll(response.getList());
							} else {
								messageList.getList().addAll(response.getList());
							}
							// The server's last-time value is kept on the list for the next
							// request and written to AddressPrefs for the next visit.
							messageList.setLastTime(response.getLastTime());
						}
						// 更新时间
						AddressPrefs.getInstance().setCommunityMsgLastTime(CommunityMsgActivity.this, response.getLastTime());

						// A full page suggests more may exist, so bottom pulls stay enabled; with
						// a page size of 20, 20 items enable it and 7 disable it.
						if (response.getList().size() >= AppConfig.getInstance().getPageSize()) {
							listView.setBottomEnabled(true);
						} else {
							listView.setBottomEnabled(false);
						}
						handler.sendEmptyMessage(90000);
					} else {
						// A refused page is asked for again by the next bottom pull.
						if (loadingMore) {
							messageList.setStart(messageList.getStart() - 1);
						}
						ErrorMessageManager.getInstance(CommunityMsgActivity.this).showError(CommunityMsgActivity.this, response.getCode(), "未知错误！");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, CommunityMsgList response) {
				// The page that failed is asked for again by the next bottom pull.
				if (loadingMore) {
					messageList.setStart(messageList.getStart() - 1);
				}
				if (loadingHelper != null) {
					loadingHelper.dismiss();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			}

			@Override
			public void onStart() {
				// The blocking dialog appears only while nothing is shown yet; later loads rely on
				// the list's own pull indicators.
				if (messageList == null || ToastUtils.isEmpty(messageList.getList())) {
					if (loadingHelper != null) {
						loadingHelper.show();
					}
				}
			}

			@Override
			public void onCancel() {
				if (loadingHelper != null) {
					loadingHelper.dismiss();
				}
			}
		};

		// Created after the presenter, so every callback checks it for null before use.
		loadingHelper = new LoadingDialog(this);
	}

	/**
	 * Each of these two methods acts only in its own case, so refreshViews can call both and the
	 * right one of the two views ends up visible.
	 */
	private void showEmptyView() {
		if (messageList == null || ToastUtils.isEmpty(messageList.getList())) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_notice, 0, 0);
			emptyText.setText(R.string.empty_notice_center_list);
		}
	}

	private void showListView() {
		if (messageList != null && !ToastUtils.isEmpty(messageList.getList())) {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void initView() {
		super.initView();
		listView = (MxxRefreshableListView) findViewById(R.id.acm_listview);

		// 设置空的布局
		emptyLayout = (RelativeLayout) findViewById(R.id.el_empty_layout);
		emptyText = (SITextView) findViewById(R.id.el_empty_show);
		goButton = (SITextView) findViewById(R.id.el_go);
		// The empty layout's action button is hidden on this screen.
		goButton.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		super.initListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 0实际为刷新视图，不响应点击事件
				if (position != 0) {
					// The dot is hidden at once, before the detail opens; position 0 is the
					// refresh header, so position 3 maps to list index 2.
					view.findViewById(R.id.icm_dot).setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setClass(CommunityMsgActivity.this, PostCommentDetail2MsgActivity.class);
					intent.putExtra(CommunityMsg.class.getSimpleName(), messageList.getList().get(position - 1));
					startActivity(intent);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position != 0) {
					showDeleteDialog(messageList.getList().get(position - 1));
				}
				// Returning true consumes the long press, so the item click does not fire as well.
				return true;
			}
		});

		listView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {

			@Override
			public void onRefreshStart() {
				// A top refresh restarts at page 0 in replace mode; onRefreshBackground then
				// fetches synchronously.
				messageList.setStart(0);
				loadingMore = false;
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
				loadingMore = true;
				// The index is advanced before the fetch; both failure paths in the presenter move
				// it back by one.
				messageList.setStart(messageList.getStart() + 1);
			}

			@Override
			public void onRefreshUi() {

			}

			@Override
			public void onRefreshBackground() {
				onPostCreateHook();
			}
		});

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

	/**
	 * 取消通知
	 */
	private void clearNotices() {
		if (TaoaiMessageService.getInstance() != null) {
			// Clears pending notices through the message service, but only when its instance
			// exists.
			TaoaiMessageService.getInstance().cancelNotices(8);
		}
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderTextRes(10001, R.string.message);
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);

		setLineVisibility(View.VISIBLE);// 分界线

		clearNotices();

		if (messageList == null) {
			messageList = new CommunityMsgList();
		}

		// The stored last-time value is loaded before the first request so the server receives it.
		messageList.setLastTime(AddressPrefs.getInstance().getCommunityMsgLastTime(this));
		onRefresh();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		if (CurrentUser.user != null) {
			// Here start is sent as it stands, together with the page size; with no user nothing
			// is requested.
			CommunityManager.getInstance().requestAsync("community_notice_list", new String[] { CurrentUser.user.getUserID(), messageList.getLastTime(), messageList.getStart() + "",
					AppConfig.getInstance().getPageSize() + "" }, presenter);
		}
	}

	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		if (CurrentUser.user != null) {
			// Here start is multiplied by the page size to form an offset; for example, start 2
			// with page size 10 sends 20.
			CommunityManager.getInstance().requestSync("community_notice_list",
					new String[] { CurrentUser.user.getUserID(), messageList.getLastTime(), (messageList.getStart() * AppConfig.getInstance().getPageSize()) + "",
							AppConfig.getInstance().getPageSize() + "" }, presenter);
		}
	}

	private void refreshViews() {
		showEmptyView();
		showListView();

		if (messageList != null && !ToastUtils.isEmpty(messageList.getList())) {
			// The adapter is built once over the list's own List object; later clear and addAll
			// calls change that same object, so a notify is enough.
			if (messageAdapter == null) {
				messageAdapter = new CommonAdapter<CommunityMsg>(this, R.layout.item_community_msg, messageList.getList()) {

					@Override
					public void convert(int position, ViewHolder helper, CommunityMsg data) {
						ImageView dot = (ImageView) helper.findView(R.id.icm_dot);
						ImageView userHead = (ImageView) helper.findView(R.id.icm_userHead);
						TextView name = (TextView) helper.findView(R.id.icm_userName);
						TextView msg = (TextView) helper.findView(R.id.icm_message);
						TextView datetime = (TextView) helper.findView(R.id.icm_datetime);
						ImageView sex = (ImageView) helper.findView(R.id.icm_userSex);

						ImageLoader.getInstance().displayImage(data.getUserAvater(), userHead);
						// 设置性别
						if (data.getUserSex() == 1) {
							ImageLoader.getInstance().displayImage("drawable://2130837629", sex);
						} else if (data.getUserSex() == 2) {
							ImageLoader.getInstance().displayImage("drawable://2130837662", sex);
						} else {
							ImageLoader.getInstance().displayImage("drawable://2130837688", sex);
						}

						// Only isNew equal to 1 shows the unread dot; other values hide it, which
						// also resets recycled rows.
						if (data.getIsNew() == 1) {
							dot.setVisibility(View.VISIBLE);
						} else {
							dot.setVisibility(View.GONE);
						}

						name.setText(data.getUserName());
						msg.setText(data.getReplyContent());
						datetime.setText(CommonUtils.formatPublishTime(data.getReplyTime()));
					}
				};

				listView.setAdapter(messageAdapter);
			} else {
				messageAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showDeleteDialog(final CommunityMsg msg) {
		// One dialog is reused; setupDialog rebinds the listener each time, so OK deletes the
		// notice that was long-pressed most recently.
		if (deleteDialog == null) {
			deleteDialog = new OkCancelDialog(this);
		}
		deleteDialog.setupDialog(new OkCancelDialog.OkCancelListener() {
			@Override
			public void onOk(BaseDialog dialog) {
				deleteMessage(msg);
			}

			@Override
			public void onCancel(BaseDialog dialog) {

			}
		}, "确定删除该通知?", "确定", "取消");
		deleteDialog.show();
	}

	private void deleteMessage(CommunityMsg msg) {
		if (CurrentUser.user != null) {
			if (messageList != null && messageList.getList() != null) {
				// The row is removed and the toast shown before the server call, and the response
				// handler ignores every outcome, so the screen does not depend on the server
				// reply.
				messageList.getList().remove(msg);
				messageAdapter.notifyDataSetChanged();
			}
			ToastUtils.showLongToast(this, "已删除！");

			CommunityManager.getInstance().requestAsync("community_notice_delete", new String[] { msg.getReplyID(), CurrentUser.user.getUserID() }, new ResponseHandler<SIData<Void>>(
					new TypeToken<SIData<Void>>() {
					}.getType()) {
				@Override
				public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, SIData<Void> arg4) {
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2, SIData<Void> arg3) {
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}
}
