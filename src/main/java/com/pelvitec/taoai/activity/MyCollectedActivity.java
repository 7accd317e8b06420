/*
 * Shows the signed-in user's collected goods in a pull-to-refresh list and deletes them singly or
 * in batches. Page loads go through one shared response handler: a top pull resets the page index
 * and replaces the list, and a bottom pull advances it and appends. Results reach the screen
 * through the Handler. Message 90000 renders the list, and message 10 deletes the head of
 * deleteQueue. Each confirmed delete posts 10 again until the queue is empty. editMode decides
 * whether tapping a row opens its details or toggles its selection flag.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.util.LongParser;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.version2.ItemCollect;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.dialog.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的收藏
 * 
 */
@SuppressLint("HandlerLeak")
public class MyCollectedActivity extends SIActivity {

	private MxxRefreshableListView listView;

	private CommonAdapter<ItemCollect> adapter;

	/**
	 * Holds the loaded rows plus the page index in start. The request offset is start times page
	 * size, so start 2 with page size 10 asks for rows from 20.
	 */
	private SIList<ItemCollect> collectList = new SIList<ItemCollect>();

	private ImageView deleteButton;

	private RelativeLayout listLayout;

	private RelativeLayout emptyLayout;

	private SITextView emptyText;

	private SITextView goButton;

	/**
	 * When true, taps toggle a row's flag instead of opening details, and the adapter shows each
	 * row's select icon.
	 */
	private boolean editMode = false;

	/**
	 * Set by the bottom pull and cleared by the top pull. It decides whether a loaded page is
	 * appended or replaces the list, and whether a failure rolls start back.
	 */
	private boolean loadingMore = false;

	/**
	 * Items awaiting deletion. Only the head is sent, and it leaves the queue only when the server
	 * confirms, so deletions run one request at a time.
	 */
	private List<ItemCollect> deleteQueue = new ArrayList<ItemCollect>();

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_my_collected);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// process the next item of the delete queue
				case 10:
					deleteNextCollect();
					break;
				// show the loaded list
				case 90000:
					showCollectList();
					break;
				default:
					break;
				}
			}

		};

		// Shared by onRefresh and onPostCreateHook, so the first load and every pull-triggered
		// load end in these callbacks.
		presenter = new ResponseHandler<SIList<ItemCollect>>(
				new TypeToken<SIList<ItemCollect>>() {
				}.getType()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, SIList<ItemCollect> response) {
				if (response != null && response.getCode() == 0) {
					showListView();
					if (loadingMore) {
						// Replacing swaps in the response object itself, whose list is handed to
						// the adapter in showCollectList.
						collectList.getList().addAll(response.getList());
					} else {
						collectList = response;
					}
					// Rendering is posted through the handler so that list changes run on the
					// handler's thread, however the load was started.
					handler.sendEmptyMessage(90000);

					// A page shorter than the configured size means no rows remain, so bottom
					// pulls stop. For example, page size 10 with 7 rows returned disables more
					// loading.
					if (response.getList().size() < AppConfig.getInstance()
							.getPageSize()) {
						listView.setBottomHasMore(false);
					} else {
						listView.setBottomHasMore(true);
					}

				} else {
					// A failed append keeps the rows already shown, and its page is asked for again
					// by the next bottom pull. Only a failed first load may switch to the empty
					// layout.
					hideLoading();
					if (!loadingMore) {
						showEmptyView();
					} else {
						collectList.setStart(collectList.getStart() - 1);
					}
					if (response != null) {
						ErrorMessageManager.getInstance(null)
								.showError(MyCollectedActivity.this,
										response.getCode(), response.getMsg());
					}
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					SIList<ItemCollect> response) {
				hideLoading();
				// The page that failed is asked for again by the next bottom pull.
				if (loadingMore) {
					collectList.setStart(collectList.getStart() - 1);
				}
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBytes) {

			}
		};
	}

	@Override
	public void initView() {
		super.initView();

		listView = (MxxRefreshableListView) findViewById(R.id.amc_listview);
		deleteButton = (ImageView) findViewById(R.id.amc_delete);
		listLayout = (RelativeLayout) findViewById(R.id.amc_list_layout);

		emptyLayout = (RelativeLayout) findViewById(R.id.el_empty_layout);
		emptyText = (SITextView) findViewById(R.id.el_empty_show);
		goButton = (SITextView) findViewById(R.id.el_go);
		goButton.setVisibility(View.GONE);
	}

	private void showEmptyView() {
		// This only switches to the empty layout. showListView is what switches back to the
		// list.
		if (collectList == null || CommonUtils.isEmpty3(collectList.getList())) {
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.empty_collected, 0, 0);
			emptyText.setText(R.string.empty_collected);
		}
	}

	private void showListView() {
		listLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		super.initListener();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (collectList == null || collectList.getList() == null) {
					return;
				}
				// Rows are read at position - 1, so position 1 maps to the first collected item.
				if (!editMode) {
					Intent intent = new Intent(MyCollectedActivity.this,
							GoodsDetailActivity.class);
					// The selected item is passed to the details screen under the simple name of
					// BaseGoods as the extra key.
					intent.putExtra(BaseGoods.class.getSimpleName(),
							(Serializable) collectList.getList().get(position - 1));
					startActivity(intent);
				} else {
					collectList
							.getList()
							.get(position - 1)
							.setFlag(
									!collectList.getList().get(position - 1)
											.isFlag());
					adapter.notifyDataSetChanged();
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				CommonUtils.showOptionDialog(MyCollectedActivity.this, "确定删除？",
						new CommonUtils.DialogCallback() {

							@Override
							public void onConfirm(ConfirmDialog dialog) {
								// A long press queues the pressed row at most once, then starts
								// the same delete chain that the batch delete uses.
								if (!deleteQueue.contains(collectList.getList()
										.get(position - 1))) {
									deleteQueue.add(collectList.getList().get(
											position - 1));
								}

								handler.sendEmptyMessage(10);
							}

							@Override
							public void onCancel(ConfirmDialog dialog) {
								dialog.dismiss();
							}
						});
				return true;
			}
		});

		listView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {

			@Override
			public void onRefreshStart() {
				// Back to page 0 in replace mode before the reload in onRefreshBackground.
				loadingMore = false;
				collectList.setStart(0);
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
				// Advances one page. The failure paths in the list handler undo this step.
				collectList.setStart(collectList.getStart() + 1);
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
				// Without a signed-in user this opens login instead. With an empty list nothing
				// changes.
				if (CurrentUser.user == null) {
					CommonUtils.startLoginActivity(MyCollectedActivity.this);
				} else {
					if (collectList == null
							|| CommonUtils.isEmpty3(collectList.getList())) {
						return;
					}

					setHeaderTextRes(10000, R.string.cancel);

					setEditMode(!editMode);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onLeftClick() {
				// In edit mode the left header acts as cancel and leaves edit mode. Otherwise it
				// closes the screen.
				if (editMode) {
					setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
					setEditMode(!editMode);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					finish();
				}
			}

			@Override
			public void onCenterClick() {

			}
		});

		goButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10002, R.string.edit);
		setHeaderTextRes(10001, R.string.my_collected);

		setEditMode(false);

		// start is still 0 here, so the first page is requested.
		onRefresh();
	}

	/**
	 * Switches the delete button, the right header text, and the left header (cancel text or back
	 * arrow) together.
	 */
	private void setEditMode(boolean enabled) {
		editMode = enabled;
		if (editMode) {
			deleteButton.setVisibility(View.VISIBLE);
			getHeaderText(10002).setVisibility(View.GONE);
			setHeaderTextRes(10000, R.string.cancel);
		} else {
			deleteButton.setVisibility(View.GONE);
			getHeaderText(10002).setVisibility(View.VISIBLE);
			setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		}
	}

	/**
	 * 依次删除队列中的收藏，全部删除后提示并退出编辑状态
	 */
	private void deleteNextCollect() {
		// An empty queue here means every queued item was deleted. A batch confirm with no flagged
		// rows also lands straight in this branch.
		if (!CommonUtils.isEmpty3(deleteQueue)) {
			showLoading();
			ItemCollect sib = deleteQueue.get(0);
			deleteCollect(sib);
		} else {
			CommonUtils.showLongToast(MyCollectedActivity.this, "删除成功！");
			if (editMode) {
				setEditMode(!editMode);
			}
			hideLoading();
			showEmptyView();
		}
	}

	/**
	 * 执行删除收藏商品的网络操作
	 */
	private void deleteCollect(final ItemCollect sib) {
		// Sends the user ID and goods ID. On success the item leaves both the queue and the shown
		// list, and message 10 moves on to the next item.
		if (CurrentUser.user != null) {
			UserManager.getInstance().requestAsync(
					"user_del_collect_goods",
					new String[] { CurrentUser.user.getUserID(),
							sib.getGoodsID() },
					new ResponseHandler<SIData<Void>>(
							new TypeToken<SIData<Void>>() {
							}.getType()) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString, SIData<Void> response) {
							if (response != null
									&& response.getCode() == 0) {
								deleteQueue.remove(sib);
								if (collectList != null
										&& collectList.getList() != null) {
									collectList.getList().remove(sib);
									adapter.notifyDataSetChanged();
								}
							} else {
								// A refused delete ends the queue; the rows stay, ready to be
								// deleted again.
								deleteQueue.clear();
								hideLoading();
								if (response != null) {
									ErrorMessageManager
											.getInstance(null)
											.showError(MyCollectedActivity.this,
													response.getCode(),
													response.getMsg());
								}
								return;
							}
							handler.sendEmptyMessage(10);
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String responseString,
								SIData<Void> response) {
							// A transport failure drops the rest of the queue, like a refused
							// delete does.
							deleteQueue.clear();
							hideLoading();
						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBytes) {

						}
					});
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		showLoading();
		// The offset is start times page size, e.g. 0 × 10 = 0 for the first page.
		if (CurrentUser.user != null) {
			UserManager.getInstance().requestAsync(
					"user_get_collect_goods", new String[] {
							CurrentUser.user.getUserID(),
							String.valueOf(collectList.getStart()
									* AppConfig.getInstance().getPageSize()),
							String.valueOf(AppConfig.getInstance().getPageSize()) },
					presenter);
		}
	}

	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		if (CurrentUser.user != null) {
			// Reached from both pull listeners' background step, after their onRefreshStart has
			// set start and loadingMore.
			UserManager.getInstance().requestSync(
					"user_get_collect_goods", new String[] {
							CurrentUser.user.getUserID(),
							String.valueOf(collectList.getStart()
									* AppConfig.getInstance().getPageSize()),
							String.valueOf(AppConfig.getInstance().getPageSize()) },
					presenter);
		}
	}

	private void showCollectList() {
		hideLoading();
		if (collectList == null || CommonUtils.isEmpty3(collectList.getList())) {
			showEmptyView();
			return;
		}
		// The adapter is built only on the first non-empty load. Later loads hand it the current
		// list, which a top refresh replaces, and notify it.
		if (adapter == null) {
			adapter = new CommonAdapter<ItemCollect>(MyCollectedActivity.this,
					R.layout.item_my_collected_list, collectList.getList()) {

				@Override
				public void convert(int position, ViewHolder helper,
						ItemCollect data) {
					ImageView flag = (ImageView) helper
							.findView(R.id.imcl_select_icon);
					ImageView pic = (ImageView) helper
							.findView(R.id.imcl_goods_pic);
					ImageView status = (ImageView) helper
							.findView(R.id.imcl_goods_status);
					TextView name = (TextView) helper
							.findView(R.id.imcl_goods_name);
					TextView price = (TextView) helper
							.findView(R.id.imcl_origin_price);
					TextView disprice = (TextView) helper
							.findView(R.id.imcl_discount_price);
					TextView discount = (TextView) helper
							.findView(R.id.imcl_discount);
					TextView datetime = (TextView) helper
							.findView(R.id.imcl_datetime);

					ImageLoader.getInstance().displayImage(data.getImage(), pic);

					if (editMode) {
						flag.setVisibility(View.VISIBLE);
					} else {
						flag.setVisibility(View.GONE);
					}
					flag.setSelected(data.isFlag());

					name.setText(data.getName());
					// The stored time is parsed as seconds and scaled to milliseconds. An
					// unparsable value becomes 0 before formatting.
					datetime.setText(TimeUtils.formatDate(LongParser
							.parseLongOrDefault(data.getTime(), 0L) * 1000L));

					// A missing, "0" or "0.00" discount shows only the plain price. Otherwise the
					// original price is struck through beside the discounted one, and the discount
					// gets a 折 suffix.
					if (CommonUtils.isEmpty3((Object) data.getDiscount())
							|| "0".equals(data.getDiscount())
							|| "0.00".equals(data.getDiscount())) {
						discount.setVisibility(View.GONE);
						price.setVisibility(View.GONE);
						disprice.setText("￥" + data.getPrice());
					} else {
						discount.setVisibility(View.VISIBLE);
						price.setVisibility(View.VISIBLE);
						disprice.setText("￥" + data.getDisprice());
						price.setText("￥" + data.getPrice());
						price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						discount.setText(data.getDiscount() + "折");
					}
					switch (data.getSellType()) {
					case 1:
						// 正常
						status.setVisibility(View.GONE);
						break;
					case 2:
						// 已售罄
						status.setVisibility(View.VISIBLE);
						status.setImageResource(R.drawable.icon_sell_out);
						break;
					case 3:
						// 已下架
						status.setVisibility(View.VISIBLE);
						status.setImageResource(R.drawable.icon_is_undercarriage);
						break;
					// Any other sell type hides the status badge.
					default:
						status.setVisibility(View.GONE);
						break;
					}
				}
			};
			listView.setAdapter(adapter);
		} else {
			adapter.setDatas(collectList.getList());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.amc_delete:
			// Queues every flagged row that is not already queued. Cancelling the dialog empties
			// the queue, so nothing from it is sent later.
			if (collectList == null || CommonUtils.isEmpty3(collectList.getList())) {
				return;
			}
			if (deleteQueue == null) {
				deleteQueue = new ArrayList<ItemCollect>();
			}
			
			for (ItemCollect sib : collectList.getList()) {
				if(sib.isFlag() && !deleteQueue.contains(sib)){
					deleteQueue.add(sib);
				}
			}

			CommonUtils.showOptionDialog(MyCollectedActivity.this,
					"确定删除所选的商品嘛？", new CommonUtils.DialogCallback() {

						@Override
						public void onConfirm(ConfirmDialog dialog) {
							handler.sendEmptyMessage(10);
						}

						@Override
						public void onCancel(ConfirmDialog dialog) {
							deleteQueue.clear();
							dialog.dismiss();
						}
					});
			break;

		case R.id.el_go:
			CommonUtils.startMainActivity(MyCollectedActivity.this);
			break;
		}
	}

}
