/*
 * Stand-in for the social SDK's native core libtango_sdk (not rebuilt): records each call into the
 * natives of LocalStorage in standin.Recorder.CORE.
 */
package standin.sdk;

import com.prisatro.localstorage.LocalStorage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(LocalStorage.class)
public class ShadowLocalStorage {
	@Implementation
	protected static void setDirs(String dataDir, String cacheDir, String storageDir) {
		Recorder.CORE.call("LocalStorage.setDirs", dataDir, cacheDir, storageDir);
	}
}
