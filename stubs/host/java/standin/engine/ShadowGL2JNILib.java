/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of GL2JNILib in standin.Recorder.ENGINE.
 */
package standin.engine;

import com.minelor.spartanwar.utils.gl.GL2JNILib;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {
	@Implementation
	protected static void init(int width, int height) {
		Recorder.ENGINE.call("GL2JNILib.init", width, height);
	}

	@Implementation
	protected static void step() {
		Recorder.ENGINE.call("GL2JNILib.step");
	}

	@Implementation
	protected static void accelerometerEvent(float x, float y, float z) {
		Recorder.ENGINE.call("GL2JNILib.accelerometerEvent", x, y, z);
	}
}
