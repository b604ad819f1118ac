/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of GameActivity in standin.Recorder.ENGINE. It also lets the game's managed dialogs run through
 * Android's own Activity.showDialog: the host's replacement of it asks only onCreateDialog(int),
 * while the game overrides onCreateDialog(int, Bundle).
 */
package standin.engine;

import android.content.res.AssetManager;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import com.minelor.spartanwar.GameActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import standin.Recorder;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity {
	@RealObject
	private GameActivity realActivity;

	@Override
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);
	}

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
