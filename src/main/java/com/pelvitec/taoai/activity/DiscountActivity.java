/*
 * Shows a refreshable list of discount activities loaded by the "goods_get_taoai_active_second"
 * request, with a banner image as the list header and a footer, and opens a different screen for
 * each tapped entry according to its list type. The presenter's success callback stores the reply
 * in discounts and posts message 90000 to handler, whose handleMessage calls bindDiscounts to set
 * the banner and fill the adapter. initData adds the header and footer and starts the first
 * asynchronous load, and a pull from the top reloads through onPostCreateHook with a synchronous
 * request. The discounts field is shared by the click handler and bindDiscounts, and each
 * successful reply replaces it whole.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.model.ItemDiscount;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.util.CommonUtils;

import java.io.Serializable;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class DiscountActivity extends SIActivity
{
	private MxxRefreshableListView listView;
	private ImageView headerImage;
	/**
	 * Created on the first successful bind and refilled in place afterwards, so setAdapter runs
	 * only once.
	 */
	private CommonAdapter<ItemDiscount> adapter;
	/**
	 * Latest reply with code 0, read by both bindDiscounts and the item click handler.
	 */
	private SIList<ItemDiscount> discounts;
	/**
	 * Set once in initData by computeImageWidth and used when convert builds new item image layout
	 * params.
	 */
	private int imageWidth=0;//列表项图片宽度
	@Override
	public void initLayoutParams()
	{
		super.initLayoutParams();
		// A Handler built without a looper uses the looper of the thread running initLayoutParams;
		// only 90000 is acted on here, so the 90001 from onFinish and the 90002 from onFailure
		// fall through to default.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					bindDiscounts();
					break;
				default:
					break;
				}
			}

		};
		// The anonymous TypeToken subclass passes the full generic type SIList<ItemDiscount> to
		// ResponseHandler, which a plain class literal can't express.
		presenter = new ResponseHandler<SIList<ItemDiscount>>(new TypeToken<SIList<ItemDiscount>>() {}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse, SIList<ItemDiscount> response)
			{

				handler.sendEmptyMessage(90002);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawResponse, SIList<ItemDiscount> response) {
				// Only code 0 counts as data; a non-zero code shows the server's message through
				// ErrorMessageManager and keeps the current list, and a null response does
				// nothing.
				if (response != null && response.getCode() == 0) {
					discounts=response;
					handler.sendEmptyMessage(90000);
				} else if (response != null) {
					ErrorMessageManager.getInstance(null).showError(DiscountActivity.this, response.getCode(), response.getMsg());
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				handler.sendEmptyMessage(90001);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes)
			{
				
			}

		};
		setContentView(R.layout.activity_discount);
	}

	@Override
	public void handleIntent(Intent intent)
	{
		super.handleIntent(intent);
	}

	@Override
	public void initView()
	{
		super.initView();
		listView = (MxxRefreshableListView) findViewById(R.id.ad_refreshable_listview);
		// Only the top pull-to-refresh is used; the request takes no paging arguments.
		listView.setBottomEnabled(false);
	}

	@Override
	public void initListener()
	{
		super.initListener();
		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick()
			{}

			@Override
			public void onLeftClick()
			{
				DiscountActivity.this.finish();
			}

			@Override
			public void onCenterClick()
			{}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions 0 and 1 and the position at list size + 3 are not discount rows, and
				// every other position maps to list index position - 2, so with 5 discounts
				// position 2 opens index 0 and position 8 is ignored.
				if (position==0||position==1||position==discounts.getList().size()+3) {
					return;
				}
				//判断活动是否结束
				long end=Long.parseLong(discounts.getList().get(position-2).getEndtime())*1000L;
				if (TimeUtils.compareWithNow(end)==-1) {
					CommonUtils.showLongToast(DiscountActivity.this, "活动已结束");
					return;
				}
				Intent intent=new Intent();
				// listType picks the target: 1 opens goods detail with a Goods holding only the
				// conf value as its ID, 2 and 4 both open LimitCountRushBuyActivity, 3 passes the
				// item under the BaseHome key to WebMovementActivity, 5 and 6 open the brand and
				// combo screens, and any other type does nothing.
				switch (discounts.getList().get(position-2).getListType()) {
				case 1:
					Goods goods=new Goods();
					goods.setGoodsID(discounts.getList().get(position-2).getConf());
					intent.setClass(DiscountActivity.this, GoodsDetailActivity.class);
					// The extra is keyed by the simple name of BaseGoods although its value is a
					// Goods.
					intent.putExtra(BaseGoods.class.getSimpleName(), goods);
					startActivity(intent);
					break;
				case 2:
					intent.putExtra(ItemDiscount.class.getSimpleName(), (Serializable) discounts.getList().get(position-2));
					intent.setClass(DiscountActivity.this,LimitCountRushBuyActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent.putExtra(BaseHome.class.getSimpleName(), (Serializable) discounts.getList().get(position-2));
					intent.setClass(DiscountActivity.this, WebMovementActivity.class);
					startActivity(intent);
					break;
				case 4://限量抢购
					intent.putExtra(ItemDiscount.class.getSimpleName(), (Serializable) discounts.getList().get(position-2));
					intent.setClass(DiscountActivity.this,LimitCountRushBuyActivity.class);
					startActivity(intent);
					break;
				case 5://品牌特卖
					intent.putExtra(ItemDiscount.class.getSimpleName(), (Serializable) discounts.getList().get(position-2));
					intent.setClass(DiscountActivity.this,BrandSpecialPerActivity.class);
					startActivity(intent);
					break;
				case 6://超值套餐
					intent.putExtra(ItemDiscount.class.getSimpleName(), (Serializable) discounts.getList().get(position-2));
					intent.setClass(DiscountActivity.this,OverflowComboActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		listView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {

			@Override
			public void onRefreshStart()
			{

			}

			@Override
			public void onRefreshUi()
			{

			}

			@Override
			public void onRefreshBackground()
			{
				// Reloads through onPostCreateHook, whose synchronous request reports to the same
				// presenter, so the list is rebound through message 90000 just like the first
				// load.
				onPostCreateHook();
			}
		});
	}

	@Override
	public void initData()
	{
		super.initData();
		// Slot 10000 holds the back arrow, which onLeftClick in initListener ties to finish, and
		// slot 10001 holds the title.
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, R.string.discount_title);
		// Runs before the first load starts, so imageWidth is already set when convert reads it.
		computeImageWidth();
		View header = LayoutInflater.from(this).inflate(R.layout.header_discount, null);
		headerImage = (ImageView) header.findViewById(R.id.ad_image);
		LinearLayout.LayoutParams headerImageParams = (LinearLayout.LayoutParams) headerImage.getLayoutParams();
		if (headerImageParams == null) {
			// The banner is as wide as the screen, with height width / 3.368421; a 1080-pixel
			// width gives (int) 320.625 = 320.
			headerImageParams = new LinearLayout.LayoutParams(AppConfig.getInstance().getScreenParams().getWidth(), (int) (AppConfig.getInstance().getScreenParams().getWidth() / 3.368421f));
		} else {
			headerImageParams.width = AppConfig.getInstance().getScreenParams().getWidth();
			headerImageParams.height = (int) (AppConfig.getInstance().getScreenParams().getWidth() / 3.368421f);
		}
		headerImage.setLayoutParams(headerImageParams);
		// The header must be added before the first setAdapter call in bindDiscounts. The click
		// offsets above assume it is there.
		listView.addHeaderView(header);
		View footer = LayoutInflater.from(this).inflate(R.layout.footer_discount, null);
		listView.addFooterView(footer);
		// Starts the asynchronous first load, and nothing is bound until the reply posts message
		// 90000.
		onRefresh();
	}
	/*
	 * 计算列表项图片宽度：屏幕宽度减去左边距和常规边距
	 */
	private void computeImageWidth() {
		int frame_sep= (int) getResources().getDimension(R.dimen.frame_margin_normal);
		int info_left_sep=(int)DensityUtil.dip2px(this, 20.0F);
		// Example: a 1080-pixel screen, 60 pixels returned for the 20dp inset and a 30-pixel frame
		// margin give imageWidth 1080 - 60 - 30 = 990.
		imageWidth=(AppConfig.getInstance().getScreenParams().getWidth()-info_left_sep-frame_sep);
	
	}
	@Override
	public void onRefresh()
	{
		super.onRefresh();
		// Asynchronous load with no arguments; the reply goes to presenter, which posts to
		// handler.
		GoodsManager.getInstance().requestAsync("goods_get_taoai_active_second", new String[] {}, presenter);
	}

	@Override
	public void onPostCreateHook()
	{
		super.onPostCreateHook();
		// The same request made synchronously, called from the top-refresh background callback.
		GoodsManager.getInstance().requestSync("goods_get_taoai_active_second", new String[] {}, presenter);
	}

	private void bindDiscounts()
	{
		// Does nothing until a reply with a non-null list has been stored.
		if (discounts != null && discounts.getList() != null) {
			ImageLoader.getInstance().displayImage(discounts.getActiveImage(), headerImage);
			if (adapter==null) {
				// The first bind builds the adapter over the reply's list and attaches it to the
				// view; later binds reuse it.
				adapter=new CommonAdapter<ItemDiscount>(this, R.layout.item_discount_list, discounts.getList()) {
					@Override
					public void convert(int position, ViewHolder helper, ItemDiscount data)
					{
						ImageView imageView = (ImageView) helper.findView(R.id.idl_image);
						RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
						if (imageViewParams == null) {
							// New params size the image to imageWidth with height imageWidth /
							// 2.2068965, e.g. 990 gives (int) 448.6 = 448; params already set by
							// the layout get the full screen width instead.
							imageViewParams = new RelativeLayout.LayoutParams(imageWidth,
									(int) (imageWidth / 2.2068965f));
						} else {
							imageViewParams.width = AppConfig.getInstance().getScreenParams().getWidth();
							imageViewParams.height = (int) (AppConfig.getInstance().getScreenParams().getWidth() / 2.2068965f);
						}
						imageView.setLayoutParams(imageViewParams);
						ImageLoader.getInstance().displayImage(data.getImage(), imageView);
						//判断活动是否结束
						if (TimeUtils.compareWithNow(Long.parseLong(data.getEndtime())*1000L)==1) {
							((ImageView) helper.findView(R.id.idl_status)).setVisibility(View.GONE);
						}else {
							((ImageView) helper.findView(R.id.idl_status)).setVisibility(View.VISIBLE);
							((ImageView) helper.findView(R.id.idl_status)).setImageResource(R.drawable.icon_is_end);
						}
					}
				};
				listView.setAdapter(adapter);
			}else {
				// clear followed by addAll replaces every row with the new reply's list, while the
				// adapter already attached to the view stays in place.
				adapter.clear();
				adapter.addAll(discounts.getList());
				adapter.notifyDataSetChanged();
			}
		}
	}
}
