/*
 * Plays one video, whose URL arrives as the videoUrl intent extra, on a SurfaceView through a
 * VideoPlayer built in initView. Playback is started from the surface callback: surfaceCreated
 * posts message 3000 after 200 ms, and its handler calls playVideo unless ToastUtils.isEmpty2
 * reports the URL. playButtonState records whether the user last asked to play (2000) or to pause
 * (2001), and the lifecycle hooks pause and resume the player around it. Completion, the complete
 * button and Back in landscape all request portrait and post message 3001, which finishes the
 * screen 500 ms later.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.app.util.WindowUtils;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.tools.VideoPlayer;

@SuppressLint("HandlerLeak")
public class VideoPlayActivity extends SIActivity {
	private RelativeLayout bottomLayout;
	private ImageView playButton, expandButton;
	private TextView progressTimeText, totalTimeText, completeButton;
	private SeekBar seekBar;
	private SurfaceView surfaceView;
	private VideoPlayer player;

	/**
	 * Starts at 2001, so the first button press takes the play branch of onClick; playVideo sets
	 * 2000 and pauseVideo sets 2001.
	 */
	private int playButtonState = 2001;

	private String videoUrl = "";

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			// videoUrl can become null when the extra is absent; both play paths test it with
			// ToastUtils.isEmpty2 first.
			videoUrl = intent.getStringExtra("videoUrl");
		}
	}

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		showHeader = false;
		setContentView(R.layout.activity_video_play);
		// Message 3000 starts playback and 3001 closes the screen; both are posted with delays
		// from the listeners, onClick and onKeyDown.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 3000:
					if (!ToastUtils.isEmpty2(videoUrl)) {
						playVideo();
					}
					break;
				case 3001:
					finish();
					break;
				}
			}
		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resizes the surface to the video's dimensions for the new orientation, pausing the
		// player around the resize and then calling play.
		if (player != null) {
			player.pause();
			player.adjustViewSize(player.getVideoWidth(),
					player.getVideoHeight());
			player.play();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (player != null) {
			// Only a player left in PAUSE while the button shows playing is resumed, so a video that
			// never loaded, has already stopped or was paused from the button is not started by
			// returning to the screen.
			if (player.getState() == VideoPlayer.PlayerState.PAUSE && playButtonState == 2000) {
				player.play();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a playing player is paused, and playButtonState is left at 2000, which is what lets
		// onResume start it again.
		if (player != null) {
			if (player.getState() == VideoPlayer.PlayerState.PLAYING) {
				player.pause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
	}

	@Override
	public void initView() {
		super.initView();
		completeButton = (TextView) findViewById(R.id.avp_complete);
		progressTimeText = (TextView) findViewById(R.id.avp_progressTime);
		totalTimeText = (TextView) findViewById(R.id.avp_totalTime);
		playButton = (ImageView) findViewById(R.id.avp_playButton);
		expandButton = (ImageView) findViewById(R.id.avp_expandButton);
		seekBar = (SeekBar) findViewById(R.id.avp_seekBar);
		surfaceView = (SurfaceView) findViewById(R.id.avp_surfaceView);
		bottomLayout = (RelativeLayout) findViewById(R.id.avp_bottomLayout);
		// The player is created here, so initListener, which registers callbacks on it, has to run
		// after initView.
		player = new VideoPlayer(surfaceView, seekBar);
	}

	@Override
	public void initListener() {
		super.initListener();
		completeButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		player.setPlaybackListener(new VideoPlayer.PlaybackListener() {
			@Override
			public void onPrepared2(MediaPlayer arg0) {
			}

			@Override
			public void onCompletion2(MediaPlayer arg0) {
				// Both completion callbacks, this one and onComplete below, leave landscape and
				// finish after 500 ms, so either report from the player closes the screen.
				if (WindowUtils.getOrientation(VideoPlayActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
					exitFullScreen();
				}
				handler.sendEmptyMessageDelayed(3001, 500);
			}
		});
		player.setSurfaceCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder arg0) {
			}

			public void surfaceCreated(SurfaceHolder arg0) {
				// The first load is driven from here, after the surface exists, rather than from
				// initData; a re-created surface posts 3000 again, and playVideo then acts only if
				// the player is in NONE, STOP or PAUSE.
				handler.sendEmptyMessageDelayed(3000, 200);
			}

			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
			}
		});
		player.setProgressListener(new VideoPlayer.ProgressListener() {
			@Override
			public void onProgress(long millsec, long maxMillsec) {
				progressTimeText.setText(TimeUtils.formatDuration(millsec,
						maxMillsec));
			}

			@Override
			public void onDurationChanged(long maxMillsec) {
				totalTimeText.setText(TimeUtils.formatDuration(maxMillsec,
						maxMillsec));
				// Resets the elapsed label to zero for the new total, replacing the 00:00
				// placeholder set in initData.
				progressTimeText.setText(TimeUtils.formatDuration(0, maxMillsec));
			}

			@Override
			public void onComplete(long millsec) {
				if (WindowUtils.getOrientation(VideoPlayActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
					exitFullScreen();
				}
				handler.sendEmptyMessageDelayed(3001, 500);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
		progressTimeText.setText("00:00");
		totalTimeText.setText("00:00");
		setSwipeGestureEnabled(false);
	}

	private void playVideo() {
		// The pause icon and state 2000 are set whatever the player's state; NONE or STOP loads
		// videoUrl afresh, PAUSE resumes, and any other state leaves the player as it is.
		playButton.setImageResource(R.drawable.icon_pause);
		if (VideoPlayer.PlayerState.NONE == player.getState()
				|| VideoPlayer.PlayerState.STOP == player.getState()) {
			player.loadVideo(videoUrl);
		} else if (VideoPlayer.PlayerState.PAUSE == player.getState()) {
			player.play();
		}
		playButtonState = 2000;
	}

	private void pauseVideo() {
		playButton.setImageResource(R.drawable.icon_play);
		player.pause();
		// Setting 2001 keeps onResume from restarting the video and makes the next button press
		// call playVideo.
		playButtonState = 2001;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.avp_complete:
			// Finishing waits 500 ms after the portrait request, the same sequence used on
			// completion and on Back in landscape.
			if (WindowUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
				exitFullScreen();
			}
			handler.sendEmptyMessageDelayed(3001, 500);
			break;
		case R.id.avp_playButton:
			if (playButtonState == 2000) {
				pauseVideo();
			} else if (playButtonState == 2001) {
				if (!ToastUtils.isEmpty2(videoUrl)) {
					playVideo();
				}
			}
			break;
		case R.id.avp_expandButton:
			// Toggles by the current orientation; an orientation that is neither landscape nor
			// portrait does nothing.
			if (WindowUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
				exitFullScreen();
			} else if (WindowUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
				enterFullScreen();
			}
			break;
		}
	}

	private void exitFullScreen() {
		// Requests portrait and restores the expand icon and the portrait background colours;
		// enterFullScreen below sets the landscape counterparts.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		expandButton.setImageResource(R.drawable.icon_expand);
		bottomLayout.setBackgroundColor(Color.parseColor("#33ffffff"));
		playButton.setBackgroundColor(Color.parseColor("#22ffffff"));
		completeButton.setBackgroundColor(Color.parseColor("#33ffffff"));
	}

	private void enterFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 全屏
		expandButton.setImageResource(R.drawable.icon_shut);
		bottomLayout.setBackgroundColor(Color.parseColor("#88000000"));
		playButton.setBackgroundColor(Color.parseColor("#99000000"));
		completeButton.setBackgroundColor(Color.parseColor("#88000000"));
	}

	@Override
	public void finish() {
		super.finish();
		// Even a direct finish requests portrait and replaces the exit animation with the
		// slide-down pair.
		exitFullScreen();
		overridePendingTransition(R.anim.anim_translate_inactivity,
				R.anim.anim_translate_bottom_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back in landscape is consumed (returns true): it requests portrait and finishes after
		// 500 ms, while every other key, and Back in portrait, goes to SIActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& WindowUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
			if (WindowUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
				exitFullScreen();
			}
			handler.sendEmptyMessageDelayed(3001, 500);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Turns the seek bar position into a player position and seeks only when the drag ends, not on
	 * every step.
	 */
	class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
		int targetPosition;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Multiplying before dividing keeps integer precision: progress 50 of max 100 with
			// duration 200000 gives 10000000 / 100 = 100000. fromUser is ignored, so progress set
			// by code also overwrites targetPosition.
			targetPosition = progress * player.getDuration() / seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Uses the value from the last onProgressChanged before the touch ended.
			player.seekTo(targetPosition);
		}
	}
}
