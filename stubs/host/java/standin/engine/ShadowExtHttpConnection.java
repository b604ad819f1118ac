/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of ExtHttpConnection in standin.Recorder.ENGINE.
 */
package standin.engine;

import com.minelor.spartanwar.utils.network.ExtHttpConnection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

/**
 * Each shadowed native here only records its call in Recorder.ENGINE and returns, so no engine
 * code runs. The instance callbacks record nothing that identifies the connection, so lines from
 * two connections can't be told apart.
 */
@Implements(ExtHttpConnection.class)
public class ShadowExtHttpConnection {
	@Implementation
	protected static void initJNI() {
		Recorder.ENGINE.call("ExtHttpConnection.initJNI");
	}

	@Implementation
	protected static void releaseJNI() {
		Recorder.ENGINE.call("ExtHttpConnection.releaseJNI");
	}

	@Implementation
	protected void jniCallLuaBinaryCallback(int responseCode, byte[] outData) {
		Recorder.ENGINE.call("ExtHttpConnection.jniCallLuaBinaryCallback", responseCode, outData);
	}

	@Implementation
	protected void jniCallLuaDownloadCallback(int responseCode, String filePath) {
		Recorder.ENGINE.call("ExtHttpConnection.jniCallLuaDownloadCallback", responseCode, filePath);
	}

	@Implementation
	protected void jniCallLuaErrorCallback(int responseCode, String errorMessage) {
		Recorder.ENGINE.call("ExtHttpConnection.jniCallLuaErrorCallback", responseCode, errorMessage);
	}

	@Implementation
	protected void jniCallLuaJsonCallback(int responseCode, String jsonData) {
		Recorder.ENGINE.call("ExtHttpConnection.jniCallLuaJsonCallback", responseCode, jsonData);
	}

	@Implementation
	protected void jniCallLuaProgressCallback(float progressPercent, byte[] readData) {
		Recorder.ENGINE.call("ExtHttpConnection.jniCallLuaProgressCallback", progressPercent, readData);
	}

	@Implementation
	protected void jniCallLuaTextCallback(int responseCode, String responseData) {
		Recorder.ENGINE.call("ExtHttpConnection.jniCallLuaTextCallback", responseCode, responseData);
	}

	@Implementation
	protected void jniLuaLError(String errorMessage) {
		Recorder.ENGINE.call("ExtHttpConnection.jniLuaLError", errorMessage);
	}
}
