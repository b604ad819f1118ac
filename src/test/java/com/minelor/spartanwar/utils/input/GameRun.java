package com.minelor.spartanwar.utils.input;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.GameStart;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Before;

import standin.Recorder;
import standin.engine.ShadowTextInput;

/** Starts the game as Android does and calls TextInput as the engine does, from its game thread. */
abstract class GameRun {
	GameActivity activity;

	@Before
	public void start() {
		// TextInput keeps its views in statics; each test is a fresh run of the game.
		TextInput.editText = null;
		TextInput.emojiLayout = null;
		TextInput.emojiButton = null;
		TextInput.isShowing = false;
		ShadowTextInput.acceptEdits = true;
		activity = GameStart.launch().get();
	}

	/** Runs call on the game thread, as the engine calls in, while the UI thread keeps running. */
	<T> T engine(Callable<T> call) throws Exception {
		return GameStart.onGameThread(activity, call);
	}

	TextInput open(String type, String text, boolean chat) throws Exception {
		return engine(() -> {
			TextInput t = new TextInput("input", type, "Default", text, 0, 0, 0, 0, true, 0, 0, 0, chat);
			t.show();
			return t;
		});
	}

	static List<String> inputCalls() {
		return Recorder.ENGINE.calls().stream().filter(c -> c.startsWith("TextInput.j")).collect(Collectors.toList());
	}
}
