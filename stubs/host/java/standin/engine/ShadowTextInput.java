/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of TextInput in standin.Recorder.ENGINE.
 */
package standin.engine;

import com.minelor.spartanwar.utils.input.TextInput;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(TextInput.class)
public class ShadowTextInput {
	/** The engine's answer to jniChangeCharacter; a test may set it to refuse edits. */
	public static volatile boolean acceptEdits = true;

	@Implementation
	protected static void initJNI() {
		Recorder.ENGINE.call("TextInput.initJNI");
	}

	@Implementation
	protected static void releaseJNI() {
		Recorder.ENGINE.call("TextInput.releaseJNI");
	}

	@Implementation
	protected void jniBeginEditing() {
		Recorder.ENGINE.call("TextInput.jniBeginEditing");
	}

	@Implementation
	protected boolean jniChangeCharacter(String paramString, int paramInt1, int paramInt2) {
		Recorder.ENGINE.call("TextInput.jniChangeCharacter", paramString, paramInt1, paramInt2);
		return acceptEdits;
	}

	@Implementation
	protected void jniDidChange() {
		Recorder.ENGINE.call("TextInput.jniDidChange");
	}

	@Implementation
	protected void jniEndEditing() {
		Recorder.ENGINE.call("TextInput.jniEndEditing");
	}

	@Implementation
	protected void jniNotifyKeyboardHidden() {
		Recorder.ENGINE.call("TextInput.jniNotifyKeyboardHidden");
	}
}
