/*
 * Drives GameActivity under Robolectric. Each test launches it through GameStart with a chosen
 * external-storage state. It then checks engine calls in the Recorder.ENGINE log, dialogs through
 * ShadowDialog, and started activities and killed processes through shadows. Recorder.ENGINE is
 * static and shared by every test, so setUp clears it and registers an accelerometer before each
 * launch. The helpers idle the main looper so that posted work, such as the splash removal and
 * handler messages, runs before anything is asserted.
 */
package com.minelor.spartanwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.utils.system.GameApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;

import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * The Robolectric application; the crash test relies on it being the manifest's
	 * GameApplication.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept so that later lifecycle steps (pause, resume, stop, destroy, newIntent) act on the same
	 * activity that start() created.
	 */
	private ActivityController<GameActivity> controller;

	@Before
	public void setUp() {
		// Without clearing, calls recorded during an earlier test's launch could satisfy this
		// test's contains and await checks.
		Recorder.ENGINE.clear();
		// Registers an accelerometer with the shadow SensorManager before launch, so
		// getDefaultSensor finds one in the accelerometer test.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private GameActivity start(String storageState) {
		controller = GameStart.launch(storageState);
		return controller.get();
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs delayed posts that fall due; for
		// example, 1000 lets the splash background be cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void click(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		// A click handler may post work such as finish or dismiss; idling runs that work before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(Dialog dialog) {
		// Reads the message set on the AlertDialog through its shadow, so tests can compare it
		// with string resources.
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	@Test
	public void startInitialisesEveryEngineAndShowsTheGameView() {
		// MEDIA_MOUNTED takes the path that builds glView and initialises the engines.
		GameActivity activity = start(Environment.MEDIA_MOUNTED);

		assertSame(activity, GameActivity.instance);
		// The GL view must sit directly inside the game layout, not in a nested container.
		assertSame(activity.getGameLayout(), activity.glView.getParent());
		assertNotNull("splash", activity.glView.getBackground());
		// One second of simulated time is expected to be enough for the splash to be removed.
		idle(1000);
		assertNull("splash cleared", activity.glView.getBackground());
		assertTrue(Recorder.ENGINE.calls().contains(
				"GameActivity.setAndroidAppPath(/gamestudio/kingsempire_tango/AppOriginalData)"));
		// The engine name is passed as the assertion message, so a failure names the wrapper whose
		// initJNI was not recorded.
		for (String engine : Arrays.asList("CommonUtils", "ExtHttpConnection", "NotificationUtils", "NetUtils",
				"VideoEngine", "TextInput", "StoreUtils", "TangoUtils")) {
			assertTrue(engine, Recorder.ENGINE.calls().contains(engine + ".initJNI()"));
		}
	}

	@Test
	public void unmountedStorageAsksForTheCardAndOkExits() {
		// MEDIA_REMOVED takes the branch that shows the mount dialog instead of building the game.
		GameActivity activity = start(Environment.MEDIA_REMOVED);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.dialog_msg_need_mount_sd), message(dialog));
		// A null glView shows that the game view was never built.
		assertNull(activity.glView);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesTheEngineOnTheGameThread() {
		GameActivity activity = start(Environment.MEDIA_MOUNTED);

		// Pause reaches the engine asynchronously; await waits up to 5000 ms for the call to be
		// recorded.
		controller.pause();
		assertNotNull(Recorder.ENGINE.await("CommonUtils.callLuaOnPause", 5000));
		// GLSurfaceView names its render thread GLThread, so this proves the call was queued to
		// the game thread rather than made on the UI thread.
		assertTrue(Recorder.ENGINE.thread("callLuaOnPause").startsWith("GLThread"));
		// Cleared so that the resume await cannot match a record left over from the pause.
		Recorder.ENGINE.clear();
		controller.resume();
		assertNotNull(Recorder.ENGINE.await("CommonUtils.callLuaOnResume", 5000));

		controller.pause().stop();
		assertTrue(activity.inBackground);
		controller.destroy();
		assertNull(GameActivity.instance);
		assertNotNull(Recorder.ENGINE.await("CommonUtils.releaseJNI", 5000));
		// Robolectric records Process.killProcess instead of ending the test JVM, so the kill can
		// be asserted.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backAsksBeforeExiting() {
		GameActivity activity = start(Environment.MEDIA_MOUNTED);

		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.dialog_msg_exit_game), message(dialog));
		// The negative button dismisses the dialog and leaves the game running.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// This reuses the dialog fetched at the first press, so it passes only if the second
		// onBackPressed shows that same instance again.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deepLinkReachesTheEngineOnceOnTheNextResume() {
		start(Environment.MEDIA_MOUNTED);

		// Setting the intent alone must not deliver the URL; the null check right after proves
		// delivery is deferred.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kingsempire4t://gift?id=3")));
		assertNull(Recorder.ENGINE.args("callLuaHandleUrl"));
		controller.pause().resume();
		assertEquals("TangoUtils.callLuaHandleUrl(kingsempire4t://gift?id=3)",
				Recorder.ENGINE.await("callLuaHandleUrl", 5000));
		// A second pause and resume must not deliver the URL again; idle(100) lets any stray posts
		// run before the count.
		controller.pause().resume();
		idle(100);
		assertEquals(1, Recorder.ENGINE.calls().stream().filter(c -> c.contains("callLuaHandleUrl")).count());
	}

	@Test
	public void handlerUnzipsThenStartsTheGame() {
		GameActivity activity = start(Environment.MEDIA_REMOVED);

		// Both messages are only queued on the static handler; idle(10) then runs them in the
		// order they were sent.
		GameActivity.uiHandler.sendEmptyMessage(GameHandler.UIHDL_SHOW_UNZIP_DIALOG);
		// arg1 is 40, and the progress dialog message is expected to be dialog_msg_unzipping_file
		// formatted with 40.
		GameActivity.uiHandler.obtainMessage(GameHandler.UIHDL_UNZIP_PROGRESS, 40, 0).sendToTarget();
		idle(10);
		ProgressDialog unzip = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(unzip.isShowing());
		assertEquals(context.getString(R.string.dialog_msg_unzipping_file, 40), shadowOf(unzip).getMessage().toString());

		// Completion must dismiss the progress dialog and build the game, even though storage was
		// reported as removed at launch.
		GameActivity.uiHandler.sendEmptyMessage(GameHandler.UIHDL_UNZIP_COMPLETE);
		idle(10);
		assertFalse(unzip.isShowing());
		assertNotNull(activity.glView);
		assertTrue(Recorder.ENGINE.calls().contains("CommonUtils.initJNI()"));
	}

	@Test
	public void handlerFailureAndWarningDialogs() {
		GameActivity activity = start(Environment.MEDIA_MOUNTED);

		GameActivity.uiHandler.sendEmptyMessage(GameHandler.UIHDL_SHOW_UNZIP_DIALOG);
		// The failure message arrives after the progress dialog was shown; the latest dialog must
		// then carry the failure text.
		GameActivity.uiHandler.sendEmptyMessage(GameHandler.UIHDL_UNZIP_FAILED);
		idle(10);
		assertEquals(context.getString(R.string.dialog_msg_unzip_failed),
				message(ShadowDialog.getLatestDialog()));

		activity.showDialog(GameActivity.DIALOG_CANNOT_CONNECT);
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button of the cannot-connect warning is expected to open a fixed help page
		// through ACTION_VIEW.
		click(warning, DialogInterface.BUTTON_NEGATIVE);
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("https://support.google.com/googleplay/?hl=en-us", help.getDataString());
	}

	@Test
	public void accelerometerValuesReachTheEngineScaledWhileEnabled() {
		GameActivity activity = start(Environment.MEDIA_MOUNTED);
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Enabling must register a sensor listener; the event below is sent to whatever listeners
		// are registered.
		activity.enableAccelerometer(true, 60f);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] { 9.81f, 0f, -19.62f }).build());
		Object[] values = Recorder.ENGINE.args("accelerometerEvent");
		// Worked numbers: 9.81 becomes -1 and -19.62 becomes 2, which matches dividing each axis
		// by -9.81, with a tolerance of 1e-4.
		assertEquals(-1f, (Float) values[0], 1e-4f);
		assertEquals(2f, (Float) values[2], 1e-4f);

		controller.pause();
		// Pause must unregister the listener, and resume must register exactly one again, so
		// listeners do not pile up across cycles.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void screenOffPutsTheGameInTheBackground() {
		GameActivity activity = start(Environment.MEDIA_MOUNTED);

		// Screen-off comes as a broadcast to a registered receiver; idle(10) delivers it on the
		// main looper.
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(10);
		assertTrue(activity.inBackground);
	}

	@Test
	public void uncaughtExceptionIsLoggedAndKillsTheApp() throws Exception {
		assertTrue(context instanceof GameApplication);
		// The application object itself must be installed as the default uncaught-exception
		// handler.
		assertSame(context, Thread.getDefaultUncaughtExceptionHandler());

		// This thread has no handler of its own, so its exception goes to the default handler.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "crashing");
		crashing.start();
		// The default handler runs on the crashing thread before that thread ends, so join
		// guarantees the kill and the log have happened.
		crashing.join();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The ERROR entry under tag GameApplication must name both the thread and the exception
		// message.
		assertTrue(ShadowLog.getLogsForTag("GameApplication").stream().anyMatch(
				l -> l.type == Log.ERROR && l.msg.contains("crashing") && l.msg.contains("boom")));
	}
}
