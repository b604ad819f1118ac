/*
 * Stand-in for the social app (package com.prisatro.production, not installed here) and its IPC
 * service that CommunicatorToService binds: a bound service that takes the SDK's requests by
 * Messenger (what 1, the URI under "uri") and keeps the URIs it got, in order.
 */
package standin.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.Robolectric;

public class TangoAppService extends Service {
	public static final List<String> received = new CopyOnWriteArrayList<String>();

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				received.add(msg.getData().getString("uri"));
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	/** Installs the app's package on the device and lets binds to it reach a running service. */
	public static void install(Application app, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		received.clear();
		IBinder binder = Robolectric.setupService(TangoAppService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(packageName, TangoAppService.class.getName()), binder);
	}
}
