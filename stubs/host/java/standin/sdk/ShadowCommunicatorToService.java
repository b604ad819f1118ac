/*
 * Stand-in for the social SDK's native core libtango_sdk (not rebuilt): records each call into the
 * natives of CommunicatorToService in standin.Recorder.CORE.
 */
package standin.sdk;

import com.prisatro.ipc.CommunicatorToService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(CommunicatorToService.class)
public class ShadowCommunicatorToService {
	@Implementation
	protected void acceptURI(String uri) {
		Recorder.CORE.call("CommunicatorToService.acceptURI", uri);
	}

	@Implementation
	protected void appStateChanged(int state) {
		Recorder.CORE.call("CommunicatorToService.appStateChanged", state);
	}
}
