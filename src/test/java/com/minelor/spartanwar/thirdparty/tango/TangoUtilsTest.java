/*
 * Tests TangoUtils as the bridge between the engine and a messaging SDK whose session
 * ShadowSessionImpl shadows. Each test launches the game, calls TangoUtils the way the engine
 * does, and checks that each answer reaches the engine on the game thread through Recorder.ENGINE.
 * SDK native calls are checked through Recorder.CORE. Both recorders and the shadow session are
 * static, so start() resets them before each launch. engine() polls while idling the main looper,
 * because answers are queued to the game thread only after UI-thread posts run.
 */
package com.minelor.spartanwar.thirdparty.tango;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cydefen.sdk.MessagingAction;
import com.cydefen.sdk.Response;
import com.minelor.spartanwar.GameStart;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Recorder;
import standin.sdk.ShadowSessionImpl;

/** Starts the game as Android does, then calls TangoUtils as the engine does. */
@RunWith(RobolectricTestRunner.class)
public class TangoUtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		ShadowSessionImpl.reset();
		Recorder.ENGINE.clear();
		Recorder.CORE.clear();
		GameStart.launch();
	}

	/** The arguments of the engine call, once it came on the game thread; the UI thread keeps running. */
	private static Object[] engine(String method) {
		// Recorder entries are named Class.method.
		String m = "TangoUtils." + method;
		// Up to 500 waits of 10 ms (about 5 s), idling the main looper between waits so that the
		// posts which queue the call can run.
		for (int i = 0; i < 500 && Recorder.ENGINE.await(m, 10) == null; i++)
			shadowOf(Looper.getMainLooper()).idle();
		// Checks again without waiting, so that a timeout fails with the method name as its
		// message.
		assertNotNull(m, Recorder.ENGINE.await(m, 0));
		assertTrue(Recorder.ENGINE.thread(m).startsWith("GLThread"));
		return Recorder.ENGINE.args(m);
	}

	private void installTango() {
		// A PackageInfo holding only the package name is enough for the installed check.
		PackageInfo tango = new PackageInfo();
		tango.packageName = ShadowSessionImpl.TANGO_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(tango);
	}

	@Test
	public void socialFeaturesReachTheEngine() {
		// The launch must already have initialised the SDK session with exactly these recorded
		// arguments.
		assertTrue(Recorder.CORE.calls().contains("SessionImpl.nativeInit(YOUR_TANGO_GAME_INSTANCE, YOUR_TANGO_PAM, )"));
		assertTrue(Recorder.ENGINE.calls().contains("TangoUtils.initJNI()"));
		assertFalse(TangoUtils.isTangoAppInstalled());
		installTango();
		assertTrue(TangoUtils.isTangoAppInstalled());
		TangoUtils.login(7);
		// Each callback starts with the request id given by the caller, here 7; a null second
		// argument means no error.
		assertArrayEquals(new Object[] {7, null}, engine("luaLoginCallback"));
		assertTrue(TangoUtils.hasLoggedIn());

		TangoUtils.getMyProfile(3);
		Object[] a = engine("luaGetMyProfileCallback");
		// Profile answers arrive as id, error and result, so the ContactInfo is the third
		// argument.
		ContactInfo me = (ContactInfo) a[2];
		assertEquals(3, a[0]);
		assertNull(a[1]);
		assertEquals("Mia Stone acc-mia female true false", me.getFullName() + " " + me.getAccountID() + " "
				+ me.getGender() + " " + me.isSupportAndroid() + " " + me.isSupportIOS());
		TangoUtils.getContactsProfile(4);
		a = engine("luaGetContactsCallback");
		ContactInfo[] friends = (ContactInfo[]) a[2];
		assertEquals(4, a[0]);
		assertEquals("Ben Hart", friends[0].getFullName());
		assertEquals("Ida Moss", friends[1].getFullName());

		TangoUtils.sendMessage(5, Arrays.asList("acc-ben"), "Join me");
		assertArrayEquals(new Object[] {5, null}, engine("luaSendMessageCallback"));
		a = Recorder.CORE.args("SessionImpl.nativeSendMessages");
		// Only the first five native arguments are compared: recipients, text, an empty string,
		// text again, and an action-type array of [0].
		assertEquals("[[acc-ben], Join me, , Join me, [0]]", Arrays.deepToString(Arrays.copyOf(a, 5)));
		TangoUtils.sendActionMessage(6, Arrays.asList("acc-ida"), "Help me", "Fight", "http://k/help", "Open");
		assertArrayEquals(new Object[] {6, null}, engine("luaSendActionMessageCallback"));
		a = Recorder.CORE.args("SessionImpl.nativeSendMessages");
		assertEquals("[[acc-ida], Help me, Fight, Help me]", Arrays.deepToString(Arrays.copyOf(a, 4)));
		Map<Integer, String> actions = new HashMap<Integer, String>();
		// Pairs each of the three action types with its link and prompt; type 0 gets a fixed link
		// and prompt, while types 1 and 2 get the ones passed in.
		for (int i = 0; i < 3; i++) {
			MessagingAction action = ((MessagingAction[]) a[5])[i];
			actions.put(((int[]) a[4])[i], action.getUrlKey() + " " + action.getActionPromptKey());
		}
		assertEquals("{0=http://www.tango.me Check it out!, 1=http://k/help Open, 2=http://k/help Open}", actions.toString());

		TangoUtils.handleUrl("kingsempire4t://open?x=1");
		assertArrayEquals(new Object[] {"kingsempire4t://open?x=1"}, engine("callLuaHandleUrl"));
		assertArrayEquals(new String[] {"1.0-standin", "standin"}, TangoUtils.getSDKInfo());
		TangoUtils.shutdown(); // as the game's destroy calls it
		// The shutdown must also release the engine binding on the game thread.
		engine("releaseJNI");
	}

	@Test
	public void loginOpensTheInstallPageWithoutTheAppAndAnswersAtOnceWhenIn() {
		TangoUtils.login(8);
		// Without the app, login fails with this error text and opens the install page.
		assertArrayEquals(new Object[] {8, "Tango app is not installed"}, engine("luaLoginCallback"));
		assertFalse(TangoUtils.hasLoggedIn());
		assertEquals("http://install.example/?src=sdk-android", shadowOf(app).getNextStartedActivity().getDataString());

		installTango();
		// Cleared so that engine() cannot match the earlier failed callback.
		Recorder.ENGINE.clear();
		TangoUtils.login(9);
		assertArrayEquals(new Object[] {9, null}, engine("luaLoginCallback"));
		Recorder.ENGINE.clear();
		// CORE is cleared too, so the check below sees only calls made by this login.
		Recorder.CORE.clear();
		TangoUtils.login(10);
		assertEquals("TangoUtils.luaLoginCallback(10, null)", Recorder.ENGINE.await("TangoUtils.luaLoginCallback", 5000));
		// A login while already signed in answers at once, without authenticating again.
		assertNull("signed in: no second sign-in", Recorder.CORE.await("SessionImpl.nativeAuthenticate", 0));
	}

	@Test
	public void failedAnswersGiveTheErrorTextAndNoResult() {
		// The callbacks are built directly with request ids, so responses can be fed in without a
		// session.
		FriendsProfileCallback friends = new FriendsProfileCallback(new GetContactsTask(4));
		// An empty JSON object lacks what the callback parses, so it reports the parse failure and
		// a null result.
		friends.process(new Response(1, 0, "", "{}".getBytes()));
		assertArrayEquals(new Object[] {4, "Parse friends profile data failed", null}, engine("luaGetContactsCallback"));
		Recorder.ENGINE.clear();
		// Malformed JSON gives a different error text from JSON that is well formed but
		// incomplete.
		friends.process(new Response(2, 0, "", "{bad".getBytes()));
		assertArrayEquals(new Object[] {4, "Can't parse result string in Java wrapper", null}, engine("luaGetContactsCallback"));
		// The error text in the response is passed through unchanged, with a null result.
		new MyProfileCallback(new GetMyProfileTask(3)).process(new Response(3, 2, "Tango app is not installed", null));
		assertArrayEquals(new Object[] {3, "Tango app is not installed", null}, engine("luaGetMyProfileCallback"));
	}
}
