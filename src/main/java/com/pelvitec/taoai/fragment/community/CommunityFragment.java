/*
 * Shows a community screen: a header with an image banner and a list of channels, above a
 * pull-to-refresh list of posts. loadData first fills the shared community and postList fields
 * from the ObjectStore cache and draws them, then sends two CommunityManager requests, one for
 * channels and one for posts. Their callbacks copy each result into those same fields and post
 * message 300 or 301 to the handler, which writes the cache on a background thread and rebuilds
 * the views. A bell icon opens the message center for a logged-in user, and a red dot tracks
 * unread notices.
 */
package com.pelvitec.taoai.fragment.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ImageViewPagerAdapter2;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.fragment.SIFragment;
import com.pelvitec.app.listener.ItemClickListener;
import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.model.SIBean;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.BannerNaviPager;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.pulltorefreshlistview.RefreshableListView;
import com.pelvitec.i.widget.pulltorefreshlistview.extend.PullToRefreshListView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.ChannelActivity;
import com.pelvitec.taoai.activity.CommunityMsgActivity;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.OneTwoListActivity;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.activity.WebMovementActivity;
import com.pelvitec.taoai.api.CommunityManager;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.model.version2.Top;
import com.pelvitec.taoai.model.version21.Community;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.model.version21.Theme;
import com.pelvitec.taoai.service.TaoaiMessageService;
import com.pelvitec.taoai.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @Description: 社区
 */
@SuppressLint("HandlerLeak")
public class CommunityFragment extends SIFragment<SIList<Post>> {

	private PullToRefreshListView listView;
	private CommonAdapter<Post> postAdapter;
	private LinearLayout loadingLayout;
	private ImageView bellIcon;
	private ImageView redDotIcon;
	private ImageView toTopButton;

	private View headerView;
	private LinearLayout channelContainer;
	private BannerNaviPager topBanner;

	private ImageViewPagerAdapter2 bannerAdapter;
	private LayoutInflater inflater;

	/**
	 * Current post data. The cache in loadData or the saved state in initOnCreate can replace this
	 * object. The response callback only refills its inner list in place, so the list the adapter
	 * holds stays the same.
	 */
	private SIList<Post> postList = new SIList<Post>();
	/**
	 * Current channel and banner data, handled like postList. It may become null after loadData if
	 * the cache is empty; every reader checks for null before use.
	 */
	private Community community = new Community();

	@Override
	public void beforeInitViews() {
		super.beforeInitViews();
		// Network callbacks only change fields and send a message code. The handler then does the
		// view work on the main thread: 300 follows a channel response and 301 follows a post
		// response.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 300:
					// The save starts on its own thread before the views are rebuilt, so writing
					// the cache does not hold up the UI.
					saveCommunity();
					setupBanner();
					setupChannelList();
					break;
				case 301:
					savePostList();
					setupPostList();
					break;
				}

			}

		};

		responseHandler = new ResponseHandler<SIList<Post>>(new TypeToken<SIList<Post>>() {
		}.getType()) {

			@Override
			public void onCancel() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			}

			@Override
			public void onStart() {
				// The loading overlay replaces the list only when neither channels nor posts exist
				// yet, so cached content stays visible while a refresh runs.
				if ((community == null || ToastUtils.isEmpty(community.getClassifyList())) && ToastUtils.isEmpty(postList.getList())) {
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.VISIBLE);
					}
					if (listView != null) {
						listView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String responseString, SIList<Post> t) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody, SIList<Post> t2) {
				// Only a response with code 0 replaces the posts. A failure or a non-zero code
				// leaves the current list and the cache untouched.
				if (t2 != null && t2.getCode() == 0) {
					if (postList == null) {
						postList = new SIList<Post>();
					}
					if (postList.getList() == null) {
						postList.setList(new ArrayList<Post>());
					}
					// The list is cleared and refilled rather than swapped, because the adapter
					// holds this exact list instance.
					postList.getList().clear();
					postList.getList().addAll(t2.getList());
					if (handler != null) {
						handler.sendEmptyMessage(301);
					}
				}
			}

		};

	}
	
	private void savePostList(){
		new Thread() {

			@Override
			public void run() {
				// The thread reads the postList field when it runs, so it saves whatever object
				// the field holds at that moment.
				ObjectStore.open(AppConstants.postListKey).save(postList);
			}

		}.start();
	}
	
	private void saveCommunity(){
		new Thread() {

			@Override
			public void run() {
				ObjectStore.open(AppConstants.communityKey).save(community);
			}

		}.start();
	}

	@Override
	public void readArguments(Bundle bd) {
		super.readArguments(bd);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is kept because initViews and setupChannelList inflate the header and the
		// channel rows later.
		this.inflater = inflater;
		return inflater.inflate(R.layout.fragment_community, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Both objects are stored under their class simple names; initOnCreate reads them back
			// under the same keys.
			outState.putSerializable(SIList.class.getSimpleName(), postList);
			outState.putSerializable(Community.class.getSimpleName(), community);
		}
	}

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		if (savedInstanceState != null) {
			postList = (SIList<Post>) savedInstanceState.getSerializable(SIList.class.getSimpleName());
			community = (Community) savedInstanceState.getSerializable(Community.class.getSimpleName());
		}
	}

	@Override
	public void initViews(View containerView) {
		super.initViews(containerView);

		listView = (PullToRefreshListView) containerView.findViewById(R.id.fc_refreshable_listview);
		loadingLayout = (LinearLayout) containerView.findViewById(R.id.ll_loadingLay);
		bellIcon = (ImageView) containerView.findViewById(R.id.fc_bell);
		redDotIcon = (ImageView) containerView.findViewById(R.id.fc_red_dot);
		toTopButton = (ImageView) containerView.findViewById(R.id.fc_toTop);
		// The header holds the banner and the channel rows and scrolls with the posts as the
		// list's header row.
		headerView = inflater.inflate(R.layout.header_fragment_community, null);
		channelContainer = (LinearLayout) headerView.findViewById(R.id.hfc_channelList);
		topBanner = (BannerNaviPager) headerView.findViewById(R.id.hfc_topBanner);
		// The banner is given an interval of 5000 ms.
		topBanner.setInterval(5000L);
		listView.addHeaderView(headerView);
	}

	@Override
	public void initListeners() {
		super.initListeners();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				// the first two rows are headers, posts start after them
				if (postList != null && postList.getList() != null && pos >= 2 && postList.getList().get(pos - 2) != null) {
					Intent intent = new Intent();
					intent.setClass(activity, PostDetailActivity.class);
					intent.putExtra(Post.class.getSimpleName(), (Serializable) postList.getList().get(pos - 2));
					activity.startActivity(intent);
				}
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Without channels the button's visibility is left as it is.
				if (community == null || CommonUtils.isEmpty3(community.getClassifyList())) {
				} else {
					// The button shows once the rows reached pass the channel count. Example: with
					// 3 channels, a first visible row of 1 and 3 visible rows give 4 > 3, so it
					// appears; at 0 + 3 it hides.
					if (firstVisibleItem + visibleItemCount > community.getClassifyList().size()) {
						if (toTopButton.getVisibility() == View.GONE) {
							toTopButton.setVisibility(View.VISIBLE);
						}
					} else {
						if (toTopButton.getVisibility() == View.VISIBLE) {
							toTopButton.setVisibility(View.GONE);
						}
					}
				}

			}
		});

		topBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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

		listView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {

			@Override
			public void onUpdate() {
				// The pull-to-refresh reloads channels through requestSync instead of requestAsync, then
				// reloads posts the same way.
				cancelChannelLoad();
				onRefreshData();
			}

			@Override
			public void updateCancel() {
			}

			@Override
			public void updateBefore() {
			}
		});

		bellIcon.setOnClickListener(this);
		toTopButton.setOnClickListener(this);

	}

	@Override
	public void loadData() {
		super.loadData();
		updateBannerSize();
		// Cached objects load synchronously. Either may be null on first run, which the setup
		// methods tolerate.
		community = (Community) ObjectStore.open(AppConstants.communityKey).load();
		postList = (SIList<Post>) ObjectStore.open(AppConstants.postListKey).load();
		setupBanner();
		// setupChannelList always ends in setupPostList, which creates postList if the cache gave
		// null. onVisible below needs that, because it calls postList.getStart().
		setupChannelList();
		// The channel request runs after the cached views are drawn, so fresh data overwrites them
		// through message 300.
		loadChannels();
		onVisible();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dot is refreshed on every resume, so notices that arrived while another screen was
		// open show here.
		refreshMessageDot();
	}

	// the banner spans the screen width with a fixed aspect ratio
	private void updateBannerSize() {
		LinearLayout.LayoutParams bnpLP = (LinearLayout.LayoutParams) topBanner.getLayoutParams();
		if (bnpLP == null) {
			// The height keeps a fixed width-to-height ratio. Example: a width of 1080 gives 1080
			// / 1.7045455 ≈ 633.6, cast down to 633.
			bnpLP = new LinearLayout.LayoutParams(AppConfig.getInstance().getDisplay().getWidth(), (int) (AppConfig.getInstance().getDisplay().getWidth() / 1.7045455f));
		} else {
			bnpLP.width = AppConfig.getInstance().getDisplay().getWidth();
			bnpLP.height = (int) (AppConfig.getInstance().getDisplay().getWidth() / 1.7045455f);
		}
		topBanner.setLayoutParams(bnpLP);
	}

	public void loadChannels() {
		// The empty array means the channel request sends no arguments.
		CommunityManager.getInstance().requestAsync("community_channel_list", new String[] {}, channelCallback);
	}

	public void cancelChannelLoad() {
		CommunityManager.getInstance().requestSync("community_channel_list", new String[] {}, channelCallback);
	}
	
	/**
	 * Shared by loadChannels and cancelChannelLoad, so both paths update the same community object
	 * and send message 300.
	 */
	private ResponseHandler<Community> channelCallback = new ResponseHandler<Community>(new TypeToken<Community>() {
	}.getType()) {

		@Override
		public void onCancel() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		}

		@Override
		public void onStart() {
			// Unlike the post callback, this one uses the views without null checks.
			if ((community == null || ToastUtils.isEmpty(community.getClassifyList())) && ToastUtils.isEmpty(postList.getList())) {
				loadingLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable error, String responseString, Community t) {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, Community response) {
			if (response != null && response.getCode() == 0) {
				if (community == null) {
					community = new Community();
				}
				// An empty list is also replaced with a fresh one. Either way the following clear
				// and addAll leave the server's channels.
				if (ToastUtils.isEmpty(community.getClassifyList())) {
					community.setClassifyList(new ArrayList<Theme>());
				}
				if (ToastUtils.isEmpty(community.getTopList())) {
					community.setTopList(new ArrayList<Top>());
				}
				community.getClassifyList().clear();
				community.getClassifyList().addAll(response.getClassifyList());
				community.getTopList().clear();
				community.getTopList().addAll(response.getTopList());
				// The active ID is stored separately; openTopItem copies it onto each banner item
				// before opening it.
				community.setTopListActiveID(response.getTopListActiveID());

				if (handler != null) {
					handler.sendEmptyMessage(300);
				}
			}
		}

	};

	@Override
	public void onVisible() {
		super.onVisible();
		// Arguments are "0", the page start, and the page size from AppConfig. These are the same
		// arguments as in onRefreshData, which only differs by calling requestSync instead of requestAsync.
		CommunityManager.getInstance().requestAsync("community_classify_list", new String[] { "0", String.valueOf(postList.getStart()), String.valueOf(AppConfig.getInstance().getPageSize()) }, responseHandler);
	}

	@Override
	public void onRefreshData() {
		super.onRefreshData();
		// Because postList.getStart() is sent as the offset, the page requested depends on the
		// start value the current list holds.
		CommunityManager.getInstance().requestSync("community_classify_list", new String[] { "0", String.valueOf(postList.getStart()), String.valueOf(AppConfig.getInstance().getPageSize()) }, responseHandler);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fc_toTop:
			listView.smoothScrollToPosition(0);
			toTopButton.setVisibility(View.GONE);
			break;
		case R.id.fc_bell:
			// ensureLoggedIn returns true when no user exists, after it has started the login
			// screen. So this branch runs only for a logged-in user.
			if (!ensureLoggedIn()) {
				if (TaoaiMessageService.getInstance() != null) {
					// Pending notices of kind 8 are cleared, matching the kind that
					// refreshMessageDot counts.
					TaoaiMessageService.getInstance().cancelNotices(8);
				}
				redDotIcon.setVisibility(View.GONE);
				openMessageCenter();
			}
			break;
		}
	}

	private boolean ensureLoggedIn() {
		boolean flag = false;
		if (CurrentUser.user == null) {
			flag = true;
			CommonUtils.startLoginActivity(activity);
		}
		return flag;
	}

	private void openMessageCenter() {
		Intent intent = new Intent();
		intent.setClass(activity, CommunityMsgActivity.class);
		startActivity(intent);
	}

	public void refreshMessageDot() {
		if (redDotIcon != null && TaoaiMessageService.getInstance() != null) {
			// Any count above zero shows the dot; zero hides it.
			int count = TaoaiMessageService.getInstance().countNotices(8);
			if (count > 0) {
				redDotIcon.setVisibility(View.VISIBLE);
			} else {
				redDotIcon.setVisibility(View.GONE);
			}
		}
	}

	private ItemClickListener topItemClickListener = new ItemClickListener() {

		@Override
		public void onItemClick(View itemview, int position) {
			// The banner reports a page position, which openTopItem uses as an index into the top
			// list.
			openTopItem(position);
		}
	};

	private void openTopItem(int pos) {
		if (community == null) {
		} else {
			// With no top list, a banner tap does nothing.
			if (CommonUtils.isEmpty3(community.getTopList())) {
			} else {
				// Positions map one to one because setupBanner builds the banner's images from
				// this list in the same order.
				BaseHome data = (BaseHome) community.getTopList().get(pos);
				if (data != null) {
					data.setActiveID(community.getTopListActiveID());
					openTargetPage(data.getListType(), data);
				}
			}
		}

	}

	private void openTargetPage(int type, SIBean data) {
		Intent intent = new Intent();
		// Every page gets the item under the BaseHome key. Type 4 also gets a Post whose ID comes
		// from getConf. Any other type opens nothing.
		intent.putExtra(BaseHome.class.getSimpleName(), data);
		switch (type) {
		case 1:
			intent.setClass(activity, GoodsDetailActivity.class);
			break;
		case 2:
			intent.setClass(activity, OneTwoListActivity.class);
			break;
		case 3:
			intent.setClass(activity, WebMovementActivity.class);
			break;
		case 4:
			intent.setClass(activity, PostDetailActivity.class);
			Post p = new Post();
			p.setPostID(((BaseHome) data).getConf());
			intent.putExtra(Post.class.getSimpleName(), p);
			break;
		default:
			// Returning here skips startActivity, so an unknown type ignores the tap.
			return;
		}
		activity.startActivity(intent);
	}

	private void setupBanner() {
		// With no top list, the banner keeps whatever adapter it had.
		if (community != null && !CommonUtils.isEmpty3(community.getTopList())) {
			List<String> topString = new ArrayList<String>();
			if (!CommonUtils.isEmpty3(community.getTopList())) {
				for (Top top : community.getTopList()) {
					topString.add(top.getImage());
				}
			}
			// A new adapter is built on each call, so a later channel response replaces the banner
			// pages entirely.
			bannerAdapter = new ImageViewPagerAdapter2(activity, topString);
			bannerAdapter.setItemClickListener(topItemClickListener);
			topBanner.setAdapter(bannerAdapter);
		}
	}

	private void setupChannelList() {
		if (community != null && !CommonUtils.isEmpty3(community.getClassifyList())) {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Old rows are removed first, so redrawing after the cached data does not duplicate
			// channels.
			channelContainer.removeAllViews();
			int i = 0;
			for (Theme theme : community.getClassifyList()) {
				View item = inflater.inflate(R.layout.item_channel_list, null, false);
				View divider = item.findViewById(R.id.icl_divider);
				ImageView image = (ImageView) item.findViewById(R.id.icl_image);
				SITextView name = (SITextView) item.findViewById(R.id.icl_channelName);
				SITextView desc = (SITextView) item.findViewById(R.id.icl_channeDesc);
				ImageLoader.getInstance().displayImage(theme.getThemeAvater(), image);
				name.setText(theme.getThemeTitle());
				desc.setText(theme.getThemeDescription());
				// Only the last row hides its divider. Example: with 3 themes, i is 2 on the last
				// pass, equal to size − 1.
				if (i == community.getClassifyList().size() - 1) {
					divider.setVisibility(View.GONE);
				}
				item.setOnClickListener(new ThemeClickListener(theme));
				channelContainer.addView(item);
				i++;
			}
			setupPostList();
		}else{
			setupPostList();
		}
	}

	/**
	 * Each channel row gets its own listener that holds that row's theme and opens ChannelActivity
	 * with it.
	 */
	public class ThemeClickListener implements View.OnClickListener {

		private com.pelvitec.taoai.model.version21.Theme theme;

		public ThemeClickListener(Theme theme) {
			this.theme = theme;
		}

		@Override
		public void onClick(View v) {
			if (theme != null) {
				Intent intent = new Intent();
				intent.setClass(activity, ChannelActivity.class);
				intent.putExtra(Theme.class.getSimpleName(), theme);
				activity.startActivity(intent);
			}
		}

	}

	private void setupPostList() {
		if (postList == null) {
			postList = new SIList<Post>();
		}
		// The adapter is bound once to whatever list instance exists at that point, so an empty
		// list is kept: the posts that arrive after the channels fill that same list.
		if (postList.getList() == null) {
			postList.setList(new ArrayList<Post>());
		}
		// The first call builds the adapter; later calls only signal that the shared list changed.
		if (postAdapter == null) {
			postAdapter = new CommonAdapter<Post>(activity, R.layout.item_pick_list, postList.getList()) {

				@Override
				public void convert(int position, ViewHolder helper, Post data) {
					ImageView image = (ImageView) helper.findView(R.id.ipl_image);
					RelativeLayout rel = (RelativeLayout) helper.findView(R.id.ipl_rel);
					SITextView title = (SITextView) helper.findView(R.id.ipl_title);
					SITextView channel = (SITextView) helper.findView(R.id.ipl_channel);
					SITextView browses = (SITextView) helper.findView(R.id.ipl_browses);
					SITextView comments = (SITextView) helper.findView(R.id.ipl_comments);

					RelativeLayout rel2 = (RelativeLayout) helper.findView(R.id.ipl_rel2);
					SITextView title2 = (SITextView) helper.findView(R.id.ipl_title2);
					SITextView channel2 = (SITextView) helper.findView(R.id.ipl_channel2);
					SITextView browses2 = (SITextView) helper.findView(R.id.ipl_browses2);
					SITextView comments2 = (SITextView) helper.findView(R.id.ipl_comments2);

					// Post type 1 uses the layout with an image. Every other type uses the
					// text-only layout. Both layouts are set on every bind because rows are
					// recycled.
					if (data.getPostType() == 1) {
						rel2.setVisibility(View.GONE);
						rel.setVisibility(View.VISIBLE);
						image.setVisibility(View.VISIBLE);
						title.setText(data.getPostTitle());
						channel.setText(data.getThemeTitle());
						browses.setText(String.valueOf(data.getPostBrowse()));
						comments.setText(String.valueOf(data.getPostComment()));
						ImageLoader.getInstance().displayImage(data.getPostAvater(), image);
					} else {
						rel2.setVisibility(View.VISIBLE);
						rel.setVisibility(View.GONE);
						image.setVisibility(View.GONE);
						title2.setText(data.getPostTitle());
						channel2.setText(data.getThemeTitle());
						browses2.setText(String.valueOf(data.getPostBrowse()));
						comments2.setText(String.valueOf(data.getPostComment()));
					}
				}
			};
			listView.setAdapter(postAdapter);
		} else {
			postAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Views are dropped on destroy; the post callback's onStart checks loadingLayout and
		// listView for null before using them.
		postAdapter = null;
		listView = null;
		loadingLayout = null;
		bellIcon = null;
		redDotIcon = null;
		headerView = null;
		channelContainer = null;
		// The banner is released before its reference is dropped. The handler's pending messages
		// are removed and the handler cleared. responseHandler is not cleared here, which is why
		// its callbacks check for null views.
		topBanner.release();
		topBanner = null;
		inflater = null;
		channelCallback = null;
		// Removing pending messages stops a queued 300 or 301 from running setup against the views
		// nulled above.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

}
