package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.model.SIList;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.CommunityManager;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.model.version21.Theme;
import com.pelvitec.taoai.util.CommonUtils;

import java.io.Serializable;

import org.apache.http.Header;

/**
 * 社区频道：一个频道（Theme）的帖子列表，下拉刷新、上拉加载下一页。
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("unchecked")
public class ChannelActivity extends SIActivity {

	private Theme theme;

	private MxxRefreshableListView listView;
	private RelativeLayout emptyLayout;
	private SITextView emptyText;
	private SITextView goButton;
	/**
	 * Created on the first non-empty page and later given each new list.
	 */
	private CommonAdapter<Post> adapter;
	/** start is the page index; the request offset is start × page size. */
	private SIList<Post> postList = new SIList<Post>();
	/** True while a bottom refresh runs: the next page is appended instead of replacing the list. */
	private boolean loadingMore = false;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_channel);

		// Message 90000 carries a loaded page, 90001 a failure or an error result.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					SIList<Post> result = (SIList<Post>) msg.obj;
					if (loadingMore) {
						// The next page is added to the end of the list already shown.
						postList.getList().addAll(result.getList());
					} else {
						// The new result keeps the current page index, so the next bottom pull
						// counts from it.
						result.setStart(postList.getStart());
						postList = result;
					}
					setupPostList();
					break;
				case 90001:
					if (loadingMore) {
						// The requested page was not loaded; the next bottom pull asks for it again.
						postList.setStart(postList.getStart() - 1);
						loadingMore = false;
					}
					hideLoading();
					// showEmpty acts only when no posts are loaded, so a failed load-more keeps
					// the posts on screen.
					showEmpty();
					// obj is null after onFailure, so only an error result shows a message.
					SIList<Post> error = (SIList<Post>) msg.obj;
					if (error != null) {
						ErrorMessageManager.getInstance(null).showError(ChannelActivity.this, error.getCode(), error.getMsg());
					}
					break;
				default:
					break;
				}
			}
		};

		presenter = new ResponseHandler<SIList<Post>>(new TypeToken<SIList<Post>>() {}.getType()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, SIList<Post> result) {
				// The list and the views are changed through the handler's message 90000.
				if (result != null && result.getCode() == 0) {
					// A page shorter than the page size is the last one.
					listView.setBottomHasMore(result.getList().size() >= AppConfig.getInstance().getPageSize());
					handler.obtainMessage(90000, result).sendToTarget();
				} else {
					handler.obtainMessage(90001, result).sendToTarget();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SIList<Post> result) {
				// No result reaches the handler here, so no error message is shown.
				handler.obtainMessage(90001).sendToTarget();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {}
		};
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			// The theme is stored under its class's simple name. Without one, no request is ever
			// sent.
			theme = (Theme) intent.getSerializableExtra(Theme.class.getSimpleName());
		}
	}

	@Override
	public void initView() {
		super.initView();

		listView = (MxxRefreshableListView) findViewById(R.id.ac_refreshable_listview);
		emptyLayout = (RelativeLayout) findViewById(R.id.el_empty_layout);
		emptyText = (SITextView) findViewById(R.id.el_empty_show);
		goButton = (SITextView) findViewById(R.id.el_go);
		goButton.setVisibility(View.GONE);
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

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the list's refresh header.
				if (postList.getList() == null || position < 1 || position > postList.getList().size()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(ChannelActivity.this, PostDetailActivity.class);
				intent.putExtra(Post.class.getSimpleName(), (Serializable) postList.getList().get(position - 1));
				startActivity(intent);
			}
		});

		listView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {

			@Override
			public void onRefreshStart() {
				// A top pull reloads from page 0 and replaces the list.
				loadingMore = false;
				postList.setStart(0);
			}

			@Override
			public void onRefreshUi() {
			}

			@Override
			public void onRefreshBackground() {
				// Refreshes from the list run in its background step, so the synchronous request
				// is used.
				onPostCreateHook();
			}
		});

		listView.setOnBottomRefreshListener(new MxxRefreshableListView.OnBottomRefreshListener() {

			@Override
			public void onRefreshStart() {
				// The page index goes up before the request; a failure takes it back.
				loadingMore = true;
				postList.setStart(postList.getStart() + 1);
			}

			@Override
			public void onRefreshUi() {
			}

			@Override
			public void onRefreshBackground() {
				onPostCreateHook();
			}
		});
	}

	@Override
	public void initData() {
		super.initData();

		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		if (theme != null) {
			setHeaderText(10001, theme.getThemeTitle());
		}
		// The first load uses the asynchronous request with the loading indicator.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		if (theme != null) {
			showLoading();
			CommunityManager.getInstance().requestAsync("community_classify_list", pageArguments(), presenter);
		}
	}

	/**
	 * The list's pull refreshes run in the background and load synchronously.
	 */
	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		if (theme != null) {
			CommunityManager.getInstance().requestSync("community_classify_list", pageArguments(), presenter);
		}
	}

	/**
	 * Requires a theme; every caller checks it. Arguments are theme ID, offset and count. Example:
	 * page size 20 and page 2 give offset 40, count 20.
	 */
	private String[] pageArguments() {
		return new String[] {
				theme.getThemeID(),
				String.valueOf(postList.getStart() * AppConfig.getInstance().getPageSize()),
				String.valueOf(AppConfig.getInstance().getPageSize()) };
	}

	private void showEmpty() {
		// The list is empty when it is null or has no posts.
		if (postList.getList() == null || CommonUtils.isEmpty3(postList.getList())) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText("该频道还没有帖子");
		}
	}

	/**
	 * Rows are drawn as in the community tab's picked list: type 1 with its image, others as text.
	 */
	private void setupPostList() {
		hideLoading();
		// An empty result replaces the list with the empty view.
		if (postList.getList() == null || CommonUtils.isEmpty3(postList.getList())) {
			showEmpty();
			return;
		}
		listView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		// Made once; later pages only swap the data and notify.
		if (adapter == null) {
			adapter = new CommonAdapter<Post>(this, R.layout.item_pick_list, postList.getList()) {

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

					// Type 1 uses the image layout and every other type the text layout. Both
					// visibilities are set on each bind because a reused row may have shown the
					// other type.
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
			listView.setAdapter(adapter);
		} else {
			adapter.setDatas(postList.getList());
			adapter.notifyDataSetChanged();
		}
	}
}
