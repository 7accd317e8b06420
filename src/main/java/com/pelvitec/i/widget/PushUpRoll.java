/*
 * Cycles through a list of ItemShakeWin entries in a two-row ViewFlipper, with each row showing an
 * entry's content on the left and an elapsed-time text on the right. initViews builds the two
 * reusable rows once and installs the push-up in and out animations. setDatas fills both rows and
 * starts flipping. Each time the out animation ends, the next entry is written into the row that
 * has just left the screen, so the two rows take turns walking through the list. currentIndex is
 * shared between setDatas and the out-animation listener and holds the list position most recently
 * written into a row.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.pelvitec.app.R2;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.i.model.ItemShakeWin;

import java.util.ArrayList;
import java.util.List;

public class PushUpRoll extends ViewFlipper {

    private List<ItemShakeWin> items;
	/**
	 * Id given to every row's time view. The content view is laid out LEFT_OF this id, and
	 * RelativeLayout resolves the rule within each row, so reusing the same id across rows works.
	 */
	private int contentViewId = 1;

	private List<RelativeLayout> rows = new ArrayList<RelativeLayout>();
	/**
	 * The out-animation listener picks the row to refill with modulo rowCount, so rows and the
	 * flipper's children must stay in step with this count.
	 */
	private int rowCount = 2;
	private int currentIndex = 0;

	public PushUpRoll(Context context) {
		super(context);
		initViews();
	}

	public PushUpRoll(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		
		for (int i = 0; i < rowCount; i++) {
			RelativeLayout rl = new RelativeLayout(getContext());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rl.setLayoutParams(lp);
			
			RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Anchoring the content to the left of the time view lets a long content string end in
			// an ellipsis instead of running under the time.
			lpContent.addRule(RelativeLayout.LEFT_OF, contentViewId);
			lpContent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			SITextView content = new SITextView(getContext());
			content.setSingleLine();
			content.setEllipsize(TextUtils.TruncateAt.END);
			content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R2.DimenRes.text_size_large_x));
			content.setTextColor(getResources().getColor(R2.ColorRes.text_color_white));
			
			RelativeLayout.LayoutParams lpTime = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			SITextView time = new SITextView(getContext());
			// Must equal contentViewId, or the content view's LEFT_OF rule finds no anchor.
			time.setId(contentViewId);
			time.setSingleLine();
			time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R2.DimenRes.text_size_large_x));
			time.setTextColor(getResources().getColor(R2.ColorRes.text_color_white));
			
			rl.addView(content, lpContent);
			rl.addView(time, lpTime);
			
			// Rows are added to the list and to the flipper in the same order, so rows.get(i) is
			// flipper child i.
			rows.add(rl);
			addView(rl);
		}

		Animation animIn = AnimationUtils.loadAnimation(getContext(), R2.AnimRes.anim_push_up_in);
		animIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		
		setInAnimation(animIn);

		Animation animOut = AnimationUtils.loadAnimation(getContext(), R2.AnimRes.anim_push_up_out);
		animOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// When the outgoing row finishes, the index moves on and the row that is no longer
			// displayed is refilled. Example with 3 items: the index goes 1, 2, 0, 1, landing on
			// rows 1, 0, 1, 0. This assumes setDatas has already supplied a non-empty list,
			// because items is read with no null check.
			@Override
			public void onAnimationEnd(Animation animation) {
				currentIndex ++;
				if (currentIndex >= items.size()){
					currentIndex = 0;
				}
				// With two rows this is the child that is not displayed. For example, with child 0
				// on screen, row 1 is refilled and shown at the next flip.
				int outgoingRow = (getDisplayedChild() + 1) % rowCount;
				((SITextView)(rows.get(outgoingRow)).getChildAt(0)).setText(items.get(currentIndex).getContent());
				((SITextView)(rows.get(outgoingRow)).getChildAt(1)).setText(TimeUtils.formatChineseDuration(Long.parseLong(items.get(currentIndex).getReward_time()) * 1000) + "前");
			}
		});
		setOutAnimation(animOut);
	}
	
	public void setDatas(List<ItemShakeWin> data){
		items = data;
		if (null == items || items.isEmpty()){
			return;
		}
		// Row i gets entry i % size, so a one-entry list puts entry 0 in both rows. The reward
		// time is parsed as a number of seconds and turned into milliseconds before a fixed suffix
		// is appended. Long.parseLong throws on text that is not a number.
		for (int i = 0; i < rowCount; i++) {
			((SITextView)(rows.get(i).getChildAt(0))).setText(items.get(i % items.size()).getContent());
			((SITextView)(rows.get(i).getChildAt(1))).setText(TimeUtils.formatChineseDuration(Long.parseLong(items.get(i % items.size()).getReward_time()) * 1000) + "前");
		}
		// Row 1 already holds entry 1, or entry 0 when the list has one item; the next increment
		// then wraps (2 >= 1 gives 0).
		currentIndex = 1;
		startFlipping();
	}

}
