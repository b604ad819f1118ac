/*
 * Plays movies through VideoEngine.playMovie from the game thread and checks the UI side. That
 * side shows a VideoView over the game at screen width with the GL view made invisible, and an
 * optional skip button that a tap reveals and a fade hides. The video pauses and resumes with the
 * activity, and the game comes back when the movie is skipped or completes. isMovieFinished and
 * playingMovie are static state that both threads read.
 */
package com.minelor.spartanwar.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.minelor.spartanwar.utils.system.DeviceInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

/** J20: the engine plays a movie over the game from its thread. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends EngineRun {
	/**
	 * The movie file has to exist: for a missing path VideoEngine logs an error and adds no view.
	 */
	private VideoView play(boolean skippable) throws Exception {
		File movie = File.createTempFile("intro", ".mp4");
		movie.deleteOnExit();
		engine(() -> { VideoEngine.playMovie(movie.getPath(), skippable); return null; });
		VideoView video = child(VideoView.class);
		assertEquals(movie.getPath(), shadowOf(video).getVideoPath());
		return video;
	}

	/**
	 * Sends one ACTION_DOWN at (5, 5) and returns whether the view consumed it.
	 */
	private static boolean tap(View view) {
		long now = SystemClock.uptimeMillis();
		return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/**
	 * The button counts as shown only when it is WRAP_CONTENT wide and also enabled. Any other
	 * width, or a disabled button, counts as hidden.
	 */
	private static boolean shown(ImageButton skip) {
		return skip.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && skip.isEnabled();
	}

	@Test
	public void movieCoversTheGameAndSkipRestoresIt() throws Exception {
		VideoView video = play(true);
		assertEquals(DeviceInfo.getScreenWidth(), video.getLayoutParams().width);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(View.INVISIBLE, activity.glView.getVisibility());
		assertFalse(VideoEngine.isMovieFinished());
		ImageButton skip = child(ImageButton.class);
		// The skip button is added with the video but starts out hidden.
		assertFalse(shown(skip));

		controller.pause();
		// The video follows the activity, pausing on pause and starting again on resume.
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		controller.resume();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// On a skippable movie the tap is consumed, shows the button and starts its animation.
		// Clicking the button removes both views and gives the game back.
		assertTrue(tap(video));
		assertTrue(shown(skip));
		assertNotNull(skip.getAnimation());
		skip.performClick();
		assertNull(child(VideoView.class));
		assertNull(child(ImageButton.class));
		assertEquals(View.VISIBLE, activity.glView.getVisibility());
		assertTrue(VideoEngine.isMovieFinished());
		assertFalse(VideoEngine.playingMovie);
	}

	@Test
	public void completionRestoresTheGameAndAMissingFileIsLogged() throws Exception {
		VideoView video = play(false);
		assertNull("no skip button", child(ImageButton.class));
		// Without a skip button, the video does not consume taps.
		assertFalse("taps go to the game", tap(video));
		// The completion listener is called directly, because the shadow video never finishes by
		// itself.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertNull(child(VideoView.class));
		assertEquals(View.VISIBLE, activity.glView.getVisibility());
		assertTrue(VideoEngine.isMovieFinished());

		// A missing file is logged as an error that names its path, and no video view is added.
		engine(() -> { VideoEngine.playMovie("/sdcard/missing.mp4", true); return null; });
		assertNull(child(VideoView.class));
		assertTrue(ShadowLog.getLogsForTag("VideoEngine").stream()
				.anyMatch(l -> l.type == Log.ERROR && l.msg.contains("/sdcard/missing.mp4")));
	}

	@Test
	public void aMovieAskedForIsNotFinishedBeforeItsViewIsUp() throws Exception {
		File movie = File.createTempFile("intro", ".mp4");
		movie.deleteOnExit();
		// the game thread asks at once, while the UI thread has not yet run
		assertFalse(start(() -> { VideoEngine.playMovie(movie.getPath(), false); return VideoEngine.isMovieFinished(); }).get());
		assertTrue(VideoEngine.playingMovie);
		// Only this idle lets the UI thread add the video view, and the movie is still unfinished
		// once it is up.
		idle(1);
		assertNotNull(child(VideoView.class));
		assertFalse(VideoEngine.isMovieFinished());
	}

	/** The first tap shows the button and starts its fade; a tap while it fades hides it; the fade's end hides it. */
	@Test
	public void skipButtonTouchHandling() throws Exception {
		VideoView video = play(true);
		ImageButton skip = child(ImageButton.class);
		assertTrue(tap(video));
		// The fade's timing begins at its first getTransformation call, so the button is now in
		// the middle of fading.
		skip.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation()); // first frame drawn
		assertTrue("fading", shown(skip));
		// A tap during the fade hides the button and clears its animation.
		assertTrue(tap(video));
		assertFalse(shown(skip));
		assertNull(skip.getAnimation());

		assertTrue(tap(video));
		assertTrue(shown(skip));
		idle(10); // runs the whole fade
		assertFalse("faded out", shown(skip));
		// The fade hides only the button, and the same video stays on screen.
		assertSame(video, child(VideoView.class));
	}
}
