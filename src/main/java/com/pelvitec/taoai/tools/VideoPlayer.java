/*
 * Plays a video URL on a SurfaceView and mirrors its progress on a SeekBar. The player registers
 * itself as the surface callback, so the MediaPlayer exists only between surfaceCreated and
 * surfaceDestroyed, and loadVideo does nothing before the surface exists. When preparation reports
 * a non-zero size, onPrepared resizes the view, starts playback and schedules a one-second timer
 * whose task posts to progressHandler, which updates the bar and the ProgressListener. Surface
 * events are forwarded to an optional extra callback, and preparation and completion go to the
 * PlaybackListener.
 */
package com.pelvitec.taoai.tools;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.util.LogUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class VideoPlayer implements OnBufferingUpdateListener,
		OnCompletionListener, OnInfoListener, OnPreparedListener,
		SurfaceHolder.Callback {
	private MediaPlayer mediaPlayer;

	private int videoWidth;
	private int videoHeight;

	private Timer timer = new Timer();

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private SeekBar seekBar;

	private SurfaceHolder.Callback surfaceCallback;

	private ProgressListener progressListener;

	public VideoPlayer(SurfaceView surfaceView, SeekBar skbProgress) {
		this.seekBar = skbProgress;
		this.surfaceView = surfaceView;
		this.surfaceHolder = surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private PlaybackListener playbackListener;

	public void setPlaybackListener(PlaybackListener listener) {
		this.playbackListener = listener;
	}

	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	public void setSurfaceCallback(SurfaceHolder.Callback callback) {
		this.surfaceCallback = callback;
	}

	/**
	 * Tracks what the caller last asked for; progressTask posts updates only while it is PLAYING.
	 */
	private PlayerState state = PlayerState.NONE;

	public void play() {
		this.state = PlayerState.PLAYING;
		this.mediaPlayer.start();
	}

	public PlayerState getState() {
		return this.state;
	}

	public void seekTo(int msec) {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.seekTo(msec);
		}
	}

	public int getDuration() {
		return this.mediaPlayer != null ? this.mediaPlayer.getDuration() : 0;
	}

	/**
	 * Resets the existing player and prepares synchronously, so this call blocks until the source
	 * is ready or fails. Errors are printed, and the state stays as it was.
	 */
	public void loadVideo(String videoUrl) {
		if (this.mediaPlayer != null) {
			try {
				this.mediaPlayer.reset();
				this.mediaPlayer.setDataSource(videoUrl);
				this.mediaPlayer.prepare();
				this.state = PlayerState.PLAYING;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {
		this.mediaPlayer.pause();
		this.state = PlayerState.PAUSE;
	}

	/**
	 * Releases the MediaPlayer but keeps the reference; release() also cancels the timer and
	 * clears the reference.
	 */
	public void stop() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
		}
		this.state = PlayerState.STOP;
	}

	public void release() {
		stop();
		this.timer.cancel();
		this.mediaPlayer = null;
		this.state = PlayerState.NONE;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtils.logDebug("mediaPlayer", "surface changed");

		if (this.surfaceCallback != null) {
			this.surfaceCallback.surfaceChanged(holder, format, width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Creates a new MediaPlayer for each surface and attaches it to this holder, with this
			// object as its info, buffering, prepared and completion listener.
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setDisplay(this.surfaceHolder);
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setOnInfoListener(this);
			this.mediaPlayer.setOnBufferingUpdateListener(this);
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			LogUtils.logDebug("mediaPlayer", "error:" + e.getMessage());
		}

		if (this.surfaceCallback != null) {
			this.surfaceCallback.surfaceCreated(holder);
		}

		LogUtils.logDebug("mediaPlayer", "surface created");
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing before forwarding means the extra callback sees a player that is already gone.
		release();

		if (this.surfaceCallback != null) {
			this.surfaceCallback.surfaceDestroyed(holder);
		}

		LogUtils.logDebug("mediaPlayer", "surface destroyed");
	}
	
	public void adjustViewSize(int vWidth, int vHeight) {
		int w;
		int h;
		// Compares aspect ratios by cross-multiplying instead of dividing. For a 1080x1920 screen
		// and a 1920x1080 video, 1920*1920 > 1080*1080, so width is 1080 and height is
		// 1080*1080/1920 = 607 after integer division. A taller video fills the height instead.
		if (AppConfig.getInstance().getScreenParams().getHeight() * vWidth > AppConfig.getInstance().getScreenParams().getWidth() * vHeight) {
			w = AppConfig.getInstance().getScreenParams().getWidth();
			h =  w * vHeight / vWidth;
		} else {
			h = AppConfig.getInstance().getScreenParams().getHeight();
			w =  h * vWidth / vHeight;
		}
		ViewGroup.LayoutParams lp = this.surfaceView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(w, h);
		} else {
			lp.width = w;
			lp.height = h;
		}
		
		this.surfaceView.setLayoutParams(lp);
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		this.videoWidth = this.mediaPlayer.getVideoWidth();
		this.videoHeight = this.mediaPlayer.getVideoHeight();

		// A zero width or height skips resizing, starting and the timer, but the PlaybackListener
		// is still told.
		if (this.videoHeight != 0 && this.videoWidth != 0) {
			adjustViewSize(this.videoWidth, this.videoHeight);
	
			arg0.start();
			// A cancelled Timer cannot schedule again, so a new one replaces it. progressTask is
			// wrapped in a fresh TimerTask because a TimerTask can be scheduled only once.
			this.timer.cancel();
			this.timer = new Timer();
			this.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					progressTask.run();
				}
			}, 0, 1000);
			progressListener.onDurationChanged(arg0.getDuration());
		}
		
		if (playbackListener != null) {
			playbackListener.onPrepared2(arg0);
		}
		LogUtils.logDebug("mediaPlayer", "onPrepared");
	}

	public int getVideoWidth() {
		return this.videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		if (playbackListener != null) {
			playbackListener.onCompletion2(arg0);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
		// bufferingProgress is the percentage MediaPlayer reports, shown as the bar's secondary
		// progress. currentProgress is computed only for the log line.
		this.seekBar.setSecondaryProgress(bufferingProgress);
		int currentProgress = this.seekBar.getMax() * mediaPlayer.getCurrentPosition()
				/ mediaPlayer.getDuration();
		LogUtils.logDebug(currentProgress + "% play", bufferingProgress
				+ "% buffer");
	}

	public enum PlayerState {
		NONE, PAUSE, PLAYING, STOP
	}
	
	public interface PlaybackListener {
		public void onPrepared2(MediaPlayer mediaPlayer);
		
		public void onCompletion2(MediaPlayer mediaPlayer);
	}

	public interface ProgressListener {
		public void onDurationChanged(long duration);
		
		public void onProgress(long position, long duration);
		
		public void onComplete(long duration);
	}

	/**
	 * Runs on the Timer thread, so it only posts a message and leaves view updates to
	 * progressHandler.
	 */
	TimerTask progressTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer != null && state == PlayerState.PLAYING) {
				progressHandler.sendEmptyMessage(0);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer != null) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Scales position to the bar's range: with max 100, position 30000 ms and
					// duration 120000 ms, the bar shows 25. Only an exact match of position and
					// duration reports completion; any other position reports progress.
					long pos = seekBar.getMax() * position / duration;
					seekBar.setProgress((int) pos);
					if (position == duration) {
						progressListener.onComplete(duration);
					} else {
						progressListener.onProgress(position, duration);
					}
				}
			}

		};
	};
}
