/*
 * Robolectric tests of how log commands and tokens reach the session's native accept-URI call.
 * Recorder.CORE records those calls as text and accepted() reads the next one. Each test therefore
 * clears the record in setUp and again after init. The tests cover a VIEW broadcast that opens the
 * confirmation activity, its confirm and cancel buttons, and commands that close at once. They
 * also cover a send command passed without a prompt, the messenger-based token service, and the
 * notice shown before the session is initialized.
 */
package com.cydefen.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;
import android.view.ViewGroup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.Recorder;
import standin.sdk.ShadowSessionImpl;

/** J26: log commands by VIEW broadcast and LogCommandActivity; tokens by TokenReceiverService. */
@RunWith(RobolectricTestRunner.class)
public class LogCommandTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Both resets run before each test; beforeInitOnlyANoticeShows needs a session that was
		// never initialized, and the other tests need an empty record.
		ShadowSessionImpl.reset();
		Recorder.CORE.clear();
	}

	private void initSession() {
		assertTrue(SessionFactory.getSession().init(Robolectric.buildActivity(Activity.class).setup().get(), "kingsempire", "ke4t"));
		// Drops the init calls so later checks see only calls caused by the command.
		Recorder.CORE.clear();
	}

	private static LogCommandActivity open(String uri) {
		// A null uri makes an intent with no data, a case that must finish without accepting.
		return Robolectric.buildActivity(LogCommandActivity.class,
				new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri))).setup().get();
	}

	private static String accepted() {
		// Gives the recorded call text, or null when no such call was recorded, which the
		// assertNull checks rely on.
		return Recorder.CORE.await("SessionImpl.nativeAcceptURI", 0);
	}

	private static void send(Messenger to, Bundle data) throws Exception {
		Message msg = Message.obtain(null, 1);
		msg.setData(data);
		to.send(msg);
		// Messenger.send only queues the message on the main looper; idling runs the service's
		// handler before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logCommandsAndTokensReachTheSession() throws Exception {
		initSession();
		String uri = "ke4t://log?action=logenable&level=7";
		// The broadcast reaches the registered receiver only when the looper idles, and that
		// receiver starts the activity checked next.
		app.sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LogCommandActivity.class.getName(), started.getComponent().getClassName());
		LogCommandActivity activity = Robolectric.buildActivity(LogCommandActivity.class, started).setup().get();
		// Building the activity alone accepts nothing; only the click on view id 1 does.
		assertNull(accepted());
		activity.findViewById(1).performClick();
		assertEquals("SessionImpl.nativeAcceptURI(" + uri + ")", accepted());
		assertTrue(activity.isFinishing());

		Intent bind = new Intent(app, TokenReceiverService.class);
		Messenger service = new Messenger(Robolectric.buildService(TokenReceiverService.class, bind).create().get().onBind(bind));
		Recorder.CORE.clear();
		// A bundle without a "uri" key reaches the service but is not accepted.
		send(service, new Bundle());
		assertNull(accepted());
		Bundle token = new Bundle();
		token.putString("uri", "ke4t://token?t=abc");
		send(service, token);
		assertEquals("SessionImpl.nativeAcceptURI(ke4t://token?t=abc)", accepted());
	}

	@Test
	public void onlyConfirmedOrSendCommandsPass() {
		initSession();
		LogCommandActivity disable = open("ke4t://log?action=LogDisable");
		// The prompt text is the first child of the confirm button's parent, and the action
		// matches even written as LogDisable.
		assertEquals("Disable Tango SDK log?", ((TextView) ((ViewGroup) disable.findViewById(1).getParent()).getChildAt(0)).getText());
		// View id 2 closes the activity without accepting.
		disable.findViewById(2).performClick();
		assertTrue(disable.isFinishing());
		// An unknown action, a log URI with no action and an intent with no data each finish at
		// once.
		for (String uri : new String[] {"ke4t://log?action=logclear", "ke4t://log", null})
			assertTrue(open(uri).isFinishing());
		assertNull(accepted());
		// logsend is accepted with no prompt, and the activity then finishes.
		LogCommandActivity logsend = open("ke4t://log?action=logsend&to=dev");
		assertEquals("SessionImpl.nativeAcceptURI(ke4t://log?action=logsend&to=dev)", accepted());
		assertTrue(logsend.isFinishing());
	}

	@Test
	public void beforeInitOnlyANoticeShows() {
		LogCommandActivity activity = open("ke4t://log?action=logsend");
		assertFalse(activity.isFinishing());
		// The notice is the first child of the content view: a text, then a button that closes the
		// activity.
		ViewGroup notice = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Tango SDK is not initialized. Please launch your app first.", ((TextView) notice.getChildAt(0)).getText());
		notice.getChildAt(1).performClick();
		assertTrue(activity.isFinishing());
		assertNull(accepted());
	}
}
