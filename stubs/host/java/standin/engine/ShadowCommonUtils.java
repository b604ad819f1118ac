/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of CommonUtils in standin.Recorder.ENGINE.
 */
package standin.engine;

import com.minelor.spartanwar.utils.common.CommonUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

/**
 * Each shadowed native here only appends a line with its name and argument to Recorder.ENGINE and
 * returns, so no engine code runs.
 */
@Implements(CommonUtils.class)
public class ShadowCommonUtils {
	@Implementation
	protected static void callLuaHandleWebViewURL(String url) {
		Recorder.ENGINE.call("CommonUtils.callLuaHandleWebViewURL", url);
	}

	@Implementation
	protected static void callLuaOnAlertViewCanceled(int index) {
		Recorder.ENGINE.call("CommonUtils.callLuaOnAlertViewCanceled", index);
	}

	@Implementation
	protected static void callLuaOnPause() {
		Recorder.ENGINE.call("CommonUtils.callLuaOnPause");
	}

	@Implementation
	protected static void callLuaOnResume() {
		Recorder.ENGINE.call("CommonUtils.callLuaOnResume");
	}

	@Implementation
	protected static void releaseJNI() {
		Recorder.ENGINE.call("CommonUtils.releaseJNI");
	}

	@Implementation
	protected static void initJNI() {
		Recorder.ENGINE.call("CommonUtils.initJNI");
	}
}
