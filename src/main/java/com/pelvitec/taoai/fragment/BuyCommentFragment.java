/*
 * Shows the comments for one goods item as a paged list with a summary header. readArguments takes
 * the Goods from the arguments and builds a Handler plus a ResponseHandler that parses replies
 * into SIList<ItemGoodsComment>. loadData and onVisible send a goods_get_comments request whose
 * offset is comments.getStart() times the configured page size. A reply with code 0 is posted to
 * the Handler as message 90000, merged into comments and shown by refreshList, which adds the
 * header once and creates or updates the adapter. An idle scroll that ends on the last row calls
 * loadNextPage, which adds a footer and advances the page; loadingMore then holds off further
 * loads until a reply clears it.
 */
package com.pelvitec.taoai.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.fragment.SIListViewFragment;
import com.pelvitec.i.model.SIList;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.model.ItemGoodsComment;

import org.apache.http.Header;

/**
 * 商品评论 Fragment
 * 
 */

public class BuyCommentFragment extends SIListViewFragment<ItemGoodsComment> {

	/**
	 * Read from the arguments under the Goods simple class name; onVisible sends no request while
	 * it is null.
	 */
	private Goods goods;

	/**
	 * Inflated once by loadNextPage and reused for every later page and for the end-of-list
	 * message.
	 */
	private View footerView;
	/**
	 * Set when a next page is requested or when none remain; cleared by each reply. The scroll
	 * listener loads only while it is false.
	 */
	private boolean loadingMore = false;
	/**
	 * Holds every loaded comment together with the page index (start), the total count and the
	 * summary figures read by the header.
	 */
	private SIList<ItemGoodsComment> comments = new SIList<ItemGoodsComment>();
	/**
	 * Lets addHeader run only once, so the header keeps the figures that were current when it was
	 * first built.
	 */
	private boolean headerAdded = false;

	/**
	 * The Handler and ResponseHandler are built only when a bundle is given; without one, goods
	 * stays null and onVisible sends nothing.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
		if (bundle != null) {
			goods = (Goods) bundle.getSerializable(Goods.class.getSimpleName());
			// Replies reach the list through this Handler; only message 90000 changes comments.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					// A page is appended to the list already held; if there is none, the reply
					// itself becomes comments, bringing its start, total and summary.
					case 90000:
						if (comments != null && comments.getList() != null) {
							comments.getList().addAll(((SIList<ItemGoodsComment>) msg.obj).getList());
						} else {
							comments = (SIList<ItemGoodsComment>) msg.obj;
						}
						refreshList();
						break;
					default:
						break;
					}
				}
			};

			// The type token tells the ResponseHandler to parse each reply as
			// SIList<ItemGoodsComment>.
			responseHandler = new ResponseHandler<SIList<ItemGoodsComment>>(
					new TypeToken<SIList<ItemGoodsComment>>() {
					}.getType()) {

				@Override
				public void onStart() {
				}

				@Override
				public void onCancel() {
					Message msg = handler.obtainMessage(90001);
					msg.sendToTarget();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						String responseString, SIList<ItemGoodsComment> response) {
					// A page that failed is asked for again by the next scroll to the bottom.
					if (loadingMore) {
						comments.setStart(comments.getStart() - 1);
						loadingMore = false;
					}
					removeFooter();
					Message msg = handler.obtainMessage(90002);
					msg.obj = throwable;
					msg.sendToTarget();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String result,
						SIList<ItemGoodsComment> response) {
					
					// The footer is removed before the result is checked, so it goes away on both
					// success and error codes, and the next page may be asked for.
					removeFooter();
					loadingMore = false;
					
					// Code 0 means success and the page goes to the Handler. Any other code, or a
					// reply that could not be parsed, shows the empty view, and the reply's code
					// and message go to ErrorMessageManager when a reply exists.
					if (response != null && response.getCode() == 0) {
						hideEmpty();
						Message msg = new Message();
						msg.obj = response;
						msg.what = 90000;
						handler.sendMessage(msg);
					} else {
						showEmpty(0, R.string.empty_buy_comment);
						// 异常消息处理
						if (response != null) {
							ErrorMessageManager.getInstance(null)
									.showError(activity, response.getCode(), response.getMsg());
						}
					}
				}
			};
		}
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// The list is made to fill its parent, getting new layout params if it has none, and is
		// then given side padding and a white background.
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		listView.setLayoutParams(layoutParams);
		int padding = (int) getResources().getDimension(R.dimen.frame_padding_middle);
		listView.setPadding(padding, 0, padding, 0);
		listView.setBackgroundColor(getResources().getColor(R.color.text_color_white));
	}

	@Override
	public void initListeners() {
		super.initListeners();
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:

					break;
				case OnScrollListener.SCROLL_STATE_IDLE:

					// 到底部，加载下一页
					if ((view.getLastVisiblePosition() == view.getCount() - 1) && !loadingMore) {
						loadNextPage();
					}

					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					break;
				default:
					break;

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		// Nothing happens until a first reply has given comments a list.
		if (comments != null && comments.getList() != null) {
			if (footerView == null) {
				footerView = LayoutInflater.from(activity).inflate(R.layout.footer_goods_comments,
						null);
			}
			// The footer is added for each attempt; removeFooter takes it off again when the reply
			// arrives.
			listView.addFooterView(footerView);
			// Example: with a page size of 20, start 0 and a total of 45, the first 20 comments
			// are below the total, so start becomes 1 and the request asks for offset 20.
			if (comments.getList().size() < comments.getTotal()) {
				// The page index is advanced before onVisible, so the request uses the new offset.
				// No other page is asked for until this one has answered.
				comments.setStart(comments.getStart() + 1);
				onVisible();
				loadingMore = true;
			} else {
				// When every comment is loaded, the footer stays with its spinner hidden and a
				// fixed message, and loadingMore stays true, so later scrolls load nothing.
				ProgressBar progressBar = (ProgressBar) (footerView
						.findViewById(R.id.fgc_progress));
				SITextView textView = (SITextView) (footerView.findViewById(R.id.fgc_text));
				progressBar.setVisibility(View.GONE);
				textView.setText("没有更多");
				loadingMore = true;
			}
		}
	}
	private void removeFooter(){
		listView.removeFooterView(footerView);
	}
	@Override
	public void loadData() {
		// Comments already held are shown first; a new request is then sent for the current start.
		super.loadData();
		if (comments != null) {
			refreshList();
		}
		onVisible();
	}

	@Override
	public void onVisible() {
		super.onVisible();
		if (goods != null) {
			// userId stays empty when nobody is signed in. The four arguments are goods id, user
			// id, offset and page size, with offset = start × page size, so start 2 and size 10
			// give offset 20.
			String userId = "";
			if (CurrentUser.user != null) {
				userId = CurrentUser.user.getUserID();
			}
			// 查询单品商品评论
			GoodsManager.getInstance().requestAsync(
					"goods_get_comments",
					new String[] { goods.getGoodsID(),
							userId,
							String.valueOf((comments.getStart() * AppConfig.getInstance()
									.getPageSize())),
							String.valueOf(AppConfig.getInstance().getPageSize()) },
					responseHandler);
		}
	}
	
	private void addHeader() {
		// The header shows the overall score as text and as selected stars, plus three percentages
		// as text and as progress bar values.
		if (!headerAdded) {
			View headView = LayoutInflater.from(activity).inflate(R.layout.header_goods_comments, listView,
					false);
			SITextView totalScoreView = (SITextView) (headView.findViewById(R.id.hgc_total_score));
			LinearLayout totalRankView = (LinearLayout)(headView.findViewById(R.id.hgc_total_rank));
			SITextView highPercent =(SITextView) (headView
					.findViewById(R.id.hgc_high_percent));
			SITextView middlePercent =(SITextView) (headView
					.findViewById(R.id.hgc_middle_percent));
			SITextView badPercent =(SITextView) (headView
					.findViewById(R.id.hgc_bad_percent));
			ProgressBar highCurCount = (ProgressBar) (headView
					.findViewById(R.id.hgc_high));
			ProgressBar middleCurCount = (ProgressBar) (headView
					.findViewById(R.id.hgc_middle));
			ProgressBar badCurCount = (ProgressBar) (headView
					.findViewById(R.id.hgc_bad));

			totalScoreView.setText(String.valueOf(comments.getComment()));
			// The score string must parse as a float. A non-numeric value throws
			// NumberFormatException. Star children whose index is below the score are
			// selected, so 4.0 selects indexes 0 to 3.
			float comment = Float.parseFloat(comments.getComment());
			for (int i = 0; i < totalRankView.getChildCount(); i++) {
				if (i < comment) {
					totalRankView.getChildAt(i).setSelected(true);
				} else {
					totalRankView.getChildAt(i).setSelected(false);
				}
			}
			// Each percentage is shown with a percent sign and also set as progress; the bar
			// maximum comes from the layout.
			highPercent.setText(String.valueOf(comments.getHight()) + "%");
			middlePercent.setText(String.valueOf(comments.getMiddle()) + "%");
			badPercent.setText(String.valueOf(comments.getBad()) + "%");
			highCurCount.setProgress(comments.getHight());
			middleCurCount.setProgress(comments.getMiddle());
			badCurCount.setProgress(comments.getBad());

			listView.addHeaderView(headView);
			headerAdded = true;
		}

	}


	private void refreshList() {

		if (comments != null && comments.getList() != null) {

			// Returns without touching any view once the activity is gone or finishing.
			if (activity == null || activity.isFinishing() || this == null) {
				return;
			}
			addHeader();
			hideEmpty();
			// The adapter is created on the first page and bound to the comments list; later pages
			// pass it the current list and notify it.
			if (adapter == null) {
				adapter = new CommonAdapter<ItemGoodsComment>(activity,
						R.layout.item_goods_comment, comments.getList()) {
					@Override
					public void convert(int position, ViewHolder helper,
							ItemGoodsComment item) {
						if (item != null) {
							// An anonymous value of 1 shows the user name; any other value shows
							// the fixed anonymous label.
							if (item.getAnonymous() == 1) {
								((TextView) helper.findView(R.id.igc_name)).setText(item
										.getUserName());
							} else {
								((TextView) helper.findView(R.id.igc_name)).setText("匿名评论");
							}
							((TextView) helper.findView(R.id.igc_time)).setText(item.getTime());
							((TextView) helper.findView(R.id.igc_comment)).setText(item
									.getComment());
							((TextView) helper.findView(R.id.igc_goods_attr)).setText(item
									.getGoods_attr());
							LinearLayout layout = (LinearLayout) (helper
									.findView(R.id.igc_starLayout));
							// Ratings above 5 are capped at 5, so rand 7 selects the first five
							// star children and rand 3 the first three.
							int rand = item.getRand() > 5 ? 5 : item.getRand();
							for (int i = 0; i < layout.getChildCount(); i++) {
								if (i < rand) {
									layout.getChildAt(i).setSelected(true);
								} else {
									layout.getChildAt(i).setSelected(false);
								}
							}
						}
					}
				};
				listView.setDivider(new ColorDrawable(getResources().getColor(
						R.color.bg_divider_d3d3d3)));
				listView.setDividerHeight(1);
				listView.setAdapter(adapter);
			} else {
				adapter.setDatas(comments.getList());
				adapter.notifyDataSetChanged();
			}
		} else {
			// With no list at all, the empty-comments view is shown instead.
			showEmpty(0, R.string.empty_buy_comment);
		}
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
	}

}
