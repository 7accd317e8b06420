/*
 * Shows courier tracking for one order. The Order comes from the launching intent or a restored
 * bundle, and its courier name and number fill two text views. Its tracking URL is then posted to,
 * and the JSON reply is parsed into an ExpressInfo. A reply with an accepted status is drawn as a
 * list that has a single footer. The refresh header button repeats the request, and the order is
 * saved back under the same key it is read from.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.app.presenter.BaseHttp;
import com.pelvitec.app.presenter.JsonHelper;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.ExpressInfo;
import com.pelvitec.taoai.model.ExpressProgress;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.util.CommonUtils;

import org.apache.http.Header;

public class PhyDistributionActivity extends SIActivity {

	private SITextView nameText;
	private SITextView numberText;
	private ListView listView;

	/**
	 * Stays null when neither the intent nor the bundle carries it; then no text is filled and no
	 * request is made. The key everywhere is the simple name of the Order class.
	 */
	private Order order = null;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_phy_distribution);
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (null != intent) {
			this.order = (Order) intent.getSerializableExtra(Order.class
					.getSimpleName());
		}
	}

	@Override
	protected void initArguments(Bundle bundle) {
		super.initArguments(bundle);
		if (null != bundle) {
			this.order = (Order) bundle.getSerializable(Order.class
					.getSimpleName());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (null != outState) {
			// Lets a recreated activity get the same order back through initArguments.
			outState.putSerializable(Order.class.getSimpleName(), this.order);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void initView() {
		super.initView();
		nameText = (SITextView) findViewById(R.id.apd_name);
		numberText = (SITextView) findViewById(R.id.apd_number);
		listView = (ListView) findViewById(R.id.apd_listview);
	}

	@Override
	public void initListener() {
		super.initListener();
		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {
				// The right header button is a refresh icon; it re-runs the tracking request.
				fetchExpressInfo();
			}

			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderTextRes(10001, R.string.phy_distribution_info);
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderImageRes(10002, R.drawable.icon_refresh);

		// With no order only the header is set up; the text views keep their layout content.
		if (null == order) {
			return;
		}

		nameText.setText(order.getExpress_name());
		numberText.setText(order.getExpress_no());

		fetchExpressInfo();
	}

	public void fetchExpressInfo() {
		if (null == order) {
			return;
		}

		// An empty tracking URL skips the request, so whatever the list shows stays as it is.
		if (CommonUtils.isEmpty3((Object) order.getExpress_url())) {
			return;
		}
		// A new client is made per call, so each refresh press starts its own request, and each
		// accepted reply replaces the adapter.
		BaseHttp tao = new BaseHttp();
		tao.postJson(order.getExpress_url(), new BaseJsonHttpResponseHandler<ExpressInfo>() {

			@Override
			protected ExpressInfo parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return parseExpressInfo(rawJsonData, isFailure);
			}

			protected ExpressInfo parseExpressInfo(String rawJsonData,
					boolean isFailure) throws Throwable {
				// The whole body is parsed into ExpressInfo whether or not it is a failure body,
				// because isFailure is not looked at.
				ExpressInfo response = JsonHelper.fromJson(rawJsonData,
						ExpressInfo.class);
				return response;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ExpressInfo response) {
				handleFailure(statusCode, headers, throwable, rawJsonData,
						response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ExpressInfo response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			// Failures are ignored, so the list keeps its earlier rows.
			public void handleFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ExpressInfo response) {
			}

			public void handleSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ExpressInfo response) {
				// Only non-null replies with status not 0 and errCode not 5 are drawn; e.g. status
				// 3 with errCode 0 is shown, while status 0 is dropped whatever its errCode.
				if (null != response && response.getStatus() != 0
						&& response.getErrCode() != 5) {
					showExpressInfo(response);
				}
			}

		});
	}

	private void showExpressInfo(final ExpressInfo info) {
		if (null == info) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(this);

		// 添加footer到listview末尾的代码，注意一定要放在setAdapter前面
		if (listView.getFooterViewsCount() == 0) {
			View footerView = inflater.inflate(
					R.layout.footer_phy_distribution_list, null);
			listView.addFooterView(footerView);
		}
		CommonAdapter<ExpressProgress> adapterList = new CommonAdapter<ExpressProgress>(
				this, R.layout.item_phy_distribution_list, info.getData()) {
			@Override
			public void convert(int position, ViewHolder helper,
					ExpressProgress data) {
				// With status 3 the first row uses the header layout and later rows use the plain
				// layout; any other status uses the plain layout for all rows. Each branch sets
				// both visibilities because list rows are reused.
				if (info.getStatus() == 3) {
					if (position == 0) {
						helper.findView(R.id.ipdl_header_layout).setVisibility(
								View.VISIBLE);
						helper.findView(R.id.ipdl_content_layout)
								.setVisibility(View.GONE);
						((TextView) helper.findView(R.id.ipdl_header_content))
								.setText(data.getContext());
						((TextView) helper.findView(R.id.ipdl_header_time))
								.setText(data.getTime());
					} else {
						helper.findView(R.id.ipdl_header_layout).setVisibility(
								View.GONE);
						helper.findView(R.id.ipdl_content_layout)
								.setVisibility(View.VISIBLE);
						((TextView) helper.findView(R.id.ipdl_content))
								.setText(data.getContext());
						((TextView) helper.findView(R.id.ipdl_time))
								.setText(data.getTime());
					}
				} else {
					helper.findView(R.id.ipdl_header_layout).setVisibility(
							View.GONE);
					helper.findView(R.id.ipdl_content_layout).setVisibility(
							View.VISIBLE);
					((TextView) helper.findView(R.id.ipdl_content)).setText(data
							.getContext());
					((TextView) helper.findView(R.id.ipdl_time)).setText(data
							.getTime());
				}

				// 最后一个去掉分割线
				if (position == info.getData().size() - 1) {
					helper.findView(R.id.ipdl_diviver)
							.setVisibility(View.GONE);
				} else {
					helper.findView(R.id.ipdl_diviver).setVisibility(
							View.VISIBLE);
				}
			}

		};
		listView.setAdapter(adapterList);
	}
}
