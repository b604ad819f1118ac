/*
 * Stand-in for the social SDK's native core libtango_sdk (not rebuilt): records each call into the
 * natives of CoreLogger (CoreManager's logger) in standin.Recorder.CORE, each event as its key=value text.
 */
package standin.sdk;

import com.prisatro.corefacade.logger.CoreLogger;
import com.prisatro.corefacade.logger.KeyValueCollection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(CoreLogger.class)
public class ShadowCoreLogger {
	@Implementation
	protected void logUIEvent(KeyValueCollection event) {
		Recorder.CORE.call("CoreLogger.logUIEvent", String.valueOf(event));
	}
}
