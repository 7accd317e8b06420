/*
 * Shows one comment opened from a community notice: the parent post and the comment sit in a list
 * header, and the comment's replies are paged below them. handleIntent reads the notice, then
 * onPostCreateHook and onRefresh request the reply list through the shared presenter. The
 * presenter either replaces or extends replyListData and posts message 90000, so the handler
 * redraws the header and the adapter. Scrolling to the bottom adds a footer and requests the next
 * page. New replies show in the list at once and are taken out again if the server rejects them.
 * Long presses and header buttons open popup menus; their listeners copy, delete or report, using
 * targetType and longPressedReply, which are set before the menu opens.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.util.ClipboardHelper;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.version21.CommentReply;
import com.pelvitec.taoai.model.version21.CommentReplyListByNotice;
import com.pelvitec.taoai.model.version21.CommentResult;
import com.pelvitec.taoai.model.version21.CommunityMsg;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.api.CommunityManager;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.popup.CommunityPopup;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 点赞或评论通知界面
 * 
 */
@SuppressLint("HandlerLeak")
public class PostCommentDetail2MsgActivity extends SIActivity {
	private ListView listView; // 列表控件

	// 头部
	private ImageView commentUserHead, commentUserSexIcon, commentReportButton, postUserHead, postUserSexIcon; // 评论用户头像
	/**
	 * Text views of the header, filled from replyListData by showPostInfo and showCommentInfo;
	 * replyCount and praiseCount also update on their own after a reply, delete or praise
	 * succeeds.
	 */
	private SITextView commentUserName, commentContent, commentTime, praiseCount, replyCount, postUserName, postTime, postTitle, postBrowseCount, postCommentCount,
			checkDetailButton;
	private LinearLayout topLayout;

	/**
	 * Notice passed in the intent; it supplies the post ID and comment ID for every reply-list
	 * request, and while it is null no reply list is requested at all.
	 */
	private CommunityMsg communityMsg;
	/**
	 * Holds both the header data (post and comment fields) and the reply list. Its start field is
	 * a page index, not an item offset; onRefresh multiplies it by the page size.
	 */
	private CommentReplyListByNotice replyListData;
	private CommonAdapter<CommentReply> replyAdapter;
	/**
	 * selectedReply is the reply picked by a tap, the target of the next publish, and null means
	 * the reply goes to the main comment. longPressedReply is the subject of the copy, delete and
	 * report menus. pendingReply is the reply object built by buildReplyParams.
	 */
	private CommentReply selectedReply, longPressedReply, pendingReply;
	private CommunityPopup commentMenu, reportMenu;
	private LoadingDialog loadingDialog; // 加载等待框

	private View footerView, headerView;
	/**
	 * loadingMore decides whether a successful response replaces replyListData or appends to it;
	 * hasMore turns false once a page comes back shorter than the page size.
	 */
	private boolean loadingMore = false, hasMore = true;
	/**
	 * 2 targets the main comment in the header and 3 targets longPressedReply. The header report
	 * button or a long press sets it, and deleteComment and reportComment read it and send it to
	 * the server.
	 */
	private int targetType = 2;

	/**
	 * Pixel paddings read in initLayoutParams and used by the adapter to shape each reply row's
	 * part of the shared background block.
	 */
	private int paddingNormal = 0, paddingSmall = 0, paddingLarge = 0;

	private SIEditText commentInput;
	private SITextView publishButton;

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);

		if (intent != null) {
			// The notice is stored under the simple class name of CommunityMsg, so the caller must
			// use the same key.
			communityMsg = (CommunityMsg) intent.getSerializableExtra(CommunityMsg.class.getSimpleName());
		}
	}

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_post_comment_detail_2_msg);

		// Message 90000 follows a successful load and redraws header and list on this handler.
		// Message 300 is posted 200 ms after a reply is submitted and scrolls toward the end of
		// the list.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 90000:
					showCommentInfo();
					refreshViews();
					break;
				case 300:
					if (listView != null) {
						listView.setSelection(replyListData.getReplyList().size() - 1);
					}
					break;
				}
			}
		};

		// Shared by onRefresh and onPostCreateHook, so a first load, a refresh and a next-page
		// load all end up in these callbacks.
		presenter = new ResponseHandler<CommentReplyListByNotice>(new TypeToken<CommentReplyListByNotice>() {
		}.getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, CommentReplyListByNotice errorResponse) {
				loadingDialog.dismiss();
				removeFooter();
				// loadNextPage advanced the page index before this request, so a failure rolls it
				// back and the same page is asked for next time: start 1 becomes 2 before the
				// request and returns to 1 here.
				if (loadingMore) {
					replyListData.setStart(replyListData.getStart() - 1);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, CommentReplyListByNotice response) {
				loadingDialog.dismiss();
				// The loading footer comes off on every success. loadNextPage adds it back when
				// the list is next scrolled to the bottom.
				removeFooter();

				if (response != null) {
					if (response.getCode() == 0) {
						// The list is made non-null before any append, so a next page can be added
						// even if the earlier data had no list.
						if (replyListData == null) {
							replyListData = new CommentReplyListByNotice();
						}

						if (replyListData.getReplyList() == null) {
							replyListData.setReplyList(new ArrayList<CommentReply>());
						}

						// A first load or refresh replaces the whole object, header fields
						// included. A next page only adds its replies, and the header values from
						// the earlier load stay.
						if (!loadingMore) {
							replyListData = response;
						}else if (response.getReplyList() != null) {
							replyListData.getReplyList().addAll(response.getReplyList());
						}
						
						// A short page ends paging: with a page size of 20 and 7 replies returned,
						// hasMore becomes false. A null reply list leaves paging on.
						if (response.getReplyList() != null && response.getReplyList().size() < AppConfig.getInstance().getPageSize()) {
							hasMore = false;
						}else {
							hasMore = true;
						}

						// Drawing goes through the handler, which calls showCommentInfo and then
						// refreshViews.
						handler.sendEmptyMessage(90000);
					} else {
						if (response != null) {
							ErrorMessageManager.getInstance(PostCommentDetail2MsgActivity.this).showError(PostCommentDetail2MsgActivity.this, response.getCode(), "");
						}
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			}

			@Override
			public void onStart() {
				// The blocking dialog appears only while nothing is shown yet; a next-page request
				// after the first page keeps only the footer spinner.
				if (replyListData == null || CommonUtils.isEmpty3(replyListData.getReplyList())) {
					loadingDialog.show();
				}
			}

			@Override
			public void onCancel() {
				loadingDialog.dismiss();
			}
		};

		// Both popups are reused for every menu. The comment menu uses a divider height of 8 and
		// the report menu uses 0.
		loadingDialog = new LoadingDialog(this);
		commentMenu = new CommunityPopup(this);
		commentMenu.setAnimStyle(R.style.anim_popup);
		commentMenu.applyDividerHeight(8);
		reportMenu = new CommunityPopup(this);
		reportMenu.setAnimStyle(R.style.anim_popup);
		reportMenu.applyDividerHeight(0);

		// A tap on the content area closes the soft keyboard.
		setContentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DensityUtil.hideKeyboard(PostCommentDetail2MsgActivity.this);
			}
		});

		// getDimension returns a float in pixels, and the cast drops the fraction.
		paddingNormal = (int) getResources().getDimension(R.dimen.frame_padding_normal);
		paddingSmall = (int) getResources().getDimension(R.dimen.frame_padding_small);
		paddingLarge = (int) getResources().getDimension(R.dimen.frame_padding_large);
	}

	@Override
	public void initView() {
		super.initView();

		listView = (ListView) findViewById(R.id.apcd_listview);
		publishButton = (SITextView) findViewById(R.id.apcd_publish);
		commentInput = (SIEditText) findViewById(R.id.apcd_comment);

		// The header is inflated with no parent and added before any adapter is set. From here on,
		// list position 0 is the header and reply i sits at position i + 1.
		headerView = LayoutInflater.from(this).inflate(R.layout.header_comment_detail, null);
		commentUserHead = (ImageView) headerView.findViewById(R.id.hcd_userHead);
		commentReportButton = (ImageView) headerView.findViewById(R.id.hcd_commentReport);
		commentUserName = (SITextView) headerView.findViewById(R.id.hcd_userName);
		commentUserSexIcon = (ImageView) headerView.findViewById(R.id.hcd_userSex);
		commentContent = (SITextView) headerView.findViewById(R.id.hcd_commentContent);
		commentTime = (SITextView) headerView.findViewById(R.id.hcd_commentTime);
		praiseCount = (SITextView) headerView.findViewById(R.id.hcd_commnetPraises);
		replyCount = (SITextView) headerView.findViewById(R.id.hcd_commentReply);
		postUserHead = (ImageView) headerView.findViewById(R.id.hcd_post_userHead);
		postUserSexIcon = (ImageView) headerView.findViewById(R.id.hcd_post_userSex);
		postUserName = (SITextView) headerView.findViewById(R.id.hcd_post_userName);
		postTime = (SITextView) headerView.findViewById(R.id.hcd_post_postTime);
		postTitle = (SITextView) headerView.findViewById(R.id.hcd_post_postTitle);
		checkDetailButton = (SITextView) headerView.findViewById(R.id.hcd_post_checkDetail);
		postBrowseCount = (SITextView) headerView.findViewById(R.id.hcd_post_postBrowse);
		postCommentCount = (SITextView) headerView.findViewById(R.id.hcd_post_postComment);

		topLayout = (LinearLayout) headerView.findViewById(R.id.hcd_topLayout);
		topLayout.setVisibility(View.VISIBLE);

		listView.addHeaderView(headerView);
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
				DensityUtil.hideKeyboard(PostCommentDetail2MsgActivity.this);
				finish();
			}

			@Override
			public void onCenterClick() {

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, and positions past the reply count are the footer;
				// both only hide the keyboard. A reply row at position 3 maps to reply index 2.
				if (position == 0 || position > replyListData.getReplyList().size()) {
					DensityUtil.hideKeyboard(PostCommentDetail2MsgActivity.this);
				} else {
					if (CurrentUser.user != null) {
						DensityUtil.showKeyboard(commentInput);
						// Storing the tapped reply makes the next publish a reply to that reply
						// (type 3) instead of to the main comment.
						selectedReply = replyListData.getReplyList().get((position - 1));
						commentInput.setHint("回复" + selectedReply.getUserName());
					} else {
						CommonUtils.startLoginActivity(PostCommentDetail2MsgActivity.this);
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DensityUtil.hideKeyboard(PostCommentDetail2MsgActivity.this);

				// Returning false leaves a long press on the header or footer unconsumed.
				// Returning true for a reply row stops the normal click from also firing.
				if (position == 0 || position > replyListData.getReplyList().size()) {
					// 头部
					return false;
				} else {
					if (CurrentUser.user != null) {
						if (replyListData.getReplyList() != null) {
							// Menu actions taken after this long press apply to this reply, not to
							// the main comment.
							targetType = 3;
							longPressedReply = (CommentReply) replyListData.getReplyList().get((position - 1));

							// The author of the reply gets copy and delete; anyone else gets copy
							// and report.
							if (longPressedReply.getUserID().equals(CurrentUser.user.getUserID())) {
								showOwnCommentMenu();
							} else {
								showOtherCommentMenu();
							}
						}
					} else {
						CommonUtils.startLoginActivity(PostCommentDetail2MsgActivity.this);
					}
					return true;
				}
			}
		});

		commentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				// The button follows whether the raw text is empty; trimming happens only when the
				// reply is built, where text of only spaces is then refused.
				if (!ToastUtils.isEmpty(content)) {
					publishButton.setEnabled(true);
				} else {
					publishButton.setEnabled(false);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the header and any footer, so this fires only when the
					// very last row, such as the footer, is visible after scrolling stops.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (hasMore) {
							loadNextPage();
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		publishButton.setOnClickListener(this);
		replyCount.setOnClickListener(this);
		praiseCount.setOnClickListener(this);
		commentReportButton.setOnClickListener(this);
		checkDetailButton.setOnClickListener(this);
	}

	/**
	 * Runs only after a first load has filled the reply list. It shows the footer and then either
	 * requests the next page or, once paging has ended, turns the footer into a "no more" label.
	 */
	private void loadNextPage() {
		if (replyListData != null && replyListData.getReplyList() != null) {
			// The footer view is inflated once and reused. Each time it is removed in
			// removeFooter it is added back here.
			if (footerView == null) {
				footerView = LayoutInflater.from(this).inflate(R.layout.footer_goods_comments, null);
			}
			listView.addFooterView(footerView);

			if (hasMore) {
				// The page index moves forward before onRefresh turns it into an offset: start 0
				// with page size 20 becomes 1, and the request asks for offset "20".
				replyListData.setStart(replyListData.getStart() + 1);
				loadingMore = true;
				// 加载更多
				onRefresh();
			}else {
				ProgressBar progress = (ProgressBar)footerView.findViewById(R.id.fgc_progress);
				SITextView text = (SITextView)footerView.findViewById(R.id.fgc_text);
				progress.setVisibility(View.GONE);
				text.setText("没有更多");
			}
		}
	}

	/**
	 * ListView.removeFooterView returns false when the view is not attached, so calling this with
	 * the footer already gone does no harm.
	 */
	private void removeFooter() {
		if (footerView != null) {
			listView.removeFooterView(footerView);
		}
	}

	@Override
	public void initData() {
		super.initData();

		setHeaderTextRes(10001, R.string.comment_detail_title);
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setLineVisibility(View.VISIBLE);

		// replyListData is still null here, so the hint is not set yet; only the text is cleared
		// and the publish button disabled.
		resetReplyInput();
		onRefresh();
	}

	/**
	 * An empty avatar URL falls back to a bundled drawable. A sex value of 1, of 2 or of anything
	 * else selects one of three bundled icons.
	 */
	private void showPostInfo() {
		if (replyListData != null) {
			// 发表人
			if (!ToastUtils.isEmpty(replyListData.getPostUserAvater())) {
				ImageLoader.getInstance().displayImage(replyListData.getPostUserAvater(), postUserHead);
			} else {
				ImageLoader.getInstance().displayImage("drawable://2130837648", postUserHead);
			}

			postUserName.setText(replyListData.getPostUserName());

			postBrowseCount.setText(String.valueOf(replyListData.getPostBrowse()));
			postCommentCount.setText(String.valueOf(replyListData.getPostComment()));
			postTime.setText(CommonUtils.formatPublishTime(replyListData.getPostTime()));
			postTitle.setText(replyListData.getPostTitle());

			if (replyListData.getPostUserSex() == 1) {
				ImageLoader.getInstance().displayImage("drawable://2130837629", postUserSexIcon);
			} else if (replyListData.getPostUserSex() == 2) {
				ImageLoader.getInstance().displayImage("drawable://2130837662", postUserSexIcon);
			} else {
				ImageLoader.getInstance().displayImage("drawable://2130837688", postUserSexIcon);
			}
		}
	}

	/**
	 * Uses the same avatar fallback and sex icon choice as showPostInfo, then marks the praise
	 * button from the current praise state.
	 */
	private void showCommentInfo() {
		if (replyListData != null) {
			// 评论人
			if (!ToastUtils.isEmpty(replyListData.getCommentUserAvater())) {
				ImageLoader.getInstance().displayImage(replyListData.getCommentUserAvater(), commentUserHead);
			} else {
				ImageLoader.getInstance().displayImage("drawable://2130837648", commentUserHead);
			}

			commentUserName.setText(replyListData.getCommentUserName());
			commentContent.setText(replyListData.getCommentContent());

			commentTime.setText(CommonUtils.formatPublishTime(replyListData.getCommentTime()));
			praiseCount.setText(String.valueOf(replyListData.getCommentPraise()));
			replyCount.setText(String.valueOf(replyListData.getCommentReply()));

			if (replyListData.getCommentUserSex() == 1) {
				ImageLoader.getInstance().displayImage("drawable://2130837629", commentUserSexIcon);
			} else if (replyListData.getCommentUserSex() == 2) {
				ImageLoader.getInstance().displayImage("drawable://2130837662", commentUserSexIcon);
			} else {
				ImageLoader.getInstance().displayImage("drawable://2130837688", commentUserSexIcon);
			}

			updatePraiseState();
		}
	}

	/**
	 * 1 means the user has praised the comment; praiseComment sets it to 1 and cancelPraise sets
	 * it to 2.
	 */
	private void updatePraiseState() {
		if (replyListData.getIsPraise() == 1) {
			praiseCount.setSelected(true);
		} else {
			praiseCount.setSelected(false);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();

		// 获取评论回复
		if (communityMsg != null) {
			String userid = "", start = "0";

			if (CurrentUser.user != null) {
				userid = CurrentUser.user.getUserID();
			}

			if (replyListData != null) {
				start = String.valueOf(replyListData.getStart() * AppConfig.getInstance().getPageSize());
			}

			CommunityManager.getInstance().requestAsync("community_notice_reply_list",
					new String[] { communityMsg.getPostID(), communityMsg.getCommentID(), userid, start, String.valueOf(AppConfig.getInstance().getPageSize()) }, presenter);
		}
	}

	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();

		// 获取评论回复
		if (communityMsg != null) {
			String userid = "", start = "0";

			if (CurrentUser.user != null) {
				userid = CurrentUser.user.getUserID();
			}

			if (replyListData != null) {
				start = String.valueOf(replyListData.getStart() * AppConfig.getInstance().getPageSize());
			}

			CommunityManager
					.getInstance()
					.requestSync("community_notice_reply_list",
							new String[] { communityMsg.getPostID(), communityMsg.getCommentID(), userid, start, String.valueOf(AppConfig.getInstance().getPageSize()) }, presenter);
		}
	}

	/**
	 * The first call creates the adapter over the current reply list and attaches it; later calls
	 * only notify it.
	 */
	private void setupReplyAdapter() {
		if (replyAdapter == null) {
			replyAdapter = new CommonAdapter<CommentReply>(this, R.layout.item_reply_list, replyListData.getReplyList()) {
				@Override
				public void convert(int position, ViewHolder helper, CommentReply data) {
					View contentLayout = helper.findView(R.id.ir_contentLayout);

					// With more than one reply the rows share one background: with three replies,
					// positions 0, 1 and 2 get top, middle and bottom. A single reply gets the
					// full block.
					if (replyListData.getReplyList().size() > 1) {
						if (position == 0) {
							contentLayout.setBackgroundResource(R.drawable.bg_item_comment_reply_top);
							contentLayout.setPadding(paddingLarge, paddingNormal, paddingLarge, 0);
						} else if (position == (replyListData.getReplyList().size() - 1)) {
							contentLayout.setBackgroundResource(R.drawable.bg_item_comment_reply_bottom);
							contentLayout.setPadding(paddingLarge, 0, paddingLarge, paddingSmall);
						} else {
							contentLayout.setBackgroundResource(R.drawable.bg_item_comment_reply_middle);
							contentLayout.setPadding(paddingLarge, 0, paddingLarge, 0);
						}
					} else {
						contentLayout.setBackgroundResource(R.drawable.bg_reply_block);
						contentLayout.setPadding(paddingLarge, paddingNormal, paddingLarge, paddingSmall);
					}

					SITextView content = (SITextView) helper.findView(R.id.irl_reply);

					// 设置评论显示内容
					if (data.getReplyType() == 2 || data.getReplyType() == 1) {
						// 回复评论
						content.setText(Html.fromHtml(getResources().getString(R.string.reply_comment, htmlText(data.getUserName()), htmlText(data.getReplyContent()))));
					} else if (data.getReplyType() == 3) {
						// 回复回复
						content.setText(
								Html.fromHtml(getResources().getString(R.string.reply_someone, htmlText(data.getUserName()), htmlText(data.getReplyUserName()),
										htmlText(data.getReplyContent()))));
					}
				}
			};

			listView.setAdapter(replyAdapter);
		} else {
			replyAdapter.notifyDataSetChanged();
		}
	}

	private static String htmlText(String text) {
		// Null passes through as null; anything else has its HTML special characters escaped.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Does nothing until a load has succeeded, then redraws the post, the comment and the reply
	 * list in that order.
	 */
	private void refreshViews() {
		if (replyListData != null) {
			showPostInfo();
			showCommentInfo();
			setupReplyAdapter();
		}
	}

	/**
	 * Returns null either when no user is logged in (after opening login) or when the trimmed text
	 * is empty. Otherwise it returns six values: reply type, post ID, text, user ID, target user
	 * ID and comment ID. It fills pendingReply with the same values so the reply can be shown
	 * right away.
	 */
	private String[] buildReplyParams(CommentReply toReply) {
		String[] params = null;

		if (CurrentUser.user != null) {
			String content = commentInput.getText().toString();
			if (content != null) {
				content = content.trim();
			}

			if (!ToastUtils.isEmpty(content)) {
				params = new String[6];

				if (pendingReply == null) {
					pendingReply = new CommentReply();
				}
				pendingReply.setReplyContent(content);
				pendingReply.setUserID(CurrentUser.user.getUserID());
				pendingReply.setUserName(CurrentUser.user.getUserName());
				pendingReply.setUserAvater(CurrentUser.user.getAvatarUrl());

				params[1] = replyListData.getPostID();
				params[2] = content;
				params[3] = CurrentUser.user.getUserID();

				// A reply to a reply is type 3 and targets that reply's author; a reply to the
				// comment is type 2 and targets the comment author. Both carry the main comment's
				// ID.
				if (toReply != null) {
					// 回复回复
					pendingReply.setReplyType(3);
					pendingReply.setReplyUserID(toReply.getUserID());
					pendingReply.setReplyUserName(toReply.getUserName());

					params[0] = String.valueOf(3);
					params[4] = toReply.getUserID();
					params[5] = replyListData.getCommentID();
				} else {
					// 回复评论
					pendingReply.setReplyType(2);
					pendingReply.setReplyUserID("");
					pendingReply.setReplyUserName("");

					params[0] = String.valueOf(2);
					params[4] = replyListData.getCommentUserID();
					params[5] = replyListData.getCommentID();
				}
			}
		} else {
			CommonUtils.startLoginActivity(this);
		}

		return params;
	}

	private void submitReply(CommentReply toReply) {
		String[] params = buildReplyParams(toReply);

		if (params != null) {
			ToastUtils.showLongToast(this, "已评论！");

			// The reply is shown at once, before the server answers. A failed request removes it
			// from the list again.
			replyListData.getReplyList().add(pendingReply);
			replyAdapter.notifyDataSetChanged();
			replyListData.setCommentReply(replyListData.getCommentReply() + 1);
			replyCount.setText(String.valueOf(replyListData.getCommentReply()));
			handler.sendEmptyMessageDelayed(300, 200);
			// Held in a final local because resetReplyInput sets the pendingReply field to null;
			// the callbacks need this exact object to set its ID or remove it.
			final CommentReply submittedReply = pendingReply;

			resetReplyInput();
			DensityUtil.hideKeyboard(this);

			CommunityManager.getInstance().requestAsync("community_add_comment", params, new ResponseHandler<SIData<CommentResult>>(new TypeToken<SIData<CommentResult>>() {
			}.getType()) {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SIData<CommentResult> errorResponse) {
					removeFailedReply(submittedReply);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString, SIData<CommentResult> response) {
					if (response != null && response.getCode() == 0) {
						// The ID from the server is stored on the shown row; deleteComment sends
						// getReplyID, so without it this reply could not be deleted later.
						submittedReply.setReplyID(response.getData().getId());
					} else {
						removeFailedReply(submittedReply);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	/**
	 * Only when the row was actually still in the list is the count lowered and the adapter
	 * notified. The failure toast shows in every case.
	 */
	private void removeFailedReply(CommentReply reply) {
		if (replyListData.getReplyList().remove(reply)) {
			replyAdapter.notifyDataSetChanged();
			replyListData.setCommentReply(replyListData.getCommentReply() - 1);
			replyCount.setText(String.valueOf(replyListData.getCommentReply()));
		}
		ToastUtils.showLongToast(this, "评论失败！");
	}

	/**
	 * Clearing both targets makes the next publish a reply to the main comment. Setting empty text
	 * also runs the TextWatcher, which disables the publish button again.
	 */
	private void resetReplyInput() {
		pendingReply = null;
		selectedReply = null;

		if (replyListData != null) {
			commentInput.setHint("回复" + replyListData.getCommentUserName());
		}

		commentInput.setText("");
		publishButton.setEnabled(false);
	}

	/**
	 * Only the long-press menus include copy, so longPressedReply has been set before this runs.
	 */
	private View.OnClickListener copyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commentMenu.dismiss();
			ClipboardHelper.getInstance(PostCommentDetail2MsgActivity.this).copyText(longPressedReply.getReplyContent());
			ToastUtils.showLongToast(PostCommentDetail2MsgActivity.this, "已复制！");
		}
	};

	/**
	 * Reporting asks for a reason next; the four reason listeners below send reasons 1 to 4 with
	 * the current targetType.
	 */
	private View.OnClickListener reportListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commentMenu.dismiss();
			showReportReasonMenu();
		}
	};

	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commentMenu.dismiss();
			deleteComment();
		}
	};

	private View.OnClickListener reportPornListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reportMenu.dismiss();
			reportComment(1);
		}
	};

	private View.OnClickListener reportAttackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reportMenu.dismiss();
			reportComment(2);
		}
	};

	private View.OnClickListener reportLeakListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reportMenu.dismiss();
			reportComment(3);
		}
	};

	private View.OnClickListener reportOtherListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reportMenu.dismiss();
			reportComment(4);
		}
	};

	/**
	 * These four builders reuse commentMenu, and setItems replaces its entries each time. The
	 * first two serve long-pressed replies; the delete-only and report-only menus serve the header
	 * comment.
	 */
	private void showOwnCommentMenu() {
		String[] items = new String[] { getResources().getString(R.string.copy), getResources().getString(R.string.delete) };
		View.OnClickListener[] listeners = new View.OnClickListener[] { copyListener, deleteListener };
		commentMenu.setItems(items, listeners);
		commentMenu.show();
	}

	private void showOtherCommentMenu() {
		String[] items = new String[] { getResources().getString(R.string.copy), getResources().getString(R.string.report) };
		View.OnClickListener[] listeners = new View.OnClickListener[] { copyListener, reportListener };
		commentMenu.setItems(items, listeners);
		commentMenu.show();
	}

	private void showDeleteOnlyMenu() {
		String[] items = new String[] { getResources().getString(R.string.delete) };
		View.OnClickListener[] listeners = new View.OnClickListener[] { deleteListener };
		commentMenu.setItems(items, listeners);
		commentMenu.show();
	}

	private void showReportOnlyMenu() {
		String[] items = new String[] { getResources().getString(R.string.report) };
		View.OnClickListener[] listeners = new View.OnClickListener[] { reportListener };
		commentMenu.setItems(items, listeners);
		commentMenu.show();
	}

	private void showReportReasonMenu() {
		String[] items = new String[] { getResources().getString(R.string.pornographic), getResources().getString(R.string.attack), getResources().getString(R.string.leak_privacy),
				getResources().getString(R.string.other) };
		View.OnClickListener[] listeners = new View.OnClickListener[] { reportPornListener, reportAttackListener, reportLeakListener, reportOtherListener };
		reportMenu.setItems(items, listeners);
		reportMenu.show();
	}

	/**
	 * With targetType 2 the main comment's ID is sent; otherwise the long-pressed reply's ID is
	 * sent. The parameters are target ID, target type and user ID. A failure is silent.
	 */
	private void deleteComment() {
		String deleteID;
		if (targetType == 2) {
			deleteID = replyListData.getCommentID();
		} else {
			deleteID = longPressedReply.getReplyID();
		}

		CommunityManager.getInstance().requestAsync("community_post_delete", new String[] { deleteID, String.valueOf(targetType), CurrentUser.user.getUserID() },
				new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
				}.getType()) {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SIData<Void> errorResponse) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString, SIData<Void> response) {
						if (response != null && response.getCode() == 0) {
							CommonUtils.showLongToast(PostCommentDetail2MsgActivity.this, "已删除！");

							// Deleting the main comment leaves nothing to show, so the screen
							// closes. Deleting a reply removes its row and lowers the reply count
							// by one.
							if (targetType == 2) {
								// 删除主评论
								finishDelayed();
							} else if (targetType == 3) {
								// 删除评论回复
								replyListData.getReplyList().remove(longPressedReply);
								replyAdapter.notifyDataSetChanged();
								replyListData.setCommentReply(replyListData.getCommentReply() - 1);
								replyCount.setText(String.valueOf(replyListData.getCommentReply()));
							}
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * Picks the target the same way as deleteComment and sends target ID, reason code, target type
	 * and user ID; only a success is reported to the user.
	 */
	private void reportComment(int type) {
		String reportID;
		if (targetType == 2) {
			reportID = replyListData.getCommentID();
		} else {
			reportID = longPressedReply.getReplyID();
		}

		CommunityManager.getInstance().requestAsync("community_add_report", new String[] { reportID, String.valueOf(type), String.valueOf(targetType), CurrentUser.user.getUserID() },
				new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
				}.getType()) {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SIData<Void> errorResponse) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString, SIData<Void> response) {
						if (response != null && response.getCode() == 0) {
							CommonUtils.showLongToast(PostCommentDetail2MsgActivity.this, getResources().getString(R.string.report_success));
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * On success, marks the comment as praised (1) and raises the count by one, then redraws the
	 * button state.
	 */
	private void praiseComment() {
		if (CurrentUser.user == null) {
			CommonUtils.startLoginActivity(this);
		} else {
			CommunityManager.getInstance().requestAsync("community_add_praise", new String[] { replyListData.getCommentID(), CurrentUser.user.getUserID() },
					new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
					}.getType()) {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SIData<Void> errorResponse) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString, SIData<Void> response) {
							if (response != null && response.getCode() == 0) {
								ToastUtils.showLongToast(PostCommentDetail2MsgActivity.this, "已赞！");

								replyListData.setIsPraise(1);
								replyListData.setCommentPraise(replyListData.getCommentPraise() + 1);
								praiseCount.setText(String.valueOf(replyListData.getCommentPraise()));
								updatePraiseState();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	/**
	 * Does the opposite of praiseComment: on success, sets the state to 2 and lowers the count by
	 * one.
	 */
	private void cancelPraise() {
		if (CurrentUser.user == null) {
			CommonUtils.startLoginActivity(this);
		} else {
			CommunityManager.getInstance().requestAsync("community_delete_praise", new String[] { replyListData.getCommentID(), CurrentUser.user.getUserID() },
					new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
					}.getType()) {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SIData<Void> errorResponse) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString, SIData<Void> response) {
							if (response != null && response.getCode() == 0) {
								ToastUtils.showLongToast(PostCommentDetail2MsgActivity.this, "已取消赞！");

								replyListData.setIsPraise(2);
								replyListData.setCommentPraise(replyListData.getCommentPraise() - 1);
								praiseCount.setText(String.valueOf(replyListData.getCommentPraise()));
								updatePraiseState();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	/**
	 * Sleeps one second off the main thread before finishing. An interruption is only logged, and
	 * finish still runs.
	 */
	private void finishDelayed() {
		new Thread() {
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				finish();
			};
		}.start();
	}

	/**
	 * Passes a Post that carries only the post ID, under the simple class name of Post.
	 */
	private void openPostDetail() {
		Post post = new Post();
		post.setPostID(communityMsg.getPostID());

		Intent intent = new Intent();
		intent.putExtra(Post.class.getSimpleName(), post);
		intent.setClass(this, PostDetailActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.apcd_listview:
			DensityUtil.hideKeyboard(PostCommentDetail2MsgActivity.this);
			break;
		case R.id.apcd_publish:
			submitReply(selectedReply);
			break;
		case R.id.hcd_post_checkDetail:
			openPostDetail();
			break;
		// Setting targetType to 2 makes the delete or report chosen next act on the main comment.
		// Its author sees delete; anyone else sees report.
		case R.id.hcd_commentReport:
			DensityUtil.hideKeyboard(this);
			if (CurrentUser.user != null) {
				targetType = 2;

				if (CurrentUser.user.getUserID().equals(replyListData.getCommentUserID())) {
					// 删除
					showDeleteOnlyMenu();
				} else {
					// 举报
					showReportOnlyMenu();
				}
			} else {
				CommonUtils.startLoginActivity(this);
			}
			break;
		case R.id.hcd_commentReply:
			// Clearing selectedReply makes the next publish a reply to the main comment again.
			selectedReply = null;
			commentInput.setHint("回复" + replyListData.getCommentUserName());
			DensityUtil.showKeyboard(commentInput);
			break;
		case R.id.hcd_commnetPraises:
			DensityUtil.hideKeyboard(this);
			// State 2 means not yet praised, so this praises. Any other value, including 1,
			// cancels the praise.
			if (replyListData.getIsPraise() == 2) {
				praiseComment();
			} else {
				cancelPraise();
			}
			break;
		}
	}
}
