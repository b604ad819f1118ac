/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of VideoEngine in standin.Recorder.ENGINE.
 */
package standin.engine;

import com.minelor.spartanwar.utils.video.VideoEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(VideoEngine.class)
public class ShadowVideoEngine {
	@Implementation
	protected static void initJNI() {
		Recorder.ENGINE.call("VideoEngine.initJNI");
	}

	@Implementation
	protected static void releaseJNI() {
		Recorder.ENGINE.call("VideoEngine.releaseJNI");
	}
}
