/*
 * Stand-in for the social SDK's native core libtango_sdk (not rebuilt): records each call into the
 * natives of Network in standin.Recorder.CORE.
 */
package standin.sdk;

import com.prisatro.network.Network;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import standin.Recorder;

@Implements(Network.class)
public class ShadowNetwork extends ShadowBroadcastReceiver {
	@Implementation
	protected void sendNetworkChangeMessage() {
		Recorder.CORE.call("Network.sendNetworkChangeMessage");
	}
}
