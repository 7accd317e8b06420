/*
 * Shows a paged, sortable list of goods for either a home-page activity (BaseHome) or a search or
 * category (BaseSearch) passed in the intent. Three sort tabs set sortKey and sortOrder: newest,
 * hot, and price with a direction toggle. applySort then either shows a cached list or starts a
 * load. loadGoods picks the endpoint, builds the offset and count from the page counter of the
 * active ordering, and sends the request through the shared presenter. The presenter's onSuccess
 * replaces or appends to the cache entry for that ordering, records whether more pages exist, and
 * posts handler messages to redraw. Pull-down and pull-up callbacks reset or advance the page
 * counter that the reload reads.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.model.BaseSearch;
import com.pelvitec.taoai.model.ItemGoodsList;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.OneTwoRefreshableListView;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.http.Header;

public class OneTwoListActivity extends SIActivity {
	
	/**
	 * Shown by onRefresh and dismissed on success, or via handler messages on failure or cancel.
	 */
	private LoadingDialog loadingDialog;
	
	/**
	 * loadGoods checks baseHome first, so it decides the source when both are present.
	 */
	private BaseHome baseHome;
	private BaseSearch baseSearch;
	
	private OneTwoRefreshableListView listView;

	private LinearLayout conditionLayout;
	private SITextView newGoodsView;
	private SITextView hotGoodsView;
	private SITextView priceOrderView;
	
	private RelativeLayout emptyLayout;
	private SITextView emptyTextView;
	private SITextView goButton;
	
	/**
	 * After a load or a tab switch this is the same object as the cache entry for the active
	 * ordering, so appending to that entry also grows this list.
	 */
	private SIList<ItemGoodsList> goodsList = new SIList<ItemGoodsList>();
	
	/**
	 * sortKey "1" is newest, "2" is hot and "0" is price; sortOrder is only read for price sorting
	 * and is only ever set to "1" or "2".
	 */
	private String sortKey = "1";// 0:价格,1：上架时间,2:热销量
	private String sortOrder = "1";
	
	/**
	 * Keys are "1" and "2" for newest and hot, and "01" or "02" for price by sortOrder, so each of
	 * the four orderings keeps its own accumulated pages.
	 */
	private HashMap<String, SIList<ItemGoodsList>> cachedLists = new HashMap<>();
	
	//是否正在加载更多
	private boolean loadingMore = false;
	/**
	 * Per-ordering "more pages" flags and zero-based page counters; the active counter times the
	 * page size is the offset sent to the server.
	 */
	private boolean newHasMore = true;
	private boolean hotHasMore = true;
	private boolean priceAscHasMore = true;
	private boolean priceDescHasMore = true;
	private int newPage = 0;
	private int hotPage = 0;
	private int priceAscPage = 0;
	private int priceDescPage = 0;
	
	@Override
	@SuppressLint("HandlerLeak")
	public void initLayoutParams() {
		super.initLayoutParams();
		
		setContentView(R.layout.activity_one_two_list);
		
		// Message codes: 1 hides the empty view, 2 shows it, 90000 renders goodsList, and 90001
		// and 90002 dismiss the dialog after cancel or failure.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					hideEmptyView();
					break;
				case 2:
					showEmptyView();
					break;
				case 90000:
					showGoodsList();
					break;
				case 90001:
				case 90002:
					loadingDialog.dismiss();
					break;
				}
			}
		};
		
		// Parses each response as SIList<ItemGoodsList> and is shared by every request this screen
		// makes.
		presenter = new ResponseHandler<SIList<ItemGoodsList>>(new TypeToken<SIList<ItemGoodsList>>() {
		}.getType()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SIList<ItemGoodsList> response) {
				loadingDialog.dismiss();
				// Code 0 means success; a null response or any other code goes to the error
				// branch.
				if (response !=  null && response.getCode() ==  0) {
					handler.sendEmptyMessage(1);
					
					// A fresh load (tab switch or pull-down) replaces the cache entry. A load-more
					// appends the new page's items to the existing entry, or stores the response
					// when that ordering has no entry yet.
					if (!loadingMore) {
						if ("0".equals(sortKey)) {
							cachedLists.put("0" + sortOrder, response);
							goodsList = cachedLists.get("0" + sortOrder);
						}else {
							cachedLists.put(sortKey, response);
							goodsList = cachedLists.get(sortKey);
						}
					}else {
						if ("0".equals(sortKey)) {
							if (!cachedLists.containsKey("0" + sortOrder)) {
								cachedLists.put("0" + sortOrder, response);
								goodsList = cachedLists.get("0" + sortOrder);
							}else {
								cachedLists.get("0" + sortOrder).getList().addAll(response.getList());
								goodsList = cachedLists.get("0" + sortOrder);
							}
						}else {
							if (!cachedLists.containsKey(sortKey)) {
								cachedLists.put(sortKey, response);
								goodsList = cachedLists.get(sortKey);
							}else {
								cachedLists.get(sortKey).getList().addAll(response.getList());
								goodsList = cachedLists.get(sortKey);
							}
						}
					}
					
					handler.sendEmptyMessage(90000);

					//根据返回的数据，判断后续是否还要加载更多
					if ("1".equals(sortKey)) {// 上架日期
						if (response.getList() !=  null && response.getList().size() < AppConfig.getInstance().getPageSize()) {
							newHasMore = false;
						}else {
							newHasMore = true;
						}
					}else if ("2".equals(sortKey)) {// 热销量
						if (response.getList() !=  null && response.getList().size() < AppConfig.getInstance().getPageSize()) {
							hotHasMore = false;
						}else {
							hotHasMore = true;
						}
					}else if ("0".equals(sortKey)){//价格
						if ("1".equals(sortOrder)) {
							if (response.getList() !=  null && response.getList().size() < AppConfig.getInstance().getPageSize()) {
								priceAscHasMore = false;
							}else {
								priceAscHasMore = true;
							}
						}else if ("2".equals(sortOrder)) {
							if (response.getList() !=  null && response.getList().size() < AppConfig.getInstance().getPageSize()) {
								priceDescHasMore = false;
							}else {
								priceDescHasMore = true;
							}
						}
					}
					
					// The same rule drives the list footer, based on the response just received.
					if (response.getList() !=  null && response.getList().size() < AppConfig.getInstance().getPageSize()) {
						listView.setBottomHasMore(false);
					}else {
						listView.setBottomHasMore(true);
					}
				}else {
					// The empty view appears only when a first page fails; a failed load-more
					// keeps the items already shown.
					if (!loadingMore) {
						handler.sendEmptyMessage(2);
					}
					if (response !=  null) {
						ErrorMessageManager.getInstance(null).showError(OneTwoListActivity.this, response.getCode(), response.getMsg());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String stringData, SIList<ItemGoodsList> response) {
				// Failure and cancel only dismiss the dialog through the handler.
				handler.sendEmptyMessage(90002);
			}

			@Override
			public void onCancel() {
				handler.sendEmptyMessage(90001);
			}
		};

		loadingDialog = new LoadingDialog(this);
	}
	
	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent !=  null) {
			// Extras are keyed by the class simple names; onSaveInstanceState and initArguments
			// use the same keys, so a restored activity keeps the same source.
			baseHome = (BaseHome) intent.getSerializableExtra(BaseHome.class.getSimpleName());
			baseSearch = (BaseSearch) intent.getSerializableExtra(BaseSearch.class.getSimpleName());
		}
	}
	
	@Override
	protected void initArguments(Bundle savedInstanceState) {
		super.initArguments(savedInstanceState);
		if (savedInstanceState != null) {
			baseHome = (BaseHome) savedInstanceState.getSerializable(BaseHome.class.getSimpleName());
			baseSearch = (BaseSearch) savedInstanceState.getSerializable(BaseSearch.class.getSimpleName());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState !=  null) {
			outState.putSerializable(BaseHome.class.getSimpleName(), baseHome);
			outState.putSerializable(BaseSearch.class.getSimpleName(), baseSearch);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initView() {
		super.initView();
		conditionLayout = (LinearLayout) findViewById(R.id.aotl_selectCondition);
		listView = (OneTwoRefreshableListView) findViewById(R.id.aotl_refreshable_listview);
		newGoodsView = (SITextView) findViewById(R.id.aotl_new_goods);
		hotGoodsView = (SITextView) findViewById(R.id.aotl_hot_goods);
		priceOrderView = (SITextView) findViewById(R.id.aotl_price_order);
		
		//空视图
		emptyLayout = (RelativeLayout)findViewById(R.id.el_empty_layout);
		emptyTextView = (SITextView) findViewById(R.id.el_empty_show);
		goButton = (SITextView) findViewById(R.id.el_go);
		// The go button stays hidden on this screen.
		goButton.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the empty-search icon and text only when there is nothing to list; otherwise the
	 * layout is left as it is.
	 */
	private void showEmptyView() {
		if (goodsList ==  null || CommonUtils.isEmpty3(goodsList.getList())) {
			emptyLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_search, 0, 0);
			emptyTextView.setText(R.string.empty_search);
		}
	}

	private void hideEmptyView() {
		 emptyLayout.setVisibility(View.VISIBLE);
		 emptyLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		
		newGoodsView.setOnClickListener(this);
		hotGoodsView.setOnClickListener(this);
		priceOrderView.setOnClickListener(this);
		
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

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(OneTwoListActivity.this, GoodsDetailActivity.class);
				// position indexes goodsList directly, so the list view must hold this same list,
				// which showGoodsList gives it.
				intent.putExtra(BaseGoods.class.getSimpleName(), (Serializable) goodsList.getList().get(position));
				startActivity(intent);
			}
		});
		
		listView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {
			@Override
			public void onRefreshBackground() {
				// A pull-down reloads through onPostCreateHook, which calls loadGoods(false)
				// synchronously. loadingMore is false, so the response replaces the cache entry.
				onPostCreateHook();
			}

			@Override
			public void onRefreshStart() {
				loadingMore = false;
				
				// Only the active ordering's counter is reset and the others keep their pages.
				// When sortKey is "0", sortOrder picks which price counter is reset.
				if ("1".equals(sortKey)) {
					newPage = 0;
				}else if ("2".equals(sortKey)) {
					hotPage = 0;
				}else if ("1".equals(sortOrder)) {
					priceAscPage = 0;
				}else if ("2".equals(sortOrder)) {
					priceDescPage = 0;
				}
			}
			
			@Override
			public void onRefreshUi() {
			}
		});

		listView.setOnBottomRefreshListener(new MxxRefreshableListView.OnBottomRefreshListener() {
			@Override
			public void onRefreshBackground() {
				onPostCreateHook();
			}

			@Override
			public void onRefreshStart() {
				// loadingMore makes onSuccess append, and the counter moves the offset one page
				// on. For example, newPage going from 1 to 2 with a page size of 20 requests
				// offset 40.
				loadingMore = true;
				
				if ("1".equals(sortKey)) {
					newPage++;
				}else if ("2".equals(sortKey)) {
					hotPage++;
				}else if ("1".equals(sortOrder)) {
					priceAscPage++;
				}else if ("2".equals(sortOrder)) {
					priceDescPage++;
				}
			}
			
			@Override
			public void onRefreshUi() {
			}
		});
		
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		
		// Activity lists show the sort bar only for showType 1, while search and category lists
		// always show it. The header title comes from the activity name or the search name.
		if (baseHome !=  null) {
			if (baseHome.getShowType() == 1) {
				conditionLayout.setVisibility(View.VISIBLE);
			}else {
				conditionLayout.setVisibility(View.GONE);
			}
			setHeaderText(10001, baseHome.getActiveName());
		}else if (baseSearch !=  null) {
			conditionLayout.setVisibility(View.VISIBLE);
			setHeaderText(10001, baseSearch.getName());
		}
		
		// This is the first load: the cache starts empty, so sortByNew reaches onRefresh through
		// applySort.
		sortByNew();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.aotl_new_goods:
			// Tapping the new or hot tab while it is already selected does nothing.
			if (!newGoodsView.isSelected()) {
				sortByNew();
			}
			break;
		case R.id.aotl_hot_goods:
			if (!hotGoodsView.isSelected()) {
				sortByHot();
			}
			break;
		case R.id.aotl_price_order:
			// The price tab flips sortOrder on every tap: starting from "1", the first tap selects
			// "2" and the next returns to "1". Each tap then shows that order's cache or fetches
			// it.
			sortKey = "0";
			
			newGoodsView.setSelected(false);
			hotGoodsView.setSelected(false);
			
			if (sortOrder ==  "1") {
				sortOrder = "2";
				priceOrderView.setSelected(true);
				applySort();
			}else {
				sortOrder = "1";
				priceOrderView.setSelected(true);
				applySort();
			}
			
			break;
		default:
			break;
		}
	}
	
	private void sortByHot(){
        sortKey = "2";

        newGoodsView.setSelected(false);
        hotGoodsView.setSelected(true);
        priceOrderView.setSelected(false);
        
        applySort();
	}
	
	private void sortByNew() {
		sortKey = "1";
		
		newGoodsView.setSelected(true);
		hotGoodsView.setSelected(false);
		priceOrderView.setSelected(false);
		
		applySort();
	}
	
	/**
	 * Builds the same key that onSuccess uses; for example, price with sortOrder "2" gives "02".
	 */
	private void applySort() {
		listView.smoothScrollToPosition(0);
		
		String select;
		if ("0".equals(sortKey)) {
			select = 0 + sortOrder;
		}else {
			select = sortKey;
		}
		
		if (cachedLists.containsKey(select)) {
			goodsList = cachedLists.get(select);
			showGoodsList();
		}else {
			// On a cache miss, loadingMore is cleared so the response replaces rather than
			// appends.
			loadingMore = false;
			onRefresh();
		}
		
		// The footer takes the stored flag of the newly active ordering, not the last response of
		// the previous one.
		updateBottomHasMore();
	}
	
	private void updateBottomHasMore() {
		if ("1".equals(sortKey)) {// 上架日期
			listView.setBottomHasMore(newHasMore);
		}else if ("2".equals(sortKey)) {// 热销量
			listView.setBottomHasMore(hotHasMore);
		}else if ("1".equals(sortOrder)) {//价格
			listView.setBottomHasMore(priceAscHasMore);
		}else if ("2".equals(sortOrder)) {//价格
			listView.setBottomHasMore(priceDescHasMore);
		}
	}
	
	private void showGoodsList() {
		// Hiding and then showing leaves the empty view visible only when goodsList is null or its
		// list is empty.
		hideEmptyView();
		showEmptyView();
		if (goodsList !=  null && goodsList.getList() !=  null) {
			listView.setDatas(goodsList.getList());
		}
	}
	
	private void requestAsync(String method, String[] args) {
		GoodsManager.getInstance().requestAsync(method, args, presenter);
	}
	
	private void requestSync(String method, String[] args) {
		GoodsManager.getInstance().requestSync(method, args, presenter);
	}
	
	/**
	 * showType 1 sends the current sort params, and other activity types always send "1" and "1".
	 * The last two arguments are the offset and the page size; a page size of 20 at page 3 sends
	 * "60" and "20".
	 */
	private void loadActiveGoods(boolean isAsync) {
		String newGoods, order;
		//type: 1 排序， 其他 不排序
		if (baseHome.getShowType() == 1) {
			newGoods = currentSortParams()[0];
			order = currentSortParams()[1];
		}else {
			newGoods = "1";
			order = "1";
		}
		
		int start = currentStart();
		if (isAsync) {
			requestAsync(
					"goods_get_home_active_list", 
					new String[] {baseHome.getActiveID(), baseHome.getSubActiveID(), 
						newGoods, order,
						String.valueOf(AppConfig.getInstance().getPageSize() * start), AppConfig.getInstance().getPageSize()+""
					});
		}else {
			requestSync(
					"goods_get_home_active_list", 
					new String[] {baseHome.getActiveID(), baseHome.getSubActiveID(), 
						newGoods, order,
						String.valueOf(AppConfig.getInstance().getPageSize() * start), AppConfig.getInstance().getPageSize()+""
					});
		}
	}
	
	/**
	 * Maps the active ordering to its page counter, and returns 0 if none matches.
	 */
	private int currentStart() {
		int start = 0;
		if ("1".equals(sortKey)) {
			start = newPage;
		}else if ("2".equals(sortKey)) {
			start = hotPage;
		}else if ("1".equals(sortOrder)) {
			start = priceAscPage;
		}else if ("2".equals(sortOrder)) {
			start = priceDescPage;
		}
		return start;
	}
	
	/**
	 * Returns the sort field and order: newest gives "1","0", hot gives "2","0", and price gives
	 * "0" and sortOrder.
	 */
	private String[] currentSortParams() {
		String[] params = new String[2];
		if ("1".equals(sortKey)) {
			params[0] = sortKey;
			params[1] = 0+"";
		}else if ("2".equals(sortKey)) {
			params[0] = sortKey;
			params[1] = 0+"";
		}else if ("1".equals(sortOrder)) {
			params[0] = 0+"";
			params[1] = sortOrder;
		}else if ("2".equals(sortOrder)) {
			params[0] = 0+"";
			params[1] = sortOrder;
		}
		return params;
	}
	
	/**
	 * The search endpoint takes one code: newest "1", hot "2", price with order "1" gives "3", and
	 * anything else "4".
	 */
	private String searchSortType() {
		String sRet;
		String[] p = currentSortParams();
		if ("0".equals(p[0])) {
			if ("1".equals(p[1])) {
				sRet = "3";
			}else {
				sRet = "4";
			}
		}else {
			if ("1".equals(p[0])) {//上架日期
				sRet = "1";
			}else {
				sRet = "2";
			}
		}
		return sRet;
	}
	
	/**
	 * Sends the category id, cate_type, the two sort params, the offset and the page size.
	 */
	private void loadCategoryGoods(boolean isAsync) {
		int start = currentStart();
		if (isAsync) {
			requestAsync(
					"goods_get_category_list", 
					new String[] {baseSearch.getId(), String.valueOf(baseSearch.getCate_type()), 
						currentSortParams()[0], currentSortParams()[1],
						String.valueOf(AppConfig.getInstance().getPageSize() * start), AppConfig.getInstance().getPageSize()+""
					});
		}else {
			requestSync(
					"goods_get_category_list", 
					new String[] {baseSearch.getId(), String.valueOf(baseSearch.getCate_type()), 
							currentSortParams()[0], currentSortParams()[1],
							String.valueOf(AppConfig.getInstance().getPageSize() * start), AppConfig.getInstance().getPageSize()+""
					});
		}
	}
	
	/**
	 * Sends the offset, the page size, the search name and the single sort code from
	 * searchSortType.
	 */
	private void searchGoods(boolean isAsync) {
		int start = currentStart();
		if (isAsync) {
			requestAsync(
					"goods_search", 
					new String[] {String.valueOf(AppConfig.getInstance().getPageSize() * start), AppConfig.getInstance().getPageSize()+"", baseSearch.getName(), searchSortType()});
		}else {
			requestSync(
					"goods_search", 
					new String[] {String.valueOf(AppConfig.getInstance().getPageSize() * start), AppConfig.getInstance().getPageSize()+"", baseSearch.getName(), searchSortType()});
		}
	}
	
	/**
	 * Activity goods when baseHome is set; otherwise BaseSearch with an empty id means keyword
	 * search, and a non-empty id means category. Nothing is sent when both are null.
	 */
	private void loadGoods(boolean isAsync) {
		if (baseHome !=  null) {//活动商品
			loadActiveGoods(isAsync);
		}else if (baseSearch !=  null) {//搜索商品、分类商品
			//是否是搜索
			if (CommonUtils.isEmpty3((Object) baseSearch.getId())) {//搜索
				searchGoods(isAsync);
			}else {//分类
				loadCategoryGoods(isAsync);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		
		// Used by applySort: an asynchronous load behind the dialog. Pull-to-refresh goes through
		// onPostCreateHook instead, which loads synchronously and does not show the dialog itself.
		loadingDialog.show();
		loadGoods(true);
	}
	
	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		loadGoods(false);
	}
}
