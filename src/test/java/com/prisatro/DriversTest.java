/*
 * Exercises the platform drivers that the SDK core calls. Each driver gets the application context
 * through its updateContext, and Robolectric shadows set the device state it reads. The drivers'
 * calls back into the core are read from Recorder.CORE, which is cleared before each test. The
 * tests cover the choice of storage directory and the process kill on unmount, NUL-terminated
 * copies into caller byte buffers, the device id fallback, network change messages and Wi-Fi
 * during calls, call states and SMS results, the IPC communicators, log mail and thread
 * priorities, and log routing.
 */
package com.prisatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import com.cydefen.sdk.SessionFactory;
import com.prisatro.adutil.AdUtil;
import com.prisatro.iphelper.IpHelper;
import com.prisatro.ipc.CommunicatorStartActivity;
import com.prisatro.ipc.CommunicatorToService;
import com.prisatro.localstorage.LocalStorage;
import com.prisatro.mail.LogMail;
import com.prisatro.mail.MailSender;
import com.prisatro.network.Network;
import com.prisatro.osutil.OSUtilWrapper;
import com.prisatro.telephony.Telephony;
import com.prisatro.util.Log;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.Recorder;
import standin.sdk.ShadowSessionImpl;
import standin.sdk.TangoAppService;

/** J27: the drivers that the SDK core calls, with the context the session hands them. */
@RunWith(RobolectricTestRunner.class)
public class DriversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Recorder.CORE.clear();
	}

	/**
	 * Runs every task queued on the main looper, which is how the broadcasts sent here get
	 * delivered.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A media broadcast for the mount point of external storage ("/mnt/sdcard" on a device). */
	private void media(String state, String action) {
		// The mount point is the external files path cut at "/Android/"; for example
		// "/ext/Android/data/pkg/files" becomes "/ext".
		String files = app.getExternalFilesDir(null).getPath();
		// The state is set before the broadcast because the receiver reads it when the broadcast
		// arrives.
		ShadowEnvironment.setExternalStorageState(state);
		app.sendBroadcast(new Intent(action, Uri.fromFile(new File(files.substring(0, files.indexOf("/Android/"))))));
		idle();
	}

	@Test
	public void localStorageHandsDirsToCoreAndDiesWithItsMedia() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(LocalStorage.updateContext(app));
		// With media mounted, the core is given the files dir, the external cache dir and the
		// external "storage" files dir, in that order.
		assertEquals(Arrays.asList(app.getFilesDir().getAbsolutePath(), app.getExternalCacheDir().getAbsolutePath(),
				app.getExternalFilesDir("storage").getAbsolutePath()), Arrays.asList(Recorder.CORE.args("LocalStorage.setDirs")));
		assertTrue(LocalStorage.isUsingExternalStorage(app));
		media(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// A mount broadcast leaves the process alive, but unmounting the media the storage lives
		// on kills it.
		media(Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void storageWithoutMediaIsInternalAndTheChoiceIsKept() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		String internal = app.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
		assertTrue(LocalStorage.updateContext(app));
		// With no media, the second and third directories are the internal cache dir and the
		// private "storage" dir.
		assertEquals(Arrays.asList(app.getCacheDir().getAbsolutePath(), internal),
				Arrays.asList(Recorder.CORE.args("LocalStorage.setDirs")).subList(1, 3));
		assertFalse(LocalStorage.isUsingExternalStorage(app));
		media(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
		// Media mounted later do not move the storage, and the process is not killed.
		assertEquals(internal, LocalStorage.getStorageDir(app));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void callerBuffersGetNulTerminatedTruncatedCopies() {
		IpHelper.updateContext(app);
		// The device name is MODEL and PRODUCT joined by "_".
		byte[] name = (Build.MODEL + "_" + Build.PRODUCT).getBytes();
		byte[] small = {9, 9, 9, 9}, big = new byte[name.length + 2];
		IpHelper.getDevName(small);
		// A 4-byte buffer receives the first three bytes of the name followed by a NUL.
		assertArrayEquals(new byte[] {name[0], name[1], name[2], 0}, small);
		Arrays.fill(big, (byte) 9);
		IpHelper.getDevName(big);
		assertArrayEquals(name, Arrays.copyOf(big, name.length));
		// A buffer two bytes longer than the name receives the whole name and one NUL. Its last
		// byte keeps its 9, so nothing past the terminator is written.
		assertArrayEquals(new byte[] {0, 9}, Arrays.copyOfRange(big, name.length, big.length));
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		IpHelper.getCarrierInfo(small);
		// With no SIM the carrier is empty, so only the NUL is written.
		assertEquals(0, small[0]);

		byte[] ad = {9, 9, 9, 9, 9};
		AdUtil.updateContext(app, null); // as the session hands it in
		AdUtil.getAndroidAdvertisingID(ad);
		// With a null provider, the buffer is left untouched.
		assertArrayEquals(new byte[] {9, 9, 9, 9, 9}, ad);
		AdUtil.updateContext(app, c -> c == app ? "\u00e9tude" : null);
		AdUtil.getAndroidAdvertisingID(ad);
		// "é" is two bytes in UTF-8, 0xC3 0xA9. The 5-byte buffer therefore holds é, "t", "u" and
		// the NUL, and "de" is cut off.
		assertArrayEquals(new byte[] {(byte) 0xc3, (byte) 0xa9, 't', 'u', 0}, ad);
	}

	@Test
	public void deviceIdFallsBackToAndroidIdWithoutPhoneRightsOrSerial() {
		IpHelper.updateContext(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// With an unknown serial, the device id depends only on the phone permission.
		ShadowBuild.setSerial(Build.UNKNOWN);
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setDeviceId("358240051111110");
		phone.setReadPhoneStatePermission(false);
		// Without READ_PHONE_STATE the id is ANDROID_ID in Base64 with no line wrap. With the
		// permission it is the telephony device id instead.
		assertEquals(Base64.encodeToString("a1b2c3d4".getBytes(), Base64.NO_WRAP), IpHelper.getDevIDBase64());
		phone.setReadPhoneStatePermission(true);
		assertEquals(Base64.encodeToString("358240051111110".getBytes(), Base64.NO_WRAP), IpHelper.getDevIDBase64());
	}

	/**
	 * Builds an available NetworkInfo of the given type, in the CONNECTED or DISCONNECTED state as
	 * its detailed state and plain state both say.
	 */
	private static NetworkInfo connected(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void networkTellsCoreOfEachConnectedChange() {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE, true));
		Network.updateContext(app);
		// The status reported is the active network's type constant.
		assertEquals(ConnectivityManager.TYPE_MOBILE, Network.getNetworkStatus());
		app.registerReceiver(new Network(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		WifiInfo ap = ShadowWifiInfo.newInstance();
		shadowOf(ap).setBSSID("00:11:22:33:44:55");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(ap);
		// A Wi-Fi connection is broadcast, then a mobile disconnection. Only the connected change
		// reaches the core, so exactly one message is recorded.
		for (NetworkInfo info : new NetworkInfo[] {connected(ConnectivityManager.TYPE_WIFI, true),
				connected(ConnectivityManager.TYPE_MOBILE, false)}) {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
			idle();
		}
		assertEquals(Arrays.asList("Network.sendNetworkChangeMessage()"), Recorder.CORE.calls());
		// The BSSID comes from WifiManager's connection info.
		assertEquals("00:11:22:33:44:55", Network.getNetworkBSSID());
	}

	@Test
	public void wifiIsTurnedOffDuringCallsOnMobileAndRestoredAfter() {
		WifiManager wifi = app.getSystemService(WifiManager.class);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		wifi.setWifiEnabled(true);
		shadowOf(cm).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE, true));
		Network.updateContext(app);
		Network.restoreCustomerWifiSettingAfterCall();
		// With mobile as the active network, enforcing turns Wi-Fi off and saves its earlier state
		// for the restore.
		Network.enforce3GWhileInCall();
		assertFalse(wifi.isWifiEnabled());
		Network.enforce3GWhileInCall(); // enforced already: the saved setting stays "on"
		Network.restoreCustomerWifiSettingAfterCall();
		assertTrue(wifi.isWifiEnabled());

		wifi.setWifiEnabled(false); // the user's "off" is restored as off
		Network.enforce3GWhileInCall();
		Network.restoreCustomerWifiSettingAfterCall();
		assertFalse(wifi.isWifiEnabled());

		wifi.setWifiEnabled(true); // Wi-Fi in use is left on
		shadowOf(cm).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI, true));
		Network.updateContext(app);
		Network.enforce3GWhileInCall();
		// When Wi-Fi is the active network, enforcing leaves it on.
		assertTrue(wifi.isWifiEnabled());
		Network.restoreCustomerWifiSettingAfterCall();
	}

	@Test
	public void telephonyReportsCallStatesAndSmsResults() throws Exception {
		Field subscription = SmsManager.class.getDeclaredField("mSubId"); // the host has no SMS service to ask
		subscription.setAccessible(true);
		subscription.setInt(SmsManager.getDefault(), 1);
		Telephony.updateContext(app);
		int[] states = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE};
		for (int i = 0; i < 3; i++) {
			shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(states[i]);
			// The Android states RINGING, OFFHOOK and IDLE reach the core as 2, 3 and 0. Each is
			// reported at once, and getTangoState returns the same value.
			assertEquals("Telephony.onStateChangedNative(" + (new int[] {2, 3, 0})[i] + ")",
					Recorder.CORE.await("Telephony.onStateChangedNative", 0));
			assertEquals((new int[] {2, 3, 0})[i], Telephony.getTangoState());
		}
		for (int result : new int[] {Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE}) {
			// The third argument is the message id, here 40 plus the result code. The send is
			// logged as a UI event naming the receiver and goes out as a multipart message.
			Telephony.sendSmsFromNative("5551234", "hello", 40 + result);
			assertTrue(Recorder.CORE.await("CoreLogger.logUIEvent", 0).contains("atm_event_type=telephony_send_sms, receiver_number=5551234"));
			PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents().get(0);
			sent.send(app, result, null);
			idle();
			// Firing the sent PendingIntent reports the id, whether the send succeeded, the code
			// and the number. RESULT_OK is -1, giving "39, true, -1", and the generic failure is
			// 1, giving "41, false, 1".
			assertEquals("Telephony.onSmsSentNative(" + (40 + result) + ", " + (result == Activity.RESULT_OK) + ", " + result + ", 5551234)",
					Recorder.CORE.await("Telephony.onSmsSentNative", 0));
		}
	}

	@Test
	public void communicatorsReachTheSocialAppAndBringTheGameBack() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowSessionImpl.reset();
		assertTrue(SessionFactory.getSession().init(game, "kingsempire", "kingsempire4t"));
		CommunicatorToService comm = CommunicatorToService.getInstance();
		comm.setPackageAndScheme("com.prisatro.production", "tangoapi1", "tangoapi2");
		// The social app counts as installed only after TangoAppService.install has put its
		// package on the device. It then reports IPC protocol version 2.
		assertFalse(comm.tangoIsInstalled());
		TangoAppService.install(app, "com.prisatro.production");
		assertTrue(comm.tangoIsInstalled());
		assertEquals(2, comm.tangoIpcProtocolVersion());
		assertTrue(comm.send("tangoapi2://auth?token=1", "com.prisatro.production"));
		idle();
		// A send with a null package still reaches the same app, and the two messages arrive in
		// the order sent.
		assertTrue(comm.send("tangoapi2://auth?token=2", null));
		idle();
		assertEquals(Arrays.asList("tangoapi2://auth?token=1", "tangoapi2://auth?token=2"), TangoAppService.received);
		shadowOf(app).clearNextStartedActivities();
		// installTango opens the install page with the "src=sdk-android" query.
		assertTrue(comm.installTango());
		assertEquals(Uri.parse("http://install.example/?src=sdk-android"), shadowOf(app).getNextStartedActivity().getData());
		// bringToForeground starts the activity that the session was initialised with.
		comm.bringToForeground();
		assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		CommunicatorStartActivity start = CommunicatorStartActivity.getInstance();
		start.init(app);
		assertTrue(start.send("tangoapidev://auth?x=1"));
		// The start is delayed by 300 ms: nothing has started at 299 ms, and both activities have
		// started at 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent run = shadowOf(app).getNextStartedActivity(); // the latest first
		assertEquals(Arrays.asList(Intent.ACTION_RUN, "tangoapidev://auth?x=1"), Arrays.asList(run.getAction(), run.getDataString()));
		assertEquals("com.prisatro.rockdev.Startup", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mailLogsAndThreadPriorities() throws Exception {
		File log = new File(app.getFilesDir(), "tango.log");
		Files.write(log.toPath(), "log lines".getBytes());
		MailSender.getInstance().init(app);
		assertTrue(MailSender.getInstance().send(new LogMail("dev@example.com, qa@example.com", "Logs", "see attached", log.getPath(), "sdk-log.txt")));
		// The activity started is a chooser, and the mail Intent sits in its EXTRA_INTENT.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Addresses are split on "," only, so the second address keeps its leading space.
		assertArrayEquals(new String[] {"dev@example.com", " qa@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Arrays.asList("Logs", "see attached"), Arrays.asList(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_TEXT)));
		// The attachment is a copy of the log, named with the last argument and holding the same
		// bytes.
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("sdk-log.txt", attached.getName());
		assertEquals("log lines", new String(Files.readAllBytes(attached.toPath())));

		int tid = Process.myTid();
		// The priority is set on the test's own thread and read back unchanged.
		assertTrue(OSUtilWrapper.setPriority(tid, Process.THREAD_PRIORITY_BACKGROUND));
		assertEquals(Process.THREAD_PRIORITY_BACKGROUND, OSUtilWrapper.getPriority(tid));
	}

	@Test
	public void logSeveritiesMapToAndroidPrioritiesOrGoToTheCore() {
		org.robolectric.shadows.ShadowLog.clear();
		Log.v("Net", "a");
		Log.d("Net", "b");
		Log.i("Net", "c");
		Log.w(5, "d");
		Log.e("Net", "e", new Exception("x"));
		List<org.robolectric.shadows.ShadowLog.LogItem> items = org.robolectric.shadows.ShadowLog.getLogsForTag("Tango");
		int[] priorities = {android.util.Log.VERBOSE, android.util.Log.DEBUG, android.util.Log.INFO, android.util.Log.WARN, android.util.Log.ERROR};
		for (int i = 0; i < 5; i++)
			assertEquals(priorities[i], items.get(i).type);
		// Calls with a string tag are logged under "Tango" with moduleId 193 and the text "tag :
		// message".
		assertEquals("moduleId: 193 : Net : a", items.get(0).msg);
		// When the first argument is an int, it is used as the module id and the text has no tag
		// part.
		assertEquals("moduleId: 5 : d", items.get(3).msg);
		// The exception is appended straight after the message, with no separator.
		assertTrue(items.get(4).msg.startsWith("moduleId: 193 : Net : ejava.lang.Exception: x"));
		assertTrue(Recorder.CORE.calls().isEmpty());
		// Once this static flag is on, log calls go to the core instead of Android's log. The
		// finally block turns it off again, so later tests log normally.
		Log.setUseTangoLogs(true);
		try {
			Log.w("Net", "down");
			Log.log(9, "raw");
		} finally {
			Log.setUseTangoLogs(false);
		}
		// A warning reaches the core as Log.log(8, 193, "Net : down"). A raw log(9, ...) reaches
		// it as level 4 with module 9.
		assertEquals(Arrays.asList("Log.log(8, 193, Net : down)", "Log.log(4, 9, raw)"), Recorder.CORE.calls());
	}
}
