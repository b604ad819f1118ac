/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of AudioEngine in standin.Recorder.ENGINE.
 */
package standin.engine;

import com.minelor.spartanwar.utils.audio.AudioEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(AudioEngine.class)
public class ShadowAudioEngine {
	@Implementation
	protected static void initJNI() {
		Recorder.ENGINE.call("AudioEngine.initJNI");
	}

	@Implementation
	protected static void pauseJNI() {
		Recorder.ENGINE.call("AudioEngine.pauseJNI");
	}

	@Implementation
	protected static void resumeJNI() {
		Recorder.ENGINE.call("AudioEngine.resumeJNI");
	}

	@Implementation
	protected static void releaseJNI() {
		Recorder.ENGINE.call("AudioEngine.releaseJNI");
	}
}
