/*
 * Shows the shopping cart as a list with a selection summary and checkout bar, keeping it in step
 * with a local database and the server. Each reload through onVisible first shows the rows stored
 * by ShopCartDao and, for a logged-in user, asks the server for page 0. Every cart reply goes
 * through responseHandler, which replaces or appends cartList and posts message 90000 so that
 * refreshCartView runs. refreshCartView splits cartList into valid, reservation and invalid goods,
 * recomputes totals through updateSummary and binds the rows through one CommonAdapter. For a
 * guest, a self-reposting runnable polls item status and the reply is written back to the
 * database, while pull-to-refresh and load-more only set the page and loadingMore before
 * onInvisible sends a synchronous request.
 */
package com.pelvitec.taoai.fragment.shopcart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.fragment.SIFragment;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.util.CountDownTimer;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.EnsureOrderActivity;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.InvalidationGoodsActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.dialog.DeleteGoodsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 购物车
 */
@SuppressLint("HandlerLeak")
public class ShopCartFragment extends SIFragment<Void> implements DeleteGoodsDialog.DeleteGoodsListener {

    private LinearLayout savingLayout;
    private SITextView totalPriceText, savingPriceText;
    private SITextView allSelectText, checkoutText;
    private SITextView titleText, invalidText;
    private RelativeLayout bottomLayout;
    private MxxRefreshableListView cartListView;
    /**
     * Goods whose statu is not 1, pulled out of cartList by sortCartList and rebuilt on each
     * refreshCartView; the invalidation link shows them, and for a guest their count is the number
     * shown in invalidText.
     */
    private List<ItemShopCart> invalidGoods;
    private CommonAdapter<ItemShopCart> cartAdapter;
    /**
     * Both sums are recomputed from zero by computeSelection on each updateSummary, over the
     * selected items only; savingPrice stays 0 when no selected item carries a discount price.
     */
    private float totalPrice;
    private float savingPrice;
    private RelativeLayout emptyLayout;
    private SITextView shopNowText;
    /**
     * Rows bound to the adapter; after sortCartList it may hold one null entry that stands for the
     * separator row before reservation goods, so code that walks it checks for null. A successful
     * reply replaces it whole unless loadingMore is set.
     */
    private SIList<ItemShopCart> cartList = new SIList<ItemShopCart>();
    private List<ItemShopCart> selectedGoods = new ArrayList<ItemShopCart>(); // 选中的商品（需要购买的商品）
    /**
     * Set to true only by the bottom pull; it makes the next successful reply append to cartList
     * and a failed one undo the page step.
     */
    private boolean loadingMore = false; // 是否正在加载更多
    private boolean refreshPending = false; // 轮询请求返回的数据需要保存到数据库
    /**
     * Read from the arguments or the saved state under the key "flag". When false, the title is
     * hidden, the bottom margin is 0, the list padding is smaller and the shop-now button starts
     * the main activity instead of messaging it.
     */
    private boolean showBottomNav = true;
    // 用来轮询服务器，同步购物车数据
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Each run asks for the status first and then schedules itself again after
            // AppConstants.requestTimeout, so one post from startPolling keeps polling until
            // stopPolling removes the pending post or handler is null.
            requestCartStatus();
            if (handler != null) {
                handler.postDelayed(refreshTask, AppConstants.requestTimeout);
            }
        }
    };

    /**
     * 到服务器查询购物车商品的状态
     */
    private void requestCartStatus() {
        // Polls only for a guest: the cart rows are read from the database under an empty user id,
        // and nothing is sent when none are stored.
        if (CurrentUser.user == null) {
            ShopCartDao dao = new ShopCartDao(activity);
            List<ItemShopCart> list = dao.findByUser("");
            if (!CommonUtils.isEmpty3(list)) {
                List<String> carList = new ArrayList<String>();
                for (ItemShopCart item: list) {
                    carList.add(item.getCarID());
                }
                // The car IDs are sent as one JSON array string built from the stored rows in
                // their database order.
                Gson gson = new Gson();
                final String caridList = gson.toJson(carList);
                // refreshPending makes the 90000 handler step write the reply back to the
                // database, and clearing loadingMore makes the reply replace cartList rather than
                // append to it.
                refreshPending = true;
                loadingMore = false;
                OrdersManager.getInstance().requestAsync(
                        "orders_get_car_statu_list_second", new String[] {caridList}, responseHandler);
            }
        }
    }

    /**
     * 启动车商品状态轮询。
     */
    public void startPolling() {
        // The runnable reposts itself, so a single post starts the whole polling chain, with the
        // first status request made as soon as the handler runs it.
        if (handler != null) {
            handler.post(refreshTask);
        }
    }

    /**
     * 停止车商品状态轮询。
     */
    public void stopPolling() {
        if (handler != null) {
            // Removing the pending post ends the chain, since each run only schedules the next
            // one.
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // showBottomNav and the whole cartList are saved so initOnCreate can restore them; the
            // "flag" key is the same one readArguments reads.
            outState.putBoolean("flag", this.showBottomNav);
            outState.putSerializable(SIList.class.getSimpleName(), this.cartList);
        }
    }

    @Override
    protected void initOnCreate(final Bundle savedInstanceState) {
        super.initOnCreate(savedInstanceState);
        // Restores what onSaveInstanceState stored; on a fresh start the field initialisers stay
        // in place.
        if (savedInstanceState != null) {
            this.showBottomNav = savedInstanceState.getBoolean("flag");
            this.cartList = (SIList<ItemShopCart>) savedInstanceState.getSerializable(SIList.class.getSimpleName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling stops before refreshTask is set to null, because removeCallbacks needs the same
        // runnable instance to find the pending post.
        stopPolling();
        // 释放资源
        savingLayout = null;
        totalPriceText = null;
        savingPriceText = null;
        allSelectText = null;
        checkoutText = null;
        titleText = null;
        invalidText = null;
        bottomLayout = null;
        cartListView = null;
        cartAdapter = null;
        emptyLayout = null;
        shopNowText = null;
        refreshTask = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void beforeInitViews() {
        super.beforeInitViews();
        // The handler is created on the thread that calls beforeInitViews; polling and the
        // response callback both post to it, and message 90000 is the only one it reacts to.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 90000:
                    // 刷新界面，轮询返回的数据再保存到数据库
                    refreshCartView();
                    // refreshPending is cleared before saving so only the status reply triggers a
                    // write, and the write comes after refreshCartView has sorted the rows into
                    // valid and invalid goods.
                    if (refreshPending) {
                        refreshPending = false;
                        saveCartToDb();
                    }
                    break;
                }
            }
        };
        // One handler serves the page requests from onVisible and onInvisible and the guest status
        // request; the reply is parsed into an SIList of cart items.
        responseHandler = new ResponseHandler<SIList<ItemShopCart>>(
                new TypeToken<SIList<ItemShopCart>>() {
                }.getType()) {

            @Override
            public void onStart() {
            }
            
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, SIList<ItemShopCart> result) {
                // Code 0 is treated as success, 24 as an empty cart, and any other code is shown
                // through ErrorMessageManager; a null result does nothing.
                if (result != null && result.getCode() == 0) {
                    // 成功
                    if (cartListView != null) {
                        cartListView.setVisibility(View.VISIBLE);
                    }
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    // A load-more reply is appended to the current rows; any other reply, the
                    // guest status reply included, replaces cartList whole.
                    if (loadingMore) {
                        cartList.getList().addAll(result.getList());
                    } else {
                        cartList = result;
                    }

                    // The view refresh is posted rather than run here, so it goes through the
                    // handler's message queue after this callback returns.
                    if (handler != null) {
                        handler.sendEmptyMessage(90000);
                    }
                    if (cartListView != null) {
                        // Pages hold 100 rows, so a shorter page is the last: with 37 rows
                        // returned the bottom pull is turned off, with exactly 100 it stays on.
                        if (result.getList().size() < 100) {
                            // 无更多数据
                            cartListView.setBottomHasMore(false);
                        } else {
                            cartListView.setBottomHasMore(true);
                        }
                    }
                } else if (result != null && result.getCode() == 24) {
                    // Code 24 hides the list and summary bar and shows the empty layout directly,
                    // leaving cartList as it was.
                    if (cartListView != null) {
                        cartListView.setVisibility(View.GONE);
                    }
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (result != null) {
                        ErrorMessageManager.getInstance(null).showError(activity, result.getCode(), result.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                    SIList<ItemShopCart> response) {
                // The page that failed is asked for again by the next bottom pull.
                if (loadingMore) {
                    // Undoes the start + 1 made by the bottom pull's onRefreshStart, e.g. a failed
                    // page 2 sets start back to 1.
                    cartList.setStart(cartList.getStart() - 1);
                }
            }
        };
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        if (args != null) {
            // Missing arguments leave showBottomNav at its default of true, while a bundle without
            // "flag" yields false.
            showBottomNav = args.getBoolean("flag");
        }
    }

    /**
     * 将服务器购物车数据保存到数据库
     */
    private void saveCartToDb() {
        // The database writes run on a new thread so the calling thread is not held by one update
        // per row.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every row is passed to dao.update, first those still in cartList and then the
                // invalid ones.
                if (cartList != null && cartList.getList() != null) {
                    ShopCartDao dao = new ShopCartDao(activity);
                    for (ItemShopCart item: cartList.getList()) {
                        dao.update(item);
                    }
                    // sortCartList has moved the goods that are no longer valid out of cartList.
                    if (invalidGoods != null) {
                        for (ItemShopCart item: invalidGoods) {
                            dao.update(item);
                        }
                    }
                }
            }
        }).start();
    }
    
    @Override
    public void initViews(View view) {
        super.initViews(view);
        titleText = (SITextView) view.findViewById(R.id.fsc_title);
        savingLayout = (LinearLayout) view.findViewById(R.id.fsc_saving_layout);
        totalPriceText = (SITextView) view.findViewById(R.id.fsc_total_price);
        savingPriceText = (SITextView) view.findViewById(R.id.fsc_saving_price);
        allSelectText = (SITextView) view.findViewById(R.id.fsc_all_select);
        checkoutText = (SITextView) view.findViewById(R.id.fsc_make_up_num);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.fsc_bottom_layout);
        cartListView = (MxxRefreshableListView) view.findViewById(R.id.fsc_shop_cart_listview);
        invalidText = (SITextView) view.findViewById(R.id.fscl_invalidation);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.el_empty_layout);
        shopNowText = (SITextView) view.findViewById(R.id.el_go);
        emptyLayout.setPadding(0, (int) getResources().getDimension(R.dimen.main_header_height), 0, 0);
        // Without the bottom navigation the title is hidden and the summary bar's bottom margin is
        // set to 0.
        if (!showBottomNav) {
            titleText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            lp.bottomMargin = 0;
            bottomLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Clicks on these views, and on shopNowText below, are handled in onClick by view id.
        allSelectText.setOnClickListener(this);
        checkoutText.setOnClickListener(this);
        invalidText.setOnClickListener(this);
        
        cartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view's positions run one ahead of cartList, so one is subtracted before
                // indexing; a tap on the null separator row is ignored.
                position = position - 1;
                // 分隔行没有商品
                if (cartList.getList().get(position) == null) {
                    return;
                }
                // A tap toggles the row's selection flag; updateSummary then recomputes the totals
                // and the select-all state.
                cartList.getList().get(position).setFlag(!cartList.getList().get(position).isFlag());
                cartAdapter.notifyDataSetChanged();
                updateSummary();
            }
        });
        cartListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll callback sends message 10000 to the host's handler, but only when
                // the fragment runs with the bottom navigation, since this path casts activity to
                // MainActivity.
                if (activity != null && showBottomNav) {
                    ((MainActivity) activity).getHandler().sendEmptyMessage(10000);
                }
            }
        });
        cartListView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {
            
            @Override
            public void onRefreshUi() {
                
            }
            
            @Override
            public void onRefreshStart() {
                // A top pull resets to page 0 in replace mode and re-enables the bottom pull, so
                // the next reply rebuilds the list from the start.
                loadingMore = false;
                cartList.setStart(0);
                cartListView.setBottomHasMore(true);
            }
            
            @Override
            public void onRefreshBackground() {
                // Both pulls fetch through onInvisible, which sends a synchronous page request for
                // a logged-in user and nothing for a guest.
                onInvisible();
            }
        });
        cartListView.setOnBottomRefreshListener(new MxxRefreshableListView.OnBottomRefreshListener() {
            
            @Override
            public void onRefreshUi() {
                
            }
            
            @Override
            public void onRefreshStart() {
                loadingMore = true;
                // A bottom pull moves to the next page: from start 0 the request in onInvisible
                // asks for offset 100, the rows 100 to 199.
                cartList.setStart(cartList.getStart() + 1);
            }
            
            @Override
            public void onRefreshBackground() {
                onInvisible();
            }
        });
        shopNowText.setOnClickListener(this);
    }

    /**
     * 更新购物车底部摘要
     */
    private void updateSummary() {
        // An empty or missing list shows zero totals and clears selectedGoods; the select-all
        // state is left as it was.
        if (cartList == null || CommonUtils.isEmpty3(cartList.getList())) {
            checkoutText.setText("结算（" + 0 + "）");
            totalPriceText.setText("￥" + String.valueOf(0));
            savingPriceText.setText("￥" + String.valueOf(0));
            if (selectedGoods != null) {
                selectedGoods.clear();
            }
        } else {
            // computeSelection counts the null separator as selected, so the count equals the list
            // size exactly when every real row is selected: for [A selected, null, B selected] it
            // returns 3 of 3 and select-all turns on.
            int selectedCount = computeSelection();// 同时更新总价、节省金额和选中商品列表
            if (selectedCount == cartList.getList().size()) {
                allSelectText.setSelected(true);// 全选
            } else {
                allSelectText.setSelected(false);// 取消全选
            }
            // The checkout label shows how many rows are selected, not the sum of their
            // quantities.
            int selectedGoodsCount = selectedGoods != null ? selectedGoods.size() : 0;
            checkoutText.setText("结算（" + selectedGoodsCount + "）");
            // The saving line appears only when the summed saving is above zero.
            if (savingPrice > 0) {
                savingLayout.setVisibility(View.VISIBLE);
                savingPriceText.setText("￥" + CommonUtils.formatPrice(savingPrice));
            } else {
                savingLayout.setVisibility(View.GONE);
            }
            totalPriceText.setText("￥" + CommonUtils.formatPrice(totalPrice));
        }
    }

    /**
     * 计算选中商品数量，同时更新总价、节省金额和选中商品列表
     */
    private int computeSelection() {
        // The sums start from zero on each call; selectedGoods is cleared and refilled only when
        // the list has rows, and updateSummary clears it itself in the empty case.
        totalPrice = 0;
        savingPrice = 0;
        int count = 0;
        float price = 0;
        float disprice = 0;
        if (CommonUtils.isEmpty3(cartList.getList())) {
            count = 0;
        } else {
            selectedGoods.clear();
            for (ItemShopCart item : cartList.getList()) {
                if (item == null) {
                    count++;
                    continue;
                }
                if (item.isFlag()) {
                    selectedGoods.add(item);
                    count++;
                    // A disprice that is empty, "0" or "0.00" means no discount and the full price
                    // is charged; any other value is the price paid, and the difference counts as
                    // saving. E.g. price "10.00", disprice "8.00" and buyNum "2" add 16 to
                    // totalPrice and 4 to savingPrice.
                    if (CommonUtils.isEmpty3(item.getDisprice()) || "0".equals(item.getDisprice())
                            || "0.00".equals(item.getDisprice())) {
                        totalPrice += Float.parseFloat(item.getPrice()) * Integer.parseInt(item.getBuyNum());
                    } else {
                        price = Float.parseFloat(item.getPrice());
                        disprice = Float.parseFloat(item.getDisprice());
                        savingPrice += (price - disprice) * Integer.parseInt(item.getBuyNum());
                        totalPrice += disprice * Integer.parseInt(item.getBuyNum());
                    }
                }
            }
        }
        return count;
    }

    @Override
    public void loadData() {
        super.loadData();
        // onVisible shows the database copy and, for a logged-in user, requests page 0; only a
        // guest also starts the status polling.
        onVisible();
        if (CurrentUser.user == null) {
            // 用户未登录，开始轮询服务器，刷新购物车
            startPolling();
        }
    }

    /**
     * 整理购物车：失效商品移到invalidGoods，预约商品移到列表末尾，并在第一个预约商品前插入null作为分隔行
     */
    private void sortCartList() {
        // An empty cart only clears the invalid list, so no invalid goods carry over from an
        // earlier load.
        if (cartList == null || cartList.getList() == null || cartList.getList().isEmpty()) {
            if (invalidGoods != null) {
                invalidGoods.clear();
            }
            return;
        }
        if (invalidGoods == null) {
            invalidGoods = new ArrayList<ItemShopCart>();
        } else {
            invalidGoods.clear();
        }
        int count = cartList.getList().size();
        int index = 0;
        // 先提出失效的商品，存放到invalidGoods中
        for (index = 0; index < count; index++) {
            // Null separators left by an earlier sort are removed first, so repeated calls never
            // stack separators; after each removal the index steps back so the row that moved into
            // that slot is not skipped.
            if (cartList.getList().get(index) == null) {
                cartList.getList().remove(index);
                count--;
                index--;
                continue;
            }
            // 排除失效的商品
            if (cartList.getList().get(index).getStatu() != 1) {
                // 加到失效列表里
                invalidGoods.add(cartList.getList().get(index));
                // Rows with a statu other than 1 leave cartList here and remain only in
                // invalidGoods, which saveCartToDb and the invalidation screen read.
                cartList.getList().remove(index);
                count--;
                index--;
            }
        }
        // 把预约商品移到列表末尾
        List<ItemShopCart> yoList = new ArrayList<ItemShopCart>();
        // Reservation rows (buyType 1) are taken out in order and appended at the end, so the
        // other rows keep their relative order ahead of them.
        for (index = 0; index < count; index++) {
            if (cartList.getList().get(index) == null) {
                continue;
            }
            // 先取出预约商品
            if (cartList.getList().get(index).getBuyType() == 1) {
                yoList.add(cartList.getList().get(index));
                cartList.getList().remove(index);
                count--;
                index--;
            }
        }
        cartList.getList().addAll(yoList);
        count = cartList.getList().size();
        // 找到第一个预约商品，不在首位时在它前面插入分隔行
        for (index = 0; index < count; index++) {
            // Trace: [A, B invalid, C reservation, D] becomes [A, C, D], then [A, D, C], then [A,
            // D, null, C]. If the first reservation is at index 0, or there is none, no separator
            // is added.
            if (cartList.getList().get(index).getBuyType() == 1) {
                if (index != 0) {
                    // 加个null作为分隔行
                    cartList.getList().add(index, null);
                }
                return;
            }
        }
    }

    /**
     * 整理购物车数据并刷新界面
     */
    public void refreshCartView() {
        // The work is skipped once the host activity is missing or finishing, since the code below
        // uses activity and the views.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Reset so that sortCartList builds a fresh invalid list from the current rows.
        invalidGoods = null;
        sortCartList();
        updateSummary();
        // 显示当前列表的内容，如果是null的，单独处理
        // 更新列表UI
        if (cartList == null || CommonUtils.isEmpty3(cartList.getList())) {
            updateEmptyState();// 更新emtpy state的显示
            updateListPadding();// 更新列表底部padding
        } else {
            cartListView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The adapter is created once; later refreshes hand it the current list through
            // setDatas, because a reply may have replaced cartList with a new object.
            if (cartAdapter == null) {
                cartAdapter = new CommonAdapter<ItemShopCart>(activity, R.layout.item_shop_cart_list, cartList.getList()) {
                    @Override
                    public void convert(final int position, ViewHolder helper, final ItemShopCart data) {
                        // A null entry is the separator row, so only the gap view is shown for it.
                        if (data == null) {
                            helper.findView(R.id.iscl_item_layout).setVisibility(View.GONE);
                            helper.findView(R.id.iscl_buy_type_layout).setVisibility(View.GONE);
                            helper.findView(R.id.iscl_gap_view).setVisibility(View.VISIBLE);
                        } else {
                            helper.findView(R.id.iscl_item_layout).setVisibility(View.VISIBLE);
                            helper.findView(R.id.iscl_buy_type_layout).setVisibility(View.VISIBLE);
                            helper.findView(R.id.iscl_gap_view).setVisibility(View.GONE);
                            final TextView rest = (TextView) helper.findView(R.id.iscl_left_time); // 剩余时间
                            // Row views are reused, so a countdown started on this view for an
                            // earlier item is cancelled before the row is rebound; otherwise its
                            // ticks would keep writing that item's time here.
                            final CountDownTimer preTag = (CountDownTimer) rest.getTag(); // 暂存CountDownTimer
                            if (preTag != null) {
                                preTag.cancel(); // 取消之前的调度任务
                            }
                            // buyType picks the row layout: 0, 3 and 4 show the quantity controls,
                            // 1 shows the reservation deadline instead of them, and 2 shows the
                            // controls plus a rush-buy countdown.
                            switch (data.getBuyType()) {
                            case 0:
                            case 4:
                                helper.findView(R.id.iscl_buy_type_layout).setVisibility(View.GONE);
                                helper.findView(R.id.iscl_operation_layout).setVisibility(View.VISIBLE);
                                helper.findView(R.id.iscl_rush_buy_layout).setVisibility(View.GONE);
                                break;
                            case 1:
                                helper.findView(R.id.iscl_buy_type_layout).setVisibility(View.VISIBLE);
                                helper.findView(R.id.iscl_operation_layout).setVisibility(View.GONE);
                                helper.findView(R.id.iscl_rush_buy_layout).setVisibility(View.GONE);
                                String date = null;
                                // When over_time cannot be formatted, its raw text minus the last
                                // three characters is shown instead.
                                try {
                                    date = TimeUtils.formatTimestampString(data.getOver_time());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    date = data.getOver_time().substring(0, data.getOver_time().length() - 3);
                                }
                                ((TextView) helper.findView(R.id.iscl_deadline)).setText(date);
                                break;
                            case 2:
                                helper.findView(R.id.iscl_buy_type_layout).setVisibility(View.GONE);
                                helper.findView(R.id.iscl_operation_layout).setVisibility(View.VISIBLE);
                                final View rushLayout = helper.findView(R.id.iscl_rush_buy_layout);
                                rushLayout.setVisibility(View.VISIBLE);
                                long millisLeft = 0;
                                // over_time is first parsed as a date-time text and, if that
                                // throws, as a numeric timestamp.
                                try {
                                    millisLeft = TimeUtils.millisUntil(TimeUtils.parseDateTime(data.getOver_time()));
                                } catch (Exception e) {
                                    millisLeft = TimeUtils.millisUntil(Long.parseLong(data.getOver_time()));
                                }
                                // A time already passed leaves the rush-buy layout visible with no
                                // countdown started and no text set.
                                if (millisLeft > 0) {
                                    // Two parts from splitMinutesHours go into the hour-and-minute
                                    // string, and a single part into the minute-only string.
                                    String[] mh = TimeUtils.splitMinutesHours(millisLeft);
                                    if (mh != null) {
                                        if (mh.length >= 2) {
                                            rest.setText(getResources().getString(R.string.rest_hour_minute, mh[0], mh[1]));
                                        } else {
                                            rest.setText(getResources().getString(R.string.rest_minute, mh[0]));
                                        }
                                    }
                                    // The timer ticks once a minute over the remaining time and is
                                    // kept in the text view's tag so the next bind of this view
                                    // can cancel it.
                                    CountDownTimer tag = new CountDownTimer(millisLeft, 60000L) {
                                        
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // 检查cartList里有没有这个商品，没有就不刷新
                                            if (cartList == null || cartList.getList() == null) {
                                                // Each tick checks that the item is still found in
                                                // the current cartList; once it is not, e.g. after a
                                                // delete, the timer stops itself.
                                                cancel();
                                                return;
                                            }
                                            // 商品已不在列表中，停止计时
                                            if (!cartList.getList().contains(data)) {
                                                cancel();
                                                return;
                                            }
                                            String[] mh = TimeUtils.splitMinutesHours(millisUntilFinished);
                                            // isAdded guards getResources, which needs the
                                            // fragment to be attached to its activity.
                                            if (mh != null && isAdded()) {
                                                if (mh.length >= 2) {
                                                    rest.setText(getResources().getString(R.string.rest_hour_minute,
                                                            mh[0], mh[1]));
                                                } else {
                                                    rest.setText(getResources().getString(R.string.rest_minute, mh[0]));
                                                }
                                            }
                                        }
                                        
                                        @Override
                                        public void onFinish() {
                                            // When the countdown runs out, the rush-buy block is
                                            // hidden for this row.
                                            rushLayout.setVisibility(View.GONE);
                                        }
                                    };
                                    tag.start();
                                    rest.setTag(tag);
                                }
                                break;
                            case 3:
                                helper.findView(R.id.iscl_buy_type_layout).setVisibility(View.GONE);
                                helper.findView(R.id.iscl_operation_layout).setVisibility(View.VISIBLE);
                                helper.findView(R.id.iscl_rush_buy_layout).setVisibility(View.GONE);
                                break;
                            }
                            // The selection icon mirrors the row's flag, which a row tap and the
                            // select-all button change.
                            if (data.isFlag()) {
                                helper.findView(R.id.iscl_select_icon).setSelected(true); // 被选中了
                            } else {
                                helper.findView(R.id.iscl_select_icon).setSelected(false); // 没有被选中
                            }
                            ImageLoader.getInstance().displayImage(data.getImage(), (ImageView) helper.findView(R.id.iscl_goods_pic));
                            ((TextView) helper.findView(R.id.iscl_goods_name)).setText(data.getName());
                            ((TextView) helper.findView(R.id.iscl_goods_color)).setText(data.getAttr());
                            ((TextView) helper.findView(R.id.iscl_count)).setText(String.valueOf(data.getBuyNum()));
                            TextView originalPrice = (TextView) helper.findView(R.id.iscl_origin_price);
                            TextView discountPrice = (TextView) helper.findView(R.id.iscl_discount_price);
                            // This is the same no-discount test as in computeSelection: with a
                            // discount, the original price is struck through next to the
                            // discounted one; otherwise only the price is shown.
                            if (!CommonUtils.isEmpty3(data.getDisprice()) && !"0".equals(data.getDisprice()) && 
                                    !"0.00".equals(data.getDisprice())) {
                                originalPrice.setVisibility(View.VISIBLE);
                                originalPrice.setText("￥" + data.getPrice());
                                discountPrice.setText("￥" + data.getDisprice());
                                originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                originalPrice.setVisibility(View.GONE);
                                discountPrice.setText("￥" + data.getPrice());
                            }
                            helper.findView(R.id.iscl_reduce).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The quantity cannot drop below 1 through this button; buyNum
                                    // is held as text, so it is parsed and written back as a
                                    // string.
                                    if (Integer.parseInt(data.getBuyNum()) > 1) {
                                        data.setBuyNum(String.valueOf(Integer.parseInt(data.getBuyNum()) - 1));
                                        notifyDataSetChanged();
                                        updateSummary();
                                    }
                                }
                            });
                            helper.findView(R.id.iscl_plus).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The quantity can grow only while it is below stockNum, e.g.
                                    // with a stock of 5 the button stops at 5.
                                    if (Integer.parseInt(data.getBuyNum()) < Integer.parseInt(data.getStockNum())) {
                                        data.setBuyNum(String.valueOf(Integer.parseInt(data.getBuyNum()) + 1));
                                        notifyDataSetChanged();
                                        updateSummary();
                                    } 
                                }
                            });
                            helper.findView(R.id.iscl_dustbin).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    DeleteGoodsDialog deleteDialog = new DeleteGoodsDialog(activity, ShopCartFragment.this);
                                    // This position is the adapter index and counts the separator,
                                    // which is the same index onDelete removes from
                                    // cartList.
                                    deleteDialog.setItem(data, position);
                                    deleteDialog.show();
                                }
                            });
                            helper.findView(R.id.iscl_goods_pic).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Items of buyType 4 do not open the detail screen; any other
                                    // row is passed as the BaseGoods extra.
                                    if (data.getBuyType() != 4) {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, GoodsDetailActivity.class);
                                        intent.putExtra(BaseGoods.class.getSimpleName(),
                                                (Serializable) cartList.getList().get(position));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                };
                // The first bind also attaches the adapter to the list view; the empty state and
                // padding are updated on both paths.
                cartListView.setAdapter(cartAdapter);
                updateEmptyState();// 更新emtpy state的显示
                updateListPadding();// 更新列表底部padding
            } else {
                cartAdapter.setDatas(cartList.getList());
                cartAdapter.notifyDataSetChanged();
                updateEmptyState();// 更新emtpy state的显示
                updateListPadding();// 更新列表底部padding
            }
        }
    }

    private void updateEmptyState() {
        // This follows the same visibility rule as the success branch of responseHandler: a list
        // with rows shows the list and summary bar, an empty one the empty layout.
        if (cartList == null || CommonUtils.isEmpty3(cartList.getList())) {
            cartListView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            cartListView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void updateListPadding() {
        // 看看invalid底部文字动态加大一下下面的白色区域
        final int mainHeight = (int) getResources().getDimension(R.dimen.main_navi_height);
        final int headerHeight = (int) getResources().getDimension(R.dimen.main_header_height);
        // A logged-in user's invalid count comes from the server's over_num field, a guest's from
        // invalidGoods built by sortCartList; an over_num that is empty or at most zero hides the
        // line.
        if (CurrentUser.user != null) {
            if (CommonUtils.isEmpty3(cartList.getOver_num()) || Integer.parseInt(cartList.getOver_num()) <= 0) {
                invalidText.setVisibility(View.GONE);
                if (showBottomNav) {
                    cartListView.setPadding(0, 0, 0, mainHeight * 2);
                } else {
                    cartListView.setPadding(0, 0, 0, mainHeight);
                }
            } else {
                invalidText.setText(cartList.getOver_num() + "件商品失效了");
                invalidText.setVisibility(View.VISIBLE);
                if (showBottomNav) {
                    cartListView.setPadding(0, 0, 0, mainHeight * 2 + headerHeight);
                } else {
                    cartListView.setPadding(0, 0, 0, mainHeight + headerHeight);
                }
            }
        } else {
            if (invalidGoods == null || invalidGoods.isEmpty()) {
                invalidText.setVisibility(View.GONE);
                if (showBottomNav) {
                    cartListView.setPadding(0, 0, 0, mainHeight * 2);
                } else {
                    cartListView.setPadding(0, 0, 0, mainHeight);
                }
            } else {
                invalidText.setText(invalidGoods.size() + "件商品失效了");
                invalidText.setVisibility(View.VISIBLE);
                if (showBottomNav) {
                    cartListView.setPadding(0, 0, 0, mainHeight * 2 + headerHeight);
                } else {
                    cartListView.setPadding(0, 0, 0, mainHeight + headerHeight);
                }
            }
        }
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // Returns early once the view is gone, since onVisible touches the views; otherwise it
        // reloads and redraws the summary.
        if (viewDestroyed) {
            return;
        }
        onVisible();
        updateSummary();
    }

    /**
     * 删除购物车
     */
    private void deleteCart(String userid, String caridList) {
        // Asks the server to delete the row and ignores the reply; for a guest, userid is the
        // empty string.
        OrdersManager.getInstance().requestAsync("orders_delete_car", 
                new String[] {userid, caridList}, new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
                }.getType()) {
                    
                    @Override
                    public void onStart() {
                    }
                    
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

                    }
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, SIData<Void> result) {
                    
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                            SIData<Void> response) {
                        
                    }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Both flags are cleared so the coming replies replace cartList and are not written to the
        // database.
        refreshPending = false;
        loadingMore = false;
        String userid = "";
        // 如果客户端已经登录了，请求服务器的购物车资料
        if (CurrentUser.user != null) {
            userid = CurrentUser.user.getUserID();
            // Asynchronous: the DB copy below is shown first, and the server page replaces it when
            // it arrives. The offset is start*100; a reload always starts from page 0.
            cartList.setStart(0);
            OrdersManager.getInstance().requestAsync("orders_get_car_list_second", 
                    new String[] {userid, String.valueOf(cartList.getStart() * 100), 
                    String.valueOf(100), "1"}, responseHandler);
        }
        // 从数据库中读取cartgoods，并显示出来
        ShopCartDao dao = new ShopCartDao(activity);
        // The database rows are read under the user's id, or under the empty id for a guest, and
        // replace cartList before the server page arrives.
        cartList = new SIList<ItemShopCart>();
        cartList.setList(dao.findByUser(userid));
        refreshCartView();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // This is the request used by both pulls: it fetches the page at the current start
        // synchronously, and only for a logged-in user.
        refreshPending = false;
        if (CurrentUser.user != null) {
            OrdersManager.getInstance().requestSync("orders_get_car_list_second", 
                    new String[] {CurrentUser.user.getUserID(), String.valueOf(cartList.getStart() * 100), 
                    String.valueOf(100), "1"}, responseHandler);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // With the bottom navigation, the host is sent message 10001 with obj 0; otherwise the
        // main activity is started.
        case R.id.el_go:
            if (showBottomNav) {
                Message msg = ((MainActivity) activity).getHandler().obtainMessage(10001);
                msg.obj = 0;
                msg.sendToTarget();
            } else {
                CommonUtils.startMainActivity(activity);
            }
            break;
        case R.id.fscl_invalidation:
            // The invalid goods are wrapped in an SIList so they travel as one extra to
            // InvalidationGoodsActivity.
            SIList<ItemShopCart> list = new SIList<ItemShopCart>();
            list.setList(invalidGoods);
            Intent intent = new Intent();
            intent.putExtra(SIList.class.getSimpleName(), list);
            intent.setClass(activity, InvalidationGoodsActivity.class);
            activity.startActivity(intent);
            break;
        case R.id.fsc_all_select:
            // The button's own selected state decides the direction; updateSummary then checks it
            // again against the rows.
            if (allSelectText.isSelected()) {
                // 取消全选
                deselectAll();
                allSelectText.setSelected(false);
            } else {
                // 全选
                selectAll();
                allSelectText.setSelected(true);
            }
            updateSummary();
            break;
        case R.id.fsc_make_up_num:// 结算
            // An empty cart does nothing; when the cart has rows but none is selected, a toast
            // asks for a selection.
            if (cartList == null || CommonUtils.isEmpty3(cartList.getList())) {
            } else if (selectedGoods.isEmpty()) {
                CommonUtils.showLongToast(activity, "请选择要购买的商品！");
            } else {
                intent = new Intent();
                // The order screen receives "from" set to 2 and the selected rows as an SIList
                // extra under the SIList class name.
                intent.putExtra("from", 2);
                SIList<ItemShopCart> base = new SIList<ItemShopCart>();
                base.setList(selectedGoods);
                intent.putExtra(SIList.class.getSimpleName(), base);
                intent.setClass(activity, EnsureOrderActivity.class);
                activity.startActivity(intent);
            }
            break;
        }
    }

    /**
     * 取消全选
     */
    private void deselectAll() {
        // The separator row is skipped, and the adapter is redrawn only if it has been created.
        if (cartList == null || cartList.getList() == null) {
            return;
        }
        for (ItemShopCart item : cartList.getList()) {
            if (item != null) {
                item.setFlag(false);
            }
        }
        if (cartAdapter != null) {
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择全部
     */
    private void selectAll() {
        // The mirror of deselectAll: every real row is flagged and the separator is skipped.
        if (cartList == null || cartList.getList() == null) {
            return;
        }
        for (ItemShopCart item : cartList.getList()) {
            if (item != null) {
                item.setFlag(true);
            }
        }
        if (cartAdapter != null) {
            cartAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDelete(ItemShopCart data, int position) {
        // The row is deleted on the server without waiting for the reply, removed from the
        // database, and then dropped from cartList at the position the dialog passes back.
        ShopCartDao dao = new ShopCartDao(activity);
        String userid = "";
        if (CurrentUser.user != null) {
            userid = CurrentUser.user.getUserID();
        }
        deleteCart(userid, data.getCarID());
        dao.delete(data.getCarID());
        cartList.getList().remove(position);
        cartAdapter.notifyDataSetChanged();
        // When the last row goes, the empty layout replaces the list and summary bar, and
        // updateSummary then resets the totals.
        if (cartList.getList().isEmpty()) {
            cartListView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            cartListView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        updateSummary();
    }
    
}
