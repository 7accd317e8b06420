/*
 * Builds the "me" screen: a parallax list whose header shows either the logged-in user or a login
 * prompt, followed by one list row that holds the menu entries and their badges. initViews
 * inflates the header and adds it to the list. initListeners wires header clicks, forwards
 * scrolling to the host activity's handler, and sets the parallax bounds once after the first
 * layout. loadData installs an adapter whose convert binds the row's views to fields. onResume
 * refreshes the user block and all three badges from shared state in CurrentUser, AppCounters and
 * TaoaiMessageService, and onClick dispatches tapped view ids to screens or a dialog, clearing the
 * matching badge first.
 */
package com.pelvitec.taoai.fragment.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.fragment.SIFragment;
import com.pelvitec.i.widget.SICircleImageView;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.parallax.ParallaxScollListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.BrowseRecordActivity;
import com.pelvitec.taoai.activity.ConsigneeManagerActivity;
import com.pelvitec.taoai.activity.FeedbackActivity;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.MyCollectedActivity;
import com.pelvitec.taoai.activity.MyOrderListActivity;
import com.pelvitec.taoai.activity.NoticeCenterActivity;
import com.pelvitec.taoai.activity.OnlyWebActivity;
import com.pelvitec.taoai.activity.PersonalInfoActivity;
import com.pelvitec.taoai.activity.PreferenceVoucherActivity;
import com.pelvitec.taoai.activity.SettingActivity;
import com.pelvitec.taoai.AppCounters;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.app.AppConfig;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.service.TaoaiMessageService;
import com.pelvitec.taoai.widget.dialog.CallServiceDialog;

import java.util.ArrayList;

/**
 * Header fields are set in initViews, but row fields stay null until the adapter's convert runs,
 * which is why the badge methods check their views for null before using them.
 */
@SuppressLint("HandlerLeak")
public class MeInfoFragment extends SIFragment<Void> {
	/**
	 * Hosts both the header view and the single menu row produced by the adapter.
	 */
	private ParallaxScollListView listView;
	private ImageView backgroundImage;
	private SICircleImageView headImage;
	private SITextView nameText;
	private SITextView levelText;
	private SITextView uidText;
	private ImageView settingButton;	//打开设置
	private LinearLayout workingLayout;	//工作时间
	private LinearLayout infoLayout;	//详细信息布局
	private SITextView noticeCountText;	//未读消息数
	private LinearLayout noLoginLayout;	//未登录成功时提示布局
	private RelativeLayout callPhoneLayout;	//拨打电话
	private RelativeLayout noticeLayout;	//消息中心
	private SITextView myOrderText;	//我的订单
	private SITextView cashVoucherText;	//点击现金券
	/**
	 * Shown only while AppCounters.orderBadgeCount is positive; bound in convert.
	 */
	private SITextView newOrderBadge;
	/**
	 * Shown only while the message service reports a positive count for notice type 9.
	 */
	private SITextView newCashBadge;
	private RelativeLayout browseRecordLayout;	//浏览记录
	private SITextView myCollectedText;	//我的关注
	private RelativeLayout consigneeInfoLayout;	//收货信息
	private RelativeLayout helpLayout;
	private RelativeLayout suggestionLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_me_info, container, false);
	}
	
	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
	}
	
	/**
	* 显示登录用户信息.
	*/
	public void updateUser(User u) {
		// Calls arriving after the host has gone or is finishing are dropped, so nothing touches
		// views of a screen being left.
		if (activity == null || activity.isFinishing()) {
			return;
		}	
		// A null user is treated as logged out; the null checks cover calls made before initViews
		// has bound the header.
		if (u != null) {
			bindUser(u);
		} else {
			if (infoLayout != null) {
				infoLayout.setVisibility(View.GONE);
			}
			if (noLoginLayout != null) {
				noLoginLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	* 未查看的订单数量提示.
	*/
	public void updateOrderBadge(Order order) {
		if (activity == null || activity.isFinishing() || newOrderBadge == null) {
			return;
		}
		// The order argument is ignored; the badge depends only on the shared
		// AppCounters.orderBadgeCount counter, and any positive count shows it.
		if (AppCounters.orderBadgeCount > 0) {
			newOrderBadge.setVisibility(View.VISIBLE);
		} else {
			newOrderBadge.setVisibility(View.GONE);
		}
		
	}
	
	/**
	* 显示新的现金券提示.
	*/
	public void updateCashBadge() {
		if (newCashBadge != null && TaoaiMessageService.getInstance() != null) {
			// Type 9 is the same notice type cleared when the voucher entry is tapped; without a
			// service instance the badge keeps whatever visibility it had.
			int count = TaoaiMessageService.getInstance().countNotices(9);
			if (count > 0) {
				newCashBadge.setVisibility(View.VISIBLE);
			} else {
				newCashBadge.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	* 将用户信息显示在界面上.
	*/
	private void bindUser(User u) {
		// These header views are used without null checks, so this relies on initViews having run;
		// updateUser, its only caller, has already checked the activity.
		infoLayout.setVisibility(View.VISIBLE);
		noLoginLayout.setVisibility(View.GONE);
		if (!CommonUtils.isEmpty3(u.getAvatarUrl())) {
			ImageLoader.getInstance().displayImage(u.getAvatarUrl(), headImage, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}	
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					ImageLoader.getInstance().displayImage("drawable://2130837648", headImage);
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				}
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
				
			});
		} else {
			ImageLoader.getInstance().displayImage("drawable://2130837648", headImage);
		}	
		nameText.setText(u.getUserName());
		// The rank is shown with a prefix, so a rank of 3 displays as LV3.
		levelText.setText("LV" + u.getUserRank());
	}
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		listView = (ParallaxScollListView) view.findViewById(R.id.fmi_refreshable_listview);
		//加载listview 头部布局
		View headerView = LayoutInflater.from(activity).inflate(R.layout.header_me, null);
		backgroundImage = (ImageView) headerView.findViewById(R.id.hm_bg);
		nameText = (SITextView) headerView.findViewById(R.id.hm_name);
		uidText = (SITextView) headerView.findViewById(R.id.hm_uid);
		levelText = (SITextView) headerView.findViewById(R.id.hm_level);
		headImage = (SICircleImageView) headerView.findViewById(R.id.hm_head);
		settingButton = (ImageView) headerView.findViewById(R.id.hm_setting);
		infoLayout = (LinearLayout) headerView.findViewById(R.id.hm_info_layout);
		noLoginLayout = (LinearLayout) headerView.findViewById(R.id.hm_no_login_layout);
		// Registers the background image with the list's parallax handling before the header joins
		// the list.
		listView.setParallaxImageView(backgroundImage);
		listView.addHeaderView(headerView);
	}
		
	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the screen returns, so counts changed or cleared on other screens show
		// up; the null order is fine because updateOrderBadge reads only AppCounters.
		updateNoticeBadge();
		updateCashBadge();
		updateUser(CurrentUser.user);
		updateOrderBadge(null);
	}
	
	@Override
	public void initListeners() {
		super.initListeners();
		// Every clickable view shares this fragment's onClick, which tells them apart by view id.
		settingButton.setOnClickListener(this);
		headImage.setOnClickListener(this);
		nameText.setOnClickListener(this);
		uidText.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		noLoginLayout.setOnClickListener(this);
		// onScroll fires repeatedly while the list moves, and each call forwards one message to
		// the host, so the host sees a stream of messages during a scroll.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				sendScrollMessage();
			}
		});
		
		// Waits for a layout pass so the image has been measured, then unregisters itself so the
		// bounds are set only once.
		backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onGlobalLayout() {
					// Below API 16 only the older removeGlobalOnLayoutListener name exists; the
					// newer method is used from Jelly Bean on, which the TargetApi annotation
					// allows.
					if (Build.VERSION.SDK_INT < 16) {
						backgroundImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						backgroundImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if (listView != null) {
						listView.setViewsBounds(2.0);
					}
				}	
		});
	}
	
	/**
	* 通知宿主Activity列表正在滚动.
	*/
	private void sendScrollMessage() {
		// Only a host that is an SIActivity exposes a handler; any other host, or a null handler,
		// gets no message, and what message 10000 triggers is up to that handler.
		if (activity instanceof SIActivity) {
			Handler handler = ((SIActivity)activity).getHandler();
			if (handler != null) {
				handler.sendEmptyMessage(10000);
			}
		}
	}
	
	/**
	 * 显示未读消息.
	 */
	public void updateNoticeBadge() {	
		// Notice type 4 is counted here and cleared in onClick when the notice entry is tapped.
		if (TaoaiMessageService.getInstance() == null) {
			return;
		}	
		int count = TaoaiMessageService.getInstance().countNotices(4);
		if (count > 0) {
			// The count text may not be bound yet; convert shows the count once it is.
			if (noticeCountText != null) {
				noticeCountText.setText(String.valueOf(count));
				noticeCountText.setVisibility(View.VISIBLE);
			}
		} else {
			if (noticeCountText != null) {
				noticeCountText.setVisibility(View.GONE);
			}
		}	
	}
	
	@Override
	public void loadData() {
		super.loadData();
		// A one-element list with a null item gives the list exactly one row; convert never reads
		// the item.
		ArrayList<Void> list = new ArrayList<>();
		list.add(null);
		CommonAdapter<Void> adapter = new CommonAdapter<Void>(activity, R.layout.item_me_list, list) {	
			@Override
			public void convert(int position, ViewHolder helper,Void item) {
				// convert may run again whenever the row is redrawn, so the fields are reassigned
				// each time and keep pointing at the current row's views, with listeners
				// re-attached to match.
				myCollectedText = (SITextView) helper.findView(R.id.iml_my_collected);
				consigneeInfoLayout = (RelativeLayout) helper.findView(R.id.iml_consigne_info_layout);
				noticeCountText = (SITextView) helper.findView(R.id.iml_notice_num);
				noticeLayout = (RelativeLayout)helper.getRootView().findViewById(R.id.iml_notice_layout);
				suggestionLayout = (RelativeLayout)helper.getRootView().findViewById(R.id.iml_suggestion_layout);
				helpLayout = (RelativeLayout)helper.getRootView().findViewById(R.id.iml_help_layout);
				workingLayout = (LinearLayout)helper.getRootView().findViewById(R.id.iml_working_layout);
				callPhoneLayout = (RelativeLayout) helper.getRootView().findViewById(R.id.iml_call_phone);
				myOrderText = (SITextView) helper.getRootView().findViewById(R.id.iml_my_order);
				newOrderBadge = (SITextView) helper.findView(R.id.iml_newOrder);
				cashVoucherText = (SITextView)helper.getRootView().findViewById(R.id.iml_cash_voucher);
				newCashBadge = (SITextView) helper.findView(R.id.iml_newCash);
				browseRecordLayout = (RelativeLayout)helper.getRootView().findViewById(R.id.iml_browse_record);
				
				myOrderText.setOnClickListener(MeInfoFragment.this);
				cashVoucherText.setOnClickListener(MeInfoFragment.this);
				browseRecordLayout.setOnClickListener(MeInfoFragment.this);
				noticeLayout.setOnClickListener(MeInfoFragment.this);
				suggestionLayout.setOnClickListener(MeInfoFragment.this);
				helpLayout.setOnClickListener(MeInfoFragment.this);
				workingLayout.setOnClickListener(MeInfoFragment.this);
				callPhoneLayout.setOnClickListener(MeInfoFragment.this);
				myCollectedText.setOnClickListener(MeInfoFragment.this);
				consigneeInfoLayout.setOnClickListener(MeInfoFragment.this);
				// Badges are refreshed here as well as in onResume because on first display these
				// row views do not exist until this point.
				updateNoticeBadge();
				updateCashBadge();
			}
		};	
		listView.setAdapter(adapter);
	}
	
	/**
	 * 查看消息后归零.
	 */
	private void clearMessageCount(int messageType) {
		// With no service instance nothing is cleared, and the badge refresh that follows in
		// onClick then does nothing either.
		if (TaoaiMessageService.getInstance() != null) {
			TaoaiMessageService.getInstance().cancelNotices(messageType);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.hm_setting:
			Intent settingCatalogIntent = new Intent();
			settingCatalogIntent.setClass(activity, SettingActivity.class);
			activity.startActivity(settingCatalogIntent);
			break;
		// All four user views in the header open the same personal info screen.
		case R.id.hm_head:
		case R.id.hm_name:
		case R.id.hm_uid:
		case R.id.hm_info_layout:		
			Intent i = new Intent();
			i.setClass(activity, PersonalInfoActivity.class);
			activity.startActivity(i);
			break;
		// The login prompt, shown only when no user is bound, launches LoginActivity directly.
		case R.id.hm_no_login_layout:
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			activity.startActivity(intent);
			break;	
		case R.id.iml_my_order:	//我的订单
			// The shared counter is zeroed before the refresh so the badge is hidden by the time
			// the order list opens.
			AppCounters.orderBadgeCount = 0;
			updateOrderBadge(null);
			Intent i0 = new Intent();
			i0.setClass(activity, MyOrderListActivity.class);
			activity.startActivity(i0);
			break;
		case R.id.iml_cash_voucher:	//现金券
			// Clearing type 9 and then recounting hides the voucher badge; the voucher screen is
			// started with a from extra of 2.
			clearMessageCount(9);
			updateCashBadge();
			Intent cashIntent = new Intent();
			cashIntent.putExtra("from", 2);
			cashIntent.setClass(activity, PreferenceVoucherActivity.class);
			activity.startActivity(cashIntent);
			break;
		case R.id.iml_my_collected:
			// This entry needs a login; without a user it goes through
			// CommonUtils.startLoginActivity rather than starting the collected screen.
			if (CurrentUser.user == null) {
				CommonUtils.startLoginActivity(activity);
			} else {
				Intent collectIntent = new Intent();
				collectIntent.setClass(activity, MyCollectedActivity.class);
				activity.startActivity(collectIntent);
			}
			break;
		case R.id.iml_notice_layout:
			//查看未读消息后归零
			clearMessageCount(4);
			// Recounting right after clearing hides the notice badge before the notice center
			// opens.
			updateNoticeBadge();
			Intent noticeIntent = new Intent();
			noticeIntent.setClass(activity, NoticeCenterActivity.class);
			activity.startActivity(noticeIntent);
			break;
		case R.id.iml_browse_record:	//浏览历史
			Intent browserIntent = new Intent();
			browserIntent.setClass(activity, BrowseRecordActivity.class);
			activity.startActivity(browserIntent);
			break;
		case R.id.iml_consigne_info_layout:	//收货人信息
			Intent consigneeIntent = new Intent();
			// The consignee screen is started with a from extra of 20.
			consigneeIntent.putExtra("from", 20);
			consigneeIntent.setClass(activity, ConsigneeManagerActivity.class);
			activity.startActivity(consigneeIntent);
			break;
		case R.id.iml_help_layout:	//帮助
			Intent helpIntent = new Intent();
			helpIntent.putExtra("type", 0);
			// The help URL is the configured host joined with AppConstants.helpPath, shown in
			// OnlyWebActivity with a type extra of 0.
			helpIntent.putExtra("url",AppConfig.getInstance().getHost()+AppConstants.helpPath);
			helpIntent.setClass(activity, OnlyWebActivity.class);
			activity.startActivity(helpIntent);
			break;
		case R.id.iml_suggestion_layout:	//意见反馈
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(activity, FeedbackActivity.class);
			activity.startActivity(feedbackIntent);
			break;	
		case R.id.iml_call_phone:	//拨打客服电话
			// The customer-service entry opens a dialog over this screen instead of starting
			// another activity.
			CallServiceDialog mDialog = new CallServiceDialog(activity);
			mDialog.show();
			break;
		default:
			break;
		}
	}	
}
