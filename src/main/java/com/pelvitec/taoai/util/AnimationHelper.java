/*
 * Runs short nineoldandroids animations on a View: width changes through its layout params, fades
 * through alpha, scaling on both axes, and a vertical move. Each method builds its animator,
 * attaches the optional listener and starts it at once, so callers learn of the end only through
 * that listener.
 */
package com.pelvitec.taoai.util;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimationHelper {

  /**
   * Durations in milliseconds for the animators below.
   */
  public static long durationZero = 0;
  public static long durationShort = 100;
  public static long durationMedium = 200;
  public static long durationNormal = 300;
  public static long durationLong = 500;
  public static long durationExtraLong = 1000;

  /**
   * 减宽度
   */

  public static void shrinkWidth(final View view, int width)
  {
	  // Animates the layout width from the current measured width down by width pixels, so 200
	  // with width 50 goes 200 to 150. No duration is set, so the animator's default applies, and
	  // a view not yet laid out starts from 0.
	  ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getWidth(), view.getWidth() - width);
	  valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	int value = (Integer) animation.getAnimatedValue();
	            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
	            // A view without layout params gets new ones with the animated width and
	            // WRAP_CONTENT height, so setLayoutParams always receives a value.
	            if (layoutParams == null)
	            {
	                layoutParams = new ViewGroup.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT);
	            }
	            layoutParams.width = value;
	            view.setLayoutParams(layoutParams);
	        }
	  });
	  valueAnimator.start();
  }
  
  /**
   * 加宽度
   */
  
  public static void expandWidth(final View view, int width)
  {
	  // Same as shrinkWidth but adds width, so 200 with width 50 goes 200 to 150's mirror, 250.
	  ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getWidth(), view.getWidth() + width);
	  valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	int value = (Integer) animation.getAnimatedValue();
	            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
	            if (layoutParams == null)
	            {
	                layoutParams = new ViewGroup.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT);
	            }
	            layoutParams.width = value;
	            view.setLayoutParams(layoutParams);
	        }
	  });
	  valueAnimator.start();
  }
  /**
   * FadeIn the view.
   */
  public static void fadeIn(View v, Animator.AnimatorListener listener) {
    // Alpha always starts at 0, whatever the view showed before, and reaches 1 after
    // durationNormal, 300 ms.
    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
    fadeIn.setDuration(durationNormal);
    if (listener != null) {
      fadeIn.addListener(listener);
    }
    fadeIn.start();
  }

  /**
   * Fade out the view.
   */
  public static void fadeOut(View v, Animator.AnimatorListener listener) {
    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
    fadeOut.setDuration(durationNormal);
    if (listener != null) {
      fadeOut.addListener(listener);
    }
    fadeOut.start();
  }

  public static void scaleView(View v, float initialScale, float finalScale,
      Animator.AnimatorListener listener) {
    AnimatorSet scaleAnimSet = new AnimatorSet();
    ObjectAnimator objAnimX = ObjectAnimator.ofFloat(v, "scaleX", initialScale, finalScale);
    ObjectAnimator objAnimY = ObjectAnimator.ofFloat(v, "scaleY", initialScale, finalScale);
    scaleAnimSet.playTogether(objAnimX, objAnimY);
    // The literal 300 equals durationNormal; the set applies it to both axis animators.
    scaleAnimSet.setDuration(300);
    if (listener != null) {
      scaleAnimSet.addListener(listener);
    }
    scaleAnimSet.start();
  }

  public static void translateY(View v, int distance, Animator.AnimatorListener listener) {
    // With one value, the animator goes from the current translationY to distance; durationZero
    // makes it a jump, though the listener still gets its start and end calls.
    ObjectAnimator translateY = ObjectAnimator.ofFloat(v, "translationY", distance);
    translateY.setDuration(durationZero);
    if (listener != null) {
      translateY.addListener(listener);
    }
    translateY.start();
  }
}
