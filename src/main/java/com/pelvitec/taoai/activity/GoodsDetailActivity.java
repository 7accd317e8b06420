/*
 * Shows one goods item: the goods id comes from the launching intent or from saved state, then the
 * screen requests the item's details and similar items from the server and fills the views.
 * Network callbacks post message codes to a Handler, which does the binding, disables purchase on
 * failure and builds the purchase popup. The buy button and the cart button open the same
 * AddToCartPopup. The mode field, set on click, decides whether confirming opens
 * EnsureOrderActivity or sends the item to the cart service, stores the returned row in
 * ShopCartDao and broadcasts "ACTION_ADD_SHOPCART". Collect toggling, a flash-sale countdown that
 * refetches on expiry, guest browse history and a strip of similar items sit on the same goods
 * object. The cart receiver is registered in onCreate and unregistered in onDestroy, where the
 * countdown is also cancelled.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.ImageViewPagerAdapter2;
import com.pelvitec.app.listener.ItemClickListener;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.CountDownTimer;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.app.util.WindowUtils;
import com.pelvitec.i.widget.ImageNaviPager;
import com.pelvitec.i.widget.SINotifyingScrollView;
import com.pelvitec.i.widget.SIPagerSlidingViewStrip;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.taoai.AppCounters;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.dao.BrowseRecordDao;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.util.AnimationHelper;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.model.ItemBrowseRecord;
import com.pelvitec.taoai.model.ItemRecommend;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.ProductInfo;
import com.pelvitec.taoai.receiver.ShopCartBrocastReceiver;
import com.pelvitec.taoai.widget.popup.AddToCartPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 物品详情
 */
public class GoodsDetailActivity extends SIActivity
{
    /**
     * 立即购买
     */
    private SITextView buyButton;
    
    /**
     * 加入购物车
     */
    private ImageView addCartButton;
    
    /**
     * 详情页的显示模式,buyMode 为立即购买,cartMode为加入购物车
     */
    public int buyMode = 0, cartMode = 1;
    
    /**
     * 记录当前的模式
     */
    private int mode = buyMode;
    
    /**
     * 详情页的购物方式：0为普通,2为限时抢购
     */
    private int buyType = 0;
    
    /**
     * 配货属性购买提交界面
     */
    private AddToCartPopup addToCartPopup;
    
    /**
     * 物品基本数据类
     */
    private BaseGoods baseGoods;
    
    /**
     * 首页传递过来的数据类
     */
    private BaseHome baseHome;
    
    /**
     * 加载对话框
     */
    private LoadingDialog loadingDialog;
    
    /**
     * Image carousel for goods.getPics(); initView makes it a square as wide as the display.
     */
    private ImageNaviPager imageNaviPager;

    /**
     * 物品名称控件
     */
    private SITextView goodsNameView;

    /**
     * 商品描述
     */
    private SITextView goodsDescView;
    
    /**
     * 折扣价控件
     */
    private SITextView discountPriceView;
    
    /**
     * 原价控件和删除线
     */
    private SITextView originalPriceView;
    
    /**
     * 折扣量控件
     */
    private SITextView discountView;
    
    /**
     * 购买数量
     */
    private SITextView buyCountView;

    /**
     * 抢购剩余时间控件
     */
    private SITextView restTimeView;

    /**
     * 优惠信息和配送提示
     */
    private SITextView postageTipsView;

    /**
     * 退货说明提示
     */
    private SITextView returnDescView;

    /**
     * 抢购布局,在抢购活动正在进行时显示抢购倒计时:restTimeView ,否则隐藏
     */
    private LinearLayout rushLayout;

    // 商品数据显示部分
    private LinearLayout infoAreaLayout;

    /**
     * Horizontal strip of similar-item cards, filled by bindRecommend.
     */
    private SIPagerSlidingViewStrip pagerStrip;

    // 联想商品标签
    private SITextView interrelatedLabel;
    /**
     * At most one countdown runs at a time: bindGoodsInfo cancels the old one before starting
     * another, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Filled by CommonUtils.getPriceInfo in bindGoodsDetail before bindGoodsInfo reads it. Index 0
     * is used as the original price, 1 as the discounted price and 2 as the discount, both for
     * display and for the guest browse record.
     */
    private String[] prices;
    /**
     * Handler message 4 scrolls it back to the top.
     */
    private SINotifyingScrollView scrollView;

    /**
     * 搭配数据
     */
    private SIList<ItemRecommend> recommendList;

    /**
     * 商品详细信息
     */
    private Goods goods;

    /**
     * Each tab opens SubGoodsDetailActivity with a page index chosen in onClick.
     */
    private SITextView infoTab, detailTab, commentsTab;
    
    /**
     * 购物车监听广播接收器和意图过滤器
     */
    private ShopCartBrocastReceiver shopCartReceiver;
    /**
     * Matches the same action string that sendAddCartBroadcast sends, so this activity also
     * receives its own cart broadcasts.
     */
    private IntentFilter intentFilter;
    
    /**
     * The filter is built before registerShopCartReceiver runs, because the receiver is registered
     * with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ADD_SHOPCART");
        registerShopCartReceiver();
    }
    
    /**
     * This registration is paired with unregisterReceiver in onDestroy.
     */
    private void registerShopCartReceiver()
    {
        shopCartReceiver = new ShopCartBrocastReceiver(shopCartListener);
        this.registerReceiver(shopCartReceiver, intentFilter);
    }
    
    /**
     * 加入购物车回调
     */
    private ShopCartBrocastReceiver.ShopCartListener shopCartListener = new ShopCartBrocastReceiver.ShopCartListener()
    {
        
        @Override
        public void onItemAddedToCart(ItemShopCart shopCart)
        {
            
        }
    };

    /**
     * Builds the Handler, the detail presenter and the loading dialog. The dialog is created last,
     * but the presenter only touches it once a request starts, which happens later from initData.
     */
    @Override
    @SuppressLint("HandlerLeak")
    public void initLayoutParams()
    {
        super.initLayoutParams();
        setContentView(R.layout.activity_goods_detail);
        // Codes handled: 5 binds similar items (list in obj), 4 scrolls to the top, 90000 binds
        // details, 80000 builds the purchase popup and 10 disables both purchase buttons. Any
        // other code reaches default and is ignored.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg != null)
                {
                    switch (msg.what)
                    {
                    case 5:
                    {
                        // The unchecked cast relies on loadRecommend posting a
                        // SIList<ItemRecommend> under code 5.
                        recommendList = (SIList<ItemRecommend>)msg.obj;
                        bindRecommend();
                        break;
                    }
                    case 4:
                        scrollView.scrollTo(0, 0);
                        break;
                    case 90000:
                        // 详细信息
                        bindGoodsDetail();
                        break;
                    case 80000:
                        // 初始化配货属性弹窗
                        setupAddToCartPopup();
                        break;
                    case 10:
                        // 加载失败,禁用购买按钮
                        addCartButton.setEnabled(false);
                        buyButton.setEnabled(false);
                        break;
                    default:
                        break;
                    }
                }
            }
        };
        // The anonymous TypeToken subclass keeps the generic type SIData<Goods>, so the response
        // is parsed into that shape. The same presenter serves every onRefresh call.
        presenter = new ResponseHandler<SIData<Goods>>(new TypeToken<SIData<Goods>>()
        {
        }.getType())
        {

            @Override
            public void onStart()
            {
                loadingDialog.show();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, SIData<Goods> arg4)
            {
                loadingDialog.dismiss();
                // Disabling the buttons keeps the user from opening the purchase popup without
                // loaded data.
                handler.sendEmptyMessage(10);
                if (arg4 != null)
                {
                    // A failure that still carries a parsed body shows the server's code and
                    // message. Otherwise a generic long toast is shown.
                    ErrorMessageManager.getInstance(null).showError(GoodsDetailActivity.this, arg4.getCode(), arg4.getMsg());
                }
                else
                {
                    CommonUtils.showLongToast(GoodsDetailActivity.this, "加载失败");
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2, SIData<Goods> result)
            {
                loadingDialog.dismiss();
                // Code 0 means success. A null result or any other code disables the buttons, and
                // a server message is shown only when the result is non-null.
                if (result != null && result.getCode() == 0)
                {
                    // The goods object built from the intent, which holds only an id, is replaced
                    // here by the server's full object.
                    goods = result.getData();
                    handler.sendEmptyMessage(90000);
                    
                    //限时抢购
                    if (CommonUtils.isRushActive(goods) && CommonUtils.isLimitExceeded(goods))
                    {
                        buyType = 2;
                    }
                    else
                    {
                        buyType = 0;
                    }
                    goods.setBuyType(buyType);
                }
                else
                {
                    handler.sendEmptyMessage(10);
                    if (result != null)
                    {
                        ErrorMessageManager.getInstance(null).showError(GoodsDetailActivity.this, result.getCode(), result.getMsg());
                    }
                }
                
            }

            @Override
            public void onCancel()
            {
                
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                
            }

        };
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * 配置AddToCartPopup
     */
    private void setupAddToCartPopup()
    {
        // A new popup and new listeners are created on every detail bind, including the refetch
        // after a countdown ends, and replace the previous ones.
        addToCartPopup = new AddToCartPopup(this, goods);
        addToCartPopup.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Scales the root layout from 0.9 back to 1.0, the reverse of the shrink in
                // showPopupWithAnimation.
                AnimationHelper.scaleView(getRootLayout(), 0.9f, 1.0f, new Animator.AnimatorListener()
                {

                    @Override
                    public void onAnimationStart(Animator arg0)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0)
                    {
                        // The blur overlay is hidden and the window restored only when the
                        // grow-back animation ends, so the dimmed state lasts for the whole
                        // animation.
                        blurView.setVisibility(View.GONE);
                        WindowUtils.restoreWindow(GoodsDetailActivity.this);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0)
                    {
                    }
                });
            }
        });
        addToCartPopup.setCartListener(new AddToCartPopup.CartListener()
        {
            @Override
            public void onAddToCart(ProductInfo productInfo)
            {
                // 点击确定按钮，传输数据
                if (mode == buyMode)
                {
                    // 正常购买
                    Intent intent = new Intent();
                    intent.setClass(GoodsDetailActivity.this, EnsureOrderActivity.class);
                    // Extras are keyed by class simple name. "from" = 1 is passed along with the
                    // chosen product and the goods.
                    intent.putExtra(ProductInfo.class.getSimpleName(), productInfo);
                    intent.putExtra(Goods.class.getSimpleName(), goods);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }
                else if (mode == cartMode)
                {
                    // 加入购物车
                    String userid = "";
                    // Looks for existing local cart rows with the same product id, goods id, user
                    // id and buyType. A guest is looked up with user id "".
                    ShopCartDao shopCartDao = new ShopCartDao(GoodsDetailActivity.this);
                    if (CurrentUser.user != null)
                    {
                        userid = CurrentUser.user.getUserID();
                    }
                    List<ItemShopCart> list = shopCartDao.findItems(productInfo.getProductID(),goods.getGoodsID(),userid,buyType);
                    // With no matching row, the chosen quantity is sent unchanged.
                    if (list == null || list.isEmpty())
                    {
                    }
                    else
                    {
                        if (list.size() == 1)
                        {
                            // For a guest, the stored quantity is added to the chosen one. For
                            // example, 2 already in the local cart plus 3 chosen sends 5.
                            // addToCart later deletes the old row and inserts the returned one,
                            // leaving a single row. A logged-in user's quantity is not changed
                            // here.
                            if (CurrentUser.user == null)//本地
                            {
                                int localNum = productInfo.getBuyNum();
                                productInfo.setBuyNum(Integer.parseInt(list.get(0).getBuyNum()) + localNum);
                            }
                           
                        }
                        else
                        {
                            // When more than one row matches, only a stack trace is printed, and
                            // the quantity is left as chosen.
                            try
                            {
                                throw new Exception("result's size is wrong");
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    addToCart(productInfo);
                }
            }
        });
    }

    /**
     * Both extras set the goods id. When both are present, BaseHome's conf wins because it is
     * applied second. Goods is created only if needed. If neither extra is present and goods was
     * never set, goods stays null and initData loads nothing.
     */
    @Override
    public void handleIntent(Intent intent)
    {
        super.handleIntent(intent);
        if (intent != null)
        {
            baseGoods = (BaseGoods)intent.getSerializableExtra(BaseGoods.class.getSimpleName());
            baseHome = (BaseHome)intent.getSerializableExtra(BaseHome.class.getSimpleName());
            if (baseGoods != null)
            {
                if (goods == null)
                {
                    goods = new Goods();
                }
                goods.setGoodsID(baseGoods.getGoodsID());
            }
            if (baseHome != null)
            {
                if (goods == null)
                {
                    goods = new Goods();
                }
                goods.setGoodsID(baseHome.getConf());
            }
        }
    }

    /**
     * Restores the same two objects from saved state, with the same precedence as handleIntent.
     */
    @Override
    protected void initArguments(Bundle savedInstanceState)
    {
        super.initArguments(savedInstanceState);
        if (savedInstanceState != null)
        {
            baseGoods = (BaseGoods)savedInstanceState.getSerializable(BaseGoods.class.getSimpleName());
            baseHome = (BaseHome)savedInstanceState.getSerializable(BaseHome.class.getSimpleName());
            if (baseGoods != null)
            {
                if (goods == null)
                {
                    goods = new Goods();
                }
                goods.setGoodsID(baseGoods.getGoodsID());
            }
            if (baseHome != null)
            {
                if (goods == null)
                {
                    goods = new Goods();
                }
                goods.setGoodsID(baseHome.getConf());
            }
        }
    }

    /**
     * Only the two launch objects are saved, not the loaded Goods, so a recreated activity
     * rebuilds goods from the id and fetches it again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (outState != null)
        {
            if (baseGoods != null)
            {
                outState.putSerializable(BaseGoods.class.getSimpleName(), baseGoods);
            }
            if (baseHome != null)
            {
                outState.putSerializable(BaseHome.class.getSimpleName(), baseHome);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView()
    {
        super.initView();
        scrollView = (SINotifyingScrollView)findViewById(R.id.agd_scrollView);
        buyButton = (SITextView)findViewById(R.id.agd_buy);
        addCartButton = (ImageView)findViewById(R.id.agd_add_shop_cart);
        imageNaviPager = (ImageNaviPager)findViewById(R.id.agd_image_navi);
        // The display width is used for both width and height, which makes the carousel square.
        imageNaviPager.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.getInstance().getDisplay().getWidth(), AppConfig
            .getInstance().getDisplay().getWidth()));
        goodsNameView = (SITextView)findViewById(R.id.agd_goods_name);
        goodsDescView = (SITextView)findViewById(R.id.agd_goods_desc);
        discountPriceView = (SITextView)findViewById(R.id.agd_discountPrice);
        originalPriceView = (SITextView)findViewById(R.id.agd_originalPrice);
        discountView = (SITextView)findViewById(R.id.agd_discount);
        buyCountView = (SITextView)findViewById(R.id.agd_buy_count);
        rushLayout = (LinearLayout)findViewById(R.id.agd_rush_layout);
        restTimeView = (SITextView)findViewById(R.id.agd_rush_rest_time);
        postageTipsView = (SITextView)findViewById(R.id.agd_preference_tips);
        returnDescView = (SITextView)findViewById(R.id.agd_return_desc);
        buyButton.setFocusable(true);
        buyButton.setFocusableInTouchMode(true);
        buyButton.requestFocus();
        // Views for the similar-items section come from separately named ids (fr_ prefix), unlike
        // the agd_ ids of the detail views.
        pagerStrip = (SIPagerSlidingViewStrip)findViewById(R.id.fr_extra_layout);
        interrelatedLabel = (SITextView)findViewById(R.id.fr_detail_label);
        infoTab = (SITextView)findViewById(R.id.agd_info);
        detailTab = (SITextView)findViewById(R.id.agd_detail);
        commentsTab = (SITextView)findViewById(R.id.agd_comments);
        infoAreaLayout = (LinearLayout)findViewById(R.id.agd_info_area);
    }

    @Override
    public void initListener()
    {
        super.initListener();
        setOnHeaderClickListener(new OnHeaderClickListener()
        {
            @Override
            public void onRightClick()
            {
                // Collecting requires a logged-in user. A guest gets a toast and is sent to
                // LoginActivity.
                if (CurrentUser.user == null)
                {
                    CommonUtils.showLongToast(GoodsDetailActivity.this, (getResources().getString(
                        R.string.first_login)));
                    Intent toLoginIntent = new Intent();
                    toLoginIntent.setClass(GoodsDetailActivity.this, LoginActivity.class);
                    startActivity(toLoginIntent);
                }
                else
                {
                    // An is_colloct value of 1 means collected, so the tap toggles to the opposite
                    // state.
                    if (goods.getIs_colloct() == 1)
                    {
                        cancelCollectGoods();
                    }
                    else
                    {
                        collectGoods();
                    }
                }
            }

            @Override
            public void onLeftClick()
            {
                finish();
            }

            @Override
            public void onCenterClick()
            {
                
            }
        });
        buyButton.setOnClickListener(this);
        addCartButton.setOnClickListener(this);
        infoTab.setOnClickListener(this);
        detailTab.setOnClickListener(this);
        commentsTab.setOnClickListener(this);
    }
    
    /**
     * The flag and the header icon change before the request is sent, so the UI updates
     * immediately. The request sends the user id and then the goods id, and only a successful
     * response shows a toast.
     */
    private void collectGoods()
    {
        goods.setIs_colloct(1);
        updateCollectButton();
        if (CurrentUser.user != null)
        {
            UserManager.getInstance().requestAsync("user_collect_goods", new String[] {CurrentUser.user.getUserID(), goods.getGoodsID()},
                new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {}.getType()) {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
                        SIData<Void> arg4) {}
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2, SIData<Void> result) {
                        if (result != null && result.getCode() == 0)
                        {
                            CommonUtils.showLongToast(GoodsDetailActivity.this,"已收藏！");
                        }
                        else if (result != null)
                        {
                            ErrorMessageManager.getInstance(null).showError(GoodsDetailActivity.this, result.getCode(),
                                result.getMsg());
                        }
                        
                    }
                    @Override
                    public void onStart() {}
                    @Override
                    public void onCancel() {}
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {}
                });
        }
    }
    
    /**
     * The mirror of collectGoods. It clears the flag and icon first, then sends the same two
     * arguments to the delete endpoint.
     */
    private void cancelCollectGoods()
    {
        goods.setIs_colloct(0);
        updateCollectButton();
        if (CurrentUser.user != null)
        {
            UserManager.getInstance().requestAsync("user_del_collect_goods", new String[] {CurrentUser.user.getUserID(), goods.getGoodsID()},
                new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {}.getType()) {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
                        SIData<Void> arg4) {}
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2, SIData<Void> result) {
                        if (result != null && result.getCode() == 0)
                        {
                            CommonUtils.showLongToast(GoodsDetailActivity.this,"已取消收藏！");
                        }
                        else if (result != null)
                        {
                            ErrorMessageManager.getInstance(null).showError(GoodsDetailActivity.this, result.getCode(),
                                result.getMsg());
                        }
                        
                    }
                    @Override
                    public void onStart() {}
                    @Override
                    public void onCancel() {}
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {}
                });
        }
    }

    @Override
    public void initData()
    {
        super.initData();
        // Header slots 10000, 10001 and 10002 are the back arrow, the title and the collect icon.
        // Slot 10002 is the view updateCollectButton toggles.
        setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
        setHeaderTextRes(10001, R.string.goods_detail_title);
        setHeaderImageRes(10002, R.drawable.selector_collected);
        if (CurrentUser.user == null)
        {
            getHeaderImage(10002).setSelected(false);
        }
        initCollectState();
        // Details and similar items are requested only when handleIntent or initArguments already
        // created goods, because both requests read goods.getGoodsID().
        if (goods != null)
        {
            onRefresh();
            loadRecommend();
        }
    }
    
    private void initCollectState()
    {
        
    }

    /**
     * 添加购物车
     */
    private void addToCart(ProductInfo productInfo)
    {
        // Guests send an empty user id, matching the id used for local cart rows.
        String userid = "";
        if (CurrentUser.user != null)
        {
            userid = CurrentUser.user.getUserID();
        }
        // 加入购物车
        String attr = "";
        if (!CommonUtils.isEmpty3(productInfo.getColor()))
        {
            attr += (" 颜色：" + productInfo.getColor());
        }
        if (!CommonUtils.isEmpty3(productInfo.getFormat()))
        {
            attr += (" 规格：" + productInfo.getFormat());
        }
        if (!CommonUtils.isEmpty3(productInfo.getSize()))
        {
            attr += (" 大小：" + productInfo.getSize());
        }
        attr = attr.trim();
        // Captured as final so the response callback can repeat the local lookup with the same
        // product.
        final String productID = productInfo.getProductID();
        // Positional arguments: user id, goods id, quantity, buyType, product id, the attribute
        // text and an empty last field.
        OrdersManager.getInstance().requestAsync("orders_add_car_second",
            new String[] {userid, goods.getGoodsID(), String.valueOf(productInfo.getBuyNum()), String.valueOf(buyType),
                productInfo.getProductID(), attr, ""},
            new ResponseHandler<SIData<ItemShopCart>>(new TypeToken<SIData<ItemShopCart>>()
            {
            }.getType())
            {
                @Override
                public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
                    SIData<ItemShopCart> arg4)
                {
                    
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2, SIData<ItemShopCart> result)
                {
                    if (result != null && result.getCode() == 0)
                    {
                        // The badge grows by one per successful add, whatever the quantity.
                        AppCounters.cartBadgeCount++;

                        CommonUtils.showLongToast(GoodsDetailActivity.this, "已添加到购物车");
                        String userid = "";
                        if (CurrentUser.user != null)
                        {
                            userid = CurrentUser.user.getUserID();
                        }
                        // The returned row is tagged with the same user id used for lookups, ""
                        // for guests, so later findItems calls match it.
                        result.getData().setUserId(userid);
                        ShopCartDao shopCartDao = new ShopCartDao(GoodsDetailActivity.this);
                        List<ItemShopCart> oldItems = shopCartDao.findItems(productID, goods.getGoodsID(), userid, buyType);
                        // An existing single row is deleted by its carID before the new row is
                        // inserted. This keeps one local row per product, goods, user and buyType.
                        if (oldItems != null && oldItems.size() == 1)
                        {
                            shopCartDao.delete(oldItems.get(0).getCarID());
                        }
                        shopCartDao.insert2(result.getData());
                        // 发送广播,通知购物车已更新
                        sendAddCartBroadcast();
                    }

                }

                @Override
                public void onCancel()
                {
                }

                @Override
                public void onStart()
                {
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
                {
                }
            });
    }

    /**
     * 发送购物车广播
     */
    private void sendAddCartBroadcast()
    {
        // The action has to match the filter built in onCreate for ShopCartBrocastReceiver
        // instances to receive it.
        Intent intent = new Intent();
        intent.setAction("ACTION_ADD_SHOPCART");
        sendBroadcast(intent);
    }

    /**
     * Requires goods to be non-null. It is called from initData and again when a flash-sale
     * countdown ends, and results arrive in the presenter built in initLayoutParams.
     */
    @Override
    public void onRefresh()
    {
        super.onRefresh();
        
        String userid = "";
        if (CurrentUser.user != null)
        {
            userid = CurrentUser.user.getUserID();
        }
        GoodsManager.getInstance().requestAsync("goods_get_detail_second", new String[] {goods.getGoodsID(), userid}, presenter);
    }

    private void loadRecommend()
    {
        // Success with code 0 hands the list to the Handler under code 5. Failure posts code 90002
        // with the Throwable in obj.
        GoodsManager.getInstance().requestAsync("goods_get_resemble", new String[] {goods.getGoodsID()},
            new ResponseHandler<SIList<ItemRecommend>>(new TypeToken<SIList<ItemRecommend>>()
            {
            }.getType())
            {
                @Override
                public void onCancel()
                {
                    
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
                    SIList<ItemRecommend> arg4)
                {
                    Message msg = handler.obtainMessage(90002);
                    msg.obj = arg2;
                    msg.sendToTarget();
                }

                @Override
                public void onStart()
                {
                    
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2, SIList<ItemRecommend> mRecommend)
                {
                    if (mRecommend != null && mRecommend.getCode() == 0)
                    {
                        Message msg = new Message();
                        msg.obj = mRecommend;
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }
                    else if (mRecommend != null)
                    {
                        ErrorMessageManager.getInstance(null).showError(GoodsDetailActivity.this, mRecommend.getCode(),
                            mRecommend.getMsg());
                    }
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
                {

                }

            });
    }
    
    /**
     * 更新Collect Button的状态
     */
    private void updateCollectButton()
    {
        // Only the value 1 selects the icon. Any other value shows it as not collected.
        if (goods.getIs_colloct() == 1)
        {
            getHeaderImage(10002).setSelected(true);
        }
        else
        {
            getHeaderImage(10002).setSelected(false);
        }
    }

    /**
     * 绑定物品详细数据的显示
     */
    private void bindGoodsDetail()
    {
        // Runs from Handler code 90000 after a successful detail fetch.
        if (goods != null)
        {
            // 物品描述和发货描述
            if (!CommonUtils.isEmpty3(goods.getPostage_desc()))
            {
                postageTipsView.setText(goods.getPostage_desc());
            }
            if (!CommonUtils.isEmpty3(goods.getReturn_desc()))
            {
                returnDescView.setText(goods.getReturn_desc());
            }
            // 判断价格状态,开启或禁用购买按钮
            float originalPrice = 0;
            prices = CommonUtils.getPriceInfo(goods);
            if (originalPrice == 0 && !CommonUtils.isEmpty3(prices[0]))
            {
                originalPrice = Float.parseFloat(prices[0]);
            }
            if (goods.getIs_sale() == 0 || originalPrice == 0)
            {
                addCartButton.setEnabled(false);
                buyButton.setEnabled(false);
            }
            else
            {
                addCartButton.setEnabled(true);
                buyButton.setEnabled(true);
            }
            updateCollectButton();
            // Tapping a picture opens ZoomPictureActivity at that index with the full list. The
            // cast requires getPics() to hold an ArrayList at runtime.
            ImageViewPagerAdapter2 adapter = new ImageViewPagerAdapter2(this, goods.getPics());
            adapter.setItemClickListener(new ItemClickListener()
            {
                
                @Override
                public void onItemClick(View view, int position)
                {
                    Intent intent = new Intent();
                    intent.setClass(GoodsDetailActivity.this, ZoomPictureActivity.class);
                    intent.putExtra("current", position);
                    intent.putStringArrayListExtra("pics", (ArrayList<String>)goods.getPics());
                    startActivity(intent);
                }
            });
            imageNaviPager.setAdapter(adapter);
            bindGoodsInfo();
            // 隐藏详细数据栏
            hideInfoArea();
            // 初始化配货属性弹窗
            handler.sendEmptyMessage(80000);

            // 添加浏览历史
            if (CurrentUser.user == null && goods.getPics() != null)
            {
                ItemBrowseRecord browseRecord = new ItemBrowseRecord();
                browseRecord.setGoodsID(goods.getGoodsID());
                // A guest's record has no server lookID; the goods id (one row per goods) stands in,
                // so the history screen can delete it.
                browseRecord.setLookID(goods.getGoodsID());
                browseRecord.setName(goods.getGoodsName());
                browseRecord.setPrice(prices[0]);
                browseRecord.setDisprice(prices[1]);
                browseRecord.setDiscount(prices[2]);
                browseRecord.setImageUrl(goods.getPics().size() > 0 ? goods.getPics().get(0) : "");
                browseRecord.setSellCount(goods.getSellCount());
                browseRecord.setTime(CommonUtils.today());
                browseRecord.setUserId("");
                BrowseRecordDao browseRecordDao = new BrowseRecordDao(this);
                browseRecordDao.saveBrowseRecord(browseRecord);
            }
        }
    }

    /**
     * 显示物品信息
     */
    private void bindGoodsInfo()
    {
        if (!CommonUtils.isEmpty3(goods.getGoodsName()))
        {
            goodsNameView.setVisibility(View.VISIBLE);
            goodsNameView.setText(goods.getGoodsName());
        }
        else
        {
            goodsNameView.setVisibility(View.GONE);
        }
        if(!CommonUtils.isEmpty3(goods.getGoodsDesc()))
        {
            goodsDescView.setVisibility(View.VISIBLE);
            goodsDescView.setText(goods.getGoodsDesc());
        }
        else
        {
            goodsDescView.setVisibility(View.GONE);
        }
        // A non-empty discounted price shows the discounted price, the struck-through original
        // price and the discount followed by the fold mark. Otherwise only goods.getPrice() is
        // shown, and the other two views are hidden.
        if (prices != null)
        {
            if (!CommonUtils.isEmpty3(prices[1]))
            {
                discountPriceView.setText("￥" + prices[1]);
                originalPriceView.setText("￥" + prices[0]);
                discountView.setText(prices[2] + "折");
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                discountPriceView.setText("￥" + goods.getPrice());
                discountView.setVisibility(View.GONE);
                originalPriceView.setVisibility(View.GONE);
            }
        }
        buyCountView.setText(goods.getSellCount() + "人已购买");
        // 抢购物品
        if (CommonUtils.isLimitExceeded(goods) && CommonUtils.isRushActive(goods)
            && CommonUtils.hasRushSeconds(goods))
        {
            rushLayout.setVisibility(View.VISIBLE);
            // rushSec is in seconds and is converted to milliseconds, so "3600" gives 3,600,000.
            // The four parts returned fill the four placeholders of R.string.rest_time.
            String[] diff = TimeUtils.splitDayHourMinSec(Long.parseLong(goods.getRushSec()) * 1000);
            restTimeView.setText(getResources().getString(R.string.rest_time, diff[0], diff[1], diff[2], diff[3]));
            // Cancelling first stops repeated binds from stacking timers that would all update
            // restTimeView and all refetch at the end.
            if (countDownTimer != null)
            {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // Ticks every 1000 ms, each time reformatting the remaining milliseconds.
            countDownTimer = new CountDownTimer(Long.parseLong(goods.getRushSec()) * 1000, 1000)
            {
                @Override
                public void onTick(long arg0)
                {
                    String[] diff = TimeUtils.splitDayHourMinSec(arg0);
                    restTimeView.setText(getResources().getString(R.string.rest_time, diff[0], diff[1], diff[2],
                        diff[3]));
                }

                @Override
                public void onFinish()
                {
                    restTimeView.setText(getResources().getString(R.string.rest_time, "0", "00", "00", "00"));
                    // Refetching when the sale ends recomputes buyType and rebinds, which hides
                    // the rush layout once the rush checks stop passing.
                    onRefresh();
                }
            };
            countDownTimer.start();
        }
        else
        // 普通商品和已结束的抢购
        {
            rushLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏物品参数信息
     */
    private void hideInfoArea()
    {
        // Hides the parameter area once details are bound. It is called only after goods is set.
        if (goods != null)
        {
            infoAreaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from Handler code 5. With a null list nothing changes, and with an empty list the strip
     * and its label are hidden.
     */
    private void bindRecommend()
    {
        if (recommendList != null && recommendList.getList() != null)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            interrelatedLabel.setText(R.string.interrelated_goods);
            pagerStrip.setListener(new SIPagerSlidingViewStrip.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    if (recommendList != null && recommendList.getList() != null)
                    {
                        // A card opens another GoodsDetailActivity with the item under the
                        // BaseGoods key. handleIntent casts it back to BaseGoods, so list items
                        // must be of that type.
                        Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
                        intent.putExtra(BaseGoods.class.getSimpleName(), (Serializable)recommendList.getList().get(position));
                        startActivity(intent);
                    }
                }
            });
            // Each card is 1/2.5 of the display width, so a 1080 px display gives 432 px cards
            // with square images.
            int ivThemeWidth = (int)(AppConfig.getInstance().getDisplay().getWidth() / 2.5f);
            List<View> views = new ArrayList<View>();
            if (!recommendList.getList().isEmpty())
            {
                for (int i = 0; i < recommendList.getList().size(); i++)
                {
                    View themeItem = inflater.inflate(R.layout.item_overflow_combo, null);

                    TextView price = (TextView)themeItem.findViewById(R.id.ioc_extra_price);
                    TextView disprice = (TextView)themeItem.findViewById(R.id.ioc_extra_disprice);
                    TextView discount = (TextView)themeItem.findViewById(R.id.ioc_extra_discount);
                    TextView desription = (TextView)themeItem.findViewById(R.id.ioc_extra_description);
                    ImageView image = (ImageView)themeItem.findViewById(R.id.ioc_extra_image);
                    image.setLayoutParams(new LinearLayout.LayoutParams(ivThemeWidth, ivThemeWidth));
                    themeItem.setLayoutParams(new LinearLayout.LayoutParams(ivThemeWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // An empty discounted price, or a discount of "0" or "0.00", counts as no
                    // discount: only the price is shown, and the struck price and discount views
                    // are hidden.
                    if (CommonUtils.isEmpty3(recommendList.getList().get(i).getDisprice())
                        || "0".equals(recommendList.getList().get(i).getDiscount())
                        || "0.00".equals(recommendList.getList().get(i).getDiscount()))
                    {
                        disprice.setText("￥" + recommendList.getList().get(i).getPrice());
                        price.setVisibility(View.GONE);
                        discount.setVisibility(View.GONE);
                    }
                    else
                    {
                        price.setText("￥" + recommendList.getList().get(i).getPrice());
                        disprice.setText("￥" + recommendList.getList().get(i).getDisprice());
                        discount.setText(recommendList.getList().get(i).getDiscount() + "折");
                        price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    desription.setText(recommendList.getList().get(i).getGoodsDesc());
                    if (!CommonUtils.isEmpty3(recommendList.getList().get(i).getImage()))
                    {
                        // The image is loaded only for a non-empty URL. Otherwise the layout's
                        // default stays.
                        ImageLoader.getInstance().displayImage(recommendList.getList().get(i).getImage(), image);
                    }

                    views.add(themeItem);
                }
                pagerStrip.setViews(views);
            }
            else
            {
                pagerStrip.setVisibility(View.GONE);
                interrelatedLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops onFinish from calling onRefresh after the activity is gone.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Unregisters the receiver registered in onCreate.
        this.unregisterReceiver(shopCartReceiver);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // The detail and comments tabs shift their page index by one depending on whether goods
        // has detail text. For example, with no detail text, comments opens page 1 instead of 2
        // and detail opens page 0, the same page as the info tab.
        switch (v.getId())
        {
        case R.id.agd_detail:
        {
            // 商品简单描述和商品介绍文字二选一显示
            if (!CommonUtils.isEmpty3(goods.getDetail()))
            {
                openSubDetail(1);
            }
            else
            {
                openSubDetail(0);
            }
            break;
        }
        case R.id.agd_info:
        {
            openSubDetail(0);
            break;
        }
        case R.id.agd_comments:
        {
            if (!CommonUtils.isEmpty3(goods.getDetail()))
            {
                openSubDetail(2);
            }
            else
            {
                openSubDetail(1);
            }
            break;
        }
        case R.id.agd_add_shop_cart:
        {
            // 弹出配货和属性选择
            mode = cartMode;
            showPopupWithAnimation();
            break;
        }
        case R.id.agd_buy:
        {
            // 弹出配货和属性选择
            mode = buyMode;
            showPopupWithAnimation();
            break;
        }
        default:
            break;
        }
    }

    /**
     * 详细页
     */
    private void openSubDetail(int pos)
    {
        Intent intent = new Intent();
        intent.setClass(this, SubGoodsDetailActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra(Goods.class.getSimpleName(), goods);
        startActivity(intent);
    }

    /**
     * 带动画显示popup
     */
    private void showPopupWithAnimation()
    {
        // Until the first detail bind has built the popup, taps on buy and cart do nothing.
        if (addToCartPopup == null)
        {
            return;
        }
        // The window is prepared before the shrink, and WindowUtils.restoreWindow runs after the popup
        // closes.
        WindowUtils.dimWindow(GoodsDetailActivity.this);
        // Shrinks the root layout from 1.0 to 0.9 and shows the blur overlay when the animation
        // starts. The popup is shown at once, without waiting for the animation to end.
        AnimationHelper.scaleView(getRootLayout(), 1.0f, 0.9f, new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator arg0)
            {
                // 显示蒙板
                blurView.setVisibility(View.VISIBLE);
                blurView.blurRootView();
            }

            @Override
            public void onAnimationRepeat(Animator arg0)
            {
            }

            @Override
            public void onAnimationEnd(Animator arg0)
            {
            }

            @Override
            public void onAnimationCancel(Animator arg0)
            {
            }
        });
        addToCartPopup.show();
    }
    
}
