package com.minelor.spartanwar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Starts the game as Android does: from the launcher intent, here on a device with mounted storage. */
public final class GameStart {
	public static ActivityController<GameActivity> launch() {
		return launch(Environment.MEDIA_MOUNTED);
	}

	public static ActivityController<GameActivity> launch(String storageState) {
		// A game destroyed earlier in this process left uiHandler null.
		if (GameActivity.uiHandler == null) {
			GameActivity.uiHandler = new GameHandler();
		}
		ShadowEnvironment.setExternalStorageState(storageState);
		Context app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(GameActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	/** Runs call on the game thread, as the engine calls in, while the UI thread keeps running. */
	public static <T> T onGameThread(GameActivity activity, Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		activity.glView.queueEvent(task);
		while (!task.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		}
		return task.get();
	}
}
