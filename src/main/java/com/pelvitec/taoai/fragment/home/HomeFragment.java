/*
 * Builds a home screen from a list of DataHome entries fetched with the "goods_get_home_active"
 * request, using HomeDataCache as a shortcut on later visits. readArguments creates the Handler
 * and ResponseHandler, and initViews and initListeners find and wire the outer views. loadData
 * then inflates the header, sizes its images from the screen width and calls onVisible, which
 * needs all of those in place. A successful reply is stored in homeList and the cache, and
 * bindHomeData fills slots picked by each entry's location number. Clicks look up the entry by the
 * same number and start the matching activity.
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.listener.ItemClickListener;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.NetworkUtils;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.app.util.TimerWithListener;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.adapter.ImageViewPagerAdapter;
import com.pelvitec.i.fragment.SIFragment;
import com.pelvitec.i.model.SIBean;
import com.pelvitec.i.model.SIList;
import com.pelvitec.i.widget.BannerNaviPager;
import com.pelvitec.i.widget.BlurView;
import com.pelvitec.i.widget.CountDownView;
import com.pelvitec.i.widget.SIButton;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.pullviewscrollview.PullRefreshScrollView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.DiscountActivity;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.OneTwoListActivity;
import com.pelvitec.taoai.activity.OnlyWebActivity;
import com.pelvitec.taoai.activity.RushBuyActivity;
import com.pelvitec.taoai.activity.ShakeActivity;
import com.pelvitec.taoai.activity.WebMovementActivity;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.model.DataHome;
import com.pelvitec.taoai.model.TopAdvertisement;
import com.pelvitec.taoai.tools.HomeDataCache;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * homeList is the state shared by binding, click lookup and the countdown label. onCreateView,
 * onSuccess and onVisible all write it, so whichever ran last decides what the header shows and
 * what a click opens.
 */
@SuppressLint("HandlerLeak")
public class HomeFragment extends SIFragment<Void> {
	private PullRefreshScrollView refreshScrollView;
	private LinearLayout loadingLayout;
	private SIList<DataHome> homeList;  	//首页数据列表信息
	private BlurView blurView;
	private LinearLayout headerLayout;
	private BannerNaviPager bannerPager;
	private SIButton shakeButton;
	private SIButton discountButton;
	private SIButton abandonButton;
	private LinearLayout rushBuyLayout;
	private ImageView rushBuyAd;
	private ImageView hotAd;
	private ImageView recommendOne;
	private ImageView recommendTwo;
	private ImageView recommendThree;
	private ImageView recommendTxImage;
	private ImageView sceneOne;
	private ImageView sceneTwo;
	private ImageView rushBuyImage;
	private SITextView rushBuyLabel;
	private SITextView nextDate;
	private SITextView desc1;
	private SITextView desc2;
	private CountDownView countDown;
	
	/**
	 * Pixel sizes read from dimension resources in initViews; they stay 0 until then, and
	 * initHeaderView's size math uses them, so initViews must run before loadData.
	 */
	private int marginLarge = 0;
	private int marginNormal = 0;
	private int marginSmall = 0;
	private int paddingNormal = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Restores the list that onSaveInstanceState wrote under the same key; onVisible later
		// replaces it with whatever the cache holds, null included.
		if (savedInstanceState != null) {
			homeList = (SIList<DataHome>)savedInstanceState.getSerializable(SIList.class.getSimpleName());
		}
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SIList.class.getSimpleName(), homeList);
	}
	
	@Override
	public void readArguments(Bundle bundle) {
		
		super.readArguments(bundle);
		
		//初始化消息处理器
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// 90000 binds the data. Messages 90001 and 90002, sent from onCancel and
				// onFailure, end the refresh and hide the loading view.
				switch (msg.what) {
				case 90000:
					bindHomeData();
					break;
				case 90001:
				case 90002:
					refreshScrollView.onRefreshComplete();
					loadingLayout.setVisibility(View.GONE);
					refreshScrollView.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		
		//请求首页数据
		responseHandler = new ResponseHandler<SIList<DataHome>>(new TypeToken<SIList<DataHome>>(){}.getType()) {
			
			@Override
			public void onStart() {
			}

			@Override
			public void onCancel() {
				
				Message msg = handler.obtainMessage(90001);
    	        msg.sendToTarget();
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, SIList<DataHome> result) {
				// The refresh and loading views are reset on every parsed reply, even one with an
				// error code, before the result is checked.
				refreshScrollView.onRefreshComplete();
				loadingLayout.setVisibility(View.GONE);
				refreshScrollView.setVisibility(View.VISIBLE);
				// Code 0 is the only accepted result: the list is bound through the handler and
				// then cached for the next onVisible. A non-zero code is shown through
				// ErrorMessageManager, and a null result changes nothing beyond the view reset
				// above.
				if (result != null && result.getCode() == 0) {
					homeList = result;
					handler.sendEmptyMessage(90000);
					HomeDataCache.getInstance().setHomeData(homeList);
				}else if(result != null){
					ErrorMessageManager.getInstance(null).showError(activity, result.getCode(), result.getMsg());
				}
			}

			// The raw byte overload does nothing; all reply handling goes through the parsed
			// overload above.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content, SIList<DataHome> result) {
				
				Message msg = handler.obtainMessage(90002);
    	        // The error rides along in msg.obj, though the handler's 90002 case does not read
    	        // it.
    	        msg.obj = error;
    	        msg.sendToTarget();
    	        
			}
		};
	}
	
	@Override
	public void initViews(View rootView) {
		
		super.initViews(rootView);
		
		// getDimension returns a float in pixels and the cast drops the fraction, e.g. 15.75
		// becomes 15.
		marginLarge = (int) getResources().getDimension(R.dimen.frame_margin_large);
		marginNormal = (int) getResources().getDimension(R.dimen.frame_margin_normal);
		marginSmall = (int) getResources().getDimension(R.dimen.frame_margin_small_x);
		paddingNormal = (int) getResources().getDimension(R.dimen.frame_padding_normal);
		
		refreshScrollView = (PullRefreshScrollView) rootView.findViewById(R.id.fh_refreshable_listview);
		blurView = (BlurView) rootView.findViewById(R.id.fh_blurView);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.fh_header_layout);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loadingLay);
		
	}
	
	@Override
	public void initListeners() {
		
		super.initListeners();
		
		// Pull-to-refresh reruns onVisible, which rebinds any cached list and issues a new
		// request; onRefreshComplete is then called from the response paths.
		refreshScrollView.setOnRefereshListener(new PullRefreshScrollView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				onVisible();
			}
		});
		
		//设置模糊图层的位置信息
		headerLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				
				// Removing itself first makes this run once, at the first draw after layout, when
				// the header has real sizes; returning true lets that draw go ahead.
				headerLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				
				// The cast requires blurView to sit in a RelativeLayout; it is stretched to cover
				// the header exactly.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) blurView.getLayoutParams();
				lp.width = headerLayout.getWidth();
				lp.height = headerLayout.getHeight();
				blurView.setLayoutParams(lp);
				
				return true;
			}
		});
		
		refreshScrollView.setOnScrollChangedListener(new PullRefreshScrollView.OnScrollChangedListener() {
			
			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
				
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		// These ids belong to header views that initHeaderView registers with this fragment as
		// their click listener.
		switch (v.getId()) {
		case R.id.hfh_shakeBt: //摇一摇
			openShake();
			break;
		case R.id.hfh_discountBt: //惠商家
			openDiscount();
			break;
		case R.id.hfh_abandonBt: //大放送
			openAbandon();
			break;
		case R.id.hfh_rushbuyLayout: //抢购频道
			openRushBuy();
			break;
		case R.id.hfh_rushbuyAd: //天天抢购
			openRushBuyAd();
			break;
		case R.id.hfh_hotAd: //热销爆款
			openHotAd();
			break;
		case R.id.hfh_recommendOne: //创客私选1
			openRecommendOne();
			break;
		case R.id.hfh_recommendTwo: //创客私选2
			openRecommendTwo();
			break;
		case R.id.hfh_recommendThree: //创客私选3
			openRecommendThree();
			break;
		case R.id.hfh_sceneOne: //生活场景1
			openSceneOne();
			break;
		case R.id.hfh_sceneTwo: //生活场景2：如，宠物
			openSceneTwo();
			break;
		}
	}
	
	@Override
	public void loadData() {
		
		super.loadData();
		// The header is built here rather than in initViews, and building it ends with onVisible,
		// which starts the first request.
		initHeaderView();
		
	}
	
	private void initHeaderView(){
		
		// Inflated without a parent and handed to refreshScrollView.setContentView only at the
		// end, after every view in it has been sized and, if data exists, bound.
		View headerView = LayoutInflater.from(activity).inflate(R.layout.header_fragment_home, null);
		bannerPager = (BannerNaviPager) headerView.findViewById(R.id.hfh_cBannerNaviPager);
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
		shakeButton = (SIButton) headerView.findViewById(R.id.hfh_shakeBt);
		discountButton = (SIButton) headerView.findViewById(R.id.hfh_discountBt);
		abandonButton = (SIButton) headerView.findViewById(R.id.hfh_abandonBt);
		rushBuyLayout = (LinearLayout) headerView.findViewById(R.id.hfh_rushbuyLayout);
		rushBuyAd = (ImageView) headerView.findViewById(R.id.hfh_rushbuyAd);
		hotAd = (ImageView) headerView.findViewById(R.id.hfh_hotAd);
		recommendOne = (ImageView) headerView.findViewById(R.id.hfh_recommendOne);
		recommendTwo = (ImageView) headerView.findViewById(R.id.hfh_recommendTwo);
		recommendThree = (ImageView) headerView.findViewById(R.id.hfh_recommendThree);
		recommendTxImage = (ImageView) headerView.findViewById(R.id.hfh_recommendTx);
		sceneOne = (ImageView) headerView.findViewById(R.id.hfh_sceneOne);
		sceneTwo = (ImageView) headerView.findViewById(R.id.hfh_sceneTwo);
		
		rushBuyImage = (ImageView) headerView.findViewById(R.id.hfh_rushbuy_image);
		countDown = (CountDownView) headerView.findViewById(R.id.hfh_count_down);
		rushBuyLabel = (SITextView) headerView.findViewById(R.id.hfh_rushbuy_label);
		nextDate = (SITextView) headerView.findViewById(R.id.hfh_next_date);
		desc1 = (SITextView) headerView.findViewById(R.id.hfh_desc1);
		desc2 = (SITextView) headerView.findViewById(R.id.hfh_desc2);
		// When the countdown reaches zero, the label switches from the remaining time to the next
		// start date.
		countDown.setOnCountDownListener(new TimerWithListener.CountDownListener() {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				showActiveDate();
			}
		});
		
		shakeButton.setOnClickListener(this);
		discountButton.setOnClickListener(this);
		abandonButton.setOnClickListener(this);
		rushBuyLayout.setOnClickListener(this);
		rushBuyAd.setOnClickListener(this);
		hotAd.setOnClickListener(this);
		recommendOne.setOnClickListener(this);
		recommendTwo.setOnClickListener(this);
		recommendThree.setOnClickListener(this);
		sceneOne.setOnClickListener(this);
		sceneTwo.setOnClickListener(this);
		
		//Banner的高度按屏幕宽度等比缩放
		int bannerHeight = (int) (AppConfig.getInstance().getScreenParams().getWidth()/2.2857144F);
		bannerPager.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.getInstance().getScreenParams().getWidth(), bannerHeight));
		
		//抢购频道的宽度为 (注意，此处使用的是LinearLayout)
		int rushBuyWidth = (AppConfig.getInstance().getScreenParams().getWidth() - marginNormal*2)/2;
		int rushBuyHeight = (int) (rushBuyWidth/1.0344827F);
		int rushBuySmallHeight = (rushBuyWidth - paddingNormal*2 - 10)/2;
		int rushBuySmallWidth = (int) (rushBuySmallHeight/0.6756757F);
		LinearLayout.LayoutParams rushLP = new LinearLayout.LayoutParams(rushBuyWidth, rushBuyHeight);
		// rushBuyLayout and rushBuyAd receive the same LayoutParams object, so a later change to
		// one also resizes the other.
		rushBuyLayout.setLayoutParams(rushLP);
		rushBuyAd.setLayoutParams(rushLP);
		// The cast needs LinearLayout params. If the image has none, new ones are made; otherwise
		// its existing params are kept and only width and height are overwritten.
		LinearLayout.LayoutParams smallRushLP = (LinearLayout.LayoutParams) rushBuyImage.getLayoutParams();
		if (smallRushLP == null) {
			smallRushLP = new LinearLayout.LayoutParams(rushBuySmallWidth, rushBuySmallHeight);
		}
		smallRushLP.width = rushBuySmallWidth; smallRushLP.height= rushBuySmallHeight;
		rushBuyImage.setLayoutParams(smallRushLP);
		
		//热销爆款的宽度为屏幕的宽度-2*margin_normal
		int hotWidth = AppConfig.getInstance().getScreenParams().getWidth() - marginNormal*2;
		int hotHeight = (int) (hotWidth/1.5789474F);
		hotAd.setLayoutParams(new RelativeLayout.LayoutParams(hotWidth, hotHeight));
		
		//创客私选的宽度为: (屏幕宽度-4*margin_large-2*margin_normal)/3
		int recommendWidth = (AppConfig.getInstance().getScreenParams().getWidth() - marginLarge*4 - marginNormal*2)/3;
		int recommendHeight = (int) (recommendWidth/0.70866144F);
		// These casts assume each image already has LinearLayout params from the header layout;
		// null params or another params type would throw here.
		LinearLayout.LayoutParams recommendLP1 = (LinearLayout.LayoutParams) recommendOne.getLayoutParams();
		recommendLP1.width = recommendWidth; recommendLP1.height = recommendHeight;
		recommendOne.setLayoutParams(recommendLP1);
		LinearLayout.LayoutParams recommendLP2 = (LinearLayout.LayoutParams) recommendTwo.getLayoutParams();
		recommendLP2.width = recommendWidth; recommendLP2.height = recommendHeight;
		recommendTwo.setLayoutParams(recommendLP2);
		LinearLayout.LayoutParams recommendLP3 = (LinearLayout.LayoutParams) recommendThree.getLayoutParams();
		recommendLP3.width = recommendWidth; recommendLP3.height = recommendHeight;
		recommendThree.setLayoutParams(recommendLP3);
		
		//私人定制
		int recommendTxWidth = AppConfig.getInstance().getScreenParams().getWidth() - marginNormal*2;
		int recommendTxHeight = (int) (recommendTxWidth/5.4545455F);
		LinearLayout.LayoutParams recommendTxLP1 = (LinearLayout.LayoutParams) recommendTxImage.getLayoutParams();
		recommendTxLP1.width = recommendTxWidth; recommendTxLP1.height = recommendTxHeight;
		recommendTxImage.setLayoutParams(recommendTxLP1);
		
		//生活场景
		int sceneWidth = (AppConfig.getInstance().getScreenParams().getWidth() - marginLarge*2 - marginSmall*2)/2;
		int sceneHeight = (int) (sceneWidth/0.76578945F);
		LinearLayout.LayoutParams sceneLP1 = (LinearLayout.LayoutParams) sceneOne.getLayoutParams();
		sceneLP1.width = sceneWidth; sceneLP1.height = sceneHeight;
		sceneOne.setLayoutParams(sceneLP1);
		LinearLayout.LayoutParams sceneLP2 = (LinearLayout.LayoutParams) sceneTwo.getLayoutParams();
		sceneLP2.width = sceneWidth; sceneLP2.height = sceneHeight;
		sceneTwo.setLayoutParams(sceneLP2);
		
		//当数据已存在时
		if (homeList != null) {
			bindHomeData();
		}
		
		refreshScrollView.setContentView(headerView);
		
		onVisible();
	}
	
	@Override
    public void onInvisible() {
    	
    	super.onInvisible();
    	// Uses the same key and responseHandler as onVisible, but through requestSync, so its
    	// reply takes the same onSuccess and onFailure paths.
    	GoodsManager.getInstance().requestSync("goods_get_home_active", new String[]{}, responseHandler);
    }
	
    @Override
    public void onVisible() {
        super.onVisible();
        
        // Loading is shown first and swapped back at once when the cache has data, so a cached
        // list appears immediately while the network reply is awaited.
        loadingLayout.setVisibility(View.VISIBLE);
        refreshScrollView.setVisibility(View.GONE);
        
        // homeList is replaced even when the cache returns null.
        homeList = HomeDataCache.getInstance().getHomeData();
        if(homeList != null){
        	loadingLayout.setVisibility(View.GONE);
        	refreshScrollView.setVisibility(View.VISIBLE);
        	bindHomeData();
        }
        
        // With no network, no request is made. If the cache was also empty, the loading view stays
        // up, since nothing else calls onRefreshComplete or hides it.
        if (NetworkUtils.isNetworkAvailable(activity)) {
        	//请求首页活动数据
            GoodsManager.getInstance().requestAsync("goods_get_home_active", new String[]{}, responseHandler);
		}
    }
    
    private void showActiveDate(){
    	
    	// Runs when the rush-buy entry has no time left or when the countdown finishes: the label
    	// switches and nextDate replaces the countdown.
    	nextDate.setVisibility(View.VISIBLE);
    	countDown.setVisibility(View.GONE); 
		rushBuyLabel.setText(R.string.start_date);
		
		// activestart is parsed as a long and multiplied by 1000, e.g. 3600 becomes 3600000,
		// before formatting; a non-numeric value throws NumberFormatException. The two returned
		// parts are joined with a space.
		if (homeList != null && !CommonUtils.isEmpty3((Object) homeList.getActivestart())) {
			String[] result = TimeUtils.formatRelativeDate(Long.parseLong(homeList.getActivestart())*1000);
			nextDate.setText(result[0]+" "+result[1]);
		}
    }
    
    //绑定首页数据
    private void bindHomeData(){
    	
    	// Nothing is bound unless CommonUtils.isEmpty3 reports neither homeList nor its list as
    	// empty; desc1 and desc2 are hidden when their text is empty.
    	if (!CommonUtils.isEmpty3(homeList) && !CommonUtils.isEmpty3(homeList.getList())) {
    		
    		if (!CommonUtils.isEmpty3((Object) homeList.getDesc1())) {
    			desc1.setText(homeList.getDesc1());
        		desc1.setVisibility(View.VISIBLE);
    		}else{
    			desc1.setVisibility(View.GONE);
    		}
    		
    		if (!CommonUtils.isEmpty3((Object) homeList.getDesc2())) {
    			desc2.setText(homeList.getDesc2());
    			desc2.setVisibility(View.VISIBLE);
    		}
    		else{
    			desc2.setVisibility(View.GONE);
    		}
			
    		// Each entry fills the slot named by its location, and unknown locations are skipped.
    		// When two entries share a location, the later one's image wins, while
    		// findDataByLocation returns the earlier one on click.
    		for (DataHome data : homeList.getList()) {
    			switch (data.getLocation()) {
    			case 1: //广告区图片
    				// The banner is rebuilt only for active type 2 with a sub-list. Its pages
    				// follow the sub-list order, which onAdClick relies on to map a page position
    				// back to its advertisement.
    				if (data.getActive_type() == 2 && data.getSubList() != null) {
    					ArrayList<String> listdatas = new ArrayList<String>();
    					for (TopAdvertisement ad : data.getSubList()) {
    						listdatas.add(ad.getImage());
    					}
    					ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(activity, listdatas);
    					adapter.setItemClickListener(new ItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								HomeFragment.this.onAdClick(position);
							}
						});
    					bannerPager.setAdapter(adapter);
    				}
    				break;
    			case 2: //抢购频道
    				ImageLoader.getInstance().displayImage(data.getImage(), rushBuyImage);
    				//判断显示时间还是显示活动开始的时间
    				if (Long.parseLong(data.getTime_left()) > 0) {
    					nextDate.setVisibility(View.GONE);
    		        	countDown.setVisibility(View.VISIBLE); 
    		        	rushBuyLabel.setText(R.string.distance_end);
    		        	countDown.setSecondsInFuture(Long.parseLong(data.getTime_left()));
					}else{
						showActiveDate();
					}
    				break;
    			case 3: //天天抢购
    				ImageLoader.getInstance().displayImage(data.getImage(), rushBuyAd);
    				break;
    			case 4: //热销爆款
    				ImageLoader.getInstance().displayImage(data.getImage(), hotAd);
    				break;
    			case 5: //创客私选
    				ImageLoader.getInstance().displayImage(data.getImage(), recommendOne);
    				break;
    			case 6: //创客私选
    				ImageLoader.getInstance().displayImage(data.getImage(), recommendTwo);
    				break;
    			case 7: //创客私选
    				ImageLoader.getInstance().displayImage(data.getImage(), recommendThree);
    				break;
    			case 8: //私人定制
    				ImageLoader.getInstance().displayImage(data.getImage(), recommendTxImage);
    				break;
    			case 9: //生活场景1
    				ImageLoader.getInstance().displayImage(data.getImage(), sceneOne);
    				break;
    			case 10: //生活场景2
    				ImageLoader.getInstance().displayImage(data.getImage(), sceneTwo);
    				break;
    			}
    		}
		}
    }
    
    //根据位置信息返回首页数据请求信息
    private DataHome findDataByLocation(int location){
    	
    	// Returns the first entry whose location matches, or null when there is no list or no
    	// match.
    	if (CommonUtils.isEmpty3(location) || CommonUtils.isEmpty3(homeList) || CommonUtils.isEmpty3(homeList.getList())) {
			return null;
		}
    	
    	for (DataHome data : homeList.getList()) {
    		if (location == data.getLocation()) {
				return data;
			}
    	}
    	
    	return null;
    }
    
    private void startTargetActivity(int listType, SIBean data){
    	
    	Intent intent = new Intent();
    	// The entry travels under the BaseHome simple name, whichever of the three activities
    	// receives it.
    	intent.putExtra(BaseHome.class.getSimpleName(), data);
    	// A list type other than 1 to 3 leaves no class set, and nothing is started.
    	switch (listType) {
		case 1: //商品详情数据
			intent.setClass(activity, GoodsDetailActivity.class);
			break;
		case 2: //一二级分类列表数据
			intent.setClass(activity, OneTwoListActivity.class);
			break;
		case 3: //活动数据
			intent.setClass(activity, WebMovementActivity.class);
			break;
		default:
			return;
		}
		activity.startActivity(intent);
		
    }
    
    private void onAdClick(int index){
    	
    	// index is the banner page position, used directly as an index into the location 1
    	// sub-list. The parent entry's active ID is copied onto the advertisement, which is then
    	// launched by its own list type.
    	DataHome data = findDataByLocation(1);
    	if (data != null && data.getSubList() != null) {
    		TopAdvertisement ad = data.getSubList().get(index);
    		ad.setActiveID(data.getActiveID());
    		startTargetActivity(ad.getListType(), ad);
    	}
    }
    
    //摇一摇
    private void openShake(){
    	
    	Intent intent = new Intent();
    	intent.setClass(activity, ShakeActivity.class);
		activity.startActivity(intent);
    }
    
    //惠商家
    private void openDiscount(){
    	
    	Intent intent = new Intent();
    	intent.setClass(activity, DiscountActivity.class);
		activity.startActivity(intent);
    }
    
    //大放送
    private void openAbandon(){
    	
    	Intent intent = new Intent();
    	// Opens the web screen with type 1 on the configured host followed by
    	// AppConstants.tempPath.
    	intent.putExtra("type", 1);
    	intent.putExtra("url", AppConfig.getInstance().getHost()+AppConstants.tempPath);
    	intent.setClass(activity, OnlyWebActivity.class);
		activity.startActivity(intent);
    }
    
    //抢购频道
    private void openRushBuy(){
    	
    	// Opens only when the location 2 entry exists and has a sub-list; the whole entry is
    	// passed under the DataHome simple name.
    	DataHome data = findDataByLocation(2);
    	if (data != null && data.getSubList() != null) {
    		Intent intent = new Intent();
    		intent.setClass(activity, RushBuyActivity.class);
    		intent.putExtra(DataHome.class.getSimpleName(), data);
    		activity.startActivity(intent);
		}
    }
    
    //天天抢购
    private void openRushBuyAd(){
    	
    	// Same as openRushBuy, but with the location 3 entry.
    	DataHome data = findDataByLocation(3);
    	if (data != null && data.getSubList() != null) {
    		Intent intent = new Intent();
    		intent.setClass(activity, RushBuyActivity.class);
    		intent.putExtra(DataHome.class.getSimpleName(), data);
    		activity.startActivity(intent);
		}
    }
    
    //热销爆款
    private void openHotAd(){
    	
    	// The launch target depends on the entry's own list type, as chosen in
    	// startTargetActivity.
    	DataHome data = findDataByLocation(4);
    	if (data != null) {
    		startTargetActivity(data.getListType(), data);
		}
    }
    
    //创客私选1
    private void openRecommendOne(){
    	
    	DataHome data = findDataByLocation(5);
    	if (data != null) {
    		startTargetActivity(data.getListType(), data);
		}
    }
    
    //创客私选2
    private void openRecommendTwo(){
    	
    	DataHome data = findDataByLocation(6);
    	if (data != null) {
    		startTargetActivity(data.getListType(), data);
		}
    }
    
  //创客私选3
    private void openRecommendThree(){
    	
    	DataHome data = findDataByLocation(7);
    	if (data != null) {
    		startTargetActivity(data.getListType(), data);
		}
    }
    
  //生活场景1
    private void openSceneOne(){
    	
    	DataHome data = findDataByLocation(9);
    	if (data != null) {
    		startTargetActivity(data.getListType(), data);
		}
    }
    
  //生活场景2
    private void openSceneTwo(){
    	
    	DataHome data = findDataByLocation(10);
    	if (data != null) {
    		startTargetActivity(data.getListType(), data);
		}
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// countDown is null when loadData never ran. Otherwise cancelTimer is called, so the
		// countdown, whose onFinish updates header views, is stopped along with the fragment.
		if (countDown != null) {
			countDown.cancelTimer();
		}
	}
}
