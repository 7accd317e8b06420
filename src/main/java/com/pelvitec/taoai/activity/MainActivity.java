/*
 * Hosts the app's five-tab main screen. It keeps one fragment per tab in a shared container and
 * shows only the selected one. Tab changes arrive from clicks, from delayed intent extras, or from
 * a handler message, and all go through switchTab. That path updates the icon selection and
 * currentTab, then runs showFragment. Receivers registered in onCreate and unregistered in
 * onDestroy pass login, cart, profile, order and notice events to listeners that refresh fragments
 * and badge views. currentTab is used to suppress badges for the tab already on screen. Badge
 * numbers come from static AppCounters fields and from notice counts in the message service.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.fragment.FragmentFactory;
import com.pelvitec.i.fragment.SIFragment;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.taoai.AppCounters;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.fragment.community.CommunityFragment;
import com.pelvitec.taoai.fragment.home.HomeFragment2;
import com.pelvitec.taoai.fragment.me.MeInfoFragment;
import com.pelvitec.taoai.fragment.search.SearchFragment;
import com.pelvitec.taoai.fragment.shopcart.ShopCartFragment;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.model.version22.NoticeInfo;
import com.pelvitec.taoai.receiver.CreateOrderBrocastReceiver;
import com.pelvitec.taoai.receiver.LoginBrocastReceiver;
import com.pelvitec.taoai.receiver.RefreshInfoBrocastReceiver;
import com.pelvitec.taoai.receiver.ShopCartBrocastReceiver;
import com.pelvitec.taoai.receiver.TAMessageBroacastReceiver;
import com.pelvitec.taoai.service.TaoaiMessageService;
import com.pelvitec.taoai.tools.ExitHelper;
import com.pelvitec.taoai.tools.LocalDataSync;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SIActivity {
	/**
	 * One fragment per tab. Each stays null until findFragments finds it by tag or showFragment
	 * creates it, so every listener checks for null before using it.
	 */
	private SIFragment<?> homeFragment;
	private SIFragment<?> searchFragment;
	private SIFragment<?> communityFragment;
	private SIFragment<?> shopCartFragment;
	private SIFragment<?> meFragment;

	/**
	 * Badge views for the cart, Me and community tabs. They are bound in initView and may still be
	 * null when an early broadcast or resume arrives.
	 */
	private TextView shopCountView;
	private TextView meCountView;
	private TextView msgCountView;

	private LoginBrocastReceiver loginReceiver;
	/**
	 * A single filter lists all seven actions and every receiver is registered with it. Each
	 * receiver is therefore delivered all seven actions, and the receiver class decides which ones
	 * it acts on.
	 */
	private IntentFilter intentFilter;

	private ShopCartBrocastReceiver shopCartReceiver;
	private RefreshInfoBrocastReceiver refreshInfoReceiver;
	private CreateOrderBrocastReceiver createOrderReceiver;
	private TAMessageBroacastReceiver messageReceiver;

	private ImageView homeIcon;
	private ImageView searchIcon;
	private ImageView communityIcon;
	private RelativeLayout communityTabLayout; 
	private ImageView shopCartIcon;
	private ImageView meIcon;
	
	private RelativeLayout meLayout;
	private RelativeLayout shopCartLayout;
	
	/**
	 * Filled in tab order home, search, community, cart, Me, so an icon's index equals the tab
	 * position used by selectTab.
	 */
	private List<ImageView> tabIcons;
	
	/**
	 * Index of the visible tab, 0 to 4, with the same numbering as showFragment and tabIcons.
	 * Listeners read it to skip badges for the tab in view.
	 */
	private int currentTab = 0;

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Restores the last tab from saved state. If the key is absent, getInt's default keeps the
		// current value of 0.
		if (arg0 != null) {
			currentTab = arg0.getInt("START_PAGER", currentTab);
		}

		findFragments();
		super.onCreate(arg0);
		LogUtils.logDebug("MainActivity", "onCreate and currentItem: "
				+ currentTab);
		registerReceivers();

		// handler is assigned in initLayoutParams, so it is normally set by this point. The Umeng
		// update check is deferred by one second after creation.
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				public void run() {
					UmengUpdateAgent.forceUpdate(MainActivity.this);
				}
			}, 1000);
		}

	}

	/**
	 * Looks up fragments already attached under their class-name tags, the same tags showFragment
	 * uses when adding them. A fragment found here is reused rather than added a second time.
	 */
	private void findFragments() {
		homeFragment = (SIFragment<?>) getSupportFragmentManager().findFragmentByTag(HomeFragment2.class.getSimpleName());
		searchFragment = (SIFragment<?>) getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getSimpleName());
		communityFragment = (SIFragment<?>) getSupportFragmentManager().findFragmentByTag(CommunityFragment.class.getSimpleName());
		shopCartFragment = (SIFragment<?>) getSupportFragmentManager().findFragmentByTag(ShopCartFragment.class.getSimpleName());
		meFragment = (SIFragment<?>) getSupportFragmentManager().findFragmentByTag(MeInfoFragment.class.getSimpleName());
		
		
		if(homeFragment != null){
			LogUtils.logDebug("MainActvity", "find homeFragment");
		}
		
	}

	private void registerReceivers() {
		// The filter must be complete before the register methods run, because each of them passes
		// this same object to registerReceiver.
		intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_LOGIN_FAILED");
		intentFilter.addAction("ACTION_LOGIN_SUCCESS");
		intentFilter.addAction("ACTION_ADD_SHOPCART");
		intentFilter.addAction("ACTION_LOGOUT");
		intentFilter.addAction("ACTION_REFRESH_INFO");
		intentFilter.addAction("ACTION_CREATE_ORDER");
		intentFilter.addAction("ACTION_TA_MESSAGE");

		registerLoginReceiver();
		registerShopCartReceiver();
		registerRefreshInfoReceiver();
		registerRefreshReceiver();
		registerCreateOrderReceiver();
		registerMessageReceiver();
	}

	private void registerLoginReceiver() {
		loginReceiver = new LoginBrocastReceiver(loginListener);
		// The login broadcast carries the user shown on the Me tab, so other apps may not send it.
		if (Build.VERSION.SDK_INT >= 33) {
			// The three-argument overload taking RECEIVER_NOT_EXPORTED exists only from API 33, so
			// older platforms use the two-argument form below.
			registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, intentFilter);
		}
	}

	private void registerShopCartReceiver() {
		shopCartReceiver = new ShopCartBrocastReceiver(shopCartListener);
		registerReceiver(shopCartReceiver, intentFilter);
	}

	private void registerRefreshInfoReceiver() {
		refreshInfoReceiver = new RefreshInfoBrocastReceiver(
				refreshInfoListener);
		registerReceiver(refreshInfoReceiver, intentFilter);
	}

	private void registerCreateOrderReceiver() {
		createOrderReceiver = new CreateOrderBrocastReceiver(
				createOrderListener);
		registerReceiver(createOrderReceiver, intentFilter);
	}
	
	private void registerMessageReceiver(){
		messageReceiver = new TAMessageBroacastReceiver(messageListener);
		registerReceiver(messageReceiver, intentFilter);
	}

	/**
	 * On login success the user goes to the Me fragment, the cart is synced, local data sync
	 * starts and cart polling stops. On logout the Me user is cleared, the cart is reloaded and
	 * polling is restarted.
	 */
	private LoginBrocastReceiver.LoginListener loginListener = new LoginBrocastReceiver.LoginListener() {

		@Override
		public void onLoginSuccess(User user) {
			if (meFragment != null) {
                ((MeInfoFragment) meFragment).updateUser(user);
            }
			if (shopCartFragment != null) {
				LocalDataSync
						.syncShopCart((ShopCartFragment) shopCartFragment);
			}
			// Runs whether or not any fragment exists yet, because it only needs the activity
			// context.
			LocalDataSync.startSync(MainActivity.this);
			((ShopCartFragment) shopCartFragment).stopPolling();
		}

		@Override
		public void onLoginFailed(int errorCode) {

		}

		@Override
		public void onLogout() {
			if (meFragment != null) {
				((MeInfoFragment) meFragment).updateUser(null);
			}
			if (shopCartFragment != null) {
				shopCartFragment.onRefreshData();
				((ShopCartFragment) shopCartFragment).startPolling();
			}
		}

	};

	/**
	 * If the cart tab (3) is on screen, the count is zeroed before the redraw so the badge hides.
	 * For example, a count of 2 on tab 3 becomes 0 and the view goes GONE, while on tab 0 it shows
	 * "2".
	 */
	private ShopCartBrocastReceiver.ShopCartListener shopCartListener = new ShopCartBrocastReceiver.ShopCartListener() {

		@Override
		public void onItemAddedToCart(ItemShopCart newItem) {

			if (shopCartFragment != null) {
				shopCartFragment.onRefreshData();
			}
			
			if(currentTab == 3){
				AppCounters.cartBadgeCount = 0;
			}
			
			updateShopCartBadge();

		}
	};
	
	/**
	 * Only the Me fragment shows user details, so a refreshed user is passed there alone.
	 */
	private RefreshInfoBrocastReceiver.RefreshInfoListener refreshInfoListener =  new RefreshInfoBrocastReceiver.RefreshInfoListener() {
		
		@Override
		public void onInfoRefreshed(User user) {
			if(meFragment != null) {
                ((MeInfoFragment) meFragment).updateUser(user);
            }
		}
	};
	
	/**
	 * Same rule as the cart badge, but for the Me tab (4): the count is zeroed when that tab is
	 * showing, then the Me fragment updates its order badge.
	 */
	private CreateOrderBrocastReceiver.OrderCreatedListener createOrderListener = new CreateOrderBrocastReceiver.OrderCreatedListener() {
		
		@Override
		public void onOrderCreated(Order order) {
			if(currentTab==4){
				AppCounters.meBadgeCount = 0;
			}
			
			updateMeBadge();
			
			if(meFragment != null) {
                ((MeInfoFragment) meFragment).updateOrderBadge(order);
            }
		}
	};
	
	/**
	 * Of the nine notice callbacks, only types 8, 4 and 9 change the UI. Type 8 drives the
	 * community dot, and types 4 and 9 share the Me dot.
	 */
	private TAMessageBroacastReceiver.TAMessageListener messageListener = new TAMessageBroacastReceiver.TAMessageListener() {
		
		@Override
		public void onType8Notice(NoticeInfo notice) {
			// The empty text turns the badge into a plain dot. It is not shown while the community
			// tab (2) is visible, because the fragment marks the message itself.
			if(currentTab!=2&&msgCountView!=null){
				msgCountView.setText("");
				msgCountView.setVisibility(View.VISIBLE);
			}
			if(communityFragment != null){
				((CommunityFragment)communityFragment).refreshMessageDot();
			}
		}
		
		@Override
		public void onType7Notice(NoticeInfo notice) {
			
		}
		
		@Override
		public void onType6Notice(NoticeInfo notice) {
			
		}
		
		@Override
		public void onType5Notice(NoticeInfo notice) {
			
		}
		
		@Override
		public void onType4Notice(NoticeInfo notice) {
			// Type 4 shows the Me dot unless tab 4 is visible, then asks the Me fragment to mark
			// its notice entry.
			if(currentTab != 4 && meCountView != null){
                meCountView.setText("");
                meCountView.setVisibility(View.VISIBLE);
            }
			if(meFragment!=null)
                ((MeInfoFragment)meFragment).updateNoticeBadge();
		}
		
		@Override
		public void onType3Notice(NoticeInfo notice) {
			
		}
		
		@Override
		public void onType2Notice(NoticeInfo notice) {
			
		}
		
		@Override
        public void onType1Notice(NoticeInfo notice) {

        }

        @Override
        public void onType9Notice(NoticeInfo notice) {
        	// Type 9 reuses the same Me dot as type 4, which is why updateBadges shows that dot
        	// when either count is positive.
        	if(currentTab != 4 && meCountView != null){
                meCountView.setText("");
                meCountView.setVisibility(View.VISIBLE);
            }
        	if(meFragment!=null)
                ((MeInfoFragment)meFragment).updateCashBadge();
        }
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Badges are redrawn from the service's counts first. Any pending tab switch and
		// second-level jump carried by the intent are then scheduled. Clearing the intent
		// afterwards stops the same extras from being replayed on the next resume.
		updateBadges();
		handleStartPager(getIntent());
		
		handleSecondSkip(getIntent());
		setIntent(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Stores the new intent so that the onResume which follows picks up its START_PAGER and
		// secondSkip extras.
		setIntent(intent);
	}
	
	private void updateBadges(){
		
		// Without a running message service, both badges are left exactly as they are.
		if(TaoaiMessageService.getInstance()!=null){
			int t2Count = TaoaiMessageService.getInstance().countNotices(8);
			// The community dot shows only when type 8 notices are pending and tab 2 is not in
			// view. In every other case it is hidden.
			if(t2Count>0 && currentTab!=2){
				if(msgCountView != null){
	                msgCountView.setVisibility(View.VISIBLE);
				}
			}else{
				if(msgCountView != null)
                    msgCountView.setVisibility(View.GONE);
			}
		
			int t4Count = TaoaiMessageService.getInstance().countNotices(4);
            int t9Count = TaoaiMessageService.getInstance().countNotices(9);
            // For example, t4Count 0 and t9Count 3 on tab 0 show the dot. The same counts on tab 4
            // hide it, and zero for both always hides it.
            if(t9Count>0||t4Count>0){
			
				if(currentTab != 4){
					if(meCountView != null){
						meCountView.setText("");
						meCountView.setVisibility(View.VISIBLE);
					}
				}else{
					if(meCountView != null)
                        meCountView.setVisibility(View.GONE);
				}
			}else{
				if(meCountView != null)
                    meCountView.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Switches to the tab named by START_PAGER after 300 ms. If the extra is missing, the default
	 * equals currentTab and the method returns early; for example, currentTab 0 with extra 3
	 * schedules switchTab(3).
	 */
	private void handleStartPager(Intent intent){
		if(intent == null){
			return;
		}
		
		if(currentTab == intent.getIntExtra("START_PAGER", 
				currentTab)){
			return;
		}
		
		final int pos = intent.getIntExtra("START_PAGER", 
				currentTab);
		
		// Falls back to a plain Handler if none exists yet, so the post below always has a target.
		if(handler == null){
			handler = new Handler();
		}
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() { 
				switchTab(pos);
			}
		}, 300);
	}
	
	private void handleSecondSkip(Intent intent){
		if(intent == null){
			return;
		}
		
		// A value of -1 means the extra is absent and nothing is scheduled.
		final int secondSkip = intent.getIntExtra("secondSkip", -1);
		if(secondSkip != -1){
			if(handler == null){
				handler = new Handler();
			}
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// When isDefault is set, startActivity is skipped. That happens for unhandled
					// codes, and for code 8 when no user is logged in.
					boolean isDefault = false;
					Intent in = new Intent();
					// The notice travels in the intent under its class simple name. Codes 2, 3 and
					// 7 pass its value on as a configuration, a goods ID or a post ID.
					NoticeInfo info = (NoticeInfo) intent.getSerializableExtra(
							NoticeInfo.class.getSimpleName());
					switch (secondSkip) {
					// Wraps the notice value as a BaseHome configuration for the web page screen.
					case 2:
					
						
						in.setClass(MainActivity.this, WebMovementActivity.class);
						BaseHome home = new BaseHome();
						home.setConf(info.getValue());
						in.putExtra(BaseHome.class.getSimpleName(),
								home);
						break;
						
					case 3:{
						
						BaseGoods goods = new BaseGoods();
						goods.setGoodsID(info.getValue());
						in.setClass(MainActivity.this, 
								GoodsDetailActivity.class);
						in.putExtra(
								BaseGoods.class.getSimpleName(),
								goods);
					
						break;
					}
					// Codes 4, 5, 8 and 9 clear their notice type in the service before opening
					// the screen, so the matching badge count drops to zero.
					case 4:
						if(TaoaiMessageService.getInstance()!=null)
							TaoaiMessageService.getInstance().cancelNotices(4);
						in.setClass(MainActivity.this, 
								NoticeCenterActivity.class);
						break;
					case 5:
						if(TaoaiMessageService.getInstance()!=null)
							TaoaiMessageService.getInstance().cancelNotices(5);
						in.setClass(MainActivity.this, 
								PeriodicalListActivity.class);
						break;
		 
					case 7:{
						Post post = new Post();
						post.setPostID(info.getValue());
						in.setClass(MainActivity.this, 
								PostDetailActivity.class);
						in.putExtra(
								Post.class.getSimpleName(),
								post);
						
						break;}
					case 8:{
						if(TaoaiMessageService.getInstance()!=null)
							TaoaiMessageService.getInstance().cancelNotices(8);
						// With no logged-in user, the type 8 notices are still cleared, but the
						// message screen is not opened.
						if(CurrentUser.user == null){
							isDefault = true;
						}
						in.setClass(MainActivity.this, 
								CommunityMsgActivity.class);
						break;
					}
					case 9:
						//发放代金券页面
						if(TaoaiMessageService.getInstance()!=null)
							TaoaiMessageService.getInstance().cancelNotices(9);
						in.setClass(MainActivity.this, 
								PreferenceVoucherActivity.class);
						break;
					// Covers codes with no screen here, such as 1 and 6. No activity is started
					// for them.
					default:{
						isDefault = true;
						break;}
					}
					if(!isDefault){
						
						startActivity(in);
					}
				}

			}, 500);
			
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.logDebug("MainActivity", "onSaveInstanceState");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters each of the five receivers created in onCreate, in the same order.
		unregisterReceiver(loginReceiver);
		unregisterReceiver(shopCartReceiver);
		unregisterReceiver(refreshInfoReceiver);
		unregisterReceiver(createOrderReceiver);
		unregisterReceiver(messageReceiver);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		showHeader = false;

		setContentView(R.layout.activity_main);

		// Replaces any earlier handler. A message with what 10001 must carry an Integer tab index
		// in obj; any other what value is ignored.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10001: {
					int tab = (Integer) msg.obj;
					switchTab(tab);
					break;
				}
				default:
					break;
				}
			}
		};
	}

	@Override
	public void initView() {
		super.initView();
		meLayout = (RelativeLayout) findViewById(R.id.am_tab_meLayout);
		shopCartLayout = (RelativeLayout) findViewById(R.id.am_tab_shopcartLayout);
		
		
		homeIcon = (ImageView) findViewById(R.id.am_tab_home);
		searchIcon = (ImageView) findViewById(R.id.am_tab_search);
		communityIcon = (ImageView) findViewById(R.id.am_tab_community);
		communityTabLayout = (RelativeLayout) findViewById(R.id.am_tab_communityLayout);
		shopCartIcon = (ImageView) findViewById(R.id.am_tab_shopcart);
		meIcon = (ImageView) findViewById(R.id.am_tab_me);
		
		shopCountView = (TextView) findViewById(R.id.am_shopCount);
		meCountView = (TextView) findViewById(R.id.am_meCount);
		msgCountView = (TextView)findViewById(R.id.am_msgCount);
		setSwipeGestureEnabled(false);
		
		// Icons are appended in tab order, so index 0 is home and index 4 is Me.
		if(tabIcons == null) {
            tabIcons = new ArrayList<ImageView>();
        }
		
		tabIcons.add(homeIcon);
		tabIcons.add(searchIcon);
		tabIcons.add(communityIcon);
		tabIcons.add(shopCartIcon);
		tabIcons.add(meIcon);
	}

	@Override
	public void initListener() {
		super.initListener();
		homeIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		communityIcon.setOnClickListener(this);
		shopCartIcon.setOnClickListener(this);
		meIcon.setOnClickListener(this);
		
		// The surrounding layouts get the same listener as the icons, so onClick treats a tap on
		// either one as a single case.
		meLayout.setOnClickListener(this);
		shopCartLayout.setOnClickListener(this);
		communityTabLayout.setOnClickListener(this);
		
		findViewById(R.id.am_naviBarLayout).setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		getHeaderLayout().setVisibility(View.GONE);
		// Badges are drawn from AppCounters before the first tab is selected. switchTab(0) then
		// deselects whatever index currentTab held and selects home.
		updateShopCartBadge();
		updateMeBadge();
		
		switchTab(0);
	}

	/**
	 * Any missing tab fragment is created and added in one transaction, tagged with its class
	 * simple name to match findFragments. Only the fragment at position is then shown. A position
	 * outside 0 to 4 still adds missing fragments but changes no visibility.
	 */
	private void showFragment(int position) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (homeFragment == null) {

			homeFragment =  FragmentFactory.getInstance().newFragment(HomeFragment2.class, null);
			transaction.add(R.id.am_container, homeFragment,
					HomeFragment2.class.getSimpleName());
		}

		if (searchFragment == null) {
			searchFragment =  FragmentFactory.getInstance()
					.newFragment(SearchFragment.class, null);
			transaction.add(R.id.am_container, searchFragment,
					SearchFragment.class.getSimpleName());
		}

		if (communityFragment == null) {
			communityFragment =  FragmentFactory.getInstance()
					.newFragment(CommunityFragment.class, null);
			transaction.add(R.id.am_container, communityFragment,
					CommunityFragment.class.getSimpleName());
		}

		if (shopCartFragment == null) {

			Bundle bundle = new Bundle();
			// Only the cart fragment gets arguments, a "flag" boolean set to true.
			bundle.putBoolean("flag", true);
			shopCartFragment =  FragmentFactory.getInstance()
					.newFragment(ShopCartFragment.class, bundle);
			transaction.add(R.id.am_container, shopCartFragment,
					ShopCartFragment.class.getSimpleName());
		}

		if (meFragment == null) {

			meFragment =  FragmentFactory.getInstance().newFragment(MeInfoFragment.class, null);
			transaction.add(R.id.am_container, meFragment,
					MeInfoFragment.class.getSimpleName());
		}
 
		switch (position) {
		case 0:
			transaction.show(homeFragment);
			transaction.hide(searchFragment);
			transaction.hide(communityFragment);
			transaction.hide(shopCartFragment);
			transaction.hide(meFragment);
			break;
		case 1:
			transaction.hide(homeFragment);
			transaction.show(searchFragment);
			transaction.hide(communityFragment);
			transaction.hide(shopCartFragment);
			transaction.hide(meFragment);
			break;
		case 2:
			transaction.hide(homeFragment);
			transaction.hide(searchFragment);
			transaction.show(communityFragment);
			transaction.hide(shopCartFragment);
			transaction.hide(meFragment);
			break;
		case 3:
			transaction.hide(homeFragment);
			transaction.hide(searchFragment);
			transaction.hide(communityFragment);
			transaction.show(shopCartFragment);
			transaction.hide(meFragment);
			break;
		case 4:
			transaction.hide(homeFragment);
			transaction.hide(searchFragment);
			transaction.hide(communityFragment);
			transaction.hide(shopCartFragment);
			transaction.show(meFragment);
			break;
		default:
			break;
		}
		// Allows the switch to commit even after onSaveInstanceState, for example when a delayed
		// runnable fires late. The change may then be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	private void updateShopCartBadge() {
		if(shopCountView != null)
		if (AppCounters.cartBadgeCount > 0) {
			shopCountView.setText(String.valueOf(AppCounters.cartBadgeCount));
			shopCountView.setVisibility(View.VISIBLE);
		} else {
			shopCountView.setVisibility(View.GONE);
		}
	}

	private void updateMeBadge() {
		if(meCountView != null)
		if (AppCounters.meBadgeCount > 0) {
			meCountView.setText("");
			meCountView.setVisibility(View.VISIBLE);
		} else {
			meCountView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.am_tab_home: {
			if (currentTab != 0) {
				switchTab(0);
			}
			break;
		}
		case R.id.am_tab_search: {
			if (currentTab != 1) {
				switchTab(1);
			}
			break;
		}
		case R.id.am_tab_communityLayout:
		case R.id.am_tab_community: {
			if (currentTab != 2) {
				// Opening the community tab hides its message dot before the switch.
				msgCountView.setVisibility(View.GONE);
				switchTab(2);
			}
			break;
		}
		case R.id.am_tab_shopcartLayout:
		case R.id.am_tab_shopcart: {
			// The cart count is reset on every cart tap, even when tab 3 is already showing.
			AppCounters.cartBadgeCount = 0;
			updateShopCartBadge();
			if (currentTab != 3) {
				switchTab(3);
			}
			break;
		}
		case R.id.am_tab_meLayout:
		case R.id.am_tab_me: {
			if (currentTab != 4) {
				switchTab(4);
				// The Me count is reset only when switching in from another tab.
				AppCounters.meBadgeCount = 0;
				updateMeBadge();
			}
			break;
		}
		default:
			break;
		}

	}

	private void switchTab(int pos) {
		selectTab(pos);
	}

	private void selectTab(int pos) { 
		// The old icon is deselected using currentTab before it is overwritten. pos must be 0 to
		// 4, because tabIcons.get throws for any other index.
		tabIcons.get(currentTab).setSelected(false); 
		tabIcons.get(pos).setSelected(true);
		
		currentTab = pos;
		showFragment(currentTab);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed here, and ExitHelper decides whether the app exits.
			ExitHelper.handleExit(this);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void handleForceRefresh(boolean force) {
		super.handleForceRefresh(force);
		// Passes force on to the home, search, cart and Me fragments that exist.
		if (homeFragment != null) {
			homeFragment.onVisibilityChanged(force);
		}
		if (searchFragment != null) {
			searchFragment.onVisibilityChanged(force);
		}
		if (shopCartFragment != null) {
			shopCartFragment.onVisibilityChanged(force);
		}
		if (meFragment != null) {
			meFragment.onVisibilityChanged(force);
		}
	}

}
