package com.minelor.spartanwar.utils.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.GameStart;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import standin.Recorder;

/** Starts the game as Android does; calls in as the engine does, from its game thread. */
public abstract class EngineRun {
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	@Before
	public void startGame() throws Exception {
		controller = GameStart.launch();
		activity = controller.get();
		Recorder.ENGINE.clear();
	}

	/** Queues call on the game thread and runs the UI thread until it has returned. */
	protected <T> T engine(Callable<T> call) throws Exception {
		FutureTask<T> task = start(call);
		while (!task.isDone()) {
			idle(1);
			Thread.sleep(1);
		}
		idle(1);
		return task.get();
	}

	protected <T> FutureTask<T> start(Callable<T> call) {
		FutureTask<T> task = new FutureTask<T>(call);
		activity.glView.queueEvent(task);
		return task;
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The game layout's child of that type, or null. */
	protected <V extends View> V child(Class<V> type) {
		ViewGroup layout = activity.getGameLayout();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (type.isInstance(layout.getChildAt(i))) {
				return type.cast(layout.getChildAt(i));
			}
		}
		return null;
	}
}
