/*
 * Stand-in for the social SDK's native core libtango_sdk (not rebuilt): records each call into the
 * natives of CommunicatorStartActivity in standin.Recorder.CORE.
 */
package standin.sdk;

import com.prisatro.ipc.CommunicatorStartActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(CommunicatorStartActivity.class)
public class ShadowCommunicatorStartActivity {
	@Implementation
	protected void acceptURI(String uri) {
		Recorder.CORE.call("CommunicatorStartActivity.acceptURI", uri);
	}
}
