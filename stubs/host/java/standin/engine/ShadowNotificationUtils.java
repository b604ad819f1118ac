/*
 * Stand-in for the game engine libkingsempire (not rebuilt): records each call into its natives
 * of NotificationUtils in standin.Recorder.ENGINE.
 */
package standin.engine;

import com.minelor.spartanwar.utils.notification.NotificationUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(NotificationUtils.class)
public class ShadowNotificationUtils {
	@Implementation
	protected static void initJNI() {
		Recorder.ENGINE.call("NotificationUtils.initJNI");
	}

	@Implementation
	protected static void releaseJNI() {
		Recorder.ENGINE.call("NotificationUtils.releaseJNI");
	}
}
