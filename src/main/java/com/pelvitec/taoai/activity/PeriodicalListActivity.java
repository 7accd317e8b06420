/*
 * Loads the current periodical's article list from the goods API, shows its first article in the
 * parallax header and the rest in a list, and tracks which articles have been read. The request's
 * success callback stores the response and posts message 90000. The handler then moves item 0 into
 * firstItem, and showPeriodical builds the header, the footer number disk and the adapter. Read
 * article IDs are loaded from ObjectStore in initData, grown by markArticleRead, cleared when the
 * period number changes, and saved back in onDestroy. List position 0 and disk index 0 both mean
 * firstItem, and position or index k ≥ 1 means getList().get(k-1).
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.numberdisk.NumberDiskView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.model.version22.AlreadyReadData;
import com.pelvitec.taoai.model.version22.ItemPeriodical;
import com.pelvitec.taoai.model.version22.PeriodicalList;
import com.pelvitec.taoai.service.TaoaiMessageService;
import com.pelvitec.taoai.util.AnimationHelper;
import com.pelvitec.taoai.widget.parallax.ParallaxListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class PeriodicalListActivity extends SIActivity {
	private ImageView backButton;
	private RelativeLayout periodLayout;
	private SITextView periodicalCountText, periodicalNameText;
	private ParallaxListView listView;
	/**
	 * Backed directly by periodicalList.getList(), which no longer holds firstItem, so adapter row
	 * k is list position k+1.
	 */
	private CommonAdapter<ItemPeriodical> articleAdapter;
	private PeriodicalList periodicalList;
	private View headerView, bevellView, footerView;
	private SITextView summaryText, categoryText, sortNumText, nameText,
			alreadyReadPercentText;
	private ImageView categoryImage;
	private NumberDiskView numberDiskView;
	/**
	 * Shared by the adapter, the number disk and the counters; it stays null until stored data
	 * exists or an article is first marked read.
	 */
	private List<String> alreadyReadIds;
	/**
	 * Owns alreadyReadIds as its read list, so adding to or clearing the IDs changes what
	 * onDestroy saves.
	 */
	private AlreadyReadData alreadyReadData;
	private View loadingView = null;
	/**
	 * Counts read articles including firstItem, and is shown as "count of size+1".
	 */
	private int alreadyReadCount = 0;
	/**
	 * Article taken off the front of the response list; it is shown in the bevel and header views
	 * rather than as an adapter row.
	 */
	private ItemPeriodical firstItem;

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		showHeader = false;

		setContentView(R.layout.activity_periodical);
		// Runs on the main thread, so the list mutation and all view building happen here rather
		// than in the network callback.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					if (!ToastUtils.isEmpty2(periodicalList.getList())) {
						// Removing item 0 here is what makes every later index shift by one; an
						// empty list leaves firstItem null and the header fields unset.
						firstItem = periodicalList.getList().remove(0);// 获取第一项
					}
					showPeriodical();
					break;
				default:
					break;
				}
			}
		};

		// Parses the response into PeriodicalList; only a code of 0 is treated as data.
		presenter = new ResponseHandler<PeriodicalList>(
				new TypeToken<PeriodicalList>() {
				}.getType()) {
			@Override
			public void onStart() {
				// The loading view is inflated and added once, and is shown only before the first
				// successful load, so later refreshes keep the current content visible.
				if (periodicalList == null) {
					if (loadingView == null) {
						loadingView = LayoutInflater.from(
								PeriodicalListActivity.this).inflate(
								R.layout.loading_layout, null);
						addLoadingView(loadingView);
					}

					showLoading();
				}
			}

			@Override
			public void onSuccess(int code, Header[] h, String rawJsonResponse,
					PeriodicalList response) {
				hideLoading();

				if (response != null) {
					if (response.getCode() == 0) {
						periodicalList = response;
						handler.sendEmptyMessage(90000);
					} else if (response != null) {
						// A non-zero code shows the error for that code, with a fixed fallback
						// text.
						ErrorMessageManager.getInstance(PeriodicalListActivity.this).showError(PeriodicalListActivity.this, response.getCode(), "暂无错误信息！");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] h, Throwable e,
					String rawJsonData, PeriodicalList errorResponse) {
				hideLoading();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
			}

			@Override
			public void onCancel() {
				hideLoading();
			}
		};
	}

	@Override
	public void initView() {
		super.initView();
		backButton = (ImageView) findViewById(R.id.ap_back);
		periodLayout = (RelativeLayout) findViewById(R.id.ap_periodLayout);
		periodicalCountText = (SITextView) findViewById(R.id.ap_periodicalCount);
		periodicalNameText = (SITextView) findViewById(R.id.ap_periodicalName);
		listView = (ParallaxListView) findViewById(R.id.ap_listview);

		headerView = LayoutInflater.from(this).inflate(
				R.layout.header_periodical_list, null);
		summaryText = (SITextView) headerView.findViewById(R.id.hpl_summar);
		categoryText = (SITextView) headerView.findViewById(R.id.hpl_category);
		categoryImage = (ImageView) headerView.findViewById(R.id.hpl_categoryImg);
		listView.setHeaderView(headerView);

		bevellView = LayoutInflater.from(this).inflate(
				R.layout.in_bevell_view_for_periodicalxml, null);
		sortNumText = (SITextView) bevellView
				.findViewById(R.id.ibvfp_sortNum);
		nameText = (SITextView) bevellView.findViewById(R.id.ibvfp_name);
		listView.setBevellView(bevellView);
	}

	@Override
	public void initListener() {
		super.initListener();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 列表点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				// Position size+1 is the footer with the number disk, so a tap on it is ignored;
				// for example, with 4 remaining items position 5 does nothing.
				if (position != periodicalList.getList().size() + 1) {
					if(position == 0){
						openArticle(firstItem);// 文章打开
						markArticleRead(firstItem);// 标记成已读
						numberDiskView.selectNumber(position, true);// 转盘的标记问题
						// The header's number is selected by hand because firstItem has no adapter
						// row for notifyDataSetChanged to redraw.
						sortNumText.setSelected(true);
					}else{
						openArticle(periodicalList.getList().get(position-1));// 文章打开
						markArticleRead(periodicalList.getList().get(position-1));// 标记成已读
						numberDiskView.selectNumber(position, true);// 转盘的标记问题
					}
				}
			}
		});

		listView.setOnCustomScrollListener(new ParallaxListView.ScrollPositionListener() {
			@Override
			public void onHeaderScroll(int scollY, int top, int bevellViewHeight) {
				// With vision difference on, the header slides at 3/5 of the scroll, and the limit
				// is widened by 5/3 so it still travels one bevel height; initData turns it off.
				if (listView.isVisionDifference() == true) {
					if (scollY > -bevellViewHeight * 5 / 3) {
						int awayDis = -(top - scollY) * 3 / 5;
						// 做属性动画
						AnimationHelper.translateY(periodLayout, awayDis, null);
					}
				} else {
					if (scollY > -bevellViewHeight) {
						// Example: top 60 and scrollY -30 give awayDis -90, which moves
						// periodLayout up 90 px, provided scrollY stays above -bevellViewHeight.
						int awayDis = -(top - scollY);
						// 做属性动画
						AnimationHelper.translateY(periodLayout, awayDis, null);
					}
				}
			}
		});

		// 上下滑动时显示或隐藏后退按钮
		listView.setOnTouchListViewListener(new View.OnTouchListener() {
			// downY is taken on ACTION_DOWN and upY follows each ACTION_MOVE, so on ACTION_UP
			// their difference is the drag length.
			private float upY = 0f, downY = 0f;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// Dragging down more than 25 px shows the back button and dragging up more
					// than 25 px hides it; shorter drags change nothing.
					if (upY - downY > 0 && Math.abs(upY - downY) > 25) {
						backButton.setVisibility(View.VISIBLE);
					} else if (upY - downY < 0
							&& Math.abs(upY - downY) > 25) {
						backButton.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					upY = event.getY();
					break;
				default:
					break;
				}
				// Returning false leaves the event to the list, so scrolling and item clicks still
				// work.
				return false;
			}
		});

	}

	private void markArticleRead(ItemPeriodical item) {
		// Creates the record lazily, tagged with the current period, so a first read with no
		// stored data still has something to save.
		if (alreadyReadIds == null) {
			alreadyReadData = new AlreadyReadData();
			alreadyReadIds = new ArrayList<String>();
			alreadyReadData.setPeriod(periodicalList.getPeriod());
			alreadyReadData.setAlreadyReadList(alreadyReadIds);
		}

		// A duplicate ID returns early, so reopening an article doesn't raise the count.
		if (!alreadyReadIds.contains(item.getArticleID())) {
			alreadyReadIds.add(item.getArticleID());

			articleAdapter.notifyDataSetChanged();
			// Expects showPeriodical to have run, since articleAdapter and alreadyReadPercentText
			// are created there.
			alreadyReadPercentText.setText(getResources().getString(
					R.string.has_already_read_percent, ++alreadyReadCount,
					(periodicalList.getList().size() + 1)));
		}
	}

	private void openArticle(ItemPeriodical item) {
		Intent intent = new Intent();
		intent.setClass(this, PeriodicalContentActivity.class);
		intent.putExtra(ItemPeriodical.class.getSimpleName(), item);
		startActivity(intent);
	}

	// 关闭通知栏
	private void sendServiceCommand(int type) {
		// Does nothing when the message service isn't running.
		if (TaoaiMessageService.getInstance() != null) {
			TaoaiMessageService.getInstance().cancelNotices(type);
		}
	}

	@Override
	public void initData() {
		super.initData();
		listView.setVisionDifference(false);

		// 关闭通知栏
		sendServiceCommand(5);

		// May return null on first use; alreadyReadIds then stays null until an article is marked.
		alreadyReadData = (AlreadyReadData) ObjectStore.open(
				AppConstants.alreadyReadPeriodicalKey).load();
		if (alreadyReadData != null) {
			alreadyReadIds = alreadyReadData.getAlreadyReadList();
		}

		// Must run after the stored record is loaded, because the response path calls
		// resetReadRecord and restoreReadMarks, which read it.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		GoodsManager.getInstance().requestAsync("goods_get_periodical_article_list", new String[] {},presenter);
	}

	// 根据已读记录标记转盘并统计已读数
	private void restoreReadMarks() {
		if (alreadyReadIds != null) {
			alreadyReadCount = 0;
			// Disk index starts at 1 because index 0 belongs to firstItem, which is checked
			// separately below.
			int i = 1;
			for (ItemPeriodical item : periodicalList.getList()) {
				if (alreadyReadIds.contains(item.getArticleID())) {
					numberDiskView.selectNumber(i, true);// 转盘正常转
					alreadyReadCount++;
				}
				i++;
			}
			// The count is rebuilt from zero, so repeated calls don't double it; for example, 2 of
			// 4 list items read plus firstItem read shows 3 of 5.
			if ((firstItem != null && alreadyReadIds.contains(firstItem.getArticleID()))) {
				numberDiskView.selectNumber(0, true);// 转盘正常转
				alreadyReadCount++;
			}
			alreadyReadPercentText
					.setText(getResources().getString(
							R.string.has_already_read_percent,
							alreadyReadCount,
							(periodicalList.getList().size() + 1)));
		}
	}

	// 期数变化时清空已读记录
	private void resetReadRecord() {
		// A stored period different from the new response means the stored IDs belong to an older
		// issue. The stored copy and the in-memory list are both cleared, and alreadyReadIds
		// points to that same list.
		if (periodicalList != null && alreadyReadData != null
				&& alreadyReadData.getPeriod() != periodicalList.getPeriod()) {
			ObjectStore.open(AppConstants.alreadyReadPeriodicalKey).clear();
			alreadyReadData.setPeriod(periodicalList.getPeriod());
			alreadyReadData.getAlreadyReadList().clear();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void showPeriodical() {
		if (periodicalList != null) {
			// Must run before restoreReadMarks and the adapter are set up, or IDs from an old
			// period would be marked as read.
			resetReadRecord();// 查看是否需要新的数据源
			if (firstItem != null) {
				sortNumText.setText(String.valueOf(firstItem.getSortNum()));
				nameText.setText(firstItem.getArticleName());
				summaryText.setText(firstItem.getArticleSummar());
				categoryText.setText(firstItem.getCategoryName());
				ImageLoader.getInstance().displayImage(firstItem.getCatImg(), categoryImage);
				if (alreadyReadIds != null && alreadyReadIds.contains(firstItem.getArticleID())) {
					sortNumText.setSelected(true);
				}
			}

			periodicalCountText.setText("第  " + periodicalList.getPeriod()
					+ "  期");
			periodicalNameText.setText(periodicalList.getPeriodicalName());
			ImageLoader.getInstance().displayImage(periodicalList.getPeriodicalAvater(),listView.getImageView());
			
			int width = AppConfig.getInstance().getScreenParams().getWidth();
			// Example: a width of 1080 gives avatarHeight 1468 and height 172, both truncated by
			// the int casts, and the header padding is 1468 - 172 = 1296.
			int avatarHeight = (int) (width / 0.7352941f);
			int height = (int) (avatarHeight * 0.11764706f);
			listView.setHeaderSize(width, height);
			listView.setImageSize(width, avatarHeight);
			listView.setHeaderPadding(avatarHeight - height, 0);

			// 初始化footer--numberview
			footerView = LayoutInflater.from(this).inflate(
					R.layout.footer_periodical_list, null);
			numberDiskView = (NumberDiskView) footerView
					.findViewById(R.id.fpl_numberDiskView);
			alreadyReadPercentText = (SITextView) footerView
					.findViewById(R.id.fpl_alreadyReadPercent);
			List<View> views = new ArrayList<View>();
			// One disk entry per article, size+1 in total because firstItem was removed. Labels
			// run from 1, so entry i shows i+1.
			for (int i = 0; i < periodicalList.getList().size() + 1; i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.number_view, null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);
				SITextView tx = (SITextView) view.findViewById(R.id.nv_numberView);
				tx.setText(String.valueOf(i + 1));
				views.add(view);
			}
			numberDiskView.setViews(views);

			// footer转盘的点击
			numberDiskView
					.setOnNumberClickListener(new NumberDiskView.OnNumberClickListener() {
						@Override
						public void onNumberClick(int index, View v) {
							// index引导的是第index跳转到文章的地方
							numberDiskView.selectNumber(index, true);	
							// Index 0 opens firstItem, and any other index maps to list item
							// index-1, matching the list-click mapping.
							if(index == 0){
								markArticleRead(firstItem);
								openArticle(firstItem);
							}else{
								markArticleRead(periodicalList.getList().get(index-1));
								openArticle(periodicalList.getList().get(index-1));
							}
							
						}
					});

			// Has to come after numberDiskView and alreadyReadPercentText are assigned just above.
			restoreReadMarks();// 初始化转盘状态

			listView.addFooterView(footerView);

			articleAdapter = new CommonAdapter<ItemPeriodical>(this,R.layout.item_periodical_list, periodicalList.getList()) {
				@Override
				public void convert(int position, ViewHolder helper,ItemPeriodical data) {
					SITextView sortNumText = (SITextView) helper.findView(R.id.ipl_sortNum);
					SITextView nameText = (SITextView) helper.findView(R.id.ipl_name);
					SITextView summaryText = (SITextView) helper.findView(R.id.ipl_summar);
					ImageView categoryImage = (ImageView) helper.findView(R.id.ipl_categoryImg);
					SITextView categoryName = (SITextView) helper.findView(R.id.ipl_category);
					
					ImageLoader.getInstance().displayImage(data.getCatImg(),categoryImage);
					categoryName.setText(data.getCategoryName());
					
					sortNumText.setText(String.valueOf(data.getSortNum()));
					nameText.setText(data.getArticleName());
					summaryText.setText(data.getArticleSummar());

					// Rows are recycled, so the selected state is cleared first; otherwise a
					// reused view would keep another article's read mark.
					sortNumText.setSelected(false);// 初始化每一个文章的标记位
					// 已读的文章设为选中
					if (alreadyReadIds != null
							&& alreadyReadIds.contains(data
									.getArticleID())) {
						sortNumText.setSelected(true);
					}
				}

			};
			listView.setAdapter(articleAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves only when a record exists, whether it was loaded or created by markArticleRead.
		if (alreadyReadIds != null)
			ObjectStore.open(AppConstants.alreadyReadPeriodicalKey).save(
					alreadyReadData);
	}
}
