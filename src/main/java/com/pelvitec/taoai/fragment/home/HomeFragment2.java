/*
 * Builds a home screen as a pull-to-refresh list whose header holds a top banner pager, a
 * flash-sale block with a countdown and its own image pager, a recommend section, five hot class
 * slots and a climax section, while the list rows show climax images. Data is an
 * SIData<HomeData2>: onVisible first takes the saved-state copy or the HomeData2Cache copy, then
 * asks GoodsManager for "goods_get_home_active_list_second", and the response handler stores a
 * good result in homeData and the cache and posts a message whose handler calls bindHomeData.
 * bindHomeData rebuilds every adapter, image and text from homeData, and the open* methods read
 * that same homeData to turn a tap into an Intent. Views must be found in initViews before
 * initListeners, loadData and bindHomeData touch them, and onDestroy nulls them at the end.
 */
package com.pelvitec.taoai.fragment.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ImageViewPagerAdapter2;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.fragment.SIFragment;
import com.pelvitec.app.listener.ItemClickListener;
import com.pelvitec.i.model.SIBean;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.NetworkUtils;
import com.pelvitec.app.util.TimerWithListener;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.BannerNaviPager;
import com.pelvitec.i.widget.CountDownView2;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.pulltorefreshlistview.RefreshableListView;
import com.pelvitec.i.widget.pulltorefreshlistview.extend.PullToRefreshListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.OneTwoListActivity;
import com.pelvitec.taoai.activity.PeriodicalListActivity;
import com.pelvitec.taoai.activity.RushBuyActivity2;
import com.pelvitec.taoai.activity.ShakeActivity;
import com.pelvitec.taoai.activity.WebMovementActivity;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.model.DataHome;
import com.pelvitec.taoai.model.version2.Climax;
import com.pelvitec.taoai.model.version2.HomeData2;
import com.pelvitec.taoai.model.version2.HotClass;
import com.pelvitec.taoai.model.version2.Top;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.tools.HomeData2Cache;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 主页面
 * 
 */
@SuppressLint("HandlerLeak")
public class HomeFragment2 extends SIFragment<Void> {

	// UI
	private PullToRefreshListView listView;
	/**
	 * Covers the list while no data is bound; onVisible and both response paths swap its
	 * visibility with that of listView.
	 */
	private LinearLayout loadingLayout;

	/**
	 * Inflated without a parent in initViews and added as the list header, so every section view
	 * below is looked up inside it rather than in the fragment layout.
	 */
	private View headerView;

	// DATA
	private SIData<HomeData2> homeData;

	/**
	 * Replaced by a new adapter on each bindHomeData call; it feeds bannerPager the image URL of
	 * each top list entry, in list order.
	 */
	private ImageViewPagerAdapter2 topAdapter;
	/**
	 * Also rebuilt on each bind; it feeds rushBuyAdPager the flash data image list, or an empty
	 * list when there is no flash block.
	 */
	private ImageViewPagerAdapter2 flashAdapter;

	private BannerNaviPager bannerPager;

	/**
	 * Sized as a square in adjustLayoutSizes; bindHomeData turns off its dots and sliding each
	 * time it binds.
	 */
	private BannerNaviPager rushBuyAdPager;
	private ImageView yoyoImage;
	private ImageView discountImage;
	private SITextView rushBuyLabel;
	private SITextView rushBuyTips;

	private LinearLayout rushBuyLayout;

	private RelativeLayout upsurgeLayout;
	private RelativeLayout rushLayout;

	/**
	 * The three fixed recommend slots, added in initViews in layout order; slot i shows recommend
	 * list entry i, and onClick passes the same i to openRecommendItem.
	 */
	private List<ImageView> recommendImages = new ArrayList<>();
	private List<SITextView> recommendTexts = new ArrayList<>();
	private ImageView recommendIcon = null;
	private SITextView recommendNameView = null;
	private SITextView recommendDescView = null;

	private ImageView hotClassIcon = null;
	private SITextView hotClassNameView = null;
	/**
	 * These three lists run in parallel, five entries each, so index i is hot class slot i + 1 for
	 * the name, the description and the image alike.
	 */
	private List<SITextView> hotClassNames = new ArrayList<>();
	private List<SITextView> hotClassDescs = new ArrayList<>();
	private List<ImageView> hotClassImages = new ArrayList<>();

	/**
	 * Holds one inflated row for each recommend entry past the three fixed slots; emptied and
	 * refilled on every bind.
	 */
	private LinearLayout recommendExtraLayout = null;

	private ImageView climaxIcon = null;
	private SITextView climaxNameView = null;

	/**
	 * Its finish callback, set in initListeners, starts a new home request.
	 */
	private CountDownView2 countDownView;

	// MISC
	private int marginNormal = 0;
	/**
	 * Pixel sizes from dimension resources; adjustLayoutSizes subtracts them from the screen
	 * width, so initDimens has to run first, which initViews does.
	 */
	private int marginMiddle = 0;
	private int paddingMiddle = 0;

	/**
	 * The banner reports the tapped page index, which openTopItem uses directly as a top list
	 * index because the adapter was built from that list in the same order.
	 */
	private ItemClickListener topItemClickListener = new ItemClickListener() {

		@Override
		public void onItemClick(View view, int position) {
			openTopItem(position);

		}

	};
	/**
	 * The flash pager reports the tapped page index, which openFlashItem uses as an index into the
	 * flash image list.
	 */
	private ItemClickListener flashItemClickListener = new ItemClickListener() {

		@Override
		public void onItemClick(View view, int position) {
			openFlashItem(position);

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home2, container, false);
	}

	/**
	 * Writes homeData under the simple class name of SIData; initOnCreate reads the same key back,
	 * so the two must stay in step. A null homeData is written as null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// cache data
			outState.putSerializable(SIData.class.getSimpleName(), homeData);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initOnCreate(Bundle bundle) {
		super.initOnCreate(bundle);

		// On a fresh start the bundle is null and homeData stays null, so onVisible falls back to
		// the cache and the network.
		if (bundle != null) {
			// load data from cache
			homeData = (SIData<HomeData2>) bundle
					.getSerializable(SIData.class.getSimpleName());
		}
	}

	@Override
	public void beforeInitViews() {
		super.beforeInitViews();

		// Network callbacks post their result codes here, so the bind and the view changes run in
		// handleMessage rather than inside the callback.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 90000: // data loaded
					bindHomeData();

					break;
				case 90002: // request failed
					// After a failure the loading view is hidden anyway, so whatever was bound
					// before stays on screen.
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
					}

					if (listView != null) {
						listView.setVisibility(View.VISIBLE);
					}

					break;
				default:
					break;
				}
			}
		};

		// The TypeToken carries the full generic type SIData<HomeData2>, which the handler uses to
		// hand the typed object to the second onSuccess; the raw-bytes onSuccess does nothing.
		responseHandler = new ResponseHandler<SIData<HomeData2>>(
				new TypeToken<SIData<HomeData2>>() {
				}.getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBytes) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onCancel() {
				if (handler != null) {
					Message msg = handler
							.obtainMessage(90001);

					msg.sendToTarget();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, SIData<HomeData2> data) {

				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}

				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}

				// Only code 0 counts as success: homeData is replaced, a bind is posted and the
				// same object goes into HomeData2Cache for later visits that have no data. Any
				// other code keeps the old homeData and shows the code and message through
				// ErrorMessageManager; a null body shows nothing.
				if (data != null && data.getCode() == 0) {

					homeData = data;

					if (handler != null) {
						handler.sendEmptyMessage(90000);
					}

					HomeData2Cache.getInstance().setHomeData(homeData);
				} else {
					if (data != null) {

						// 发生错误提示
						ErrorMessageManager.getInstance(null).showError(
								activity, data.getCode(), data.getMsg());
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					SIData<HomeData2> data) {

				// Uses handler without a null check, unlike onCancel; message 90002 is handled
				// by the switch in beforeInitViews.
				Message msg = handler
						.obtainMessage(90002);

				// The throwable rides in msg.obj, but the 90002 case reads only msg.what.
				msg.obj = throwable;

				msg.sendToTarget();
			}

		};
	}

	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
	}

	/**
	 * getDimension returns pixels as a float, and the cast truncates, so 15.75 becomes 15.
	 */
	private void initDimens() {
		marginNormal = (int) getResources().getDimension(
				R.dimen.frame_margin_normal);
		marginMiddle = (int) getResources().getDimension(
				R.dimen.frame_margin_middle);
		paddingMiddle = (int) getResources().getDimension(
				R.dimen.frame_padding_middle);
	}

	/**
	 * Returns a new view on each call because a view can have only one parent; the hour, minute
	 * and second parts each need their own divider.
	 */
	private ImageView createDividerLine() {
		ImageView line = new ImageView(activity);
		line.setImageResource(R.drawable.line_count_down);

		return line;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);

		initDimens();

		listView = (PullToRefreshListView) view
				.findViewById(R.id.fh2_refreshable_listview);

		loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loadingLay);

		headerView = LayoutInflater.from(activity).inflate(
				R.layout.header_fragment_home2, null);

		recommendExtraLayout = (LinearLayout) headerView
				.findViewById(R.id.hfh2_recommendExtraLayout);

		// ad
		bannerPager = (BannerNaviPager) headerView
				.findViewById(R.id.hfh2_cBannerNaviPager);
		// The two pagers switch on different intervals, 5000 for the banner and 3500 for the flash
		// pager.
		bannerPager.setInterval(5000L);

		yoyoImage = (ImageView) headerView.findViewById(R.id.hfh2_yoyo);
		discountImage = (ImageView) headerView.findViewById(R.id.hfh2_discount);

		rushBuyLabel = (SITextView) headerView
				.findViewById(R.id.hfh2_rushbuy_label);
		rushBuyTips = (SITextView) headerView
				.findViewById(R.id.hfh2_rushbuy_tips);

		rushLayout = (RelativeLayout) headerView
				.findViewById(R.id.hfh2_rushLayout);

		rushBuyAdPager = (BannerNaviPager) headerView
				.findViewById(R.id.hfh2_rushbuyAd);
		rushBuyAdPager.setInterval(3500L);

		rushBuyLayout = (LinearLayout) headerView
				.findViewById(R.id.hfh2_rushbuyLayout);
		countDownView = (CountDownView2) headerView
				.findViewById(R.id.hfh2_count_down);
		countDownView.setTextBackgroundResource(R.drawable.bg_count_down);

		// One LayoutParams instance is shared by all three dividers, each centred in its parent.
		RelativeLayout.LayoutParams cdLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cdLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		countDownView.addHourView(createDividerLine(), cdLP);
		countDownView.addMinuteView(createDividerLine(), cdLP);
		countDownView.addSecondView(createDividerLine(), cdLP);

		// 推荐
		recommendIcon = (ImageView) headerView
				.findViewById(R.id.hfh2_shop_recommend_icon);
		recommendNameView = (SITextView) headerView
				.findViewById(R.id.hfh2_shop_recommend_name);
		recommendDescView = (SITextView) headerView
				.findViewById(R.id.hfh2_recommendDesc);

		// The order of these adds fixes the slot indices that onClick and bindHomeData use.
		recommendImages.add((ImageView) headerView
				.findViewById(R.id.hfh2_recommendImage1));
		recommendImages.add((ImageView) headerView
				.findViewById(R.id.hfh2_recommendImage2));
		recommendImages.add((ImageView) headerView
				.findViewById(R.id.hfh2_recommendImage3));

		recommendTexts.add((SITextView) headerView
				.findViewById(R.id.hfh2_recommendTX1));
		recommendTexts.add((SITextView) headerView
				.findViewById(R.id.hfh2_recommendTX2));
		recommendTexts.add((SITextView) headerView
				.findViewById(R.id.hfh2_recommendTX3));

		// hot class
		hotClassIcon = (ImageView) headerView
				.findViewById(R.id.hfh2_hot_cate_icon);
		hotClassNameView = (SITextView) headerView
				.findViewById(R.id.hfh2_hot_cate_name);

		hotClassNames.add((SITextView) headerView
				.findViewById(R.id.hfh2_hotClass1_typeName));
		hotClassNames.add((SITextView) headerView
				.findViewById(R.id.hfh2_hotClass2_typeName));
		hotClassNames.add((SITextView) headerView
				.findViewById(R.id.hfh2_hotClass3_typeName));
		hotClassNames.add((SITextView) headerView
				.findViewById(R.id.hfh2_hotClass4_typeName));
		hotClassNames.add((SITextView) headerView
				.findViewById(R.id.hfh2_hotClass5_typeName));

		hotClassDescs.add((SITextView) headerView
				.findViewById(R.id.hfh2_hotClass1_typeDesc));
		hotClassDescs.add((SITextView) headerView
				.findViewById(R.id.hfh2_hotClass2_typeDesc));
		hotClassDescs.add((SITextView) headerView
				.findViewById(R.id.hfh2_hotClass3_typeDesc));
		hotClassDescs.add((SITextView) headerView
				.findViewById(R.id.hfh2_hotClass4_typeDesc));
		hotClassDescs.add((SITextView) headerView
				.findViewById(R.id.hfh2_hotClass5_typeDesc));

		hotClassImages.add((ImageView) headerView
				.findViewById(R.id.hfh2_hotClass1_image));
		hotClassImages.add((ImageView) headerView
				.findViewById(R.id.hfh2_hotClass2_image));
		hotClassImages.add((ImageView) headerView
				.findViewById(R.id.hfh2_hotClass3_image));
		hotClassImages.add((ImageView) headerView
				.findViewById(R.id.hfh2_hotClass4_image));
		hotClassImages.add((ImageView) headerView
				.findViewById(R.id.hfh2_hotClass5_image));

		// upsurge top
		upsurgeLayout = (RelativeLayout) headerView
				.findViewById(R.id.hfh2_upsurge_layout);

		climaxIcon = (ImageView) headerView.findViewById(R.id.hfh2_upsurge_icon);
		climaxNameView = (SITextView) headerView.findViewById(R.id.hfh2_upsurge_name);

		// The header is added once here; bindHomeData later sets new adapters as often as it runs
		// without adding the header again.
		listView.addHeaderView(headerView);
	}

	@Override
	public void initListeners() {
		super.initListeners();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(homeData != null && homeData.getData() != null && position >= 2
						&& !CommonUtils.isEmpty3(homeData.getData().getClimaxList())) {
					// The header view added in initViews occupies adapter position 0 and the
					// positions are offset by two, so the first climax row is at position 2; taps
					// before it are skipped.
					openClimaxItem(position - 2);
				}
			}

		});

		// Every clickable header view is routed to this fragment's onClick, which dispatches on
		// the view id.
		yoyoImage.setOnClickListener(this);
		discountImage.setOnClickListener(this);

		rushBuyLayout.setOnClickListener(this);
		rushLayout.setOnClickListener(this);

		for (View view : recommendImages) {
			view.setOnClickListener(this);
		}

		for (View view : recommendTexts) {
			view.setOnClickListener(this);
		}

		for (View view : hotClassNames) {
			view.setOnClickListener(this);
		}

		for (View view : hotClassImages) {
			view.setOnClickListener(this);
		}

		for (View view : hotClassDescs) {
			view.setOnClickListener(this);
		}

		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		rushBuyAdPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		// Pulling down calls onInvisible, which makes a synchronous home request through the same
		// response handler, so a refresh ends in the usual success or failure path.
		listView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {

			@Override
			public void onUpdate() {
				HomeFragment2.this.onInvisible();
			}

			@Override
			public void updateCancel() {

			}

			@Override
			public void updateBefore() {

			}

		});
		// Pull-up loads nothing; onUpdate only blocks its calling thread for 1500 ms and returns.
		listView.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {

			@Override
			public void updateCancel() {

			}

			@Override
			public void onUpdate() {
				try {
					Thread.sleep(1500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void updateBefore() {

			}

		});

		countDownView
				.setOnCountDownListener(new TimerWithListener.CountDownListener() {

					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						// When the countdown reaches zero the home list is requested again, so the
						// flash block picks up a new time left on the next bind.
						GoodsManager.getInstance().requestAsync("goods_get_home_active_list_second",
								new String[] {}, responseHandler);
					}

				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Several ids share one case: both rush layouts open the rush list, and the image, name
		// and description of a hot class slot open the same slot index.
		switch (v.getId()) {
		case R.id.hfh2_yoyo:
			openShakeActivity();
			break;
		case R.id.hfh2_discount:
			openPeriodicalList();
			break;
		case R.id.hfh2_rushbuyLayout:
		case R.id.hfh2_rushLayout:
			openRushBuyList();
			break;
		case R.id.hfh2_recommendImage1:
			openRecommendItem(0);
			break;
		case R.id.hfh2_recommendImage2:
			openRecommendItem(1);
			break;
		case R.id.hfh2_recommendImage3:
			openRecommendItem(2);
			break;
		case R.id.hfh2_hotClass1_image:
		case R.id.hfh2_hotClass1_typeName:
		case R.id.hfh2_hotClass1_typeDesc:
			openHotClassItem(0);
			break;
		case R.id.hfh2_hotClass2_image:
		case R.id.hfh2_hotClass2_typeName:
		case R.id.hfh2_hotClass2_typeDesc:
			openHotClassItem(1);
			break;
		case R.id.hfh2_hotClass3_image:
		case R.id.hfh2_hotClass3_typeName:
		case R.id.hfh2_hotClass3_typeDesc:
			openHotClassItem(2);
			break;
		case R.id.hfh2_hotClass4_image:
		case R.id.hfh2_hotClass4_typeName:
		case R.id.hfh2_hotClass4_typeDesc:
			openHotClassItem(3);
			break;
		case R.id.hfh2_hotClass5_image:
		case R.id.hfh2_hotClass5_typeName:
		case R.id.hfh2_hotClass5_typeDesc:
			openHotClassItem(4);
			break;
		default:
			break;
		}
	}

	/**
	 * loadData calls adjustLayoutSizes, which ends by calling onVisible, so the sizes are set
	 * before the first bind.
	 */
	@Override
	public void loadData() {
		super.loadData();

		adjustLayoutSizes();

	}

	private void adjustLayoutSizes() {

		// The banner spans the screen width with height width / 2.2727273; for a 1080-pixel screen
		// that is 475.2, cast to 475.
		LinearLayout.LayoutParams bnpLP = (LinearLayout.LayoutParams) bannerPager
				.getLayoutParams();
		if (bnpLP == null) {
			bnpLP = new LinearLayout.LayoutParams(AppConfig.getInstance()
					.getScreenParams().getWidth(),
					(int) (AppConfig.getInstance().getScreenParams().getWidth() / 2.2727273f));
		} else {
			bnpLP.width = AppConfig.getInstance().getScreenParams().getWidth();
			bnpLP.height = (int) (AppConfig.getInstance().getScreenParams()
					.getWidth() / 2.2727273f);
		}
		bannerPager.setLayoutParams(bnpLP);

		// The two images sit side by side with three gaps of marginMiddle; with width 1080 and
		// marginMiddle 20, yoyoW is (1080 - 60) / 2 = 510 and yoyoH is 510 / 2.875 = 177.
		int yoyoW = (AppConfig.getInstance().getScreenParams().getWidth() - marginMiddle * 3) / 2;
		int yoyoH = (int) (yoyoW / 2.875f);

		LinearLayout.LayoutParams yoyoLP = (LinearLayout.LayoutParams) yoyoImage
				.getLayoutParams();
		LinearLayout.LayoutParams discountLP = (LinearLayout.LayoutParams) discountImage
				.getLayoutParams();

		if (yoyoLP == null) {
			yoyoLP = new LinearLayout.LayoutParams(yoyoW, yoyoH);
		} else {
			yoyoLP.width = yoyoW;
			yoyoLP.height = yoyoH;
		}

		if (discountLP == null) {
			discountLP = new LinearLayout.LayoutParams(yoyoW, yoyoH);
		} else {
			discountLP.width = yoyoW;
			discountLP.height = yoyoH;
		}

		yoyoImage.setLayoutParams(yoyoLP);
		discountImage.setLayoutParams(discountLP);

		// All four sizes are fractions of the width less two side margins; for 1040 that gives
		// rushAd 366, rushAdMarginLeft 140, rushLayoutH 439 and rushLayoutW 416.
		int rushAd = (int) ((AppConfig.getInstance().getScreenParams()
				.getWidth() - marginMiddle * 2) * 0.35211268f);
		int rushAdMarginLeft = (int) ((AppConfig.getInstance()
				.getScreenParams().getWidth() - marginMiddle * 2) * 0.13521127f);
		int rushLayoutH = (int) ((AppConfig.getInstance().getScreenParams()
				.getWidth() - marginMiddle * 2) * 0.4225352f);
		int rushLayoutW = (int) ((AppConfig.getInstance().getScreenParams()
				.getWidth() - marginMiddle * 2) * 0.4f);

		RelativeLayout.LayoutParams rushAdLP = (RelativeLayout.LayoutParams) rushBuyAdPager
				.getLayoutParams();
		if (rushAdLP == null) {
			rushAdLP = new RelativeLayout.LayoutParams(rushAd, rushAd);
		} else {
			rushAdLP.width = rushAd;
			rushAdLP.height = rushAd;
		}

		// Set after the if/else, so the margin applies to both a new and a reused params object.
		rushAdLP.rightMargin = rushAdMarginLeft;

		RelativeLayout.LayoutParams rushLayoutLP = (RelativeLayout.LayoutParams) rushBuyLayout
				.getLayoutParams();
		if (rushLayoutLP == null) {
			rushLayoutLP = new RelativeLayout.LayoutParams(rushLayoutW,
					rushLayoutH);
		} else {
			rushLayoutLP.width = rushLayoutW;
			rushLayoutLP.height = rushLayoutH;
		}

		rushBuyAdPager.setLayoutParams(rushAdLP);
		rushBuyLayout.setLayoutParams(rushLayoutLP);

		// Three images share the width left after two margins, two paddings and two normal
		// margins; with 1080, 20, 10 and 10 that is (1080 - 40 - 20 - 20) / 3 = 333, and height
		// 333 / 0.7006369 = 475.
		int recommendW = (AppConfig.getInstance().getScreenParams().getWidth()
				- marginMiddle * 2 - paddingMiddle * 2 - marginNormal * 2) / 3;
		int recommendH = (int) (recommendW / 0.7006369f);

		LinearLayout.LayoutParams recommendLP = null;
		for (ImageView iv : recommendImages) {
			recommendLP = (LinearLayout.LayoutParams) iv.getLayoutParams();
			if (recommendLP == null) {
				recommendLP = new LinearLayout.LayoutParams(recommendW,
						recommendH);
			} else {
				recommendLP.width = recommendW;
				recommendLP.height = recommendH;
			}

			iv.setLayoutParams(recommendLP);
		}

		// Large slots take half of width less margins, with height width / 1.25; small slots are
		// half that height at the same ratio. For 1040: large 520 by 416, small 260 by 208.
		int hotLW = (AppConfig.getInstance().getScreenParams().getWidth() - marginMiddle * 2) / 2;
		int hotLH = (int) (hotLW / 1.25f);

		int hotSH = hotLH / 2;
		int hotSW = (int) (hotSH * 1.25f);
		RelativeLayout.LayoutParams hotLP = null;
		for (int i = 0; i < hotClassImages.size(); i++) {
			hotLP = (RelativeLayout.LayoutParams) hotClassImages.get(i)
					.getLayoutParams();
			if (hotLP == null) {
				// Slots at index 2 and 4, the third and fifth, take the small size; indexes 0, 1
				// and 3 take the large one.
				if (i == 2 || i == 4) {
					hotLP = new RelativeLayout.LayoutParams(hotSW, hotSH);
				} else {
					hotLP = new RelativeLayout.LayoutParams(hotLW, hotLH);
				}
			} else {
				if (i == 2 || i == 4) {
					hotLP.width = hotSW;
					hotLP.height = hotSH;
				} else {
					hotLP.width = hotLW;
					hotLP.height = hotLH;
				}
			}

			hotClassImages.get(i).setLayoutParams(hotLP);
		}

		onVisible();
	}

	/**
	 * Called by the pull-down refresh as well as by the base class, and each call starts a
	 * synchronous request through responseHandler.
	 */
	@Override
	public void onInvisible() {
		super.onInvisible();

		GoodsManager.getInstance().requestSync("goods_get_home_active_list_second",
				new String[] {}, responseHandler);
	}

	@Override
	public void onVisible() {
		super.onVisible();

		// Shows the loading view first; the block at the end hides it again as soon as any data is
		// at hand.
		loadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		// A request goes out only when there is no data yet; the cached copy is taken first so it
		// can be shown while the request runs. Without a network only the cache is used, and if
		// that is null too the loading view stays up.
		if (homeData == null || ToastUtils.isEmpty2(homeData.getData())) {
			homeData = HomeData2Cache.getInstance().getHomeData();

			if (NetworkUtils.isNetworkAvailable(activity)) {
				GoodsManager.getInstance().requestAsync("goods_get_home_active_list_second",
						new String[] {}, responseHandler);
			}
		}

		if (homeData != null) {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			bindHomeData();
		}
	}

	private void bindHomeData() {
		// A null homeData or null data is replaced with empty objects, so every getData() call
		// below is non-null and empty fields yield empty adapters and default titles.
		if (homeData == null) {
			homeData = new SIData<HomeData2>();
		}

		if (homeData.getData() == null) {
			homeData.setData(new HomeData2());
		}

		List<String> topString = new ArrayList<>();

		if (!CommonUtils.isEmpty3(homeData.getData().getTopList())) {
			for (Top top : homeData.getData().getTopList()) {
				topString.add(top.getImage());
			}
		}

		topAdapter = new ImageViewPagerAdapter2(activity, topString);
		topAdapter.setItemClickListener(topItemClickListener);
		bannerPager.setAdapter(topAdapter);

		// A null flash block skips the countdown setup.
		if (homeData.getData().getFlashData() != null
				&& homeData.getData().getFlashData().getTimeLeft() > 0) {

			// Flash type 1 shows the end-time strings, any other type the next-start strings. If
			// timeLeft is zero or less, the labels and countdown are left as the last bind set
			// them.
			if (homeData.getData().getFlashData().getFlashType() == 1) {
				rushBuyLabel.setText(R.string.distance_end);
				rushBuyTips.setText(R.string.limit_time_rush_buy);

			} else {
				rushBuyLabel.setText(R.string.distance_next);
				rushBuyTips.setText(R.string.limit_time_rush_tips);

			}
			countDownView.setVisibility(View.VISIBLE);
			// timeLeft is passed straight in as the countdown length.
			countDownView.setSecondsInFuture(homeData.getData().getFlashData()
					.getTimeLeft());
		}

		// Replaces a missing image list with an empty one so the adapter and openFlashItem never
		// see null; a null flash block gives the adapter an empty list.
		if (homeData.getData().getFlashData() != null
				&& (CommonUtils.isEmpty3(homeData.getData().getFlashData())
				|| CommonUtils.isEmpty3(homeData.getData().getFlashData()
						.getImageList()))) {
			homeData.getData().getFlashData()
					.setImageList(new ArrayList<String>());
		}

		flashAdapter = new ImageViewPagerAdapter2(activity,
				homeData.getData().getFlashData() == null ? new ArrayList<String>()
						: homeData.getData().getFlashData().getImageList());
		flashAdapter.setItemClickListener(flashItemClickListener);
		rushBuyAdPager.setAdapter(flashAdapter);
		// The flash pager shows no dots and cannot be swiped by the user.
		rushBuyAdPager.setIsShowDot(false);
		rushBuyAdPager.setCanSlide(false);

		ImageLoader.getInstance().displayImage(
				homeData.getData().getRecommendIcon(), recommendIcon);

		// An empty recommend name falls back to the string resource; the hot class and climax
		// titles below follow the same rule.
		String rN = homeData.getData().getRecommendName();
		if (CommonUtils.isEmpty3((Object) rN)) {
			rN = getResources().getString(R.string.recommend_name);
		}

		recommendNameView.setText(rN);
		recommendDescView.setText(homeData.getData().getRecommendDesc());
		if (!CommonUtils.isEmpty3(homeData.getData().getRecommendList())) {
			// Fills the recommend slots that the recommend list has entries for.
			for (int i = 0; i < Math.min(recommendImages.size(),
					homeData.getData().getRecommendList().size()); i++) {

				ImageLoader.getInstance().displayImage(
						homeData.getData().getRecommendList().get(i).getImage(),
						recommendImages.get(i));

				recommendTexts.get(i).setText(
						homeData.getData().getRecommendList().get(i)
								.getActiveName());
			}

			// Entries past the three fixed slots get their own rows: with five entries, indexes 3
			// and 4 are inflated, each with an UpsurgeClickListener holding its list index.
			// removeAllViews runs first so a rebind does not stack duplicate rows.
			if (homeData.getData().getRecommendList().size() > recommendImages
					.size()) {
				recommendExtraLayout.setVisibility(View.VISIBLE);
				recommendExtraLayout.removeAllViews();

				int upsurgeWidth = AppConfig.getInstance().getScreenParams()
						.getWidth() - marginMiddle * 2;
				// For a 1040-pixel content width the row height is 1040 / 3.0869565 = 336.9, cast
				// to 336.
				int upsurgeHeight = (int) (upsurgeWidth / 3.0869565f);
				for (int i = recommendImages.size(); i < homeData.getData()
						.getRecommendList().size(); i++) {
					View item = LayoutInflater.from(activity).inflate(
							R.layout.item_upsurge, null);
					ImageView iv = (ImageView) item
							.findViewById(R.id.iu_image);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv
							.getLayoutParams();
					if (lp == null) {
						lp = new LinearLayout.LayoutParams(upsurgeWidth,
								upsurgeHeight);
					} else {
						lp.width = upsurgeWidth;
						lp.height = upsurgeHeight;
					}

					iv.setLayoutParams(lp);

					item.setOnClickListener(new UpsurgeClickListener(i));

					ImageLoader.getInstance().displayImage(homeData.getData().getRecommendList().get(i).getImage(),
							iv);

					recommendExtraLayout.addView(item);
				}

			} else {
				// Three or fewer entries hide the extra rows; when the list is empty this whole
				// block is skipped and the extra layout keeps its last visibility.
				recommendExtraLayout.setVisibility(View.GONE);
			}

		}

		ImageLoader.getInstance().displayImage(
				homeData.getData().getHotClassIcon(), hotClassIcon);

		String hN = homeData.getData().getHotClassName();
		if (CommonUtils.isEmpty3((Object) hN)) {
			hN = getResources().getString(R.string.hot_class_name);
		}
		hotClassNameView.setText(hN);
		// Only slots with a matching entry are filled; with three entries, slots 4 and 5 keep
		// whatever they showed before.
		if (!CommonUtils.isEmpty3(homeData.getData().getHotClassList())) {

			// Fills the hot class slots that the hot class list has entries for.
			for (int i = 0; i < Math.min(hotClassImages.size(),
					homeData.getData().getHotClassList().size()); i++) {
				ImageLoader.getInstance().displayImage(
						homeData.getData().getHotClassList().get(i).getImage(),
						hotClassImages.get(i));

				hotClassNames.get(i).setText(
						homeData.getData().getHotClassList().get(i)
								.getTypeName());

				hotClassDescs.get(i).setText(
						homeData.getData().getHotClassList().get(i)
								.getTypeDesc());
			}
		}

		ImageLoader.getInstance().displayImage(
				homeData.getData().getClimaxIcon(), climaxIcon);

		String cN = homeData.getData().getClimaxName();
		if (CommonUtils.isEmpty3((Object) cN)) {
			cN = getResources().getString(R.string.climax_name);
		}

		climaxNameView.setText(cN);

		// A null climax list becomes an empty list and hides the climax header; an empty but
		// non-null list leaves the header visible.
		if (homeData.getData().getClimaxList() == null) {
			homeData.getData().setClimaxList(new ArrayList<Climax>());

			upsurgeLayout.setVisibility(View.GONE);
		} else {
			upsurgeLayout.setVisibility(View.VISIBLE);
		}

		// A new adapter is set on each bind; each cell is the content width wide, and 1040 gives
		// height 1040 / 2.0285714 = 512.
		listView.setAdapter(new CommonAdapter<Climax>(activity,
				R.layout.item_upsurge, homeData.getData().getClimaxList()) {
			private int cellWidth = AppConfig.getInstance().getScreenParams()
					.getWidth() - marginMiddle * 2;
			private int cellHeight = (int) (cellWidth / 2.0285714f);

			@Override
			public void convert(int position, ViewHolder helper, Climax data) {
				ImageView iv = (ImageView) helper.findView(R.id.iu_image);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv
						.getLayoutParams();
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(cellWidth, cellHeight);
				} else {
					lp.width = cellWidth;
					lp.height = cellHeight;
				}

				iv.setLayoutParams(lp);

				ImageLoader.getInstance().displayImage(data.getImage(), iv);

			}
		});
	}

	/**
	 * The bean goes in under the simple class name of BaseHome for every target; type 1 opens
	 * goods detail, 2 the goods list, 3 the web page.
	 */
	private void openActivityByType(int type, SIBean bean) {
		Intent intent = new Intent();

		intent.putExtra(BaseHome.class.getSimpleName(), bean);

		// Types other than 1 to 3 have no target class, so nothing is started.
		switch (type) {
		case 1: // 商品详情
			intent.setClass(activity, GoodsDetailActivity.class);
			break;
		case 2: // 商品列表
			intent.setClass(activity, OneTwoListActivity.class);
			break;
		case 3: // 网页地址
			intent.setClass(activity, WebMovementActivity.class);

			break;
		default:
			return;
		}

		activity.startActivity(intent);
	}

	/**
	 * pos comes from the banner adapter, so it lines up with the top list; the list's active id is
	 * written onto the entry itself before it is passed on.
	 */
	private void openTopItem(int pos) {
		if (homeData != null && homeData.getData() != null
				&& !CommonUtils.isEmpty3(homeData.getData().getTopList())) {
			BaseHome data = homeData.getData().getTopList().get(pos);
			if (data != null) {
				data.setActiveID(homeData.getData().getTopListActiveID());

				openActivityByType(data.getListType(), data);
			}
		}
	}

	private void openShakeActivity() {
		Intent intent = new Intent();
		intent.setClass(activity, ShakeActivity.class);

		activity.startActivity(intent);
	}

	private void openPeriodicalList() {
		Intent intent = new Intent();
		intent.setClass(activity, PeriodicalListActivity.class);

		activity.startActivity(intent);
	}

	private void openRushBuyList() {
		Intent intent = new Intent();
		intent.setClass(activity, RushBuyActivity2.class);

		activity.startActivity(intent);
	}

	/**
	 * The extra under the simple class name of DataHome is the image URL string at pos, not a
	 * DataHome object.
	 */
	private void openFlashItem(int pos) {
		if (homeData != null && homeData.getData() != null
				&& !CommonUtils.isEmpty3(homeData.getData().getFlashData())) {

			Intent intent = new Intent();
			intent.setClass(activity, RushBuyActivity2.class);
			intent.putExtra(DataHome.class.getSimpleName(), homeData.getData()
					.getFlashData().getImageList().get(pos));
			activity.startActivity(intent);
		}
	}

	/**
	 * pos is checked against the list size, so taps on slots that have no entry do nothing; the
	 * entry gets the recommend active id and show type 2 before launch.
	 */
	private void openRecommendItem(int pos) {
		if (homeData != null && homeData.getData() != null
				&& !CommonUtils.isEmpty3(homeData.getData().getRecommendList())
				&& pos < homeData.getData().getRecommendList().size()) {
			BaseHome data = homeData.getData().getRecommendList().get(pos);
			if (data != null) {

				data.setActiveID(homeData.getData().getRecommendActiveID());
				data.setShowType(2);

				openActivityByType(data.getListType(), data);
			}
		}
	}

	/**
	 * A new BaseHome is built from the hot class entry with show type 1 and always opened as type
	 * 2, the goods list, whatever the entry holds.
	 */
	private void openHotClassItem(int pos) {
		if (homeData != null && homeData.getData() != null
				&& !CommonUtils.isEmpty3(homeData.getData().getHotClassList())
				&& pos < homeData.getData().getHotClassList().size()) {
			HotClass hot = homeData.getData().getHotClassList().get(pos);

			BaseHome home = new BaseHome();
			home.setActiveID(hot.getActiveID());
			home.setActiveName(hot.getTypeName());
			home.setTitle(hot.getTypeName());
			home.setShowType(1);

			openActivityByType(2, home);
		}
	}

	/**
	 * pos is the list position minus two, from the item click listener; the entry gets the climax
	 * active id and show type 1.
	 */
	private void openClimaxItem(int pos) {
		if (homeData != null && homeData.getData() != null
				&& !CommonUtils.isEmpty3(homeData.getData().getClimaxList())) {
			Climax climax = homeData.getData().getClimaxList().get(pos);

			if (climax != null) {
				climax.setActiveID(homeData.getData().getClimaxActiveID());
				climax.setShowType(1);
				
				openActivityByType(climax.getListType(), climax);
			}
		}
	}

	/**
	 * Empties the view lists, releases both pagers, cancels the countdown timer and drops view
	 * references; homeData and the handler are kept.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (recommendImages != null) {
			recommendImages.clear();
		}

		if (recommendTexts != null) {
			recommendTexts.clear();
		}

		if (hotClassNames != null) {
			hotClassNames.clear();
		}

		if (hotClassDescs != null) {
			hotClassDescs.clear();
		}

		if (hotClassImages != null) {
			hotClassImages.clear();
		}

		bannerPager.release();
		bannerPager = null;

		rushBuyAdPager.release();
		rushBuyAdPager = null;

		yoyoImage = null;
		discountImage = null;
		rushBuyLabel = null;
		rushBuyTips = null;
		rushBuyLayout = null;

		upsurgeLayout = null;
		rushLayout = null;

		recommendIcon = null;
		recommendNameView = null;
		recommendDescView = null;

		hotClassIcon = null;
		hotClassNameView = null;

		climaxIcon = null;
		climaxNameView = null;

		countDownView.cancelTimer();
		countDownView = null;

		listView = null;
		loadingLayout = null;
	}

	/**
	 * Holds the recommend list index of one extra row, so rows from index 3 upward open through
	 * openRecommendItem and its bounds check.
	 */
	public class UpsurgeClickListener implements View.OnClickListener {
		private int position = 0;

		public UpsurgeClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			openRecommendItem(position);
		}

	}
}
