/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of NetUtils in standin.Recorder.ENGINE.
 */
package standin.engine;

import com.minelor.spartanwar.utils.network.NetUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(NetUtils.class)
public class ShadowNetUtils {
	@Implementation
	protected static void releaseJNI() {
		Recorder.ENGINE.call("NetUtils.releaseJNI");
	}

	@Implementation
	protected static String fuck() {
		Recorder.ENGINE.call("NetUtils.fuck");
		return System.getProperty("engine.aes.key");
	}

	@Implementation
	protected static void initJNI() {
		Recorder.ENGINE.call("NetUtils.initJNI");
	}
}
