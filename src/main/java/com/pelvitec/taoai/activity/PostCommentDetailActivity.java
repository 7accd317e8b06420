/*
 * Shows one comment on a post with its thread of replies, and lets a signed-in user reply to the
 * comment or to a reply, praise or unpraise the comment, copy, delete or report replies, and
 * delete or report the comment. The comment comes in through the intent and is bound to a list
 * header. Replies are fetched page by page through replyListCallback, which also refreshes the
 * comment's own fields and posts message 90000 to rebind the view. replyListData (the replies plus
 * the page index) and the flags appendMode, hasMore and loadingMore are shared between the scroll
 * listener, loadMore and that callback to drive paging. commentType together with longPressedReply
 * decides whether delete and report act on the comment or on a reply, and finish hands the updated
 * comment back as the activity result.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.ClipboardHelper;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.CommunityManager;
import com.pelvitec.taoai.model.version21.CommentReply;
import com.pelvitec.taoai.model.version21.CommentReplyListByPost;
import com.pelvitec.taoai.model.version21.CommentResult;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.model.version21.PostComment;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.popup.CommunityPopup;

import java.util.ArrayList;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class PostCommentDetailActivity extends SIActivity {
	/**
	 * Read from the intent. Only its post ID is used here, as parameter 1 of a new reply.
	 */
	private Post post;
	/**
	 * The comment on screen, read from the intent. Each reply-list response overwrites its fields,
	 * and replies, deletes and praise change its counts in place. finish returns it as the result.
	 */
	private PostComment comment;

	private ImageView reportButton;
	private ImageView userHeadView;
	private SITextView userNameView;
	private SITextView commentContentView;
	private SITextView commentTimeView;
	private SITextView praiseCountView;
	private SITextView replyCountView;
	private ListView replyListView;
	private CommonAdapter<CommentReply> replyAdapter;
	private SITextView publishButton;
	private SIEditText replyInput;
	private View headerView;
	private View footerView;

	private LoadingDialog loadingDialog;

	/**
	 * Replies per page. The request offset is start times this value, so page index 2 asks from
	 * offset 100.
	 */
	private int pageSize = 50;
	/**
	 * Holds both the loaded replies and the page index (start), which loadMore raises and
	 * rollbackPage lowers. Its list is the one handed to the adapter, so changes to it are shown
	 * after notifyDataSetChanged.
	 */
	private CommentReplyListByPost replyListData = new CommentReplyListByPost();
	/**
	 * When false, a successful page replaces the list. loadMore sets it to true so later pages are
	 * appended, and rollbackPage steps the index back only in this mode.
	 */
	private boolean appendMode = false;
	/**
	 * Cleared when a page comes back shorter than pageSize or without a list. It stops the scroll
	 * listener from asking for more pages.
	 */
	private boolean hasMore = true;
	/**
	 * True while a next-page request is in flight, so a second idle scroll at the bottom does not
	 * start another one.
	 */
	private boolean loadingMore = false;
	/**
	 * Reply that the next message answers. Null means the message goes to the comment itself.
	 */
	private CommentReply selectedReply;
	/**
	 * Reply chosen by the last long press, used by copy, and by delete and report when commentType
	 * is 3.
	 */
	private CommentReply longPressedReply;
	private CommunityPopup commentMenu;
	/**
	 * Draft reply built by buildReplyParams and shown in the list before the server answers.
	 * resetReplyInput clears it so each send adds a new object.
	 */
	private CommentReply newReply;
	/**
	 * 2 targets the comment and 3 targets a long-pressed reply. It is set just before a menu
	 * opens, and deleteComment and reportComment read it both to pick the ID and as a request
	 * parameter.
	 */
	private int commentType = 2;

	/**
	 * Pixel paddings read from dimension resources in initLayoutParams. The adapter applies them
	 * to reply rows according to each row's place in the list.
	 */
	private int topPadding = 0;
	private int bottomPadding = 0;
	private int sidePadding = 0;

	private CommunityPopup reportMenu;
	/**
	 * Shared by onRefresh and onPostCreateHook, so every page response goes through the same merge
	 * and paging logic.
	 */
	private ResponseHandler<CommentReplyListByPost> replyListCallback;

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			// Both extras are keyed by their class's simple name. A missing extra leaves the field
			// null, and onRefresh then sends no request.
			post = (Post) intent.getSerializableExtra(Post.class
					.getSimpleName());
			comment = (PostComment) intent
					.getSerializableExtra(PostComment.class.getSimpleName());
		}
	}

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_comment_detail);
		// Applies UI updates posted from network callbacks and from delayed scroll requests. The
		// message codes are only used inside this class.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Posted after a successful page: rebind the header from the refreshed comment,
				// then refresh the adapter if there are replies.
				case 90000:
					bindComment();
					refreshListIfNotEmpty();
					break;
				// Posted 200 ms after a reply is added in submitReply. It selects list position
				// size minus one to scroll toward the end.
				case 300:
					if (replyListView != null) {
						replyListView.setSelection(replyListData.getList()
								.size() - 1);
					}
					break;
				// Posted 200 ms after a reply is tapped: arg1 is its list position and arg2 its
				// row height. With a 1000-pixel list and a 120-pixel row, the row's top goes to
				// 880, so its bottom sits on the list's bottom edge.
				case 90003:
					int replyListHeight = replyListView.getHeight();
					replyListView.setSelectionFromTop(msg.arg1,
							(replyListHeight - msg.arg2));
					break;
				}
			}

		};

		replyListCallback = new ResponseHandler<CommentReplyListByPost>(
				new TypeToken<CommentReplyListByPost>() {
				}.getType()) {
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, CommentReplyListByPost arg4) {
				// A failed page clears the dialog, footer and loading flag so scrolling can try
				// again, and steps the index back so the same page is asked for next time.
				loadingDialog.dismiss();
				removeFooter();
				loadingMore = false;
				rollbackPage();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					CommentReplyListByPost arg3) {
				removeFooter();
				loadingMore = false;
				loadingDialog.dismiss();
				if (arg3 != null) {
					if (arg3.getCode() == 0) {

						// Code 0 means success. The response also carries the comment's own
						// fields, which are copied so the header shows current counts, praise
						// state and author.
						comment.setCommentContent(arg3.getCommentContent());
						comment.setCommentPraise(arg3.getCommentPraise());
						comment.setCommentReply(arg3.getCommentReply());
						comment.setCommentTime(arg3.getCommentTime());
						comment.setIsPraise(arg3.getIsPraise());
						comment.setUserAvater(arg3.getUserAvater());
						comment.setUserID(arg3.getUserID());
						comment.setUserName(arg3.getUserName());
						comment.setUserSex(arg3.getUserSex());

						// Guards the case where the list was never set, so the merge below always
						// has a list to add to.
						if (replyListData.getList() == null) {
							replyListData.setList(new ArrayList<CommentReply>());
						}
						if (arg3.getList() != null) {
							// First load (appendMode false) replaces what is shown. Later pages
							// are added after it.
							if (!appendMode) {
								replyListData.getList().clear();
							}
							replyListData.getList().addAll(arg3.getList());
							// A short page ends paging. With pageSize 50, a page of 50 keeps
							// hasMore true, and a page of 37 sets it to false.
							if (arg3.getList().size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
						} else {
							hasMore = false;
						}
						handler.sendEmptyMessage(90000);
					} else {
						// A non-zero code undoes the page step and shows the error for that code.
						rollbackPage();
						if (arg3 != null) {
							ErrorMessageManager
									.getInstance(PostCommentDetailActivity.this)
									.showError(PostCommentDetailActivity.this,
											arg3.getCode(), "");
						}
					}
				} else {
					rollbackPage();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			}

			@Override
			public void onStart() {
				// The blocking dialog appears only while the list is empty. The first load shows
				// it, and later pages rely on the footer's progress instead.
				if (CommonUtils.isEmpty3(replyListData.getList())) {
					loadingDialog.show();
				}
			}

			@Override
			public void onCancel() {
				// Cancellation clears only the dialog and the loading flag. The page index and
				// footer are left as they are.
				loadingDialog.dismiss();
				loadingMore = false;
			}

		};

		loadingDialog = new LoadingDialog(this);

		commentMenu = new CommunityPopup(this);
		commentMenu.setAnimStyle(R.style.anim_popup);
		commentMenu.applyDividerHeight(8);

		reportMenu = new CommunityPopup(this);
		reportMenu.setAnimStyle(R.style.anim_popup);
		reportMenu.applyDividerHeight(0);

		// Dimensions come back as floats and are cast down to whole pixels.
		topPadding = (int) (getResources().getDimension(
				R.dimen.frame_padding_normal));
		bottomPadding = (int) (getResources().getDimension(
				R.dimen.frame_padding_small));
		sidePadding = (int) (getResources().getDimension(
				R.dimen.frame_padding_large));
	}

	@Override
	public void initView() {
		super.initView();
		replyListView = (ListView) findViewById(R.id.acd_listview);
		publishButton = (SITextView) findViewById(R.id.acd_publish);
		replyInput = (SIEditText) findViewById(R.id.acd_comment);

		// Inflated without a parent and added as list position 0. That is why the click handlers
		// subtract one to get a reply index and treat positions past the reply count as the
		// footer.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.header_comment_detail, null);
		userHeadView = (ImageView) headerView.findViewById(R.id.hcd_userHead);
		reportButton = (ImageView) headerView
				.findViewById(R.id.hcd_commentReport);
		userNameView = (SITextView) headerView.findViewById(R.id.hcd_userName);
		commentContentView = (SITextView) headerView
				.findViewById(R.id.hcd_commentContent);
		commentTimeView = (SITextView) headerView
				.findViewById(R.id.hcd_commentTime);
		praiseCountView = (SITextView) headerView
				.findViewById(R.id.hcd_commnetPraises);
		replyCountView = (SITextView) headerView
				.findViewById(R.id.hcd_commentReply);
		replyListView.addHeaderView(headerView);
	}

	@Override
	public void initListener() {
		super.initListener();
		setContentClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DensityUtil.hideKeyboard(PostCommentDetailActivity.this);
			}
		});

		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {
			}

			@Override
			public void onLeftClick() {
				// Leaving goes through finish, which returns the comment with its current counts.
				DensityUtil.hideKeyboard(PostCommentDetailActivity.this);
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});

		replyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the header or footer only closes the keyboard. It never selects a reply.
				if (position == 0 || position > replyListData.getList().size()) {
					DensityUtil.hideKeyboard(PostCommentDetailActivity.this);
				} else {
					// Signed-in users get the keyboard, and the tapped reply becomes the reply
					// target, named in the hint. Signed-out users are sent to login instead.
					if (CurrentUser.user != null) {
						DensityUtil.showKeyboard(replyInput);
						// Example: with three replies, position 2 maps to reply index 1. Position
						// 4 would be the footer and is caught above.
						selectedReply = (CommentReply) replyListData.getList()
								.get(position - 1);
						replyInput.setHint("回复" + selectedReply.getUserName());
					} else {
						CommonUtils
								.startLoginActivity(PostCommentDetailActivity.this);
					}
					// The row is positioned later through message 90003, using this row's measured
					// height and the list height at that moment. This also happens when login was
					// opened.
					int selectionFromTop = view.getMeasuredHeight();
					Message msg = new Message();
					msg.what = 90003;
					msg.arg1 = position;
					msg.arg2 = selectionFromTop;
					handler.sendMessageDelayed(msg, 200);
				}
			}
		});

		replyListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DensityUtil.hideKeyboard(PostCommentDetailActivity.this);
				boolean result = true;

				// Returning false for the header or footer leaves the long press unconsumed, so no
				// menu opens for them.
				if (position == 0 || position > replyListData.getList().size()) {
					result = false;
				} else {
					if (CurrentUser.user != null) {
						if (replyListData.getList() != null) {
							// commentType 3 makes delete and report act on this reply. The author
							// check gives one's own reply a copy-and-delete menu and others'
							// replies a copy-and-report menu.
							commentType = 3;
							longPressedReply = (CommentReply) replyListData
									.getList().get(position - 1);
							if (longPressedReply.getUserID().equals(
									CurrentUser.user.getUserID())) {
								showOwnReplyMenu();
							} else {
								showOtherReplyMenu();
							}
						}
					} else {
						CommonUtils
								.startLoginActivity(PostCommentDetailActivity.this);
					}
				}

				return result;
			}
		});

		replyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Publish is enabled whenever the isEmpty2 check passes. buildReplyParams trims
				// the text again and sends nothing if only blanks remain.
				String content = arg0.toString();
				if (!ToastUtils.isEmpty2(content)) {
					publishButton.setEnabled(true);
				} else {
					publishButton.setEnabled(false);
				}
			}
		});

		replyListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Idle with the last adapter position visible triggers the next page, unless
					// all pages are loaded or one is already in flight. The count includes the
					// header and any footer.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (hasMore && !loadingMore) {
							loadMore();
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The publish button and the header's reply count, praise count and report icon all route
		// to onClick below.
		publishButton.setOnClickListener(this);
		replyCountView.setOnClickListener(this);
		praiseCountView.setOnClickListener(this);
		reportButton.setOnClickListener(this);
	}

	/**
	 * Adds the footer and asks for the next page. Starting from start 0, a call sets start to 1,
	 * so onRefresh asks for offset 50. With hasMore false, the footer instead turns into an
	 * end-of-list note.
	 */
	private void loadMore() {
		if (replyListData != null && replyListData.getList() != null) {
			if (footerView == null) {
				footerView = LayoutInflater.from(this).inflate(
						R.layout.footer_goods_comments, null);
			}
			// The footer is added on each call. The success and failure paths of replyListCallback
			// remove it again.
			replyListView.addFooterView(footerView);

			if (hasMore) {
				replyListData.setStart(replyListData.getStart() + 1);
				appendMode = true;
				loadingMore = true;
				onRefresh();
			} else {
				ProgressBar mProgressBar = (ProgressBar) footerView
						.findViewById(R.id.fgc_progress);
				SITextView mTextView = (SITextView) footerView
						.findViewById(R.id.fgc_text);
				mProgressBar.setVisibility(View.GONE);
				mTextView.setText("没有更多");
			}
		}
	}

	/**
	 * Does nothing before the footer was first inflated in loadMore.
	 */
	private void removeFooter() {
		if (footerView != null) {
			replyListView.removeFooterView(footerView);
		}
	}

	/**
	 * Undoes loadMore's page step after a failed or rejected page, never going below 0. For
	 * example, start 3 goes back to 2.
	 */
	private void rollbackPage() {
		if (appendMode && replyListData.getStart() > 0) {
			replyListData.setStart(replyListData.getStart() - 1);
		}
	}

	/**
	 * Takes a locally added reply back out after its send fails. The reply count is lowered only
	 * if the reply was still in the list, but the failure toast shows either way.
	 */
	private void revertReply(CommentReply reply) {
		if (replyListData.getList().remove(reply)) {
			replyAdapter.notifyDataSetChanged();
			comment.setCommentReply(comment.getCommentReply() - 1);
			replyCountView.setText(String.valueOf(comment.getCommentReply()));
		}
		ToastUtils.showLongToast(PostCommentDetailActivity.this, "评论失败！");
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderTextRes(10001, R.string.comment_detail_title);
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setLineVisibility(0);

		resetReplyInput();

		bindComment();

		replyListData.setList(new ArrayList<CommentReply>());

		refreshReplyAdapter();
		onRefresh();
	}

	private void bindComment() {
		// Without an avatar URL, a fixed drawable URI is loaded through the same image loader.
		if (!ToastUtils.isEmpty2(comment.getUserAvater())) {
			ImageLoader.getInstance().displayImage(comment.getUserAvater(),
					userHeadView);
		} else {
			ImageLoader.getInstance().displayImage(
					"drawable://2130837648", userHeadView);
		}
		userNameView.setText(comment.getUserName());
		commentContentView.setText(comment.getCommentContent());
		commentTimeView.setText(CommonUtils.formatPublishTime(comment
				.getCommentTime()));
		praiseCountView.setText(String.valueOf(comment.getCommentPraise()));
		// Counts are shown as plain numbers, and the praise count's selected state reflects
		// isPraise.
		replyCountView.setText(String.valueOf(comment.getCommentReply()));

		updatePraiseState();
	}

	private void updatePraiseState() {
		// isPraise 1 marks the count selected. Any other value clears it, including 2, which
		// cancelPraise sets.
		if (comment.getIsPraise() == 1) {
			praiseCountView.setSelected(true);
		} else {
			praiseCountView.setSelected(false);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Arguments are comment ID, user ID (empty when signed out), offset start × pageSize, and
		// pageSize. Start 2 therefore sends offset 100 and count 50.
		if (comment != null) {
			String uid = "";
			if (CurrentUser.user != null) {
				uid = CurrentUser.user.getUserID();
			}
			CommunityManager.getInstance().requestAsync(
					"community_reply_list",
					new String[] {
							comment.getCommentID(),
							uid,
							String.valueOf(replyListData.getStart()
									* pageSize),
							String.valueOf(pageSize) }, replyListCallback);
		}
	}

	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		// Sends the same page request as onRefresh, with the same callback, through requestSync.
		// While appendMode is false, a repeated first-page response replaces the list rather than
		// doubling it.
		if (comment != null) {
			String uid = "";
			if (CurrentUser.user != null) {
				uid = CurrentUser.user.getUserID();
			}
			CommunityManager.getInstance().requestSync(
					"community_reply_list",
					new String[] {
							comment.getCommentID(),
							uid,
							String.valueOf(replyListData.getStart()
									* pageSize),
							String.valueOf(pageSize) }, replyListCallback);
		}
	}

	private void refreshReplyAdapter() {
		// Creates the adapter once over replyListData's list and attaches it. Later calls only
		// notify it of changes.
		if (replyAdapter == null) {
			replyAdapter = new CommonAdapter<CommentReply>(
					PostCommentDetailActivity.this,
					R.layout.item_reply_list, replyListData.getList()) {
				@Override
				public void convert(int position, ViewHolder helper,
						CommentReply item) {
					View contentLayout = helper
							.findView(R.id.ir_contentLayout);
					// Replies are drawn as one card. With more than one reply, the first row gets
					// the top background and top padding, the last row the bottom ones, and middle
					// rows side padding only. A single reply gets the full block with all
					// paddings.
					if (replyListData.getList().size() > 1) {
						if (position == 0) {
							contentLayout
									.setBackgroundResource(R.drawable.bg_item_comment_reply_top);
							contentLayout
									.setPadding(sidePadding, topPadding,
											sidePadding, 0);
						} else if (position == (replyListData.getList().size() - 1)){
							contentLayout
									.setBackgroundResource(R.drawable.bg_item_comment_reply_bottom);
							contentLayout
									.setPadding(sidePadding, 0, sidePadding,
											bottomPadding);
						} else {
							contentLayout
									.setBackgroundResource(R.drawable.bg_item_comment_reply_middle);
							contentLayout
									.setPadding(sidePadding, 0, sidePadding, 0);
						}
					} else {
						contentLayout
								.setBackgroundResource(R.drawable.bg_reply_block);
						contentLayout.setPadding(sidePadding, topPadding,
								sidePadding, bottomPadding);
					}

					SITextView reply = helper.findView(R.id.irl_reply);
					// Type 2 answers the comment and shows author and text. Type 3 answers another
					// reply and also names that reply's author. The string resources are parsed as
					// HTML.
					if (item.getReplyType() == 2) {
						reply.setText(Html.fromHtml(getResources().getString(
								R.string.reply_comment, item.getUserName(),
								item.getReplyContent())));
					} else if (item.getReplyType() == 3) {
						reply.setText(Html.fromHtml(getResources().getString(
								R.string.reply_someone, item.getUserName(),
								item.getReplyUserName(), item.getReplyContent())));
					}
				}
			};

			replyListView.setAdapter(replyAdapter);
		} else {
			replyAdapter.notifyDataSetChanged();
		}
	}

	private void refreshListIfNotEmpty() {
		if (replyListData != null) {
			// The adapter is left alone when there are no replies.
			if (!ToastUtils.isEmpty2(replyListData.getList())) {
				refreshReplyAdapter();
			}
		}
	}

	/**
	 * Returns the six request parameters for a new reply and fills newReply to match. Layout: 0
	 * reply type, 1 post ID, 2 trimmed text, 3 sender ID, 4 the user being answered, 5 comment ID.
	 * Returns null when signed out (after opening login) or when the trimmed text is empty.
	 */
	private String[] buildReplyParams(CommentReply reply) {
		String[] result = null;
		if (CurrentUser.user != null) {
			String content = replyInput.getText().toString();
			if (content != null) {
				content = content.trim();
			}
			if (!ToastUtils.isEmpty2(content)) {
				result = new String[6];
				// Reused if already set. resetReplyInput nulls it after every send, so the list
				// gets a new object each time.
				if (newReply == null) {
					newReply = new CommentReply();
				}
				newReply.setReplyContent(content);
				newReply.setUserID(CurrentUser.user.getUserID());
				newReply.setUserName(CurrentUser.user.getUserName());
				newReply.setUserAvater(CurrentUser.user.getAvatarUrl());
				result[1] = post.getPostID();
				result[2] = content;
				result[3] = CurrentUser.user.getUserID();
				// With a target reply, the type is 3 and parameter 4 is that reply's author.
				// Otherwise the type is 2 and parameter 4 is the comment's author.
				if (reply != null) {
					newReply.setReplyType(3);
					newReply.setReplyUserID(reply.getUserID());
					newReply.setReplyUserName(reply.getUserName());
					result[0] = String.valueOf(3);
					result[4] = reply.getUserID();
					result[5] = comment.getCommentID();
				} else {
					newReply.setReplyType(2);
					newReply.setReplyUserID("");
					newReply.setReplyUserName("");
					result[0] = String.valueOf(2);
					result[4] = comment.getUserID();
					result[5] = comment.getCommentID();
				}
			}
		} else {
			CommonUtils.startLoginActivity(PostCommentDetailActivity.this);
		}
		return result;
	}

	/**
	 * Shows the reply and raises the count before the request is made. Success stores the server's
	 * ID on the reply, which deleteComment later needs. A failure or non-zero code removes it
	 * through revertReply.
	 */
	private void submitReply(CommentReply reply) {
		final String[] requestParams = buildReplyParams(reply);
		if (requestParams != null) {
			ToastUtils.showLongToast(PostCommentDetailActivity.this, "已评论！");
			// The reply is shown at once, before the request is sent. If the request fails, the
			// entry is removed from the list again.
			replyListData.getList().add(newReply);
			replyAdapter.notifyDataSetChanged();
			comment.setCommentReply(comment.getCommentReply() + 1);
			replyCountView.setText(String.valueOf(comment.getCommentReply()));

			handler.sendEmptyMessageDelayed(300, 200);

			// Captured before resetReplyInput sets newReply to null, so the callbacks still reach
			// the object that was added to the list.
			final CommentReply sentReply = newReply;
			resetReplyInput();
			DensityUtil.hideKeyboard(PostCommentDetailActivity.this);

			CommunityManager.getInstance().requestAsync(
					"community_add_comment", requestParams,
					new ResponseHandler<SIData<CommentResult>>(
							new TypeToken<SIData<CommentResult>>() {
							}.getType()) {
						@Override
						public void onFailure(int arg0, Header[] arg1,
								Throwable arg2, String arg3,
								SIData<CommentResult> arg4) {
							revertReply(sentReply);
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2, SIData<CommentResult> arg3) {
							if (arg3 != null
									&& arg3.getCode() == 0) {
								sentReply.setReplyID(arg3.getData().getId());
							} else {
								revertReply(sentReply);
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] arg2) {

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
	 * Points input back at the comment: it clears the text, target and draft, and disables publish
	 * until text is typed.
	 */
	private void resetReplyInput() {
		newReply = null;
		selectedReply = null;
		replyInput.setHint("回复" + comment.getUserName());
		replyInput.setText("");
		publishButton.setEnabled(false);
	}

	/**
	 * Acts on longPressedReply, so it is only reached from the reply menus opened after a long
	 * press sets it.
	 */
	private OnClickListener copyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			commentMenu.dismiss();
			ClipboardHelper.getInstance(PostCommentDetailActivity.this)
					.copyText(longPressedReply.getReplyContent());
			ToastUtils.showLongToast(PostCommentDetailActivity.this, "已复制！");
		}
	};

	/**
	 * Closes the action menu and opens the reason menu. The target stays whatever commentType
	 * selects.
	 */
	private OnClickListener reportCommentListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			commentMenu.dismiss();
			showReportReasonMenu();
		}
	};

	private OnClickListener deleteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			commentMenu.dismiss();
			deleteComment();
		}
	};

	/**
	 * Report reasons are sent as 1 to 4, in the order of the reason menu.
	 */
	private OnClickListener reportPornListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			reportMenu.dismiss();
			reportComment(1);
		}
	};

	private OnClickListener reportAttackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			reportMenu.dismiss();
			reportComment(2);
		}
	};
	private OnClickListener reportPrivacyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			reportMenu.dismiss();
			reportComment(3);
		}
	};
	private OnClickListener reportOtherListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			reportMenu.dismiss();
			reportComment(4);
		}
	};

	/**
	 * commentMenu is reused and refilled on every show. The reply menus pair copy with delete or
	 * report.
	 */
	private void showOwnReplyMenu() {
		String[] menu = new String[] {
				getResources().getString(R.string.copy),
				getResources().getString(R.string.delete) };
		OnClickListener[] listeners = new OnClickListener[] { copyListener,
				deleteListener };
		commentMenu.setItems(menu, listeners);
		commentMenu.show();
	}

	private void showOtherReplyMenu() {
		String[] menu = new String[] {
				getResources().getString(R.string.copy),
				getResources().getString(R.string.report) };
		OnClickListener[] listeners = new OnClickListener[] { copyListener,
				reportCommentListener };
		commentMenu.setItems(menu, listeners);
		commentMenu.show();
	}

	/**
	 * Used for the comment itself when the signed-in user wrote it, with commentType already set
	 * to 2.
	 */
	private void showDeleteMenu() {
		String[] menu = new String[] { getResources().getString(
				R.string.delete) };
		OnClickListener[] listeners = new OnClickListener[] { deleteListener };
		commentMenu.setItems(menu, listeners);
		commentMenu.show();
	}

	private void showReportMenu() {
		String[] menu = new String[] { getResources().getString(
				R.string.report) };
		OnClickListener[] listeners = new OnClickListener[] { reportCommentListener };
		commentMenu.setItems(menu, listeners);
		commentMenu.show();
	}

	/**
	 * Item order here fixes the reason codes 1 to 4 passed to reportComment.
	 */
	private void showReportReasonMenu() {
		String[] menu = new String[] {
				getResources().getString(R.string.pornographic),
				getResources().getString(R.string.attack),
				getResources().getString(R.string.leak_privacy),
				getResources().getString(R.string.other) };
		OnClickListener[] listeners = new OnClickListener[] {
				reportPornListener, reportAttackListener,
				reportPrivacyListener, reportOtherListener };
		reportMenu.setItems(menu, listeners);
		reportMenu.show();
	}

	private void deleteComment() {
		String postCommentID = null;
		// Type 2 deletes the comment by its comment ID, and type 3 deletes a reply by its reply
		// ID.
		if (commentType == 2) {
			postCommentID = comment.getCommentID();
		} else {
			postCommentID = longPressedReply.getReplyID();
		}
		CommunityManager.getInstance().requestAsync(
				"community_post_delete",
				new String[] { postCommentID, String.valueOf(commentType),
						CurrentUser.user.getUserID() },
				new ResponseHandler<SIData<Void>>(
						new TypeToken<SIData<Void>>() {
						}.getType()) {
					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, String arg3, SIData<Void> arg4) {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							SIData<Void> arg3) {
						if (arg3 != null && arg3.getCode() == 0) {
							CommonUtils.showLongToast(
									PostCommentDetailActivity.this, "已删除！");
							// Deleting the comment closes the screen after about a second.
							// Deleting a reply removes its row and lowers the count. Failures show
							// nothing.
							if (commentType == 2) {
								finishDelayed();
							} else if (commentType == 3) {
								replyListData.getList().remove(
										longPressedReply);
								replyAdapter.notifyDataSetChanged();
								comment.setCommentReply(comment.getCommentReply() - 1);
								replyCountView.setText(String.valueOf(comment.getCommentReply()));
							}
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] arg2) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onCancel() {

					}
				});
	}

	private void reportComment(int reason) {
		String postCommentID = null;
		// Sends target ID, reason 1 to 4, commentType and user ID. Only a code-0 response gives
		// feedback.
		if (commentType == 2) {
			postCommentID = comment.getCommentID();
		} else {
			postCommentID = longPressedReply.getReplyID();
		}
		CommunityManager.getInstance().requestAsync("community_add_report",
				new String[] { postCommentID, String.valueOf(reason),
						String.valueOf(commentType),
						CurrentUser.user.getUserID() },
				new ResponseHandler<SIData<Void>>(
						new TypeToken<SIData<Void>>() {
						}.getType()) {
					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, String arg3, SIData<Void> arg4) {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							SIData<Void> arg3) {
						if (arg3 != null && arg3.getCode() == 0) {
							CommonUtils
									.showLongToast(
											PostCommentDetailActivity.this,
											getResources()
													.getString(
															R.string.report_success));
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] arg2) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onCancel() {

					}
				});
	}
	
	private void praiseComment() {
		if (CurrentUser.user == null) {
			CommonUtils.startLoginActivity(this);
		} else {
			CommunityManager.getInstance().requestAsync(
					"community_add_praise",
					new String[] { comment.getCommentID(),
							CurrentUser.user.getUserID() },
					new ResponseHandler<SIData<Void>>(
							new TypeToken<SIData<Void>>() {
							}.getType()) {
						@Override
						public void onFailure(int arg0, Header[] arg1,
								Throwable arg2, String arg3, SIData<Void> arg4) {
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2, SIData<Void> arg3) {
							if (arg3 != null
									&& arg3.getCode() == 0) {
								ToastUtils.showLongToast(
										PostCommentDetailActivity.this, "已赞！");
								// On success, isPraise becomes 1 and the count rises by one, for
								// example from 4 to 5, before the header is updated.
								comment.setIsPraise(1);
								comment.setCommentPraise(comment
										.getCommentPraise() + 1);
								praiseCountView.setText(String.valueOf(comment
										.getCommentPraise()));
								updatePraiseState();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] arg2) {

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

	private void cancelPraise() {
		if (CurrentUser.user == null) {
			CommonUtils.startLoginActivity(this);
		} else {
			CommunityManager.getInstance().requestAsync(
					"community_delete_praise",
					new String[] { comment.getCommentID(),
							CurrentUser.user.getUserID() },
					new ResponseHandler<SIData<Void>>(
							new TypeToken<SIData<Void>>() {
							}.getType()) {
						@Override
						public void onFailure(int arg0, Header[] arg1,
								Throwable arg2, String arg3, SIData<Void> arg4) {
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2, SIData<Void> arg3) {
							if (arg3 != null
									&& arg3.getCode() == 0) {
								ToastUtils.showLongToast(
										PostCommentDetailActivity.this, "已取消赞！");
								// Mirrors praiseComment: isPraise becomes 2 and the count drops by
								// one.
								comment.setIsPraise(2);
								comment.setCommentPraise(comment
										.getCommentPraise() - 1);
								praiseCountView.setText(String.valueOf(comment
										.getCommentPraise()));
								updatePraiseState();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] arg2) {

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

	private void finishDelayed() {
		// Finishes about one second after the call, from a separate thread. An interruption only
		// cuts the wait short.
		Thread timer = new Thread() {

			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
			}
		};
		timer.start();
	}

	/**
	 * The comment goes back to the post with its praise and reply counts (request 300 there).
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra(PostComment.class.getSimpleName(), comment);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each view ID here was registered in initListener, except the list, which routes clicks
		// through its item listener.
		switch (v.getId()) {
		case R.id.acd_listview:
			DensityUtil.hideKeyboard(PostCommentDetailActivity.this);
			break;
		case R.id.acd_publish:
			submitReply(selectedReply);
			break;
		case R.id.hcd_commentReport:
			DensityUtil.hideKeyboard(PostCommentDetailActivity.this);
			if (CurrentUser.user != null) {
				// commentType 2 makes the menu act on the comment. Its author sees delete, and
				// others see report.
				commentType = 2;
				if (CurrentUser.user.getUserID().equals(comment.getUserID())) {
					showDeleteMenu();
				} else {
					showReportMenu();
				}
			} else {
				CommonUtils.startLoginActivity(PostCommentDetailActivity.this);
			}
			break;
		case R.id.hcd_commentReply:
			// Points the next reply back at the comment rather than at any reply tapped before.
			selectedReply = null;
			replyInput.setHint("回复" + comment.getUserName());
			DensityUtil.showKeyboard(replyInput);
			break;
		case R.id.hcd_commnetPraises:
			DensityUtil.hideKeyboard(PostCommentDetailActivity.this);
			// isPraise 2 means not praised, so a tap praises. Any other value cancels the praise.
			if (comment.getIsPraise() == 2) {
				praiseComment();
			} else {
				cancelPraise();
			}
			break;
		}
	}
}
