/*
 * Shows one rush-buy event: an ad header with an optional description and time, above a two-column
 * goods list. The event arrives from the intent or saved state as an ItemDiscount. Its active ID
 * is sent in the "goods_get_taoai_limitbug_active_second" request by onRefresh (async) or
 * onPostCreateHook (blocking). The shared presenter stores a successful response in activityInfo
 * and posts message 90000, and the handler then runs bindActivityInfo to fill the header and the
 * list. Tapping a row other than the header opens GoodsDetailActivity for that goods item.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIList;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.ItemDiscount;
import com.pelvitec.taoai.model.ItemRushLimitCount;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.TwoColRefreshableListView;

import java.io.Serializable;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class LimitCountRushBuyActivity extends SIActivity {

    /**
     * 抢购的基本属性
     */
    private ItemDiscount discount;
    /**
     * 抢购活动列表及抢购的广告信息
     */
    private SIList<ItemRushLimitCount> activityInfo;
    /**
     * 主界面RefreshablelistView
     */
    private TwoColRefreshableListView listView;
    /**
     * 头部广告
     */
    private ImageView adImage;
    /**
     * 抢购活动的描述信息
     */
    private SITextView descText;
    /**
     * 抢购活动的时间
     */
    private SITextView timeText;
    /**
     * 商品列表的广告条
     */
    private View headerView;

    @Override
    public void initLayoutParams() {
        super.initLayoutParams();

        // bind this root layout.
        setContentView(R.layout.activity_limit_count_rush_buy);

        // Only message 90000 leads to work here: it binds the latest activityInfo. The 90001 and
        // 90002 messages that the presenter sends fall through to default.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 90000:
                        bindActivityInfo();
                        break;
                    default:
                        break;
                }
            }
        };

        presenter = new ResponseHandler<SIList<ItemRushLimitCount>>(//
                new TypeToken<SIList<ItemRushLimitCount>>() {
                }.getType()) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, SIList<ItemRushLimitCount> itemRushLimitCountSIList) {
                handler.sendEmptyMessage(90002);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, SIList<ItemRushLimitCount> bean) {
                // Code 0 replaces activityInfo wholesale before the rebind is posted. Any other
                // code goes to ErrorMessageManager, and a null response is dropped without a
                // message.
                if (bean != null && bean.getCode() == 0) {
                    LimitCountRushBuyActivity.this.activityInfo = bean;
                    handler.sendEmptyMessage(90000);
                } else {
                    if (bean != null) {
                        ErrorMessageManager
                                .getInstance(null)
                                .showError(LimitCountRushBuyActivity.this,
                                        bean.getCode(), bean.getMsg());
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(90001);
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
            // Uses the same key as initArguments and onSaveInstanceState, so the event is found
            // under one name whether it came from the intent or from a restored state.
            discount = (ItemDiscount) it.getSerializableExtra(ItemDiscount.class
                    .getSimpleName());
        }
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        super.initArguments(savedInstanceState);

        if (savedInstanceState != null) {
            discount = (ItemDiscount) savedInstanceState
                    .getSerializable(ItemDiscount.class.getSimpleName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (outState != null) {
            outState.putSerializable(ItemDiscount.class.getSimpleName(), discount);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {

        super.initView();

        listView = (TwoColRefreshableListView) findViewById(R.id.altrb_listview);
        listView.setBottomEnabled(false);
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
                finish();
            }

            @Override
            public void onCenterClick() {
            }
        });

        listView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {
            @Override
            public void onRefreshStart() {
            }

            @Override
            public void onRefreshUi() {
            }

            @Override
            public void onRefreshBackground() {
                // The background step of the top pull runs the blocking request; its result still
                // goes through presenter and message 90000.
                onPostCreateHook();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {

                // The header row is recognised by view identity. Every other row uses the position
                // i as an index into activityInfo's list, and that item is passed to
                // GoodsDetailActivity under the BaseGoods class name.
                if (!(headerView == view)) {
                    Intent goodsIntent = new Intent(
                            LimitCountRushBuyActivity.this,
                            GoodsDetailActivity.class);
                    goodsIntent.putExtra(BaseGoods.class.getSimpleName(),
                            (Serializable) activityInfo.getList().get(i));
                    startActivity(goodsIntent);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
        // discount must be non-null here, even though onRefresh and onPostCreateHook check it for
        // null.
        setHeaderText(10001,
                discount.getTitle());

        // initialing the header view
        headerView = LayoutInflater
                .from(LimitCountRushBuyActivity.this).inflate(
                        R.layout.header_limit_time_rush_buy, null);
        adImage = (ImageView) headerView.findViewById(R.id.altrb_ad);
        timeText = (SITextView) headerView
                .findViewById(R.id.altrb_activity_time);
        // The ad's width is the screen width, and its height is that width divided by 2.2068965.
        // Example: a screen 1080 px wide gives 1080 / 2.2068965 ≈ 489.4, which is truncated to
        // 489.
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) adImage
                .getLayoutParams();
        // If the inflated view has no layout params yet, new LinearLayout params are made;
        // otherwise the existing ones are resized in place.
        if (imgParams == null) {
            imgParams = new LinearLayout.LayoutParams(AppConfig.getInstance().getScreenParams().getWidth(),
                    (int) (AppConfig.getInstance().getScreenParams().getWidth() / 2.2068965f));
        } else {
            imgParams.width = AppConfig.getInstance().getScreenParams().getWidth();
            imgParams.height = (int) (AppConfig.getInstance().getScreenParams().getWidth() / 2.2068965f);
        }
        adImage.setLayoutParams(imgParams);
        descText = (SITextView) headerView
                .findViewById(R.id.altrb_activity_description);
        // Description and time start hidden and are shown in bindActivityInfo only when the response
        // has them.
        descText.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        // The header is attached before the first request, so the ad, description and time views
        // exist when bindActivityInfo fills them.
        listView.addHeaderView(headerView);

        onRefresh();
    }

    @Override
    public void onRefresh() {

        super.onRefresh();
        // With no discount, no request is sent and the screen keeps only its empty header.
        if (discount != null) {
            GoodsManager
                    .getInstance()
                    .requestAsync("goods_get_taoai_limitbug_active_second",
                            new String[]{discount.getActiveID()}, presenter);
        }
    }

    @Override
    public void onPostCreateHook() {
        super.onPostCreateHook();
        if (discount != null) {
            GoodsManager
                    .getInstance()
                    .requestSync("goods_get_taoai_limitbug_active_second",
                            new String[]{discount.getActiveID()}, presenter);
        }
    }

    private void bindActivityInfo() {

        // Nothing is bound until a response with a non-null list has arrived. The ad image is
        // loaded from the response, and the description and time each appear only when they are
        // non-empty.
        if (activityInfo != null && activityInfo.getList() != null) {
            ImageLoader.getInstance().displayImage(
                    activityInfo.getActiveImage(), adImage);
            if (CommonUtils.isEmpty3(activityInfo.getActiveDesc())) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setVisibility(View.VISIBLE);
                descText.setText(activityInfo.getActiveDesc());
            }
            if (CommonUtils.isEmpty3(activityInfo.getActiveTime())) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(activityInfo.getActiveTime());
            }
            // The whole response list replaces whatever the list view showed before.
            listView.setDatas(activityInfo.getList());
        }
    }

}
