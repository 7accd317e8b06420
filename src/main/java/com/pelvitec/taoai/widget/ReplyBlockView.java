/*
 * Lists the replies under one comment as a vertical stack of text rows, with a trailing "check
 * all" row. init creates visibleCount empty rows plus that row, so "check all" sits at child index
 * visibleCount. setDatas and refreshReplies fill, show or hide the rows from the PostComment's
 * reply list and attach listeners that forward clicks, long clicks and "more" clicks to the
 * ReplyBlockListener. refreshReplies can raise visibleCount and insert rows, and the "check all"
 * index moves with it; the height helpers find children by that same index.
 */
package com.pelvitec.taoai.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.version21.CommentReply;
import com.pelvitec.taoai.model.version21.PostComment;

/**
 * 评论回复块
 * */
@SuppressLint("NewApi")
public class ReplyBlockView extends LinearLayout {
	/**
	 * Number of reply rows. The "check all" row sits at this child index, so the value may change
	 * only together with the rows inserted in refreshReplies.
	 */
	private int visibleCount = 5;//可者可见的数量
	
	private float textSize;
	private int itemPadding;
	private int textSizeRes = R.dimen.text_size_middle;
	private int paddingRes = R.dimen.frame_padding_small;
	
	private int colorRes = R.color.text_color_black_5e5e5e;
	
	/**
	 * One params object is shared by every reply row.
	 */
	private LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	
	private ReplyBlockListener listener;
	
	private PostComment postComment;
	
	public interface ReplyBlockListener {
		public void onReplyClick(ReplyBlockView parent, PostComment desc, CommentReply reply);
		public void onReplyLongClick(ReplyBlockView parent, PostComment desc, CommentReply reply);
		public void onMoreClick(ReplyBlockView parent, PostComment desc);
	}
	
	public ReplyBlockView(Context context) {
		super(context);
		init();
	}
	
	public ReplyBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ReplyBlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setOnReplyBlockListener(ReplyBlockListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 初始化view，只会调用一次
	 * */
	private void init() {
		setOrientation(VERTICAL);
		// The size is resolved in pixels, which is why the rows set it with COMPLEX_UNIT_PX.
		textSize = getResources().getDimension(textSizeRes);
		itemPadding = (int) getResources().getDimension(paddingRes);
		// Creates empty rows; setDatas fills them in later.
		for(int i = 0; i < visibleCount; i++) {
			addItem(null, -1);
		}
		
		SITextView checkAll = new SITextView(getContext());
		checkAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		checkAll.setTextColor(getResources().getColor(colorRes));
		checkAll.setText(R.string.check_all);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		addView(checkAll, lp);
	}
	
	/**
	 * 添加一个item，pos为-1时添加到末尾
	 * */
	private void addItem(SITextView item, int pos) {
		// The item argument is ignored and a new row is always built; pos -1 appends, and any
		// other value inserts at that index.
		SITextView itemView = new SITextView(getContext());
		itemView.setLayoutParams(layoutParams);
		itemView.setBackgroundResource(R.drawable.selector_translate_gray_d6d7d8);
		itemView.setPadding(0, itemPadding, 0, itemPadding);
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		if(pos == -1)
			addView(itemView);
		else
			addView(itemView, pos);
	}
	
	/**
	 * 设置要显示的数据
	 * */
	public void setDatas(PostComment desc) {
		if(desc != null) {
			postComment = desc;
			// Compares the comment's total reply count with how many replies were loaded. For
			// example, 8 total with 3 loaded shows "check all", fills 3 rows and hides the other
			// 2.
			int rCount = postComment.getCommentReply();
			int rSize = postComment.getReplyList().size();
			
			if(rCount > rSize) {
				getChildAt(visibleCount).setVisibility(View.VISIBLE);
				getChildAt(visibleCount).setOnClickListener(new MoreClickListener(postComment));
			}else {
				getChildAt(visibleCount).setVisibility(View.GONE);
				getChildAt(visibleCount).setOnClickListener(null);
			}
			
			SITextView item;
			CommentReply reply;
			// Only the first visibleCount loaded replies are shown; any beyond that are skipped.
			for(int i = 0; i < visibleCount; i++) {
				item = (SITextView) getChildAt(i);
				if(i < rSize) {
					item.setVisibility(View.VISIBLE);
					
					reply = postComment.getReplyList().get(i);
					item.setOnClickListener(new ReplyClickListener(postComment, reply));
					item.setOnLongClickListener(new ReplyLongClickListener(postComment, reply));
					
					// Types 1 and 2 fill reply_comment with the author and the content, and type 3
					// fills reply_someone with the replied-to name as well. Any other type keeps
					// the row's earlier text. Html.fromHtml interprets markup in the formatted
					// string.
					if(reply.getReplyType() == 2
							|| reply.getReplyType() == 1)
						item.setText(Html.fromHtml(getResources().getString(
								R.string.reply_comment, reply.getUserName(), reply.getReplyContent())));
					else if(reply.getReplyType() == 3)
						item.setText(Html.fromHtml(getResources().getString(
								R.string.reply_someone, reply.getUserName(), reply.getReplyUserName(), reply.getReplyContent())));
				}else {
					item.setVisibility(View.GONE);
					item.setOnClickListener(null);
					item.setOnLongClickListener(null);
				}
			}
		}
	}
	
	/**
	 * Redraws the rows from the stored comment after its reply list has changed. Unlike setDatas,
	 * it leaves the "check all" row as it is.
	 */
	public void refreshReplies() {
		if(postComment != null) {
			int rSize = postComment.getReplyList().size();
			
			// An empty reply list hides the whole block, not just its rows.
			if(rSize > 0) {
				// New rows are inserted at index visibleCount, just before "check all". With 5
				// rows and 7 replies, two rows go in at index 5 and visibleCount becomes 7.
				if(rSize > visibleCount) {
					for(int i = visibleCount; i < rSize; i++) {
						addItem(null, visibleCount);
					}
					visibleCount = rSize;
				}
				
				SITextView item;
				CommentReply reply;
				for(int i = 0; i < visibleCount; i++) {
					item = (SITextView) getChildAt(i);
					if(i < rSize) {
						item.setVisibility(View.VISIBLE);
						
						reply = postComment.getReplyList().get(i);
						item.setOnClickListener(new ReplyClickListener(postComment, reply));
						item.setOnLongClickListener(new ReplyLongClickListener(postComment, reply));
						
						if(reply.getReplyType() == 2
								|| reply.getReplyType() == 1)
							item.setText(Html.fromHtml(getResources().getString(
									R.string.reply_comment, reply.getUserName(), reply.getReplyContent())));
						else if(reply.getReplyType() == 3)
							item.setText(Html.fromHtml(getResources().getString(
									R.string.reply_someone, reply.getUserName(), reply.getReplyUserName(), reply.getReplyContent())));
					}else {
						item.setVisibility(View.GONE);
						item.setOnClickListener(null);
						item.setOnLongClickListener(null);
					}
				}
				
				postInvalidate();
			}else
				 setVisibility(View.GONE);
		}
	}
	
	/**
	 * 计算当前view从头到指定位置所有view的高度
	 * position为view的索引 
	 * */
	public int getHeightUpTo (int position) {
		// Adds up the measured heights of children 0 through position; for example, position 1
		// adds rows 0 and 1. A position at or past visibleCount, including "check all", returns 0.
		// The result relies on an earlier measure pass.
		if (position < visibleCount) {
			int height = 0;
			for (int i=0; i < position+1; i++) {
				View view =  getChildAt (i);
				height +=  view.getMeasuredHeight ();
			}
			return height;
		}
		return 0 ;
	}
	
	/**
	 * 获得全部查看view的measuredHeight
	 * */
	public int getLastViewHeight() {
		int height = 0;
		
		if(getChildAt(visibleCount).getVisibility() == View.VISIBLE) {
			// A measure spec of 0 is UNSPECIFIED, so the row is measured at its natural size even
			// before any layout pass.
			getChildAt(visibleCount).measure(0, 0);
			height = getChildAt(visibleCount).getMeasuredHeight();
		}
		
		return height;
	}
	
	public class MoreClickListener implements OnClickListener {
		private PostComment desc;
		
		public MoreClickListener(PostComment desc) {
			this.desc = desc;
		}

		@Override
		public void onClick(View v) {
			if(listener != null)
				listener.onMoreClick(ReplyBlockView.this, desc);
		}
	}
	
	public class ReplyClickListener implements OnClickListener {
		private PostComment desc;
		private CommentReply reply;
		
		public ReplyClickListener(PostComment desc, CommentReply reply) {
			this.desc = desc;
			this.reply = reply;
		}

		@Override
		public void onClick(View v) {
			if(listener != null)
				listener.onReplyClick(ReplyBlockView.this, desc, reply);
		}
	}
	
	public class ReplyLongClickListener implements OnLongClickListener {
		private PostComment desc;
		private CommentReply reply;
		
		public ReplyLongClickListener(PostComment desc, CommentReply reply) {
			this.desc = desc;
			this.reply = reply;
		}
		
		@Override
		public boolean onLongClick(View v) {
			if(listener != null)
				listener.onReplyLongClick(ReplyBlockView.this, desc, reply);
			// Returning true consumes the long press, so a normal click does not also fire.
			return true;
		}
	}
}
