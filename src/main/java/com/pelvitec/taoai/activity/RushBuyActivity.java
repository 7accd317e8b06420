/*
 * Shows a pull-to-refresh list of limited-time rush-buy goods, split into a current section with a
 * live countdown and an upcoming section with a start time. A request for
 * goods_get_limitbug_active goes to the presenter, whose success callback stores the
 * LimitTimeRushBuy response and messages the handler. The handler then flattens the response into
 * rushItems with two synthetic header rows, restarts the countdown timer, and binds or refreshes
 * the adapter. The type 2 header row hands its CountDownView to the timer through a shared field.
 * Item clicks map list positions back onto the two response lists to open a goods detail page.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.CountDownTimer;
import com.pelvitec.i.widget.CountDownView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.BaseRush;
import com.pelvitec.taoai.model.LimitTimeRushBuy;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The anonymous Handler created in initLayoutParams holds a reference to this activity, and lint's
 * warning about that is suppressed here.
 */
@SuppressLint("HandlerLeak")
public class RushBuyActivity extends SIActivity {

    /**
     * Only top pull-to-refresh is used; bottom loading is switched off in initView.
     */
    private MxxRefreshableListView refreshableListView;

    private int paddingPx = 0;

    private int marginPx = 0;
    
    /**
     * Side length in pixels of each square product image; it is computed once in initLayoutParams
     * and applied to every row in convert.
     */
    private int imageSizePx = 0;
    
    /**
     * At most one timer runs at a time: showRushItems replaces it on each refresh and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    
    /**
     * Flattened rows in display order: a type 2 header, the current activities, a type 3 header,
     * then the upcoming ones. The same list object is refilled on every refresh.
     */
    private List<BaseRush> rushItems;
    
    private CommonAdapter<BaseRush> rushAdapter;
    
    /**
     * Set only when convert binds the type 2 header row, so it stays null until that row has been
     * drawn once.
     */
    private CountDownView countDownView;
    
    /**
     * Holds the last response whose code was 0. It is read by showRushItems, the click listener
     * and the type 3 header row.
     */
    private LimitTimeRushBuy limitTimeRushBuy;
    
    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        setContentView(R.layout.activity_rush_buy);
        // getDimension returns a float pixel value, and the int cast truncates it.
        paddingPx = (int) getResources().getDimension(R.dimen.frame_padding_normal);
        marginPx = (int) getResources().getDimension(R.dimen.frame_margin_normal);
        // Splits the screen width, minus padding on both sides and one margin, into two equal
        // columns. Example: width 1080, padding 24, margin 12 gives (1080 - 48 - 12) / 2 = 510 px,
        // with integer division dropping any odd pixel.
        imageSizePx = (AppConfig.getInstance().getDisplay().getWidth() - (paddingPx * 2) - marginPx) / 2;
        // A Handler built without a looper binds to the creating thread's looper, so showRushItems
        // runs on that thread even when the response arrives from a background refresh.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Only onSuccess sends 90000, and only after storing limitTimeRushBuy. The
                    // 90001 and 90002 codes from cancel and failure reach the default branch,
                    // which does nothing.
                    case 90000:
                        
                        showRushItems();
                        
                        break;
                    
                    default:
                        break;
                }
            };
        };
        // The TypeToken gives the presenter the type into which it parses the response body. This
        // must be built before onRefresh is first called from initData.
        presenter = new ResponseHandler<LimitTimeRushBuy>(
                new TypeToken<LimitTimeRushBuy>() {}.getType()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(90001);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, LimitTimeRushBuy p) {
                handler.sendEmptyMessage(90002);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2, LimitTimeRushBuy p) {
                // A code of 0 marks a usable response. A null result is silently ignored, and any
                // other code is passed to the error manager with this activity as context.
                if (p != null && p.getCode() == 0) {
                    limitTimeRushBuy = p;
                    handler.sendEmptyMessage(90000);
                } else if (p != null) {
                    ErrorMessageManager.getInstance(null).showError(RushBuyActivity.this, p.getCode(), null);
                }
            }

        };

    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public void initView() {
        super.initView();
        refreshableListView = (MxxRefreshableListView) findViewById(R.id.arb_refreshable_listview);
        // Turning off the bottom edge leaves only the top pull-to-refresh, which fits a list that
        // is loaded in one request with no paging.
        refreshableListView.setBottomEnabled(false);
    }

    @Override
    public void initListener() {
        super.initListener();
        setOnHeaderClickListener(new OnHeaderClickListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                // The left header button acts as back and closes this screen.
                RushBuyActivity.this.finish();
            }

            @Override
            public void onCenterClick() {
            }
        });

        refreshableListView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {

            @Override
            public void onRefreshStart() {
            }

            @Override
            public void onRefreshUi() {
            }

            @Override
            public void onRefreshBackground() {
                // Reuses the synchronous request from onPostCreateHook, whose result comes back
                // through the same presenter and handler as the initial async load.
                onPostCreateHook();
            }
        });
        
        refreshableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 come before the data: the list view's own header row, then the
                // "rushing" header (rushItems' first entry). Position 2 + activitieslist size is
                // the "upcoming" header, so no header opens a detail page. Example: with 3 current
                // items, positions 2..4 are current items, 5 is the header, and 6 onward index
                // activelist from 0.
                if (position < 2 || position - 2 == limitTimeRushBuy.getActivitieslist().size()) {
                    return;
                }
                BaseRush rush = null;
                if ((position - 2) < limitTimeRushBuy.getActivitieslist().size()) {
                    rush = limitTimeRushBuy.getActivitieslist().get(position - 2);
                } else {
                    int index = position - 3 - limitTimeRushBuy.getActivitieslist().size();
                    rush = limitTimeRushBuy.getActivelist().get(index);
                }
                // Type 1 rows are upcoming activities, so tapping one only shows a toast saying
                // buying has not started.
                if (rush.getType() == 1) {
                    CommonUtils.showLongToast(RushBuyActivity.this, "未开抢");
                } else if (Integer.parseInt(rush.getLimit_num()) <= Integer.parseInt(rush.getLimit_buy_num())) {
                    CommonUtils.showLongToast(RushBuyActivity.this, "已抢完");
                } else {
                    Intent intent = new Intent(RushBuyActivity.this, GoodsDetailActivity.class);
                    // The detail screen reads the item under the key BaseGoods' simple class name,
                    // even though the object passed is a BaseRush.
                    intent.putExtra(BaseGoods.class.getSimpleName(), rush);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Sets the header's back-arrow image and the rush-buy title text.
        setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
        setHeaderTextRes(10001, R.string.rush_buy);
        // The first load is asynchronous; later pull-to-refresh loads go through onPostCreateHook
        // instead.
        onRefresh();
    }
    
    @Override
    public void onRefresh() {
        super.onRefresh();
        GoodsManager.getInstance().requestAsync("goods_get_limitbug_active", new String[] {}, presenter);
    }
    
    @Override
    public void onPostCreateHook() {
        super.onPostCreateHook();
        // Same endpoint and presenter as onRefresh, but called synchronously because it runs from
        // the refresh background callback.
        GoodsManager.getInstance().requestSync("goods_get_limitbug_active", new String[] {}, presenter);
    }

    /**
     * Does nothing while no successful response is stored, leaving rushItems as it was, possibly
     * null. The list is cleared in place so the adapter, which holds this same list, sees the new
     * contents after notifyDataSetChanged.
     */
    private void buildRushItems() {
        if (limitTimeRushBuy != null) {
            if (rushItems == null) {
                rushItems = new ArrayList<BaseRush>();
            }
            rushItems.clear();
            
            // A header row is a BaseRush with only its type set; convert draws type 2 and type 3
            // as section titles.
            BaseRush rush = new BaseRush();
            rush.setType(2);
            rushItems.add(rush);
            rushItems.addAll(limitTimeRushBuy.getActivitieslist());
            
            rush = new BaseRush();
            rush.setType(3);
            rushItems.add(rush);
            rushItems.addAll(limitTimeRushBuy.getActivelist());
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Cancelling stops further ticks from touching countDownView after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    
    @SuppressLint("ResourceAsColor")
    private void showRushItems() {
        buildRushItems();
        if (rushItems != null) {
            
            // Cancels the previous timer so two timers never update the same countDownView after a
            // refresh.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The end value is parsed as seconds and multiplied by 1000. Example: "3600" gives
            // 3,600,000.
            countDownTimer = new CountDownTimer(Long.parseLong(limitTimeRushBuy.getActivitiesend()) * 1000, 1000) {
                
                @Override
                public void onTick(long millisUntilFinished) {
                    // The timer may start before the type 2 header row has been bound, and ticks
                    // before then are skipped.
                    if (countDownView != null) {
                        countDownView.updateText(millisUntilFinished);
                    }
                }
                
                @Override
                public void onFinish() {
                    if (countDownView != null) {
                        // Resets the header countdown display once the timer reaches zero.
                        countDownView.resetText();
                    }
                }
            };
            countDownTimer.start();
            
            // The adapter is created once and bound to rushItems. Later refreshes only notify it,
            // since buildRushItems() refills that same list.
            if (rushAdapter == null) {
                rushAdapter = new CommonAdapter<BaseRush>(this, R.layout.item_rush_buy_list, rushItems) { 
                    
                    // Binds a product row. It must undo header-row visibility first because the
                    // list view may recycle a header view for a product row.
                    private void bindRushItem(ViewHolder helper, BaseRush rushItem) {
                        helper.findView(R.id.irbl_title_layout).setVisibility(View.GONE);
                        helper.findView(R.id.irbl_conten_layout).setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(rushItem.getImage(),(ImageView) helper.findView(R.id.irbl_image));
                        ((TextView) helper.findView(R.id.irbl_goodsDescription)).setText(rushItem.getDetail());
                        
                        TextView disprice = (TextView) helper.findView(R.id.irbl_discountPrice);
                        TextView price = (TextView) helper.findView(R.id.irbl_originalPrice);
                        TextView discount = (TextView) helper.findView(R.id.irbl_discount);
                        
                        // An empty value, "0" or "0.00" counts as no discount, so only the plain
                        // price is shown. Any other value shows the discounted price, the
                        // struck-through original price and the discount followed by 折.
                        if(CommonUtils.isEmpty3(rushItem.getDiscount()) || "0".equals(rushItem.getDiscount()) || "0.00".equals(rushItem.getDiscount())){
                            //没有折扣
                            disprice.setText("￥" + rushItem.getPrice());
                            price.setVisibility(View.GONE);
                            discount.setVisibility(View.GONE);
                        } else {
                            //有折扣
                            price.setVisibility(View.VISIBLE);
                            discount.setVisibility(View.VISIBLE);
                            disprice.setText("￥" + rushItem.getDisprice());
                            price.setText("￥" + rushItem.getPrice());
                            discount.setText(new StringBuilder(rushItem.getDiscount()).append("折").toString());
                            price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
                        }
                            
                        ((TextView) helper.findView(R.id.irbl_salesVolume)).setText(getResources().getString(R.string.has_rush_buy, rushItem.getLimit_buy_num()));
                        // A current item that has reached its purchase limit gets a sold-out
                        // badge, and an upcoming item always gets an upcoming badge. Each case
                        // sets visibility explicitly because views are recycled.
                        if (rushItem.getType() == 0) {
                            if (Integer.parseInt(rushItem.getLimit_num()) <= Integer.parseInt(rushItem.getLimit_buy_num())) {
                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_has_rush, (ImageView) helper.findView(R.id.irbl_image_status));
                                helper.findView(R.id.irbl_image_status).setVisibility(View.VISIBLE);
                            } else {
                                helper.findView(R.id.irbl_image_status).setVisibility(View.GONE);
                            }
                        } else if (rushItem.getType() == 1) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_be_rush, (ImageView) helper.findView(R.id.irbl_image_status));
                            helper.findView(R.id.irbl_image_status).setVisibility(View.VISIBLE);
                        }
                    }
                    
                    @Override
                    public void convert(int position, ViewHolder helper, BaseRush rushItem) {
                        if (rushItem != null) {
                            // Every product row gets a square image of imageSizePx; header rows
                            // also set it, though their content layout is hidden.
                            RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(imageSizePx, imageSizePx);
                            helper.findView(R.id.irbl_image).setLayoutParams(imageLp);
                            switch (rushItem.getType()) {
                                case 0:
                                    //正在抢购
                                    bindRushItem(helper, rushItem);
                                    // Current items show the purchased count, while upcoming ones
                                    // hide it.
                                    helper.findView(R.id.irbl_salesVolume).setVisibility(View.VISIBLE);
                                    break;
                                    
                                case 1:
                                    //即将抢购
                                    bindRushItem(helper, rushItem);
                                    helper.findView(R.id.irbl_salesVolume).setVisibility(View.GONE);
                                    break;
                                    
                                case 2:
                                    //正在抢购（标题行）
                                    helper.findView(R.id.irbl_title_layout).setVisibility(View.VISIBLE);
                                    helper.findView(R.id.irbl_conten_layout).setVisibility(View.GONE);
                                    
                                    TextView status = (TextView) helper.findView(R.id.irbl_status);
                                    TextView label = (TextView) helper.findView(R.id.irbl_label);
                                    TextView datetime = (TextView) helper.findView(R.id.irbl_datetime);
                                    // Stores this row's view in the shared field so the running
                                    // timer's ticks update the visible countdown.
                                    countDownView = (CountDownView) helper.findView(R.id.irbl_count_view);
                                    
                                    datetime.setVisibility(View.GONE);
                                    countDownView.setVisibility(View.VISIBLE);
                                    countDownView.setPaddings(0, 0, 0, 0);
                                    // These setters are given color resource ids rather than
                                    // resolved color values.
                                    countDownView.setTextColor(R.color.text_color_red_fc125e);
                                    countDownView.setGapColor(R.color.text_color_black_383c3c);
                                    countDownView.setTextBackground(R.color.translate_color);
                                    
                                    status.setText(R.string.rushing_buy);
                                    label.setText(R.string.distance_over);

                                    break;
                                    
                                case 3:
                                    //即将抢购（标题行）
                                    helper.findView(R.id.irbl_title_layout).setVisibility(View.VISIBLE);
                                    helper.findView(R.id.irbl_conten_layout).setVisibility(View.GONE);
                                    
                                    TextView status1 = (TextView) helper.findView(R.id.irbl_status);
                                    TextView label1 = (TextView) helper.findView(R.id.irbl_label);
                                    TextView datetime1 = (TextView) helper.findView(R.id.irbl_datetime);
                                    CountDownView cView = (CountDownView) helper.findView(R.id.irbl_count_view);
                                    
                                    datetime1.setVisibility(View.VISIBLE);
                                    cView.setVisibility(View.GONE);
                                    
                                    status1.setText(R.string.be_rush_buy);
                                    label1.setText(R.string.next_time);
                                    // The upcoming header shows activestart from the stored
                                    // response as its next start time.
                                    datetime1.setText(limitTimeRushBuy.getActivestart());
                                    
                                    break;
                                    
                                default:
                                    break;
                            }
                        }
                    }
                };
                // The adapter is attached only on the first successful load.
                refreshableListView.setAdapter(rushAdapter);
            } else {
                // Later loads have already refilled rushItems through buildRushItems, so a
                // data-changed notice redraws the rows.
                rushAdapter.notifyDataSetChanged();
            }
        }
    }
}
