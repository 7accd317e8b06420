/*
 * Sends the user's feedback text with the "user_feedback" request and closes the screen once the
 * server accepts it. Header slot 10002 is the publish button: initData disables it, the
 * TextWatcher enables it while the input is non-empty, and a click sends the text through
 * onRefresh. The presenter turns replies into handler messages: 90000 shows the finish toast and
 * closes after a one-second wait, and 90002 shows a retry toast.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.ItemBrowseRecord;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.util.CommonUtils;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends SIActivity
{
	/**
	 * Read by the publish check, by the TextWatcher and by onRefresh when it builds the request
	 * arguments.
	 */
	private SIEditText contentInput;
	@Override
	public void initLayoutParams()
	{
		super.initLayoutParams();
		setContentView(R.layout.activity_feedback);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					closeAfterPublish();
					break;
				case 90002:
					CommonUtils.showLongToast(FeedbackActivity.this, "反馈发送失败,请重试!");
					break;
				default:
					break;
				}
			}

		};
		// The reply is parsed as SIList<ItemBrowseRecord>, but only its code and message are used
		// here.
		presenter = new ResponseHandler<SIList<ItemBrowseRecord>>(new TypeToken<SIList<ItemBrowseRecord>>() {}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse, SIList<ItemBrowseRecord> response)
			{

				handler.sendEmptyMessage(90002);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawResponse, SIList<ItemBrowseRecord> response) {
				// Only code 0 counts as published; other codes show the server's error and keep
				// the screen open for another try.
				if (response != null && response.getCode() == 0) {
					handler.sendEmptyMessage(90000);
				} else if (response != null) {
					ErrorMessageManager.getInstance(null).showError(FeedbackActivity.this, response.getCode(), response.getMsg());
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				// handleMessage has no case for 90001, so this message is ignored.
				handler.sendEmptyMessage(90001);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes)
			{
				
			}

		};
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
		contentInput=(SIEditText) findViewById(R.id.af_content);
	}

	@Override
	public void initListener()
	{
		super.initListener();
		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick()
			{
				//点击发布意见反馈
				if (!CommonUtils.isEmpty3((Object) contentInput.getEditableText().toString())) {
					onRefresh();
					DensityUtil.hideKeyboard(FeedbackActivity.this);
				}else {
					CommonUtils.showLongToast(FeedbackActivity.this, "请填写你的宝贵意见!");
				}
			}

			@Override
			public void onLeftClick()
			{
				FeedbackActivity.this.finish();
			}

			@Override
			public void onCenterClick()
			{}
		});
		contentInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Keeps the publish button's enabled state matched to CommonUtils.isEmpty3's
				// verdict on the current text.
				if (!CommonUtils.isEmpty3((Object) s.toString())) {
					FeedbackActivity.this.getHeaderText(10002).setEnabled(true);;
				}else {
					FeedbackActivity.this.getHeaderText(10002).setEnabled(false);
				}
			}
		});
	}

	@Override
	public void initData()
	{
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, R.string.feedback);
		setHeaderTextRes(10002, R.string.publish);
		// Starts disabled because the input starts empty; afterTextChanged controls the state from
		// here on.
		getHeaderText(10002).setEnabled(false);
	}

	@Override
	public void onRefresh()
	{
		super.onRefresh();
		// Without a signed-in user the request carries an empty user ID.
		String userId="";
		if (CurrentUser.user!=null) {
			userId=CurrentUser.user.getUserID();
		}
		// The arguments go in order: content first, then user ID.
		UserManager.getInstance().requestAsync("user_feedback", new String[] {contentInput.getEditableText().toString(),userId}, presenter);
	}

	private void closeAfterPublish()
	{
		CommonUtils.showLongToast(this, getResources().getString(R.string.publish_finish));
		// The one-second wait runs on a new thread, so the UI thread is not blocked while the
		// toast shows; finish is then called from that thread.
		new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				FeedbackActivity.this.finish();
			}
		}).start();
	}
}
