/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of TangoUtils in standin.Recorder.ENGINE.
 */
package standin.engine;

import com.minelor.spartanwar.thirdparty.tango.ContactInfo;
import com.minelor.spartanwar.thirdparty.tango.TangoUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

/**
 * Each method only records its name and arguments in Recorder.ENGINE and returns, so calls here
 * reach no native engine or Lua code.
 */
@Implements(TangoUtils.class)
public class ShadowTangoUtils {
	@Implementation
	protected static void initJNI() {
		Recorder.ENGINE.call("TangoUtils.initJNI");
	}

	@Implementation
	protected static void releaseJNI() {
		Recorder.ENGINE.call("TangoUtils.releaseJNI");
	}

	@Implementation
	protected static void callLuaHandleUrl(String url) {
		Recorder.ENGINE.call("TangoUtils.callLuaHandleUrl", url);
	}

	@Implementation
	protected static void luaLoginCallback(int i, String s) {
		Recorder.ENGINE.call("TangoUtils.luaLoginCallback", i, s);
	}

	@Implementation
	protected static void luaGetMyProfileCallback(int i, String s, ContactInfo contactinfo) {
		Recorder.ENGINE.call("TangoUtils.luaGetMyProfileCallback", i, s, contactinfo);
	}

	@Implementation
	protected static void luaGetContactsCallback(int i, String s, ContactInfo[] acontactinfo) {
		Recorder.ENGINE.call("TangoUtils.luaGetContactsCallback", i, s, acontactinfo);
	}

	@Implementation
	protected static void luaSendActionMessageCallback(int i, String s) {
		Recorder.ENGINE.call("TangoUtils.luaSendActionMessageCallback", i, s);
	}

	@Implementation
	protected static void luaSendMessageCallback(int i, String s) {
		Recorder.ENGINE.call("TangoUtils.luaSendMessageCallback", i, s);
	}
}
