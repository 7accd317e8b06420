/*
 * Splash screen that plays a frame animation while a worker thread loads the configured font, then
 * opens MainActivity and closes itself. The wait is calculateDuration's value minus the time the
 * font took, so slow font loading shortens the remaining delay. It also starts TaoaiMessageService
 * and initializes the push SDK.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.pelvitec.app.AppConfig;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.service.TaoaiMessageService;

/**
 * 开机页
 */
public class WelcomeActivity extends SIActivity {
	private ImageView splashImage;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_welcome);
		showHeader = false;
		// Created on the main thread, so the runnable posted from the worker thread runs
		// openMainActivity there.
		handler = new Handler();
	}

	@Override
	public void initView() {
		super.initView();
		splashImage = (ImageView) findViewById(R.id.aw_animation);
	}

	@Override
	public void initListener() {
		super.initListener();
	}

	@Override
	public void initData() {
		super.initData();
		setSwipeGestureEnabled(false);
		// The ImageView's drawable has to be an AnimationDrawable, or this cast throws.
		final AnimationDrawable mAnimationDrawable = (AnimationDrawable) splashImage.getDrawable();
		mAnimationDrawable.start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long startTime = SystemClock.elapsedRealtime();
				// A null or empty font name skips loading; a failed load leaves the app typeface
				// null.
				if (AppConfig.getInstance().getFontName() != null && !"".equals(AppConfig.getInstance().getFontName())) {
					try {
						AppConfig.getInstance().setTypeface(Typeface.createFromAsset(WelcomeActivity.this.getAssets(), AppConfig.getInstance().getFontName()));
					} catch (Exception e) {
						e.printStackTrace();
						AppConfig.getInstance().setTypeface(null);
					}
				}
				long endTime = SystemClock.elapsedRealtime();
				// Example: 20 frames of 100 ms give 2000 - 50 = 1950 ms; a 300 ms font load leaves
				// a 1650 ms delay, and a negative result runs openMainActivity without waiting.
				long interval = endTime - startTime;
				// 动画时长减去加载字体所用的时间
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openMainActivity();
					}
				}, calculateDuration(mAnimationDrawable) - interval);
			}
		}).start();

		// Runs on the main thread right after the worker starts, without waiting for it; an
		// exception from push setup is only printed.
		startMessageService();
		try {
			// 注册推送服务
			PushManager.getInstance().initialize(this.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startMessageService() {
		Intent intent = new Intent();
		intent.setClass(this, TaoaiMessageService.class);
		startService(intent);
	}

	/**
	 * 返回所有帧的持续时间减去50毫秒
	 */
	public int calculateDuration(AnimationDrawable animationDrawable) {
		int duration = 0;
		for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
			int frameDuration = animationDrawable.getDuration(i);
			duration += frameDuration;
		}
		return duration - 50;
	}

	private void finishSplash() {
		finish();
		// The transition is set right after finish so it applies to this screen's exit.
		overridePendingTransition(R.anim.anim_translate_right_in, R.anim.anim_scale_and_alpha_out);
	}

	private void openMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finishSplash();
	}
}
