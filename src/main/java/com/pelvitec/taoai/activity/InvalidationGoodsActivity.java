/*
 * Shows the user's shopping-cart goods fetched with the "orders_get_car_list_second" request, and
 * lets them be deleted one at a time or all at once. The list first arrives through the intent or
 * saved state. onRefresh (async) or onPostCreateHook (blocking) then refresh it from the server,
 * and every response goes to the shared presenter. The presenter replaces or appends items in
 * cartList and posts message 90000, so that bindCartList sorts and binds them. Each deletion
 * removes the item through ShopCartDao, asks the server to delete it, drops it from cartList and
 * calls closeIfEmpty, which finishes the screen one second after the list becomes empty. cartList
 * also carries the paging start, so it must be non-null before any refresh runs.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.util.ShopCartSorter.ShopCartBuyTypeComparator;
import com.pelvitec.taoai.widget.dialog.ConfirmDialog;
import com.pelvitec.taoai.widget.dialog.DeleteGoodsDialog;

import java.util.Collections;

import org.apache.http.Header;

/**
 * Implements DeleteGoodsDialog.DeleteGoodsListener so that the dialog opened from a row's dustbin
 * icon reports back through onDelete with the row's item and position.
 */
@SuppressLint("HandlerLeak")
public class InvalidationGoodsActivity extends SIActivity implements DeleteGoodsDialog.DeleteGoodsListener {

    /**
     * The list for data.
     */
    private SIList<ItemShopCart> cartList;

    private MxxRefreshableListView listView;
    /**
     * Created on the first bind that has items and reused afterwards through setDatas, so it stays
     * null as long as the list has never had items.
     */
    private CommonAdapter<ItemShopCart> cartAdapter;

    /**
     * Shown in place of listView when the server answers with code 24; closeIfEmpty hides it again
     * whenever items remain.
     */
    private RelativeLayout emptyLayout;
    private SITextView emptyText;
    private SITextView goButton;

    /**
     * Decides what a successful response does: true appends the returned page to cartList, false
     * replaces cartList with the response object. Set by the bottom and top refresh listeners
     * respectively.
     */
    private boolean loadingMore = false;


    @Override
    public void initLayoutParams() {
        super.initLayoutParams();

        // bind this root layout.
        setContentView(R.layout.activity_invalidate_goods);

        // Message 90000 rebinds the list and message 10 deletes the item carried in msg.obj, both
        // locally and on the server; any other code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 90000:
                        bindCartList();
                        break;
                    // Messages of this kind are queued by the clear-all loop, so each deletion
                    // runs after the loop has already taken the item out of cartList. The item
                    // object itself travels in msg.obj, so the list index no longer matters.
                    case 10://删除数据
                        removeCartItem((ItemShopCart) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };

        // Each response is handed to the 90000 message instead of touching the adapter directly.
        presenter = new ResponseHandler<SIList<ItemShopCart>>(//
                new TypeToken<SIList<ItemShopCart>>() {
                }.getType()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, SIList<ItemShopCart> scroll) {
                // The page that failed is asked for again by the next bottom pull.
                if (loadingMore) {
                    cartList.setStart(cartList.getStart() - 1);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, SIList<ItemShopCart> bean) {
                // Code 0 is the only result that changes cartList. Example: on a bottom pull with
                // 10 items held and 10 returned, the list grows to 20; on a top pull the response
                // object itself becomes cartList.
                if (bean != null && bean.getCode() == 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    if (loadingMore) {
                        cartList.getList().addAll(bean.getList());
                    } else {
                        cartList = bean;
                    }
                    handler.sendEmptyMessage(90000);
                } else if (bean != null && bean.getCode() == 24) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.empty_shopcart_list);
                } else {
                    // Any other code is shown through ErrorMessageManager, and a null response is
                    // dropped without any message.
                    if (bean != null) {
                        ErrorMessageManager.getInstance(null).showError(InvalidationGoodsActivity.this, bean.getCode(), bean.getMsg());
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

            }
        };
    }

    @Override
    public void handleIntent(Intent it) {
        super.handleIntent(it);
        if (it != null) {
            // Uses the same key as initArguments and onSaveInstanceState, so an intent-supplied
            // list and a restored list end up in the same field.
            cartList = (SIList<ItemShopCart>) it.getSerializableExtra(SIList.class.getSimpleName());
        }
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        super.initArguments(savedInstanceState);

        // A restored state brings back the list together with its paging start, so later refreshes
        // continue from the saved page.
        if (savedInstanceState != null) {
            cartList = (SIList<ItemShopCart>) savedInstanceState.getSerializable(SIList.class.getSimpleName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (outState != null) {
            outState.putSerializable(SIList.class.getSimpleName(), cartList);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {

        super.initView();

        listView = (MxxRefreshableListView) findViewById(R.id.aig_refreshable_listview);
        listView.setBottomEnabled(false);

        //init empty layout
        emptyLayout = (RelativeLayout) findViewById(R.id.el_empty_layout);
        emptyText = (SITextView) findViewById(R.id.el_empty_show);
        goButton = (SITextView) findViewById(R.id.el_go);
        // The top padding equals main_header_height, so the empty layout's content starts below
        // the header area.
        emptyLayout.setPadding(0, (int) getResources().getDimension(R.dimen.main_header_height), 0, 0);
    }

    @Override
    public void initListener() {

        super.initListener();

        setOnHeaderClickListener(new OnHeaderClickListener() {

            @Override
            public void onRightClick() {
                // The clear action does nothing when there is no list or the list is empty.
                if (cartList != null && !CommonUtils.isEmpty3(cartList.getList())) {
                    ConfirmDialog mConfirmDialog = new ConfirmDialog(
                            InvalidationGoodsActivity.this);
                    mConfirmDialog.setupDialog(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Removing at i and then stepping i back keeps the index on the
                            // element that slid into place. Example: with [A, B], A is removed at
                            // 0, i becomes -1 and then 0, and B is removed next. Null entries are
                            // skipped and remain in the list.
                            for (int i = 0; i < cartList.getList().size(); i++) {
                                if (cartList.getList().get(i) != null) {
                                    Message message = handler.obtainMessage(10);
                                    message.obj = cartList.getList().get(i);
                                    message.sendToTarget();
                                    cartList.getList().remove(i);
                                    i--;
                                }
                            }
                            // The rows are refreshed once after the loop rather than per item. The
                            // adapter is still null if the list was never bound.
                            if (cartAdapter != null) {
                                cartAdapter.notifyDataSetChanged();
                            }
                            // With every non-null item gone, this schedules the one-second close.
                            closeIfEmpty();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, "确定清空商品么？");
                    mConfirmDialog.show();
                }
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {

                int position = i - 1;
            }
        });

        listView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {
            @Override
            public void onRefreshStart() {
                // A top pull restarts paging at page 0 and marks the coming response to replace
                // the whole list.
                loadingMore = false;
                cartList.setStart(0);
            }

            @Override
            public void onRefreshUi() {
            }

            @Override
            public void onRefreshBackground() {
                // The background step of the pull uses the blocking request variant; its result
                // still arrives through presenter and message 90000.
                onPostCreateHook();
            }
        });


        listView.setOnBottomRefreshListener(new MxxRefreshableListView.OnBottomRefreshListener() {
            @Override
            public void onRefreshStart() {
                loadingMore = true;
                // Moves to the next page. If that request fails, presenter's onFailure steps start
                // back by one.
                cartList.setStart(cartList.getStart() + 1);
            }

            @Override
            public void onRefreshUi() {
            }

            @Override
            public void onRefreshBackground() {
                onPostCreateHook();
            }
        });

        // Clicks on goButton are handled in onClick, which opens the main activity.
        goButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();

        setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
        setHeaderTextRes(10001, R.string.invalidate_goods);
        setHeaderTextRes(10002, R.string.clear);

        // This is the first load, and onRefresh reads cartList.getStart(), so the list must
        // already be present from the intent or saved state.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The offset is the page number times the page size. Example: start 2 with a page size of
        // 10 asks for 10 items from offset 20. The last argument is the constant "2" in both
        // request methods.
        if (CurrentUser.user != null) {
            final String userID = CurrentUser.user.getUserID();
            OrdersManager
                    .getInstance()
                    .requestAsync(
                            "orders_get_car_list_second",
                            new String[]{userID, String.valueOf(cartList.getStart()
                                    * AppConfig.getInstance().getPageSize()),
                                    String.valueOf(AppConfig.getInstance().getPageSize()), "2"},
                            presenter);
        } else {
            // Without a signed-in user nothing is fetched, and the list from the intent or saved
            // state is bound as it is.
            bindCartList();
        }
    }

    @Override
    public void onPostCreateHook() {
        super.onPostCreateHook();

        // Sends the same request as onRefresh but through requestSync; with no user it does
        // nothing.
        if (CurrentUser.user != null) {
            OrdersManager
                    .getInstance()
                    .requestSync(
                            "orders_get_car_list_second",
                            new String[]{CurrentUser.user.getUserID(),
                                    String.valueOf(cartList.getStart() * AppConfig.getInstance().getPageSize()),
                                    String.valueOf(AppConfig.getInstance().getPageSize()), "2"}, presenter);
        }
    }

    private void bindCartList() {

        // With no items, the list is not bound; closeIfEmpty then closes the screen if the list
        // exists and is empty.
        if (cartList != null && !CommonUtils.isEmpty3(cartList.getList())) {
            // Sorted by buy type on every bind, before the adapter is created or given the list.
            Collections.sort(cartList.getList(),
                    new ShopCartBuyTypeComparator());
            if (cartAdapter == null) {
                cartAdapter = new CommonAdapter<ItemShopCart>(
                        this, R.layout.item_shop_cart_list, cartList.getList()) {

                    @Override
                    public void convert(final int position, ViewHolder helper,
                                        final ItemShopCart data) {
                        helper.findView(R.id.iscl_select_icon).setVisibility(View.GONE);
                        // Statuses 2 to 5 each show their own overlay icon on the row, and any
                        // other status hides it. Because every branch sets the visibility, a
                        // reused row view never keeps an icon from an earlier item.
                        if (data.getStatu() == 2) {
                            helper.findView(R.id.iscl_goods_status).setVisibility(View.VISIBLE);
                            ((ImageView) helper.findView(R.id.iscl_goods_status)).setImageResource(R.drawable.icon_sell_out);
                        } else if (data.getStatu() == 3) {
                            helper.findView(R.id.iscl_goods_status).setVisibility(View.VISIBLE);
                            ((ImageView) helper.findView(R.id.iscl_goods_status)).setImageResource(R.drawable.icon_out_of_date);
                        } else if (data.getStatu() == 4) {
                            helper.findView(R.id.iscl_goods_status).setVisibility(View.VISIBLE);
                            ((ImageView) helper.findView(R.id.iscl_goods_status)).setImageResource(R.drawable.icon_rush_out);
                        } else if (data.getStatu() == 5) {
                            helper.findView(R.id.iscl_goods_status).setVisibility(View.VISIBLE);
                            ((ImageView) helper.findView(R.id.iscl_goods_status)).setImageResource(R.drawable.icon_is_end);
                        } else {
                            helper.findView(R.id.iscl_goods_status).setVisibility(View.GONE);
                        }
                        // The rush-buy layout is hidden first, and only buy types 2 and 3 show it
                        // again. Buy type 1 instead shows the buy-type badge and hides the
                        // operation controls.
                        helper.findView(R.id.iscl_rush_buy_layout).setVisibility(View.GONE);
                        if (data.getBuyType() == 1) {
                            helper.findView(R.id.iscl_buy_type_layout).setVisibility(View.VISIBLE);
                            helper.findView(R.id.iscl_operation_layout).setVisibility(View.GONE);
                            helper.findView(R.id.iscl_buy_type).setBackgroundColor(InvalidationGoodsActivity.this.getResources().getColor(R.color.bg_808080));
                        } else {
                            helper.findView(R.id.iscl_buy_type_layout).setVisibility(View.GONE);
                            helper.findView(R.id.iscl_operation_layout).setVisibility(View.VISIBLE);
                            // Type 2 shows the rush label with a fixed remaining-time text, and
                            // type 3 shows the label without the time. Other types leave the rush
                            // layout hidden.
                            if (data.getBuyType() == 2) {
                                //限时类型
                                helper.findView(R.id.iscl_rush_buy_layout).setVisibility(View.VISIBLE);
                                ((TextView) helper.findView(R.id.iscl_rush_buy_label)).setText("限时抢购");
                                ((TextView) helper.findView(R.id.iscl_rush_buy_label)).setBackgroundColor(InvalidationGoodsActivity.this.getResources().getColor(R.color.bg_808080));
                                ((TextView) helper.findView(R.id.iscl_left_time)).setVisibility(View.VISIBLE);
                                ((TextView) helper.findView(R.id.iscl_left_time)).setText("剩余0分钟");
                            } else if (data.getBuyType() == 3) {
                                //限量类型
                                helper.findView(R.id.iscl_rush_buy_layout).setVisibility(View.VISIBLE);
                                ((TextView) helper.findView(R.id.iscl_rush_buy_label)).setText("限量抢购");
                                ((TextView) helper.findView(R.id.iscl_rush_buy_label)).setBackgroundColor(InvalidationGoodsActivity.this.getResources().getColor(R.color.bg_808080));
                                ((TextView) helper.findView(R.id.iscl_left_time)).setVisibility(View.GONE);
                            }
                        }

                        if (data.isFlag()) {
                            helper.findView(R.id.iscl_select_icon)
                                    .setSelected(true);
                        } else {
                            helper.findView(R.id.iscl_select_icon)
                                    .setSelected(false);
                        }
                        ImageLoader.getInstance()
                                .displayImage(data.getImage(),
                                        (ImageView) helper.findView(R.id.iscl_goods_pic));
                        ((TextView) helper.findView(R.id.iscl_goods_name))
                                .setText(data.getName());
                        ((TextView) helper.findView(R.id.iscl_count))
                                .setText(String.valueOf(data.getBuyNum()));
                        TextView originPriceTextView = (TextView) helper
                                .findView(R.id.iscl_origin_price);
                        TextView discountPriceTextView = (TextView) helper
                                .findView(R.id.iscl_discount_price);
                        // An empty, "0" or "0.00" discount price counts as no discount, so only
                        // the regular price is shown. Otherwise the regular price is struck
                        // through beside the discount price: for example, price 99 and disprice 79
                        // show a struck ￥99 next to ￥79.
                        if (CommonUtils.isEmpty3(data.getDisprice())
                                || "0".equals(data.getDisprice())
                                || "0.00".equals(data.getDisprice())) {
                            originPriceTextView.setVisibility(View.GONE);
                            discountPriceTextView.setText("￥" + data.getPrice());
                        } else {
                            originPriceTextView.setVisibility(View.VISIBLE);
                            originPriceTextView.setText("￥" + data.getPrice());
                            discountPriceTextView.setText("￥" + data.getDisprice());
                            originPriceTextView.getPaint().setFlags(
                                    Paint.STRIKE_THRU_TEXT_FLAG);
                        }

                        helper.findView(R.id.iscl_reduce).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                        helper.findView(R.id.iscl_plus).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                        // The dialog gets this activity as its listener plus the row's item and
                        // position, which come back unchanged in onDelete.
                        helper.findView(R.id.iscl_dustbin).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DeleteGoodsDialog dialog = new DeleteGoodsDialog(InvalidationGoodsActivity.this, InvalidationGoodsActivity.this);
                                        dialog.setItem(data, position);
                                        dialog.show();
                                    }
                                });
                    }
                };
                // The first bind attaches the adapter; later binds hand it the current list and
                // refresh the rows.
                listView.setAdapter(cartAdapter);
            } else {
                cartAdapter.setDatas(cartList.getList());
                cartAdapter.notifyDataSetChanged();
            }
        } else if (cartList != null && cartList.getList() != null) {
            // A present but empty list goes straight to closeIfEmpty and so finishes the screen
            // after one second. A null list, or a list whose getList is null, leaves the screen as
            // it is.
            closeIfEmpty();
        }
    }

    /**
     * 删除购物车里数据（本地及服务器端）
     */
    private void removeCartItem(ItemShopCart item) {
        // Without a user the server delete is still sent, with an empty user ID.
        String userID = "";
        if (CurrentUser.user != null) {
            userID = CurrentUser.user.getUserID();
        }

        ShopCartDao mShopCartDao = new ShopCartDao(this);
        // The local row, keyed by carID, is removed before the server request is made.
        mShopCartDao.delete(item.getCarID());

        deleteCartOnServer(userID, item.getCarID());
    }

    /**
     * 从服务器上删除
     */
    private void deleteCartOnServer(final String userID, final String carID) {
        //删除服务器上数据
        OrdersManager
                .getInstance()
                .requestAsync("orders_delete_car", new String[]{userID, carID},
                        new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
                        }.getType()) {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SIData<Void> data) {

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString, SIData<Void> data) {

                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

                            }
                        });
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {

            case R.id.el_go:
                CommonUtils.startMainActivity(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDelete(final ItemShopCart data, final int position) {
        // position must still match cartList's list. The item is deleted locally and on the
        // server, removed from the list by index, and the adapter is refreshed. closeIfEmpty then
        // ends the screen if that was the last item.
        removeCartItem(data);
        cartList.getList().remove(position);
        cartAdapter.notifyDataSetChanged();
        closeIfEmpty();
    }

    /**
     * 一秒后关闭当前界面
     */
    private void finishDelayed() {
        // Posted on the activity's handler, so the finish runs on that handler's thread after 1000
        // ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InvalidationGoodsActivity.this.finish();
            }
        }, 1000L);
    }

    private void closeIfEmpty() {
        // Needs a non-null cartList. Any remaining item puts the list back in view and hides the
        // empty layout.
        if (cartList.getList().isEmpty()) {
            finishDelayed();
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
