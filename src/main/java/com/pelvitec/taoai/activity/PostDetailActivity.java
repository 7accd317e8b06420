/*
 * Shows one community post as a single ListView: headerView carries the author, counts and title,
 * and the rows come from listItems, which holds the post's content blocks, then a hot-comment
 * block and a new-comment block, each after its title row. The post comes from the intent.
 * initData loads the detail and the first page of each comment block. Each response inserts rows
 * at offsets kept by hotCount, hotCommentCount and newCommentCount, then posts message 90000 so
 * refreshAdapter rebinds. Row taps set shared targets (replyMode, currentComment, currentReply)
 * that publish, praise, delete and report read, and resetInputState points them back at the post.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.pelvitec.app.AppConfig;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIBean;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.util.ClipboardHelper;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.app.util.FileUtils;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.BaseDialog;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.version21.CommentReply;
import com.pelvitec.taoai.model.version21.CommentResult;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.model.version21.PostComment;
import com.pelvitec.taoai.model.version21.PostContent;
import com.pelvitec.taoai.model.version21.PostDetail;
import com.pelvitec.taoai.model.version21.PostItemTitle;
import com.pelvitec.taoai.api.CommunityManager;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.ReplyBlockView;
import com.pelvitec.taoai.widget.dialog.OkCancelDialog;
import com.pelvitec.taoai.widget.popup.CommunityPopup;
import com.pelvitec.taoai.widget.popup.SharePopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * The handler is an anonymous inner class that reads the activity's fields, which is the lint
 * warning suppressed here. The ListView also holds headerView, so each list position is one more
 * than the matching index in listItems.
 */
@SuppressLint("HandlerLeak")
public class PostDetailActivity extends SIActivity {

	/**
	 * Every request reads post.getPostID(), so the activity needs this from handleIntent on.
	 */
	private Post post;
	private PostDetail postDetail;
	/**
	 * Flat row list in the order: content rows, hot title, hot comments, new title, new comments.
	 * The hot title is inserted with the first hot page. The new title is inserted with the first
	 * new page or the first local comment.
	 */
	private List<SIBean> listItems;
	/**
	 * Built once, by the first refreshAdapter that runs after postDetail is set. Before that,
	 * inserts only change listItems.
	 */
	private CommonAdapter<SIBean> adapter = null;
	
	private View headerView;
	private ImageView headerUserHead;
	private ImageView headerUserSex;
	private ImageView headerPostReport;
	private SITextView headerUserName;
	private SITextView headerPostTime;
	private SITextView headerPostBrowse;
	private SITextView headerPostComment;
	private SITextView headerPostTitle;
	
	/**
	 * Views of the row that convert bound most recently. Each bind overwrites them, so listeners
	 * that need a particular row's views receive them as constructor arguments instead.
	 */
	private TextView itemText;
	private TextView itemUserName;
	private TextView itemCommentContent;
	private TextView itemCommentTime;
	private TextView itemPraises;
	private TextView itemReply;
	private ImageView itemImage;
	private ImageView itemUserHead;
	private ImageView itemUserSex;
	private ImageView itemReport;
	private RelativeLayout itemImageLayout;
	private FrameLayout extraLayout;
	private ReplyBlockView replyBlock;
	private LinearLayout commentLayout;
	private View divider;
	/**
	 * Views to update when a later response or publish completes: the praise count that was
	 * tapped, the reply count of the comment being answered, and that comment's reply block.
	 */
	private SITextView praiseView = null;
	private SITextView replyCountView = null;
	private ReplyBlockView replyBlockView = null;
	/**
	 * Row and comment opened in PostCommentDetailActivity, kept so that onActivityResult can write
	 * the returned counts back into them.
	 */
	private View pendingItemView;
	private PostComment pendingComment;
	
	private ProgressBar progressBar;
	private SITextView progressValue;
	
	private ListView listView;
	private SIEditText commentEdit;
	private SITextView publishButton;
	private ImageView toTopView;
	/**
	 * extraLayout of the last hot-comment row, set while binding. It swaps between moreHotView and
	 * hotLoadingView while a hot page loads.
	 */
	private FrameLayout hotFooterLayout;
	private View hotLoadingView;
	/**
	 * ListView footer shown while a new-comment page loads. It is inflated once and added or
	 * removed as each load starts and ends.
	 */
	private View footerLoadingView;
	private View moreHotView;
	private View noMoreFooterView;
	
	/**
	 * Number of post content rows at the front of listItems. Every comment index is computed from
	 * it.
	 */
	private int hotCount = 0;
	/**
	 * Row counts of the hot and new blocks, also sent as the offsets of the next page request.
	 * newCommentCount moves with local publishes and deletes, so the new-page offset includes
	 * them.
	 */
	private int hotCommentCount = 0;
	private int newCommentCount = 0;
	/**
	 * 1 requests hot comments through presenter; any other value requests new comments through
	 * commentCallback. The value is read when onRefresh or onPostCreateHook runs.
	 */
	private int loadMode = 1;
	/**
	 * Starts true, so scroll loading waits until the first new-comment response or cancel clears
	 * it through resetLoadingFlag.
	 */
	private boolean loadingFlag = true;//上拉加载过于频繁，true表示不用继续加载
	/**
	 * Cleared when a page comes back shorter than its page size. hasMoreHot chooses between the
	 * more link and a hidden footer; hasMoreNew stops scroll loading.
	 */
	private boolean hasMoreHot = true;
	private boolean hasMoreNew = true;
	/**
	 * Page size for hot comments only. New pages use the page size from AppConfig.
	 */
	private int pageSize = 10;
	/**
	 * deleteContent and reportContent also read it as the kind of item targeted: 1 the post, 2
	 * currentComment, 3 selectedReply.
	 */
	private int replyMode = 1;//1.sendComment2.sendReply to comment3.sendReply to reply
	
	/**
	 * Message codes for the delayed scrolls, handled alike. arg1 is an index into listItems, and
	 * arg2 is the height of the part of the row to keep above the list bottom.
	 */
	private final int scrollCommentWhat = 500;
	private final int scrollReplyWhat = 501;
	/**
	 * Shared by every text row; -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
	 */
	private LinearLayout.LayoutParams replyLayoutParams = new LinearLayout.LayoutParams(-1, -2);
	
	/**
	 * Resource values cached in initLayoutParams, so convert does not look them up for each row.
	 */
	private float textSizeMiddle = 0;
	private float textSizeNormal = 0;
	private float textSizeLarge = 0;
	private int colorText = 0;
	private int colorTitle = 0;
	private int colorGray = 0;
	private int marginMiddle = 0;
	private int paddingSmall = 0;
	private int paddingLargeXx = 0;
	private int marginLargeXx = 0;
	
	private OkCancelDialog okCancelDialog = null;
	private LoadingDialog imageSaveDialog;
	private CommunityPopup commentMenu;
	private CommunityPopup reportMenu;
	/**
	 * A menu item's click sets this before it dismisses the menu, so the shared dismiss listener
	 * can tell a choice from a plain close.
	 */
	private boolean menuItemChosen = false;
	private SharePopup sharePopup;
	
	/**
	 * Targets of the next publish, delete or report: the comment being answered or acted on, the
	 * reply being answered, and the reply that the copy, delete and report items act on.
	 */
	private PostComment currentComment;
	private CommentReply currentReply;
	private CommentReply selectedReply;
	/**
	 * Values of replyMode. Mode 3, a reply to a reply, is written as a literal.
	 */
	private final int typeComment = 1;
	private final int typeReply = 2;
	/**
	 * Local objects built by buildCommentParams for the next publish. They are shown at once and
	 * receive their server ID when the add request succeeds.
	 */
	private PostComment newComment;
	private CommentReply newReply;
	
	private SIActivity activity;
	/**
	 * Handles new-comment pages. Hot pages go to the inherited presenter, which is set up in
	 * initLayoutParams.
	 */
	private ResponseHandler<SIList<PostComment>> commentCallback;


	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			// The key is the simple class name, which openCommentDetail also uses when passing the
			// post on.
			post = (Post) intent.getSerializableExtra(Post.class.getSimpleName());
		}
	}
	
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		
		setContentView(R.layout.activity_post_detail);
		// Set before the menus and the handler work below, which all use it.
		activity = this;
		handler = new Handler () {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case scrollCommentWhat:
						int listHeight = listView.getHeight();
						// The +1 skips headerView. setSelectionFromTop puts the row's top
						// listHeight - arg2 pixels down, so the row's first arg2 pixels end at the
						// list bottom: with an 800 px list and an arg2 of 130, the top lands at
						// 670. The list height is read here, when the message runs, not when it
						// was sent.
						listView.setSelectionFromTop(msg.arg1 + 1, listHeight - msg.arg2);
						break;
					case scrollReplyWhat:
						int listViewHeight = listView.getHeight();
						listView.setSelectionFromTop(msg.arg1 + 1, listViewHeight - msg.arg2);
						break;
					case 90000:
						refreshAdapter();
						break;
					case 301:
						DensityUtil.hideKeyboard(activity);
						break;
				}
			}
		};
						// Receives the hot-comment pages that onRefresh requests with loadMode 1.
						presenter = new ResponseHandler<SIList<PostComment>>(
								new TypeToken<SIList<PostComment>>(){}.getType()) {

									@Override
									public void onStart() {}

									@Override
									public void onFailure(int statusCode, Header[] headers, Throwable throwable, String result,
											SIList<PostComment> data) {
										// The footer offers more hot comments again.
										if (hotFooterLayout != null)
											hotFooterLayout.removeView(hotLoadingView);
										// Rebinding redraws the last hot row, and that bind is
										// what adds moreHotView back, because hasMoreHot still
										// holds its last value.
										handler.sendEmptyMessage(90000);
									}

									@Override
									public void onSuccess(int statusCode, Header[] headers, String result,
											SIList<PostComment> data) {
										if (hotFooterLayout != null)
											hotFooterLayout.removeView(hotLoadingView);
										// A nonzero code only removes the loading view: the list
										// and hasMoreHot stay as they were, and no rebind is sent.
										if (data != null && data.getCode() == 0) {
											addHotComments(data.getList());
											// A page shorter than pageSize ends the hot block.
											// With pageSize 10, a page of 7 clears hasMoreHot, and
											// the next bind hides the footer.
											if (data.getList().size() < pageSize) {
												hasMoreHot = false;
											} else {
												hasMoreHot = true;
											}
											handler.sendEmptyMessage(90000);
										}
									}

									@Override
									public void onCancel() {}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] bytes) {
									}
							
				};
								
	commentCallback= new ResponseHandler<SIList<PostComment>>(
							new TypeToken<SIList<PostComment>>(){}.getType()) {

								@Override
								public void onStart() {}

								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable, String result,
										SIList<PostComment> data) {
									// Each end of a load (success, failure or cancel) clears
									// loadingFlag after a delay, which lets scroll loading fire
									// again.
									resetLoadingFlag();
									// Only the footer is removed here. hasMoreNew keeps its value,
									// so the next scroll near the end asks again.
									if (footerLoadingView != null)
										listView.removeFooterView(footerLoadingView);
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, String result,
										SIList<PostComment> data) {
									resetLoadingFlag();
									if (footerLoadingView != null)
										listView.removeFooterView(footerLoadingView);
									// A null body leaves hasMoreNew unchanged and sends no rebind.
									if (data != null) {
										if (data.getCode() == 0) {
											addNewComments(data.getList());
										}
										// A short page ends the new list and adds the "no more"
										// footer. This is the only place that footer is added. A
										// refused page has no list and leaves more to ask for.
										if (data.getCode() == 0 && data.getList().size() < AppConfig.getInstance().getPageSize()) {
											hasMoreNew = false;
											addNoMoreFooter();
										} else {
											hasMoreNew = true;
										}
										handler.sendEmptyMessage(90000);
									}
								}

								@Override
								public void onCancel() {
									resetLoadingFlag();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] bytes) {
								}
						
			};

		// Values that convert and the image listeners apply to every row.
		textSizeNormal = getResources().getDimension(R.dimen.text_size_normal);
		textSizeMiddle = getResources().getDimension(R.dimen.text_size_middle);
		textSizeLarge = getResources().getDimension(R.dimen.text_size_large);
		colorText = getResources().getColor(R.color.text_color_black_5e5e5e);
		colorTitle = getResources().getColor(R.color.text_color_black_333333);
		colorGray = getResources().getColor(R.color.text_color_gray_b3b3b3);
		marginMiddle = (int) getResources().getDimension(R.dimen.frame_margin_middle);
		paddingSmall = (int) getResources().getDimension(R.dimen.frame_padding_small);
		paddingLargeXx = (int) getResources().getDimension(R.dimen.frame_padding_large_xx);
		marginLargeXx = (int) getResources().getDimension(R.dimen.frame_margin_large_xx);
		
		//点击菜单
		commentMenu = new CommunityPopup(activity);
		// commentMenu is reloaded with copy, delete or report items each time it opens. reportMenu
		// holds the four report reasons and opens from the report item.
		commentMenu.setAnimStyle(R.style.anim_popup);
		commentMenu.applyDividerHeight(8);
		reportMenu = new CommunityPopup(activity);
		reportMenu.setAnimStyle(R.style.anim_popup);
		reportMenu.applyDividerHeight(0);
		// A menu closed with no item chosen returns the input to the post, so the next text is
		// not sent to the comment or reply that the menu was opened on.
		PopupWindow.OnDismissListener menuDismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (!menuItemChosen)
					resetInputState();
				// Cleared here, so the next dismiss starts from false.
				menuItemChosen = false;
			}
		};
		commentMenu.setOnDismissListener(menuDismissListener);
		reportMenu.setOnDismissListener(menuDismissListener);
	}
	
	/**
	 * Sleeps one second on a new thread before clearing loadingFlag, so a scroll right after a
	 * page lands cannot start the next page at once. The flag is written from that thread.
	 */
	private void resetLoadingFlag() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				loadingFlag = false;
			}
		}.start();
	}
	
	@Override
	public void initView() {
		super.initView();
		
		listView = (ListView) findViewById(R.id.apd_listView);
		publishButton = (SITextView) findViewById(R.id.apd_publish);
		commentEdit = (SIEditText) findViewById(R.id.apd_comment);
		toTopView = (ImageView) findViewById(R.id.apd_toTop);

		// Added before refreshAdapter calls setAdapter; on older platform versions a ListView
		// accepts header views only before its adapter is set. The header shifts every list
		// position by one.
		headerView = LayoutInflater.from(activity).inflate(R.layout.header_post_detail, null);
		headerUserHead = (ImageView) headerView.findViewById(R.id.hpd_userHead);
		headerUserSex = (ImageView) headerView.findViewById(R.id.hpd_userSex);
		headerPostReport = (ImageView) headerView.findViewById(R.id.hpd_postReport);
		headerUserName = (SITextView) headerView.findViewById(R.id.hpd_userName);
		headerPostTime = (SITextView) headerView.findViewById(R.id.hpd_posttTime);
		headerPostBrowse = (SITextView) headerView.findViewById(R.id.hpd_postBrowse);
		headerPostComment = (SITextView) headerView.findViewById(R.id.hpd_postComment);
		headerPostTitle = (SITextView) headerView.findViewById(R.id.hpd_postTitle);
		listView.addHeaderView(headerView);
		
	}
	
	private void openCommentDetail(PostComment data) {
		Intent intent = new Intent();
		intent.setClass(activity, PostCommentDetailActivity.class);
		intent.putExtra(PostComment.class.getSimpleName(), data);
		intent.putExtra(Post.class.getSimpleName(), post);
		// Request code 300 is the one onActivityResult handles, and it applies the result to
		// pendingComment.
		activity.startActivityForResult(intent, 300);
		
	}

	@Override
	public void initListener() {
		super.initListener();
		
		headerPostReport.setOnClickListener(this);
		headerPostComment.setOnClickListener(this);
		headerPostBrowse.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		toTopView.setOnClickListener(this);
		
		setOnHeaderClickListener(new OnHeaderClickListener() {
			
			@Override
			public void onRightClick() {
				// The popup is built once, the first time the detail is loaded, and later taps
				// reuse it. The share text is the title, or the first text block when the title is
				// empty. The image is the first image block's URL, or the post avatar when there
				// is none.
				if(postDetail != null && sharePopup == null){
					String shareUrl = AppConfig.getInstance().getHost()+ AppConstants.periodicalDetailPath + post.getPostID();
					String shareImageUrl = "";
					String shareContent = postDetail.getPostTitle();
					for (int i = 0; i < postDetail.getPostContent().size(); i++) {
						if (postDetail.getPostContent().get(i).getContentType() == 2 && ToastUtils.isEmpty2(shareImageUrl))
							shareImageUrl = postDetail.getPostContent().get(i).getImageUrl();
						if (postDetail.getPostContent().get(i).getContentType() == 1 && ToastUtils.isEmpty2(shareContent))
							shareContent = postDetail.getPostContent().get(i).getDetail();
					}
					if (ToastUtils.isEmpty2(shareImageUrl)) {
						shareImageUrl = postDetail.getPostAvater();
					}
					sharePopup = new SharePopup(activity);
					sharePopup.setShareContent(postDetail.getPostTitle(), shareContent, shareUrl, shareImageUrl);
					
				}
				// Before the detail has loaded there is nothing to share.
				if (sharePopup != null)
					sharePopup.show();
				
			}
			
			@Override
			public void onLeftClick() {
				// The keyboard is hidden through the handler before finish, which also returns
				// postDetail as the result.
				handler.sendEmptyMessage(301);
				finish();
				
			}
			
			@Override
			public void onCenterClick() {
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row only hides the keyboard; rows act through listeners on their own
				// children.
				handler.sendEmptyMessage(301);
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Shows the to-top button once the last visible position passes hotCount + 7. With
				// 5 content rows, a first visible position of 6 and 7 visible rows gives 13, which
				// is more than 12. Positions include headerView.
				if (firstVisibleItem + visibleItemCount > hotCount + 7) {
					if (toTopView.getVisibility() == View.GONE)
						toTopView.setVisibility(View.VISIBLE);
				} else {
					if (toTopView.getVisibility() == View.VISIBLE)
						toTopView.setVisibility(View.GONE);
				}
				//判断加载
				if (hasMoreNew && firstVisibleItem + visibleItemCount + 4 > totalItemCount) {
					if (!loadingFlag) {
						loadingFlag = true;
						loadMode = 2;
						onRefresh();
						// The loading footer is inflated once and reused; commentCallback removes
						// it when the page ends.
						if (footerLoadingView == null)
							footerLoadingView = LayoutInflater.from(activity).inflate(R.layout.loading_post_comment, null);
						listView.addFooterView(footerLoadingView);
					}
				}
			}
		});
		commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				String comment = s.toString();
				// Publish is enabled only while isEmpty2 reports the field as holding text.
				if (!ToastUtils.isEmpty2(comment)) {
					publishButton.setEnabled(true);
				} else {
					publishButton.setEnabled(false);
				}
				
			}
		});
		
		setContentClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(301);
			}
		});
		
	}

	@Override
	public void initData() {
		super.initData();
		
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderImageRes(10002, R.drawable.icon_share);
		setHeaderTextRes(10001, R.string.topic_title);
		setLineVisibility(0);
		// The detail request and both comment requests run at the same time. Comment pages that
		// land before the detail wait in listItems, because refreshAdapter builds nothing until
		// postDetail is set.
		loadPostDetail();
		//如果服务器上HOT评论刚好是10条整，则会有bug，不过这种可能性很低
		loadMode = 1;
		onRefresh();
		loadMode = 2;
		onRefresh();
	}

	private void addNoMoreFooter() {
		noMoreFooterView = LayoutInflater.from(activity).inflate(R.layout.footer_no_more,null);
		listView.addFooterView(noMoreFooterView);
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Guests send an empty user ID. Hot pages use hotCommentCount as the offset with pageSize;
		// new pages use newCommentCount with the configured page size. Each kind uses its own
		// callback, so the two blocks stay apart.
		String userID = "";
		if (CurrentUser.user != null)
			userID = CurrentUser.user.getUserID();
		if (loadMode == 1) {
			CommunityManager.getInstance().requestAsync("community_comment_list", new String[] {
					post.getPostID(),
					String.valueOf(loadMode),
					userID,
					String.valueOf(hotCommentCount),//偏移量
					String.valueOf(pageSize)
				}, presenter);
		} else {
			CommunityManager.getInstance().requestAsync("community_comment_list", new String[] {
					post.getPostID(),
					String.valueOf(loadMode),
					userID,
					String.valueOf(newCommentCount),//偏移量
					String.valueOf(AppConfig.getInstance().getPageSize())
				}, commentCallback);
		}
	}
	
	@Override
	public void onPostCreateHook() {
		// Sends the same request as onRefresh for the current loadMode, but through requestSync
		// instead of requestAsync.
		super.onPostCreateHook();
		String userID = "";
		if (CurrentUser.user != null)
			userID = CurrentUser.user.getUserID();
		if (loadMode == 1) {
			CommunityManager.getInstance().requestSync("community_comment_list", new String[] {
					post.getPostID(),
					String.valueOf(loadMode),
					userID,
					String.valueOf(hotCommentCount),// 偏移量
					String.valueOf(pageSize)
			}, presenter);
		} else {
			CommunityManager.getInstance().requestSync("community_comment_list", new String[] {
					post.getPostID(),
					String.valueOf(loadMode),
					userID,
					String.valueOf(newCommentCount),// 偏移量
					String.valueOf(AppConfig.getInstance().getPageSize())
			}, commentCallback);
		}
	}
	
	private void loadPostDetail() {
		CommunityManager.getInstance().requestAsync("community_post_detail", new String[] {
				post.getPostID()
			},
				new ResponseHandler<SIData<PostDetail>>(new TypeToken<SIData<PostDetail>>(){}.getType()) {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String result,
							SIData<PostDetail> data) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String result,
							SIData<PostDetail> data) {
						// A failed or refused detail leaves postDetail null, and refreshAdapter
						// then does nothing on each message.
						if (data != null && data.getCode() == 0) {
							postDetail = data.getData();
							// With empty content nothing is inserted and no rebind is sent here,
							// so the adapter is built by the next 90000 from a comment response.
							// resetInputState runs after postDetail is set, because the hint reads
							// the author's name from it.
							if (!ToastUtils.isEmpty2(data.getData().getPostContent())) {
								addPostContent();
								resetInputState();
								handler.sendEmptyMessage(90000);
							}
						}
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] bytes) {
					}
			
		});
		
	}

	/**
	 * Content goes in at index 0 so it stays ahead of any comment rows that arrived first.
	 * addContentCount then raises hotCount, which shifts every later comment index by the content
	 * size.
	 */
	private void addPostContent() {
		if (listItems == null) {
			listItems = new ArrayList<SIBean>();
		}
		if (postDetail != null && !ToastUtils.isEmpty2(postDetail.getPostContent())) {
			listItems.addAll(0, postDetail.getPostContent());
			addContentCount();
		}
	}
	
	/**
	 * The first page also puts the hot title at hotCount, and each page is appended after the
	 * existing hot rows. With 3 content rows, a first page of 10 puts the title at 3 and the
	 * comments at 4 to 13, and the next page starts at 3 + 10 + 1 = 14.
	 */
	private void addHotComments(List<PostComment> list) {
		if (listItems == null) {
			listItems = new ArrayList<SIBean>();
		}
		if (!ToastUtils.isEmpty2(list)) {
			int num = 0;
			if (hotCommentCount == 0) {
				PostItemTitle title = new PostItemTitle();
				title.setName(getResources().getString(R.string.hot_title));
				listItems.add(hotCount, title);
				num ++;
			}
			listItems.addAll(hotCount + hotCommentCount + 1, list);
			addHotCount(list);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The new title goes right after the hot block, or at hotCount when there is no hot block, and
	 * pages go after the title and the existing new rows. With 3 content rows and 10 hot comments,
	 * the title goes to 14 and the first page starts at 3 + 10 + 0 + 1 + 1 = 15. With 20 new rows
	 * already there, the next page starts at 35.
	 */
	private void addNewComments(List<PostComment> list) {
		if (listItems == null) {
			listItems = new ArrayList<SIBean>();
		}
		if (!ToastUtils.isEmpty2(list)) {
			int num = 0;
			if (newCommentCount == 0) {
				PostItemTitle title = new PostItemTitle();
				title.setName(getResources().getString(R.string.new_title));
				listItems.add(hotCount + hotCommentCount + (hotCommentCount == 0 ? 0 : 1), title);
			}
			num++;
			listItems.addAll(hotCount + hotCommentCount + newCommentCount + num + (hotCommentCount == 0 ? 0 : 1), list);
			addNewCount(list);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void addContentCount() {
		if (postDetail != null && !ToastUtils.isEmpty2(postDetail.getPostContent()))
			hotCount += postDetail.getPostContent().size();
	}
	
	private void addHotCount(List<PostComment> list) {
		if (!ToastUtils.isEmpty2(list)) {
			hotCommentCount += list.size();
		}
	}
	
	private void addNewCount(List<PostComment> list) {
		if (!ToastUtils.isEmpty2(list)) {
			newCommentCount += list.size();
		}
	}

	/**
	 * Runs on every rebind, so the header follows postDetail after local changes. Sex 0 and 1 pick
	 * their own icons; any other value shows the third icon.
	 */
	private void bindPostHeader() {
		if (postDetail != null) {
			if (!ToastUtils.isEmpty2(postDetail.getUserAvater())) {
	        	ImageLoader.getInstance().displayImage(postDetail.getUserAvater(), headerUserHead);
	        } else {
	        	ImageLoader.getInstance().displayImage("drawable://2130837648", headerUserHead);
	        }
	        ImageLoader.getInstance().displayImage("drawable://"+(postDetail.getUserSex() == 0 ? R.drawable.icon_no_sex : postDetail.getUserSex() == 1 ? R.drawable.icon_boy : R.drawable.icon_girl),headerUserSex);
	        headerUserName.setText(postDetail.getUserName());
	        headerPostBrowse.setText(String.valueOf(postDetail.getPostBrowse()));
	        headerPostComment.setText(String.valueOf(postDetail.getPostComment()));
	        headerPostTitle.setText(postDetail.getPostTitle());
	        headerPostTime.setText(CommonUtils.formatPublishTime(postDetail.getPostTime()));
		}
	}
	
	private void saveImage(PostContent content) {
		// An image not yet in the disk cache has no file to copy, and the save fails. The copy
		// runs on the UI thread while the dialog is shown.
		File imageSource = new File(ImageLoader.getInstance().getDiskCache().get(content.getImageUrl()).getAbsolutePath());
		// The file name is the URL's hashCode plus .jpg, so saving the same image twice writes the
		// same file.
		File imageTarget = new File(AppConstants.dcimDirectory, String.valueOf(content.getImageUrl().hashCode())  + ".jpg");
		if (imageSaveDialog == null) {
			imageSaveDialog = new LoadingDialog(this);
		}
		imageSaveDialog.show();
		boolean copyFlag = FileUtils.copyFile(imageSource, imageTarget);
		imageSaveDialog.dismiss();
		if (copyFlag) {
			ToastUtils.showLongToast(this, "已保存！");
		} else {
			ToastUtils.showLongToast(this, "保存失败！");
		}
	}
	
	/**
	 * Rebinds the header each time. On the first call after postDetail is set it builds the
	 * adapter over listItems and sets it on the list; later calls only notify the adapter.
	 */
	private void refreshAdapter() {
		if (postDetail != null) {
			bindPostHeader();
			if (ToastUtils.isEmpty2(listItems)) {
				listItems = new ArrayList<SIBean>();
			}
			if (adapter == null) {
				adapter = new CommonAdapter<SIBean>(activity, R.layout.item_post, listItems) {

					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void convert(final int position, ViewHolder helper, SIBean data) {
						itemText = (TextView) helper.findView(R.id.ip_text);
						itemUserName = (TextView) helper.findView(R.id.ip_userName);
						itemCommentContent = (TextView) helper.findView(R.id.ip_commentContent);
						itemCommentTime = (TextView) helper.findView(R.id.ip_commentTime);
						itemPraises = (TextView) helper.findView(R.id.ip_commnetPraises);
						itemReply = (TextView) helper.findView(R.id.ip_commentReply);
						itemImageLayout = (RelativeLayout) helper.findView(R.id.ip_imageLayout);
						itemImage = (ImageView) helper.findView(R.id.ip_image);
						itemUserHead = (ImageView) helper.findView(R.id.ip_userHead);
						itemUserSex = (ImageView) helper.findView(R.id.ip_userSex);
						itemReport = (ImageView) helper.findView(R.id.ip_commentReport);
						extraLayout = (FrameLayout) helper.findView(R.id.ip_extraLayout);
						replyBlock = (ReplyBlockView) helper.findView(R.id.ip_replyBlock);
						commentLayout = (LinearLayout) helper.findView(R.id.ip_commentLayout);
						divider = helper.findView(R.id.ip_divider);
						progressValue = (SITextView) helper.findView(R.id.ip_progressValue);
						progressBar = (ProgressBar) helper.findView(R.id.ip_progressBar);
						// PostContent types: 1 is a text block; 2 is an image with an optional
						// gray caption that a long press can save; 3 is an image whose tap opens
						// the goods page.
						if (data instanceof PostContent) {
							extraLayout.setVisibility(View.GONE);
							replyBlock.setVisibility(View.GONE);
							commentLayout.setVisibility(View.GONE);
							//判断分割线
							if (position == hotCount) {
								divider.setVisibility(View.VISIBLE);
							} else {
								divider.setVisibility(View.GONE);
							}
							
							PostContent content = (PostContent) data;
							if (content.getContentType() == 1) {
								itemText.setVisibility(View.VISIBLE);
								itemImageLayout.setVisibility(View.GONE);
								progressValue.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
								itemText.setText(content.getDetail());
								itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMiddle);
								itemText.setTextColor(colorText);
								itemText.setBackgroundColor(getResources().getColor(R.color.translate_color));
								itemText.setLayoutParams(replyLayoutParams);
								itemText.setPadding(marginMiddle, marginMiddle, marginMiddle, marginMiddle);
								itemText.setTextIsSelectable(true);
							} else if (content.getContentType() == 2) {
								itemImageLayout.setVisibility(View.VISIBLE);
								progressValue.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.VISIBLE);
								if (!ToastUtils.isEmpty2(content.getDetail())) {
									itemText.setVisibility(View.VISIBLE);
									itemText.setText(content.getDetail());
									itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
									itemText.setTextColor(colorGray);
									itemText.setBackgroundColor(getResources().getColor(R.color.translate_color));
									itemText.setLayoutParams(replyLayoutParams);
									itemText.setPadding(marginMiddle, 0, marginMiddle, paddingSmall);
								} else {
									itemText.setVisibility(View.GONE);
								}
								itemImageLayout.setPadding(itemImageLayout.getPaddingLeft(), paddingSmall, itemImageLayout.getPaddingRight(), paddingSmall);
								// The listeners get this row's views as arguments, because the
								// shared fields change with the next bind.
								ImageLoader.getInstance().displayImage(content.getImageUrl(), itemImage, AppConfig.getInstance().getImageOptions(), new PostImageListener(content, itemImage, progressBar, progressValue), new ImageProgressListener(progressBar, progressValue));
								// Type 2 images get a goods listener with null content, so a tap
								// does nothing. Type 3 images below get a save listener with null
								// content, so a long press shows no dialog.
								itemImage.setOnClickListener(new GoodsClickListener(null));
								itemImage.setOnLongClickListener(new ImageLongClickListener(content));
							} else if (content.getContentType() == 3) {
								itemText.setVisibility(View.GONE);
								itemImageLayout.setVisibility(View.VISIBLE);
								progressValue.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.VISIBLE);
								itemImageLayout.setPadding(itemImageLayout.getPaddingLeft(), paddingSmall, itemImageLayout.getPaddingRight(), paddingSmall);
								ImageLoader.getInstance().displayImage(content.getImageUrl(), itemImage, AppConfig.getInstance().getImageOptions(),
										new PostImageListener(content, itemImage, progressBar, progressValue), new ImageProgressListener(progressBar, progressValue));
								itemImage.setOnClickListener(new GoodsClickListener(content));
								itemImage.setOnLongClickListener(new ImageLongClickListener(null));
							}
							
						} else if (data instanceof PostComment) {
							itemText.setVisibility(View.GONE);
							itemImageLayout.setVisibility(View.GONE);
							commentLayout.setVisibility(View.VISIBLE);
							divider.setVisibility(View.VISIBLE);
							progressValue.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							
							final PostComment comment = (PostComment) data;
							if (!ToastUtils.isEmpty2(comment.getUserAvater())) {
								ImageLoader.getInstance().displayImage(comment.getUserAvater(), itemUserHead);
							} else {
								ImageLoader.getInstance().displayImage("drawable://2130837648", itemUserHead);
							}
							ImageLoader.getInstance().displayImage("drawable://"+(comment.getUserSex() == 0 ? R.drawable.icon_no_sex : comment.getUserSex() == 1 ? R.drawable.icon_boy : R.drawable.icon_girl), itemUserSex);
							itemUserName.setText(comment.getUserName());
							itemCommentContent.setText(comment.getCommentContent());
							itemPraises.setText(String.valueOf(comment.getCommentPraise()));
							itemReply.setText(String.valueOf(comment.getCommentReply()));
							itemCommentTime.setText(CommonUtils.formatPublishTime(((PostComment) data).getCommentTime()));
							
							// isPraise 1 marks the comment as praised by this user;
							// PraiseClickListener treats 2 as not praised.
							if (comment.getIsPraise() == 1) {
								itemPraises.setSelected(true);
							} else {
								itemPraises.setSelected(false);
							}
							// Each listener holds this row's comment, and each bind installs new
							// listeners, so a tap acts on the comment the row shows now.
							itemReport.setOnClickListener(new CommentMenuListener(comment));
							itemPraises.setOnClickListener(new PraiseClickListener(comment));
							itemReply.setOnClickListener(new ReplyClickListener(helper.getRootView(), replyBlock, comment, helper));
							if (!ToastUtils.isEmpty2(comment.getReplyList())) {
								replyBlock.setVisibility(View.VISIBLE);
								// commentLayout is passed in so the listener can find this row's
								// reply count view and measure the row for scrolling.
								replyBlock.setOnReplyBlockListener(new ItemReplyBlockListener(commentLayout));
								replyBlock.setDatas(comment);
							} else {
								replyBlock.setVisibility(View.GONE);
							}
							// Hot rows run from hotCount + 1, right after the title, to hotCount +
							// hotCommentCount. With no hot rows both bounds are -1, so no row
							// matches. With 3 content rows and 10 hot comments, rows 4 to 13
							// match, and row 13 carries the footer.
							int hotStartPosition = hotCommentCount == 0 ? -1 : hotCount + 1;
							int hotEndPosition = hotCommentCount + hotStartPosition;
							if (position >= hotStartPosition && position < hotEndPosition){
								if (position == hotEndPosition - 1) {
									extraLayout.setVisibility(View.VISIBLE);
									hotFooterLayout = extraLayout;
									if (hasMoreHot) {
										hotFooterLayout.setVisibility(View.VISIBLE);
										// moreHotView is inflated again on each bind, after the
										// previous one is removed from this layout.
										hotFooterLayout.removeView(moreHotView);
										
										moreHotView = LayoutInflater.from(activity).inflate(R.layout.more_hot_comment,null);
										if(hotFooterLayout.getChildCount() > 1){
										}else {
											hotFooterLayout.addView(moreHotView);
										}
										hotFooterLayout.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// The click swaps the more view for the loading view
												// and asks for the next hot page at offset
												// hotCommentCount. loadMode stays 1 until a scroll
												// load sets it back to 2.
												hotFooterLayout.removeView(moreHotView);
												if (hotLoadingView == null)
													hotLoadingView = LayoutInflater.from(activity).inflate(R.layout.loading_post_comment, null);
												hotFooterLayout.addView(hotLoadingView);
												loadMode = 1;
												onRefresh();
											}
										});
									} else {
										hotFooterLayout.setVisibility(View.GONE);
									}
								} else {
									extraLayout.setVisibility(View.GONE);
								}
							} else {
								extraLayout.setVisibility(View.GONE);
							}
						} else if (data instanceof PostItemTitle) {
							itemText.setVisibility(View.VISIBLE);
							itemImageLayout.setVisibility(View.GONE);
							extraLayout.setVisibility(View.GONE);
							replyBlock.setVisibility(View.GONE);
							commentLayout.setVisibility(View.GONE);
							divider.setVisibility(View.VISIBLE);
							progressValue.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							
							PostItemTitle title = (PostItemTitle) data;
							itemText.setText(title.getName());
							itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
							itemText.setTextColor(colorTitle);
							itemText.setPadding(marginMiddle, paddingLargeXx, marginMiddle, marginMiddle);
							itemText.setGravity(Gravity.BOTTOM);
							itemText.setBackgroundColor(getResources().getColor(R.color.text_color_gray_f0f1f2));
						} else {
							itemText.setVisibility(View.GONE);
							itemImageLayout.setVisibility(View.GONE);
							extraLayout.setVisibility(View.GONE);
							replyBlock.setVisibility(View.GONE);
							commentLayout.setVisibility(View.GONE);
							divider.setVisibility(View.GONE);
							progressValue.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
						}
					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sizes an image row to the screen width less two middle margins while keeping its aspect
	 * ratio. It stores that size in the PostContent so later binds reuse it. A width of -1 marks a
	 * size not yet known.
	 */
	private class PostImageListener implements ImageLoadingListener {
		private PostContent content;
		private ImageView image;
		private ProgressBar progressBar;
		private SITextView progressText;
		
		public PostImageListener(PostContent content, ImageView image, ProgressBar progressBar, SITextView progressText) {
			super();
			this.content = content;
			this.image = image;
			this.progressBar = progressBar;
			this.progressText = progressText;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
			if (content.getWidth() == -1) {
				if (loadedImage != null) {
					int bitmapWidth = loadedImage.getWidth();
					int bitmapHeight = loadedImage.getHeight();
					// For example, a 1080 px screen with 30 px margins gives 1020, and a 600 x 400
					// bitmap then gives a ratio of 1.7 and a height of 680.
					int imageWidth = AppConfig.getInstance().getScreenParams().getWidth() - marginMiddle * 2;
					float ratio = imageWidth / (float)bitmapWidth;
					int imageHeight = (int) (bitmapHeight * ratio);
					
					RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
					if (imageLayoutParams == null)
						imageLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
					else {
						imageLayoutParams.width = imageWidth;
						imageLayoutParams.height = imageHeight;
					}
					
					content.setWidth(imageWidth);
					content.setHeight(imageHeight);
					image.setLayoutParams(imageLayoutParams);
				}
			} else {
				// When the size is known it is applied again, because the recycled ImageView may
				// still carry another row's size.
				RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
				if (imageLayoutParams == null)
					imageLayoutParams = new RelativeLayout.LayoutParams(content.getWidth(), content.getHeight());
				else {
					imageLayoutParams.width = content.getWidth();
					imageLayoutParams.height = content.getHeight();
				}
				image.setLayoutParams(imageLayoutParams);
			}
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressBar.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			progressText.setText("0%");
			
			// Until the bitmap's size is known, the image gets a square placeholder as tall as it
			// is wide.
			if (content.getWidth() == -1) {
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
						AppConfig.getInstance().getScreenParams().getWidth() - marginMiddle * 2,
						AppConfig.getInstance().getScreenParams().getWidth() - marginMiddle * 2);
				image.setLayoutParams(imageLayoutParams);
			} else {
				RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
				if (imageLayoutParams == null)
					imageLayoutParams = new RelativeLayout.LayoutParams(content.getWidth(), content.getHeight());
				else {
					imageLayoutParams.width = content.getWidth();
					imageLayoutParams.height = content.getHeight();
				}
				image.setLayoutParams(imageLayoutParams);
			}
		}
	}
	
	private class ImageProgressListener implements ImageLoadingProgressListener {
		private SITextView progressText;

		public ImageProgressListener(ProgressBar progressBar, SITextView progress) {
			this.progressText = progress;
		}

		@Override
		public void onProgressUpdate(String imageUri, View view, int current, int total) {
			// Integer percent: 512 of 2048 bytes gives 25.
			int precent = current * 100 / total;
			progressText.setText(String.valueOf(String.valueOf(precent)) + "%");
		}
	}
	
	/**
	 * Opens the login screen and returns true when no user is signed in. Callers act only on
	 * false, so the code after the check can read CurrentUser.user.
	 */
	private boolean checkLoginBlocked() {
		boolean res = false;
		if (CurrentUser.user == null) {
			CommonUtils.startLoginActivity(activity);
			res = true;
		}
		return res;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
			case R.id.hpd_postReport:
				// The report icon on the post targets the post itself: mode 1 with no comment or
				// reply set, so deleteContent and reportContent use the post ID. The author gets
				// delete; anyone else gets report.
				if (!checkLoginBlocked() && postDetail != null) {
					currentComment = null;
					currentReply = null;
					replyMode = typeComment;
					if (CurrentUser.user.getUserID().equals(postDetail.getUserID()))
						showOwnCommentMenu();
					else
						showCommentMenu();
				}
				break;
			case R.id.hpd_postComment:
				if (!checkLoginBlocked()) {
					// Sets up a comment on the post. The keyboard opens only once postDetail is
					// loaded, because the hint needs the author's name.
					replyCountView = headerPostComment;
					replyMode = typeComment;
					currentComment = null;
					currentReply = null;
					if (postDetail != null) {
						commentEdit.setHint("回复" + postDetail.getUserName());
						DensityUtil.showKeyboard(commentEdit);
					}
				}
				break;
			case R.id.apd_publish:
				// buildCommentParams returns null when no user is signed in or the text is blank,
				// and submitComment then does nothing. The current fields are passed in because
				// submitComment clears them before its response arrives.
				String[] params = buildCommentParams();
				submitComment(params, newComment, currentComment, newReply, Integer.valueOf(replyMode),
						replyCountView, replyBlockView);
				break;
			case R.id.apd_toTop:
				// Scrolls to the first row after headerView.
				listView.setSelectionAfterHeaderView();
				toTopView.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * The params order is mode, post ID, text, user ID, target user ID and comment ID; a plain
	 * comment sends empty strings for the last two. A reply to a comment targets that comment's
	 * author. A reply to a reply targets that reply's author but keeps the parent comment's ID.
	 * The method also builds the local newComment or newReply, timed in seconds since the epoch.
	 */
	private String[] buildCommentParams() {
		String[] params = null;
		if (CurrentUser.user != null) {
			String commentContent = commentEdit.getText().toString();
			if (commentContent != null) commentContent = commentContent.trim();
			if (!ToastUtils.isEmpty2(commentContent)) {
				newComment = null;
				newReply = null;
				params = new String[6];
				params[1] = post.getPostID();
				params[2] = commentContent;//评论正文
				params[3] = CurrentUser.user.getUserID();
				if (replyMode == typeComment) {
					params[0] = String.valueOf(replyMode);
					newComment = new PostComment();
					params[4] = "";
					params[5] = "";
					newComment.setCommentContent(commentContent);
					newComment.setCommentPraise(0);
					newComment.setCommentReply(0);
					newComment.setCommentTime(String.valueOf(new Date().getTime()/1000));
					// 2 marks the new comment as not praised, so its first praise tap adds one.
					newComment.setIsPraise(2);
					newComment.setUserAvater(CurrentUser.user.getAvatarUrl());
					newComment.setUserID(CurrentUser.user.getUserID());
					newComment.setUserName(CurrentUser.user.getUserName());
					newComment.setUserSex(CurrentUser.user.getSex());
				} else if (replyMode == typeReply) {
					// Mode 2 needs currentComment set, and mode 3 needs both currentComment and
					// currentReply. The click listeners set them before the keyboard opens.
					params[0] = String.valueOf(replyMode);
					newReply = new CommentReply();
					params[4] = currentComment.getUserID();
					params[5] = currentComment.getCommentID();
					newReply.setReplyContent(commentContent);
					newReply.setReplyTime(String.valueOf(new Date().getTime() / 1000));
					newReply.setReplyType(replyMode);
					newReply.setReplyUserID(currentComment.getUserID());
					newReply.setReplyUserName(currentComment.getUserName());
					newReply.setUserAvater(CurrentUser.user.getAvatarUrl());
					newReply.setUserID(CurrentUser.user.getUserID());
					newReply.setUserName(CurrentUser.user.getUserName());
				} else if (replyMode == 3) {
					params[0] = String.valueOf(replyMode);
					newReply = new CommentReply();
					newReply.setReplyContent(commentContent);
					newReply.setReplyTime(String.valueOf(new Date().getTime() / 1000));
					newReply.setReplyType(replyMode);
					newReply.setReplyUserID(currentReply.getUserID());
					newReply.setReplyUserName(currentReply.getUserName());
					newReply.setUserAvater(CurrentUser.user.getAvatarUrl());
					newReply.setUserID(CurrentUser.user.getUserID());
					newReply.setUserName(CurrentUser.user.getUserName());
					
					params[4] = currentReply.getUserID();
					params[5] = currentComment.getCommentID();
				}
			}
		} else {
			CommonUtils.startLoginActivity(activity);
		}
		return params;
	}
	
	/**
	 * Shows the result locally and clears the input before sending the request, so the toast and
	 * the new row appear without waiting. The parameters are final copies because resetInputState
	 * and the next buildCommentParams overwrite the fields. On success the server ID is written
	 * into the same local object, which later deletes and reports read.
	 */
	private void submitComment(String[] params,
								final PostComment constructComment,
								final PostComment currentComment,
								final CommentReply constructReply,
								final int toReportWho,
								final SITextView currentClickComment,
								final ReplyBlockView currentReplyBlockView) {
		if (params != null) {
			ToastUtils.showLongToast(activity, "已评论！");
			updateLocalComment(constructComment, currentComment, constructReply, 
					toReportWho,
					currentClickComment, currentReplyBlockView);
			resetInputState();
			CommunityManager.getInstance().requestAsync("community_add_comment",
					params,
					new ResponseHandler<SIData<CommentResult>>(new TypeToken<SIData<CommentResult>>(){}.getType()) {

						@Override
						public void onStart() {}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String result,
								SIData<CommentResult> data) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String result,
								SIData<CommentResult> data) {
							if (data != null && data.getCode() == 0) {
								// Modes 2 and 3 both create a reply, so both take the returned ID
								// into constructReply.
								if (toReportWho == 1)
									constructComment.setCommentID(data.getData().getId());
								else if (toReportWho == 2 | toReportWho == 3) {
									constructReply.setReplyID(data.getData().getId());
								}
							}
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] bytes) {
						}
				
			});
		}
	}
	
	private void updateLocalComment(PostComment constructComment,
									PostComment currentComment,
									CommentReply constructReply,
									int toReportWho,
									SITextView currentClickComment,
									ReplyBlockView currentReplyBlockView) {
		if (toReportWho == 1) {
			// position is the new title's index: hotCount, plus the hot block and its title when
			// there is one. With 3 content rows and 10 hot comments it is 14, so an existing new
			// block gets the comment at 15, at its top. With no new block, inserting the comment
			// and then the title at the same index leaves the title first.
			int position = hotCount;
			if (hotCommentCount > 0) {
        		position = position + hotCommentCount + 1;
        	}
			if (newCommentCount > 0) {
				listItems.add(position + 1, constructComment);
			} else {
				PostItemTitle title = new PostItemTitle();
				title.setName(getResources().getString(R.string.new_title));
				listItems.add(position, constructComment);
				listItems.add(position, title);
			}
			// Counting the local comment moves the next new-page offset past it. The header count
			// is raised directly, since no request reloads the detail.
			newCommentCount++;
			postDetail.setPostComment(postDetail.getPostComment() + 1);
	        headerPostComment.setText(String.valueOf(postDetail.getPostComment()));
			adapter.notifyDataSetChanged();
		} else if (toReportWho == 2) {
			if (currentComment.getReplyList() == null) {
				currentComment.setReplyList(new ArrayList<CommentReply>());
			}
			currentComment.getReplyList().add(constructReply);
			currentComment.setCommentReply(currentComment.getCommentReply() + 1);
			currentClickComment.setText(String.valueOf(currentComment.getCommentReply()));
			currentReplyBlockView.refreshReplies();
			// A comment's first reply needs its row drawn again, which shows the hidden block.
			adapter.notifyDataSetChanged();
		} else if (toReportWho == 3) {
			if (currentComment.getReplyList() == null) {
				currentComment.setReplyList(new ArrayList<CommentReply>());
			}
			currentComment.getReplyList().add(constructReply);
			
			currentComment.setCommentReply(currentComment.getCommentReply() + 1);
			currentClickComment.setText(String.valueOf(currentComment.getCommentReply()));
			currentReplyBlockView.refreshReplies();
		}
	}
	
	/**
	 * Points input back at the post: it clears every target, sets mode 1, restores the hint from
	 * the post author's name, empties the field and hides the keyboard. postDetail must be loaded,
	 * because the hint reads it.
	 */
	private void resetInputState() {
		selectedReply = null;
		currentComment = null;
		currentReply = null;
		replyMode = typeComment;
		commentEdit.setHint("回复" + postDetail.getUserName());
		commentEdit.setText("");
		publishButton.setEnabled(false);
		handler.sendEmptyMessage(301);
    	
	}
	
	/**
	 * Copies selectedReply, which only the reply-block listeners set, so this item belongs to the
	 * reply menus. It clears the input itself, because menuItemChosen kept the dismiss listener
	 * from doing so.
	 */
	private OnClickListener copyListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			menuItemChosen = true;
			commentMenu.dismiss();
			//进行复制
			ClipboardHelper.getInstance(activity).copyText(selectedReply.getReplyContent());
			ToastUtils.showLongToast(activity, "已复制！");
			resetInputState();
		}
	};
	
	/**
	 * Moves from the item menu to the reasons menu; the targets stay set for reportContent.
	 */
	private OnClickListener reportListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			menuItemChosen = true;
			commentMenu.dismiss();
			showReportMenu();
		}
	};
	
	/**
	 * deleteContent reads replyMode and the target fields again when its response arrives, so they
	 * must not change in between.
	 */
	private OnClickListener deleteListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			menuItemChosen = true;
			commentMenu.dismiss();
			deleteContent();
		}
	};
	
	/**
	 * The four reason listeners send report types 1 to 4 in menu order.
	 */
	private OnClickListener reportPornListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			menuItemChosen = true;
			reportMenu.dismiss();
			reportContent(1);
		}
	};
	
	private OnClickListener reportAttackListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			menuItemChosen = true;
			reportMenu.dismiss();
			reportContent(2);
		}
	};
	
	private OnClickListener reportPrivacyListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			menuItemChosen = true;
			reportMenu.dismiss();
			reportContent(3);
		}
	};
	
	private OnClickListener reportOtherListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			menuItemChosen = true;
			reportMenu.dismiss();
			reportContent(4);
		}
	};
	
	/**
	 * Each of the four item menus loads commentMenu with two parallel arrays, where the text at
	 * index i is paired with the listener at index i.
	 */
	private void showOwnReplyMenu(){
		//点击自己的回复：复制和删除
		String[] textRes = new String[2];
    	textRes[0] = getResources().getString(R.string.copy);
    	textRes[1] = getResources().getString(R.string.delete);
    	View.OnClickListener[] clickListener = new View.OnClickListener[2];
    	clickListener[0] = copyListener;
    	clickListener[1] = deleteListener;
    	commentMenu.setItems(textRes, clickListener);
    	commentMenu.show();
	}
	
	private void showReplyMenu() {
		String[] textRes = new String[2];
    	textRes[0] = getResources().getString(R.string.copy);
    	textRes[1] = getResources().getString(R.string.report);
    	View.OnClickListener[] clickListener = new View.OnClickListener[2];
    	clickListener[0] = copyListener;
    	clickListener[1] = reportListener;
    	commentMenu.setItems(textRes, clickListener);
    	commentMenu.show();

	}
	
	private void showOwnCommentMenu() {
		String[] textRes = new String[1];
    	textRes[0] = getResources().getString(R.string.delete);
    	View.OnClickListener[] clickListener = new View.OnClickListener[1];
    	clickListener[0] = deleteListener;
    	commentMenu.setItems(textRes, clickListener);
    	commentMenu.show();
	}
	
	private void showCommentMenu() {
		String[] textRes = new String[1];
    	textRes[0] = getResources().getString(R.string.report);
    	View.OnClickListener[] clickListener = new View.OnClickListener[1];
    	clickListener[0] = reportListener;
    	commentMenu.setItems(textRes, clickListener);
    	commentMenu.show();
	}
	
	/**
	 * The reasons are listed in the order of the type numbers that reportContent sends.
	 */
	private void showReportMenu() {
		String[] textRes = new String[4];
    	textRes[0] = getResources().getString(R.string.pornographic);
    	textRes[1] = getResources().getString(R.string.attack);
    	textRes[2] = getResources().getString(R.string.leak_privacy);
    	textRes[3] = getResources().getString(R.string.other);
    	View.OnClickListener[] clickListener = new View.OnClickListener[4];
    	clickListener[0] = reportPornListener;
    	clickListener[1] = reportAttackListener;
    	clickListener[2] = reportPrivacyListener;
    	clickListener[3] = reportOtherListener;
    	reportMenu.setItems(textRes, clickListener);
    	reportMenu.show();
	}
	
	/**
	 * The comment's menu icon makes that comment the target in mode 2, so delete and report act on
	 * its comment ID. Its author gets delete; anyone else gets report.
	 */
	private class CommentMenuListener implements View.OnClickListener {
		private PostComment comment;
		
		public CommentMenuListener(PostComment comment) {
			super();
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			if (!checkLoginBlocked()) {
				handler.sendEmptyMessage(301);
				if (comment != null) {
					currentComment = comment;
					replyMode = typeReply;
					if (CurrentUser.user.getUserID().equals(comment.getUserID()))
						showOwnCommentMenu();
					else
						showCommentMenu();
				}
			}
		}
	}
	
	/**
	 * Keeps the tapped view in praiseView so the response can update that exact count. isPraise 2
	 * adds a praise; any other value removes one.
	 */
	private class PraiseClickListener implements View.OnClickListener {
		private PostComment comment;
		
		public PraiseClickListener(PostComment comment) {
			super();
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			if (!checkLoginBlocked()) {
				handler.sendEmptyMessage(301);
				if (comment != null) {
					currentComment = comment;
					praiseView = (SITextView) v;
					if (comment.getIsPraise() == 2) {
						addPraise();
					} else {
						cancelPraise();
					}
				}
			}
		}
	}
	
	/**
	 * Starts a reply to the row's comment. This row's reply count and reply block become the views
	 * that updateLocalComment changes, and the row scrolls above the keyboard after a delay.
	 */
	private class ReplyClickListener implements View.OnClickListener {
		private PostComment comment;
		private ReplyBlockView replyBlock;
		private View itemView;
		
		public ReplyClickListener(View itemView, ReplyBlockView replyBlock, PostComment comment, ViewHolder helper) {
			super();
			this.comment = comment;
			this.replyBlock = replyBlock;
			this.itemView = itemView;
		}

		@Override
		public void onClick(View v) {
			if (!checkLoginBlocked()) {
				if (comment != null) {
					replyBlockView = replyBlock;
					replyCountView = (SITextView) v;
					replyMode = typeReply;
					currentComment = comment;
					commentEdit.setHint("回复" + comment.getUserName());
					DensityUtil.showKeyboard(commentEdit);
					scrollToComment();
				}
			}
			
		}
		
		/**
		 * arg1 is the comment's index in listItems. arg2 is the row height less the visible reply
		 * block and its top margin, so the part above the block ends at the list bottom: a 300 px
		 * row with a 150 px block and a 20 px margin gives 130. The list height is read when the
		 * message runs, 200 ms later.
		 */
		private void scrollToComment() {
			Message msg = handler.obtainMessage(scrollCommentWhat);
			msg.arg1 = listItems.indexOf(comment);
			//获取当前item的高度
			int height = itemView.getHeight();
			int listHeight = 0;
    		//如果当前replyBlock可见，列表高度+Replyblock顶部空间以及replyBlockView的高度
			if (replyBlock.getVisibility() == View.VISIBLE) {
				listHeight = replyBlock.getHeight() + marginLargeXx;
    		}
			int itemBottomDistance = height - listHeight;
			msg.arg2 = itemBottomDistance;
			handler.sendMessageDelayed(msg, 200);
		}
	}
	
	/**
	 * Binds one row's reply block; itemView is that row's commentLayout, used to find its reply
	 * count view and to measure it for scrolling.
	 */
	private class ItemReplyBlockListener implements ReplyBlockView.ReplyBlockListener {
		private View itemView;
		
		public ItemReplyBlockListener(View itemView) {
			this.itemView = itemView;
		}

		@Override
		public void onReplyClick(ReplyBlockView replyBlock, PostComment comment,
				CommentReply reply) {
			// A tap on a reply sets mode 3 with both the comment and the reply as targets, then
			// opens the own-reply menu (copy, delete) or the other menu (copy, report).
			if (!checkLoginBlocked()) {
				handler.sendEmptyMessage(301);
				if (comment != null && reply != null) {
					replyBlockView = replyBlock;
					currentComment = comment;
					currentReply = reply;
					selectedReply = reply;
					replyCountView = (SITextView) itemView.findViewById(R.id.ip_commentReply);
					replyMode = 3;
					if (CurrentUser.user.getUserID().equals(reply.getUserID())) {
						showOwnReplyMenu();
					} else {
						showReplyMenu();
					}
				}
			}
		}

		@Override
		public void onReplyLongClick(ReplyBlockView replyBlock, PostComment comment,
				CommentReply reply) {
			// A long press on someone else's reply starts a reply to it, with no menu. On one's
			// own reply it opens the copy and delete menu. selectedReply is set only in the own
			// case.
			if (!checkLoginBlocked()) {
				if (comment != null && reply != null) {
					replyBlockView = replyBlock;
					replyCountView = (SITextView) itemView.findViewById(R.id.ip_commentReply);
					replyMode = 3;
					currentComment = comment;
					currentReply = reply;
					if (CurrentUser.user.getUserID().equals(reply.getUserID())) {
						selectedReply = reply;
						showOwnReplyMenu();
					} else {
						commentEdit.setHint("回复" + reply.getUserName());
						DensityUtil.showKeyboard(commentEdit);
						scrollToReply(replyBlock , comment, reply);
					}
				}
			}
			
		}
		
		/**
		 * For example, with a 600 px row, a 300 px block, getHeightUpTo returning 120, a 20 px
		 * margin and 8 px padding, the distance below is 300 - 120 + 20 - 8 = 192. arg2 is then
		 * 408, so the row's first 408 px end at the list bottom.
		 */
		private void scrollToReply(ReplyBlockView replyBlock, PostComment comment,
				CommentReply reply) {
    		Message msg = handler.obtainMessage(scrollReplyWhat);
			msg.arg1 = listItems.indexOf(comment);
			//获取当前item的高度
			int height = itemView.getHeight();
			//获取被点击的回复距离底部的高度
			int replyCount = comment.getReplyList().indexOf(reply);
			
			int replyHeight = replyBlock.getHeightUpTo(replyCount);
			int replyBlockHeight = replyBlock.getHeight();
			int replyBottomDistance = replyBlockHeight - replyHeight + marginLargeXx - paddingSmall;
			int itemBottomDistance = height - replyBottomDistance;
			msg.arg2 = itemBottomDistance;
			handler.sendMessageDelayed(msg, 200);
		}

		/**
		 * Remembers this row and comment, then opens the comment detail; onActivityResult writes
		 * back what returns for request 300.
		 */
		@Override
		public void onMoreClick(ReplyBlockView replyBlock, PostComment comment) {
			handler.sendEmptyMessage(301);
			pendingItemView = itemView;
			pendingComment = comment;
			openCommentDetail(comment);
			
		}
	}
	
	/**
	 * Only type 3 content rows pass non-null content. Its detail field is used as the goods ID.
	 */
	private class GoodsClickListener implements View.OnClickListener {
		private PostContent content;
		
		public GoodsClickListener(PostContent content) {
			super();
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			if (content != null) {
				BaseGoods goods = new BaseGoods();
				goods.setGoodsID(content.getDetail());
				Intent intent = new Intent();
				intent.setClass(activity, GoodsDetailActivity.class);
				intent.putExtra(BaseGoods.class.getSimpleName(), goods);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Null content, as for type 3 images, still returns true, so the long press is consumed with
	 * no dialog. The dialog is built once and gets a fresh listener each time it opens.
	 */
	private class ImageLongClickListener implements View.OnLongClickListener {
		private PostContent content;

		public ImageLongClickListener(PostContent content) {
			super();
			this.content = content;
		}
		
		@Override
		public boolean onLongClick(View v) {
        	if (content != null) {
        		if (okCancelDialog == null)
            		okCancelDialog = new OkCancelDialog(activity);
        		okCancelDialog.setupDialog(new OkCancelDialog.OkCancelListener() {
					
					@Override
					public void onOk(BaseDialog dialog) {
						saveImage(content);
					}
					
					@Override
					public void onCancel(BaseDialog dialog) {
						dialog.dismiss();
					}
				}, "确定保存照片?", "保存", "取消");
            	okCancelDialog.show();
        	}
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the overridden finish, so the result carrying postDetail is set on
        // this exit too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	//屏蔽默认监听
        	return true;
    	}
        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// Each finish returns RESULT_OK with postDetail, which holds the locally updated comment
		// count, or null if the detail never loaded.
		Intent data = new Intent();
		data.putExtra(PostDetail.class.getSimpleName(), postDetail);
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	/**
	 * Picks the item ID by replyMode: the post ID for 1, currentComment's ID for 2,
	 * selectedReply's ID for 3. An unset target leaves the ID empty. The params are ID, mode and
	 * user ID.
	 */
	private void deleteContent() {
		String contentID = "";
		if (replyMode == typeComment) {
			if (postDetail != null)
				contentID = postDetail.getPostID();
		} else if (replyMode == typeReply) {
			if (currentComment != null) {
				contentID = currentComment.getCommentID();
			}
		} else {
			if (selectedReply != null)
				contentID = selectedReply.getReplyID();
		}
		
		CommunityManager.getInstance().requestAsync("community_post_delete", new String[] {
				contentID , String.valueOf(replyMode), CurrentUser.user.getUserID()
			},
			new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>(){}.getType()) {

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String result,
						SIData<Void> data) {
					
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String result,
						SIData<Void> data) {
					if (data != null && data.getCode() == 0) {
						CommonUtils.showLongToast(activity, "已删除！");
						// Deleting the post closes the screen one second later.
						if (replyMode == typeComment) {
							finishAfterDelay();
						} else if (replyMode == typeReply) {
							// The comment leaves the count of its block (hot or new), and a block
							// left empty loses its title, so later pages and inserts land right.
							int index = listItems.indexOf(currentComment);
							listItems.remove(currentComment);
							// Hot rows run up to hotCount + hotCommentCount, which is 13 with 3
							// content rows and 10 hot comments. Removing the last hot comment
							// drops the title at 3. Removing the only new comment, at 15, drops
							// its title at 14.
							if (index <= hotCount + hotCommentCount) {
								if (--hotCommentCount == 0)
									listItems.remove(hotCount);
							} else if (--newCommentCount == 0) {
								listItems.remove(index - 1);
							}
							adapter.notifyDataSetChanged();
							postDetail.setPostComment(postDetail.getPostComment() - 1);
					        headerPostComment.setText(String.valueOf(postDetail.getPostComment()));
						} else if (replyMode == 3) {
							// The reply is removed by identity from its comment's list, then the
							// block and count view that the reply listener recorded are updated.
							currentComment.getReplyList().remove(currentReply);
							replyBlockView.refreshReplies();
							currentComment.setCommentReply(currentComment.getCommentReply() - 1);
							replyCountView.setText(String.valueOf(currentComment.getCommentReply()));
						}
						resetInputState();
					}
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, byte[] bytes) {
				}
		
	});
	}
	
	/**
	 * Chooses the target as deleteContent does. The params are ID, reason type 1 to 4, mode and
	 * user ID.
	 */
	private void reportContent(final int type) {
		String contentID = "";
		if (replyMode == typeComment) {
			if (postDetail != null)
				contentID = postDetail.getPostID();
		} else if (replyMode == typeReply) {
			if (currentComment != null) {
				contentID = currentComment.getCommentID();
			}
		} else {
			if (selectedReply != null)
				contentID = selectedReply.getReplyID();
		}
		
		CommunityManager.getInstance().requestAsync("community_add_report", new String[]{
				contentID, String.valueOf(type), String.valueOf(replyMode), CurrentUser.user.getUserID()
			},
			new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>(){}.getType()) {

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String result,
						SIData<Void> data) {
					
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String result,
						SIData<Void> data) {
					if (data != null && data.getCode() == 0) {
						CommonUtils.showLongToast(activity, getResources().getString(R.string.report_success));
						resetInputState();
					}
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, byte[] bytes) {
				}
		
	});
	}
	
	private void updatePraiseState() {
		if (currentComment.getIsPraise() == 1) {
			praiseView.setSelected(true);
		} else {
			praiseView.setSelected(false);
		}
	}
	
	//点赞
	private void addPraise() {
		// Reads currentComment and praiseView again when the response arrives. On success it marks
		// the comment praised, raises its count, updates the view and clears the input.
		CommunityManager.getInstance().requestAsync("community_add_praise", new String[] {
			currentComment.getCommentID(), CurrentUser.user.getUserID()
		},
		new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>(){}.getType()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String result,
					SIData<Void> data) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String result,
					SIData<Void> data) {
				if (data != null && data.getCode() == 0) {
					ToastUtils.showLongToast(activity, "已赞！");
					currentComment.setIsPraise(1);
					currentComment.setCommentPraise(currentComment.getCommentPraise() + 1);
					praiseView.setText(String.valueOf(currentComment.getCommentPraise()));
					updatePraiseState();
					resetInputState();
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onSuccess(int statusCode,
					Header[] headers, byte[] bytes) {
			}
	
	});
	}
	
	/**
	 * Mirror of addPraise: on success it sets isPraise back to 2 and lowers the count.
	 */
	private void cancelPraise() {
		CommunityManager.getInstance().requestAsync("community_delete_praise", new String[] {
			currentComment.getCommentID(), CurrentUser.user.getUserID()
		},
		new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>(){}.getType()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String result,
					SIData<Void> data) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String result,
					SIData<Void> data) {
				if (data != null && data.getCode() == 0) {
					ToastUtils.showLongToast(activity, "已取消赞！");
					currentComment.setIsPraise(2);
					currentComment.setCommentPraise(currentComment.getCommentPraise() - 1);
					praiseView.setText(String.valueOf(currentComment.getCommentPraise()));
					updatePraiseState();
					resetInputState();
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onSuccess(int statusCode,
					Header[] headers, byte[] bytes) {
			}
	
	});
	}
	
	private void finishAfterDelay() {
		// Waits one second on a new thread, then finishes, which returns postDetail through the
		// overridden finish.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.finish();
			}
		}.start();
	}
	/**
	 * Request 300 comes from openCommentDetail. The returned counts are written into the comment
	 * that was opened and into the views of its row, located through pendingItemView.
	 */
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK && data != null) {
				switch (requestCode) {
					case 300:
						// The row's views are set directly, so the screen shows the returned
						// counts without a rebind.
						if (pendingItemView != null) {
							PostComment comment = (PostComment) data.getSerializableExtra(PostComment.class.getSimpleName());
							if (comment != null) {
								pendingComment.setCommentPraise(comment.getCommentPraise());
								pendingComment.setCommentReply(comment.getCommentReply());
								pendingComment.setIsPraise(comment.getIsPraise());
		    					TextView PraiseTV = (TextView) pendingItemView.findViewById(R.id.ip_commnetPraises);
		    					TextView ReplyTV = (TextView) pendingItemView.findViewById(R.id.ip_commentReply);
		    					PraiseTV.setText(String.valueOf(comment.getCommentPraise()));
		    					ReplyTV.setText(String.valueOf(comment.getCommentReply()));
		    					if (comment.getIsPraise() == 1)
		    						PraiseTV.setSelected(true);
		    					else
		    						PraiseTV.setSelected(false);
		    				}
						}
						break;
				}
			}
		}
}
