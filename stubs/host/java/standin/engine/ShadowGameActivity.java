/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of GameActivity in standin.Recorder.ENGINE.
 */
package standin.engine;

import android.content.res.AssetManager;
import com.minelor.spartanwar.GameActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import standin.Recorder;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity {
	@Implementation
	protected static void setAssetManager(AssetManager pAssetManager) {
		Recorder.ENGINE.call("GameActivity.setAssetManager", pAssetManager);
	}

	@Implementation
	protected static void setAndroidAppPath(String isoPath) {
		Recorder.ENGINE.call("GameActivity.setAndroidAppPath", isoPath);
	}

	@Implementation
	protected static void setEnableNativeLog(boolean enableNativeLog) {
		Recorder.ENGINE.call("GameActivity.setEnableNativeLog", enableNativeLog);
	}

	@Implementation
	protected static void setEnableJNIDebug(boolean enableJNIDebug) {
		Recorder.ENGINE.call("GameActivity.setEnableJNIDebug", enableJNIDebug);
	}
}
