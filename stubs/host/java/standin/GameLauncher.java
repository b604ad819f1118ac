/*
 * Host-side launcher, not a test: starts the game under Robolectric (the host) as Android starts it,
 * from the launcher intent on a device with mounted storage and the store's billing stand-in, with
 * the push gateway pointed at a small local server through the HTTP proxy settings. It runs past the splash and the GCM
 * registration, prints what the engine stand-in received, then leaves through Back and Yes.
 * Run: mvn -B -ntp test -Dtest=GameLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.minelor.spartanwar.GCMIntentService;
import com.minelor.spartanwar.GameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	@Test
	public void play() throws Exception {
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", exchange -> {
			System.out.println("[push gateway] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] body = "OK".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gateway.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			standin.billing.BillingStandIn.install();
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, launch).setup();
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// The host starts no service by itself: run what the push service delivers.
				for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
					if (new ComponentName(context, GCMIntentService.class).equals(started.getComponent())) {
						Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
					}
				}
				Thread.sleep(50);
			}
			GameActivity activity = game.get();
			System.out.println("[launcher] game view in layout: " + (activity.glView.getParent() == activity.getGameLayout())
					+ ", splash cleared: " + (activity.glView.getBackground() == null));

			activity.onBackPressed();
			AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println("[launcher] Back: " + shadowOf(exit).getMessage() + " -> Yes");
			exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("[launcher] finishing: " + activity.isFinishing());
			game.pause().stop().destroy();
			Thread.sleep(500);
			System.out.println("[launcher] the engine received " + Recorder.ENGINE.calls().size() + " calls:");
			for (String call : Recorder.ENGINE.calls()) {
				System.out.println("  " + call);
			}
		} finally {
			gateway.stop(0);
		}
	}
}
