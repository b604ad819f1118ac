/*
 * Shows a full-screen video over the game layout and hides the GL view while it plays. play
 * removes any earlier video view, adds a fresh VideoView (plus the skip button when skippable) and
 * starts it. Completion, the skip button or stop make the GL view visible again and detach the
 * video. A null videoView is what isFinished reports as done. Touches on a skippable video show
 * the skip button, which fades out and is then collapsed to zero size.
 */
package com.minelor.spartanwar.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.system.AppLog;
import com.minelor.spartanwar.utils.system.DeviceInfo;

public class VideoPlaybackController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {
	private VideoView videoView = null;
	private ImageButton skipButton = null;
	private Context context = null;
	/**
	 * Decides whether the skip button is added and whether touches toggle it; releaseVideoView
	 * reads it to decide whether to remove the button.
	 */
	private boolean skippable = false;
	private Animation fadeOutAnimation = null;
	private RelativeLayout.LayoutParams videoLayoutParams = null;
	private RelativeLayout.LayoutParams skipLayoutParams = null;
	/**
	 * True between the fade's start and end; onTouch uses it to hide the button instead of
	 * restarting the fade.
	 */
	private boolean animating = false;
	
	public VideoPlaybackController(Context context) {
		this.context = context;
	
		// The video box is the full screen size, centred in the parent.
		videoLayoutParams = new RelativeLayout.LayoutParams(DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
		videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Starts at 0x0 so the button takes no space until setSkipButtonVisible switches it to
		// wrap_content. It sits bottom-right, 15 px up and inset by a fourteenth of the screen
		// width, for example 1280 / 14 = 91 px.
		skipLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		skipLayoutParams.rightMargin = DeviceInfo.getScreenWidth() / 14;
		skipLayoutParams.bottomMargin = 15;
		
		fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.skip_fadeout_anim);
		// Keeps the faded look after the animation finishes instead of snapping back to full
		// opacity.
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(this);

		skipButton = new ImageButton(this.context);
		skipButton.setImageResource(R.drawable.skip);
		skipButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		skipButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.movie_skip_btn_shape));
		skipButton.setOnClickListener(this);
	}
	
	/**
	 * Hides the button by resizing its layout params to 0x0 and disabling it, rather than changing
	 * visibility; it edits the params object the button got from addView.
	 */
	private void setSkipButtonVisible(boolean on) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
		if (on) {
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams.width = 0;
			layoutParams.height = 0;
		}
		skipButton.setLayoutParams(layoutParams);
		skipButton.setEnabled(on);
	}

	/**
	 * Detaches the skip button (when skippable) and the video view, then nulls videoView, the
	 * signal isFinished reads. With no view attached it does nothing, so it can be called more
	 * than once.
	 */
	private void releaseVideoView() {
		if (videoView != null) {
			if (skippable) {
				GameActivity.instance.getGameLayout().removeView(skipButton);
			}

			videoView.stopPlayback();
			GameActivity.instance.getGameLayout().removeView(videoView);
			videoView = null;
			System.gc();
		}
	}

	/**
	 * Builds a new VideoView for every play; this controller receives its touch, error and
	 * completion events. The skip button is added at its current params size, which starts at 0x0.
	 */
	private void attachVideoView() {
		videoView = new VideoView(context);
		GameActivity.instance.getGameLayout().addView(videoView, videoLayoutParams);
		videoView.setOnTouchListener(this);

		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);

		if (skippable) {
			GameActivity.instance.getGameLayout().addView(skipButton, skipLayoutParams);
		}
	}

	/**
	 * Order matters: the old view is removed while this.skippable still holds the previous value,
	 * so the old button is removed before the new flag is stored. The GL view is hidden so the
	 * video shows; onCompletion or stop make it visible again.
	 */
	public void play(String path, boolean skippable) {
		releaseVideoView();
		this.skippable = skippable;
		attachVideoView();
		videoView.setVideoPath(path);
		videoView.requestFocus();
		videoView.start();
		GameActivity.instance.glView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Set only by releaseVideoView, which runs after completion, skip, stop, release or the next
	 * play.
	 */
	public boolean isFinished() {
		return videoView == null;
	}

	public void pause() {
		if (videoView != null) {
			videoView.pause();
		}
	}

	public void resume() {
		if (videoView != null) {
			videoView.start();
		}
	}

	/**
	 * Unlike release, makes the GL view visible again; the skip button uses it. Has no effect when
	 * nothing is attached.
	 */
	public void stop() {
		if (videoView != null) {
			videoView.stopPlayback();
			GameActivity.instance.glView.setVisibility(View.VISIBLE);
			releaseVideoView();
		}
	}

	/**
	 * Detaches any video and drops the context; unlike stop it leaves the GL view's visibility
	 * unchanged.
	 */
	public void release() {
		releaseVideoView();
		context = null;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
		setSkipButtonVisible(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		animating = true;
	}

	/**
	 * Hides the button, then stop brings back the GL view and detaches both the video and the
	 * button.
	 */
	@Override
	public void onClick(View v) {
		skipButton.clearAnimation();
		setSkipButtonVisible(false);
		stop();

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		GameActivity.instance.glView.setVisibility(View.VISIBLE);
		releaseVideoView();
	}

	/**
	 * Only logs known codes; returning false does not mark the error as handled, so VideoView's
	 * own error handling still runs.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			AppLog.logError("MoviePlayer", "MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			AppLog.logError("MoviePlayer", "MEDIA_ERROR_UNKNOWN");
			break;
		// A raw code logged under the name given; any other code is only returned unhandled.
		case 200:
			AppLog.logError("MoviePlayer", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		}
		return false;
	}

	/**
	 * On a skippable video, a first or extra finger down toggles the button. During a fade it
	 * hides at once; otherwise it is shown and the fade starts. The event is consumed only in that
	 * case, and other touches fall through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean eaten = false;
		int action = event.getAction();
		int maskedAction = event.getActionMasked();
		if (skippable && (action == MotionEvent.ACTION_DOWN || maskedAction == MotionEvent.ACTION_DOWN || maskedAction == MotionEvent.ACTION_POINTER_DOWN)) {
			if (animating) {
				skipButton.clearAnimation();
				setSkipButtonVisible(false);
			} else {
				setSkipButtonVisible(true);
				skipButton.startAnimation(fadeOutAnimation);
			}
			eaten = true;
		}
		return eaten;
	}
}
