/*
 * Hosts the native game. A static block loads the native library. onCreate sets the static
 * instance and configures the native side, then starts the game only when storage is mounted and
 * the third-party gate is enabled. startGame initializes the helper engines, the GL view, the
 * accelerometer objects and a screen-off receiver, then shows a splash image. Lifecycle callbacks
 * pause and resume video, audio, rendering and sensors, and they keep the inBackground flag that
 * GCMIntentService reads. Numbered dialogs are built on demand by onCreateDialog. destroyGame
 * releases the helpers and clears instance and uiHandler, after which the GCM code stops touching
 * the game.
 */
package com.minelor.spartanwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.channel.ChannelProvider;
import com.minelor.spartanwar.google.gcm.GcmUtils;
import com.minelor.spartanwar.thirdparty.ThirdPartyGate;
import com.minelor.spartanwar.thirdparty.tango.TangoUtils;
import com.minelor.spartanwar.utils.audio.AudioEngine;
import com.minelor.spartanwar.utils.chat.ChatUtils;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.device.DeviceUtils;
import com.minelor.spartanwar.utils.gl.GL2JNILib;
import com.minelor.spartanwar.utils.gl.GL2JNIView;
import com.minelor.spartanwar.utils.input.TextInput;
import com.minelor.spartanwar.utils.market.CommonMarketSDKUtils;
import com.minelor.spartanwar.utils.network.ExtHttpConnection;
import com.minelor.spartanwar.utils.network.NetUtils;
import com.minelor.spartanwar.utils.notification.NotificationUtils;
import com.minelor.spartanwar.utils.store.StoreUtils;
import com.minelor.spartanwar.utils.system.AdvertisingInfo;
import com.minelor.spartanwar.utils.system.AppLog;
import com.minelor.spartanwar.utils.system.Channel;
import com.minelor.spartanwar.utils.system.DeviceInfo;
import com.minelor.spartanwar.utils.video.VideoEngine;
import com.minelor.spartanwar.utils.view.MyRelativeLayout;

import java.util.Locale;

public class GameActivity extends Activity {
	// Loads the native game library on application startup.
	static {
		System.loadLibrary("kingsempire");
	}

	/**
	 * Shared handler for deferred UI work such as the splash clear and GCM registration.
	 * destroyGame sets it to null, so callers must check instance first.
	 */
	public static Handler uiHandler = new GameHandler();
	/**
	 * pause and resume work in the lifecycle callbacks is skipped while this is null. showSplash
	 * dereferences it without a check.
	 */
	public GL2JNIView glView = null;
	private MyRelativeLayout gameLayout = null;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private SensorEventListener sensorListener;
	/**
	 * The accelerometer state the game last requested. It is kept across pauses so that
	 * resumeAccelerometer(true) can restore it.
	 */
	private boolean accelerometerEnabled;
	private ProgressDialog unzipDialog = null;
	/**
	 * Static handle used by GameHandler, the GCM service and the dialog tasks. It is set in
	 * initLayout and cleared in destroyGame.
	 */
	public static GameActivity instance = null;
	private boolean paused = false;
	private ScreenOffReceiver screenOffReceiver = null;
	/**
	 * True from onStop until the next resumeGame. GCMIntentService uses it to choose between a
	 * system notification and an in-game dialog.
	 */
	public boolean inBackground = false;
	/**
	 * Set at the end of initEngines. Without it destroyGame does nothing, so an activity that
	 * never started skips teardown.
	 */
	private boolean started = false;

	/**
	 * A deep link received through onNewIntent is held here until the next resumeGame, which hands
	 * it to TangoUtils.
	 */
	private boolean hasPendingUrl = false;
    private String pendingUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_layout);

		initLayout();
		noopInit();

		setAssetManager(this.getAssets());
		setAndroidAppPath("/gamestudio/kingsempire_tango/AppOriginalData");
		setEnableNativeLog(false);
		setEnableJNIDebug(false);
		CommonMarketSDKUtils.initSdk(this);

		if (checkStorageReady())
		{
			startGame();
		}
	}

	/**
	 * Overridden onPause method.
	 */
	@Override
	protected void onPause() {
		if (paused) {
		}
		// Each pause step has its own try, so one failing engine does not stop the rest. The
		// accelerometer is unregistered, but accelerometerEnabled keeps the requested state.
		if (glView != null) {
			try {
				VideoEngine.pause();
			} catch (Exception e) {
			}
			try {
				AudioEngine.pause();
			} catch (Exception e) {
			}
			try {
				CommonUtils.notifyPause();
			} catch (Exception e) {
			}
			try {
				glView.pauseRendering();
			} catch (Exception e) {
			}
			this.resumeAccelerometer(false);
		}
		try {
			CommonMarketSDKUtils.onPause(this);
		} catch (Exception e) {
		}
		super.onPause();
	}

	/**
	 * Overridden onResume method.
	 */
	@Override
	protected void onResume() {
		if (paused) {
		}
		// resumeGame needs glView and the sensor objects, so it only runs after startGame has
		// created them.
		if (glView != null) {
			resumeGame();
		}
		try {
			CommonMarketSDKUtils.trackSession(this);
		} catch (Exception e) {
			AppLog.logVerbose("GameActivity", e.getMessage());
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		CommonMarketSDKUtils.onStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			CommonMarketSDKUtils.onStop(this);
		} catch (Exception e) {
		}
		try {
			// Marks the game as backgrounded and starts the local notification service. From then
			// on, incoming GCM messages take the notification path.
			enterBackground();
		} catch (Exception e) {
		}
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			destroyGame();
		} catch (Exception e) {
		}
		try {
			CommonMarketSDKUtils.clearTracker(this);
		} catch (Exception e) {
		}
		super.onDestroy();
		try {
			// The process is killed after the activity has finished its own teardown, so no static
			// state outlives it.
			CommonUtils.killApp();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AppLog.logWarning("GameActivity", "GameActivity onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// When the market SDK reports ready, the back press is consumed with no action. Otherwise
		// the game is told to pause and the exit confirmation dialog is shown.
		if (CommonMarketSDKUtils.isReady(this)) {
		} else {
			try {
				CommonUtils.notifyPause();
			} catch (Exception e) {
			}
			showDialog(DIALOG_EXIT_ID);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// StoreUtils gets the result first. Only results it does not claim go to the default
		// handling.
		if (!StoreUtils.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Enables or disables the accelerometer.
	 * 
	 * @param enable
	 *            enable or disable accelerometer.
	 * @param rate
	 *            requested rate in Hz; only logged.
	 */
	public void enableAccelerometer(boolean enable, float rate) {
		AppLog.logVerbose("GameActivity", "enableAccelerometer " + enable + ": " + rate + " Hz");

		setAccelerometerListening(enable);
		// The flag is recorded after the listener change, so a later resume restores exactly this
		// choice.
		accelerometerEnabled = enable;
	}

	/**
	 * Set "ACCELEROMETER LISTENING" state.
	 * 
	 * @param enabled
	 *            value of "ACCELEROMETER LISTENING" state.
	 */
	protected void setAccelerometerListening(boolean enabled) {
		// Unregistering first keeps repeated enable calls from registering the listener twice.
		// sensorManager must already exist, which startGame ensures.
		sensorManager.unregisterListener(sensorListener);
		if (enabled) {
			sensorManager.registerListener(sensorListener, accelerometer,
										   SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Temporarily enables or disables the "ACCELEROMETER LISTENING" state. This
	 * method is called on when pausing or resuming the application.
	 * 
	 * @param resume
	 *            does the resume.
	 */
	protected void resumeAccelerometer(boolean resume) {
		// Pausing always turns the sensor off, while resuming re-applies the saved request; the
		// saved flag itself is never changed here.
		if (resume) {
			setAccelerometerListening(accelerometerEnabled);
		} else {
			setAccelerometerListening(false);
		}
	}

	/**
	 * IDs for showDialog. The two GCM IDs are also passed to SettingsClickListener to choose which
	 * settings screen to open.
	 */
	static final int DIALOG_EXIT_ID = 1;
	static final int DIALOG_NEED_MOUNT_SD = 2;
	static final int DIALOG_SD_SPACE_NOT_ENOUGH = 3;
	static final int DIALOG_UNZIP_FAILED = 4;
	static final int DIALOG_CANNOT_CONNECT = 5;
	static final int DIALOG_BILLING_NOT_SUPPORTED = 6;
	static final int DIALOG_PAYMENT_PURCHASED = 7;
	static final int DIALOG_GCM_ERROR_ACCOUNT_MISSING = 8;
	static final int DIALOG_GCM_ERROR_AUTHENTICATION_FAILED = 9;
	static final int DIALOG_PROGRESS = 10;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog result = null;
		switch (id) {
		case DIALOG_PROGRESS:
			result = this.createProgressDialog();
			break;
		case DIALOG_EXIT_ID:
			result = new AlertDialog.Builder(this).setMessage(R.string.dialog_msg_exit_game).setPositiveButton(R.string.yes, this.createExitListener()).setNegativeButton(R.string.no, null).create();
			break;
		case DIALOG_NEED_MOUNT_SD:
			result = this.buildErrorDialog(R.string.dialog_msg_need_mount_sd);
			break;
		case DIALOG_SD_SPACE_NOT_ENOUGH:
			result = this.buildErrorDialog(R.string.dialog_msg_sd_space_not_enough);
			break;
		case DIALOG_UNZIP_FAILED:
			result = this.buildErrorDialog(R.string.dialog_msg_unzip_failed);
			break;
		case DIALOG_CANNOT_CONNECT:
			result = this.buildWarningDialog(
											 R.string.dialog_title_cannot_connect,
											 R.string.dialog_msg_cannot_connect);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED:
			result = this.buildWarningDialog(
											 R.string.dialog_title_billing_not_supported,
											 R.string.dialog_msg_billing_not_supported);
			break;
		case DIALOG_PAYMENT_PURCHASED:
			// A purchase confirmation that cannot be cancelled; OK simply closes it.
			result = new AlertDialog.Builder(this).setMessage(
															  R.string.dialog_msg_payment_purchased).setPositiveButton(
																													   R.string.ok,
																													   null).setCancelable(
																																		   false).create();
			break;
		case DIALOG_GCM_ERROR_ACCOUNT_MISSING:
			result = this.buildGcmErrorDialog(DIALOG_GCM_ERROR_ACCOUNT_MISSING,
											  R.string.dialog_msg_gcm_error_account_missing);
			break;
		case DIALOG_GCM_ERROR_AUTHENTICATION_FAILED:
			result = this.buildGcmErrorDialog(
											  DIALOG_GCM_ERROR_AUTHENTICATION_FAILED,
											  R.string.dialog_msg_gcm_error_authentication_failed);
			break;
		default:
			result = super.onCreateDialog(id, args);
		}
		return result;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		handleDeepLink(intent);
		super.onNewIntent(intent);
		CommonMarketSDKUtils.onNewIntent(this, intent);
	}

	/**
	 * Only intents using the game's custom scheme are kept. setIntent(null) drops the intent after
	 * its data string is saved.
	 */
	private void handleDeepLink(Intent intent) {
		if (intent != null) {
			String scheme = intent.getScheme();
			if (scheme != null && scheme.equals("kingsempire4t")) {
				hasPendingUrl = true;
				pendingUrl = intent.getDataString();
				setIntent(null);
			}
		}
	}

	private Dialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Used for fatal storage or unzip problems. The dialog cannot be cancelled, and OK finishes
	 * the activity.
	 */
	private AlertDialog buildErrorDialog(int message) {
		return new AlertDialog.Builder(this).setTitle(R.string.sorry).setIcon(
																			  android.R.drawable.stat_notify_sdcard_usb).setMessage(message).setPositiveButton(
																																								R.string.ok,
																																								this.createExitListener()).setCancelable(
																																																		 false).create();
	}

	/**
	 * Non-fatal warning. OK just closes it, and "learn more" opens the localized help URL.
	 */
	private AlertDialog buildWarningDialog(int title, int message) {
		return new AlertDialog.Builder(this).setTitle(title).setIcon(
																	 android.R.drawable.stat_sys_warning).setMessage(message).setCancelable(
																																			 false).setPositiveButton(
																																									  R.string.ok,
																																									  null).setNegativeButton(
																																															  R.string.learn_more,
																																															  this.createHelpListener()).create();
	}

	/**
	 * OK opens the settings screen matching id. "Remind me later" silences further GCM error
	 * dialogs.
	 */
	private AlertDialog buildGcmErrorDialog(int id, int message) {
		return new AlertDialog.Builder(this).setTitle(
													  R.string.dialog_title_gcm_error).setMessage(message).setPositiveButton(
																															 R.string.ok,
																															 this.createSettingsListener(id)).setNegativeButton(
																																												R.string.remind_me_later,
																																												this.createRemindLaterListener()).setCancelable(
																																																								false).create();
	}

	private DialogInterface.OnClickListener createExitListener() {
		return new ExitClickListener(this);
	}

	private DialogInterface.OnClickListener createHelpListener() {
		String url = this.localizeUrl(this.getString(R.string.google_billing_help_url));
		AppLog.logDebug("GameActivity", url);
		return new OpenUriClickListener(this, Uri.parse(url));
	}

	private DialogInterface.OnClickListener createSettingsListener(int id) {
		return new SettingsClickListener(this, id);
	}

	private DialogInterface.OnClickListener createRemindLaterListener() {
		return new IgnoreErrorsClickListener(this);
	}

	/**
	 * Fills the placeholders from the default locale. For example, fr_CA gives lang "fr" and
	 * region "ca"; a locale "de" with no country uses "de" for both.
	 */
	private String localizeUrl(String url) {
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale locale = Locale.getDefault();
			url = url.replace("%lang%", locale.getLanguage().toLowerCase()).replace("%region%", locale.getCountry().length() == 0 ? locale.getLanguage().toLowerCase() : locale.getCountry().toLowerCase());
		}
		return url;
	}

	/**
	 * Shown when GameHandler receives UIHDL_SHOW_UNZIP_DIALOG. It starts at progress 0 and cannot
	 * be dismissed by the user.
	 */
	final void showUnzipDialog() {
		unzipDialog = new ProgressDialog(this);
		unzipDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		unzipDialog.setTitle(R.string.dialog_title_unzipping_file);
		this.updateUnzipProgress(0);
		unzipDialog.setCancelable(false);
		unzipDialog.show();
	}
	
	/**
	 * Formats the localized message with the given progress value. Calls arriving before show or
	 * after hide are ignored.
	 */
	final void updateUnzipProgress(int progress) {
		if(unzipDialog != null)
			unzipDialog.setMessage(String.format(getString(
					R.string.dialog_msg_unzipping_file), progress));
	}

	final void hideUnzipDialog() {
		if (unzipDialog != null) {
			unzipDialog.dismiss();
			unzipDialog = null;
		}
	}

	/**
	 * The flag is read by reflection and -1 marks it as unavailable. setFlags with the same value
	 * as mask sets only that bit.
	 */
	private void enableHardwareAcceleration()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			/*
			 * FLAG_HARDWARE_ACCELERATED was defined in API 11; it is read
			 * reflectively.
			 */
			int acceleratedFlag = -1;
			try {
				acceleratedFlag = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED").getInt(null);
			} catch (Exception e) {
				AppLog.logException("GameActivity", e);
			}
			if (acceleratedFlag != -1) {
				AppLog.logWarning("GameActivity",
								  "Enabled Hardware Acceleration, acceleratedFlag: " + acceleratedFlag);
				this.getWindow().setFlags(
										  acceleratedFlag,
										  acceleratedFlag);
			}
		}
	}

	/**
	 * Returns false and shows the mount dialog when storage is missing. It also returns false,
	 * with no dialog, when ThirdPartyGate is disabled.
	 */
	private boolean checkStorageReady() {
		boolean result = false;
		if (!DeviceUtils.isStorageMounted()) {
			showDialog(DIALOG_NEED_MOUNT_SD);
		}
		else if (ThirdPartyGate.isEnabled())
		{
			result = true;
		}
		return result;
	}
	
	private void noopInit() {
	}
	
	private void initLayout() {
		instance = this;
		gameLayout = findViewById(R.id.gameLayout);
		this.resetLayout();
		DeviceUtils.init();
	}

	final void resetLayout() {
	}

	final void refreshView() {
	}

	/**
	 * The splash is removed one second later by ClearBackgroundTask through uiHandler.
	 */
	private void showSplash(int res) {
		glView.setBackgroundResource(res);
		uiHandler.postDelayed(new ClearBackgroundTask(this),
							  1000L);
	}

	/**
	 * Also reached from GameHandler after unzipping, or through UIHDL_START_GAME. The sensor
	 * objects are created here, so enableAccelerometer and resumeGame depend on this having run.
	 */
	final void startGame() {
		AppLog.logVerbose("GameActivity", "startGame");
		initEngines();
		GL2JNILib.createView();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		enableHardwareAcceleration();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new AccelerometerListener(this);
		this.registerScreenOffReceiver();

		refreshView();
		System.gc();

		this.showSplashScreen();
	}

    private void showSplashScreen() {
        showSplash(R.drawable.tango_splash);
    }

	/**
	 * GCM registration is deferred by one second through uiHandler. started is set last, so
	 * destroyGame only tears down after initialization has finished.
	 */
	private void initEngines() {
		DeviceInfo.init();
		CommonUtils.init();
		ExtHttpConnection.initialize();
		NotificationUtils.initialize();
		NetUtils.initialize();
		VideoEngine.init();
		AudioEngine.init();
		TextInput.init();
		StoreUtils.init();
		TangoUtils.initSession();
		ChatUtils.init();
		AdvertisingInfo.fetchAdId(instance);
		uiHandler.postDelayed(new RegisterGcmTask(this),
				1000L);
		started = true;
	}

	/**
	 * Clears the background flag before resuming the engines. Any saved deep link is delivered
	 * after rendering and the sensors are back.
	 */
	private void resumeGame() {
		this.inBackground = false;
		NotificationUtils.stopLocalService();
		VideoEngine.resume();
		AudioEngine.resume();
		glView.resumeRendering();
		CommonUtils.notifyResume();
		this.resumeAccelerometer(true);
		if(hasPendingUrl) {
		   hasPendingUrl = false;
		   TangoUtils.handleUrl(pendingUrl);
		}
	}

	/**
	 * The guard starts the local service only once for each stay in the background.
	 */
	final void enterBackground() {
		if (!this.inBackground) {
			this.inBackground = true;
			NotificationUtils.startLocalService();
		}
	}

	/**
	 * Each release is isolated in its own try so that the rest still runs. Nulling instance and
	 * uiHandler makes GCMIntentService.onError return early from then on.
	 */
	private void destroyGame() {
		if(!started)
			return;

		if (ChannelProvider.getChannel().equals(Channel.GooglePlay)) {
		}
		
		try {
			this.unregisterScreenOffReceiver();
		} catch (Exception e) {
			// no-op
		}
		this.sensorListener = null;
		this.sensorManager = null;
		this.accelerometer = null;
		try {
			GcmUtils.shutdown();
		} catch (Exception e) {
			// no-op
		}
		try {
			ExtHttpConnection.release();
		} catch (Exception e) {
			// no-op
		}
		try {
			VideoEngine.release();
		} catch (Exception e) {
			// no-op
		}
		try {
			AudioEngine.release();
		} catch (Exception e) {
			// no-op
		}
		try {
			TextInput.destroy();
		} catch (Exception e) {
			// no-op
		}
		try {
			DeviceInfo.release();
		} catch (Exception e) {
			// no-op
		}
		try {
			DeviceUtils.release();
		} catch (Exception e) {
			// no-op
		}
		try {
			CommonUtils.release();
		} catch (Exception e) {
			// no-op
		}
		try {
			NetUtils.release();
		} catch (Exception e) {
			// no-op
		}
		try {
			NotificationUtils.release();
		} catch (Exception e) {
			// no-op
		}
		try {
			StoreUtils.dispose();
		} catch (Exception e) {
			// no-op
		}
		TangoUtils.shutdown();
		try {
			ChatUtils.purge();
		} catch (Exception e) {
			// no-op
		}
		instance = null;
		glView = null;
		uiHandler = null;
		gameLayout = null;
		
		try {
			// Removes every child of the window's top content container and drops its drawing
			// cache, so the views can be garbage-collected before System.gc.
			View rootView = this.getWindow().getDecorView();
			ViewGroup content = (ViewGroup) (((ViewGroup) rootView).getChildAt(0));
			content.destroyDrawingCache();
			content.removeAllViews();
		} catch (Exception e) {
			// no-op
		}
		System.gc();
	}

	/** Native methods. */
	private static native void setAssetManager(AssetManager pAssetManager);

	private static native void setAndroidAppPath(String isoPath);

	private static native void setEnableNativeLog(boolean enableNativeLog);

	private static native void setEnableJNIDebug(boolean enableJNIDebug);

	/**
	 * Screen off receiver.
	 */

	private void registerScreenOffReceiver() {
		this.screenOffReceiver = new ScreenOffReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(this.screenOffReceiver, filter);
	}

	private void unregisterScreenOffReceiver() {
		// The null check and reset make a second unregister call harmless.
		if (this.screenOffReceiver != null) {
			this.unregisterReceiver(this.screenOffReceiver);
			this.screenOffReceiver = null;
		}
	}
	
	public MyRelativeLayout getGameLayout() {
		return this.gameLayout;
	}
}
