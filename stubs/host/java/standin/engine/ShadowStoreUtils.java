/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of StoreUtils in standin.Recorder.ENGINE.
 */
package standin.engine;

import com.minelor.spartanwar.utils.store.StoreUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

/**
 * Every native here only records a line in Recorder.ENGINE and returns, so no engine code runs;
 * array arguments are logged element by element.
 */
@Implements(StoreUtils.class)
public class ShadowStoreUtils {
	@Implementation
	protected static void initJNI() {
		Recorder.ENGINE.call("StoreUtils.initJNI");
	}

	@Implementation
	protected static void productDataReceived(String[] paramArrayOfString1, String[] paramArrayOfString2) {
		Recorder.ENGINE.call("StoreUtils.productDataReceived", paramArrayOfString1, paramArrayOfString2);
	}

	@Implementation
	protected static void releaseJNI() {
		Recorder.ENGINE.call("StoreUtils.releaseJNI");
	}

	@Implementation
	protected static void stopLoading() {
		Recorder.ENGINE.call("StoreUtils.stopLoading");
	}

	@Implementation
	protected static void verifyGPV3Purchase(String paramString1, String paramString2, String paramString3, String paramString4) {
		Recorder.ENGINE.call("StoreUtils.verifyGPV3Purchase", paramString1, paramString2, paramString3, paramString4);
	}
}
