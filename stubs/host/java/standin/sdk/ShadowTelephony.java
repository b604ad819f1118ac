/*
 * Stand-in for the social SDK's native core libtango_sdk (not rebuilt): records each call into the
 * natives of Telephony in standin.Recorder.CORE.
 */
package standin.sdk;

import com.prisatro.telephony.Telephony;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(Telephony.class)
public class ShadowTelephony {
	@Implementation
	protected void onSmsSentNative(int smsSerial, boolean status, int result, String phoneNumber) {
		Recorder.CORE.call("Telephony.onSmsSentNative", smsSerial, status, result, phoneNumber);
	}

	@Implementation
	protected void onStateChangedNative(int callState) {
		Recorder.CORE.call("Telephony.onStateChangedNative", callState);
	}
}
