/*
 * Calls the CommonUtils web view and alert functions from the game thread through EngineRun and
 * checks the UI side. For the web view that covers the URL or HTML loaded, its rectangle scaled by
 * DeviceInfo, moving, hiding, reuse of the single view and destroying it. Links clicked in the
 * page and alert OK presses go back to the engine on the GL thread. WebViewUtils.webView is static
 * and outlives a test, so tests that need a new view reset it first.
 */
package com.minelor.spartanwar.utils.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.system.DeviceInfo;
import com.minelor.spartanwar.utils.video.EngineRun;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Recorder;

/** J16 web view and J17 alert view, called by the engine from its game thread. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends EngineRun {
	/**
	 * The engine passes design coordinates. Each expected value is the coordinate times the width
	 * or height scale, truncated by the int cast; for example x = 10 with a width scale of 1.5
	 * gives leftMargin 15.
	 */
	private void assertRect(WebView view, int x, int y, int w, int h) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
		float sx = DeviceInfo.getWidthScale(), sy = DeviceInfo.getHeightScale();
		assertEquals((int) (x * sx), p.leftMargin);
		assertEquals((int) (y * sy), p.topMargin);
		assertEquals((int) (w * sx), p.width);
		assertEquals((int) (h * sy), p.height);
	}

	@Test
	public void webViewOpensMovesHidesAndHandsLinksToTheEngine() throws Exception {
		// Clearing the static view makes this open build a new one.
		WebViewUtils.webView = null;
		assertTrue(engine(() -> CommonUtils.openWebview("http://news.example/today", 10, 20, 300, 200)));
		WebView view = child(WebView.class);
		assertEquals("http://news.example/today", shadowOf(view).getLastLoadedUrl());
		assertRect(view, 10, 20, 300, 200);

		// A link clicked inside the page is not loaded. Instead its URL is handed to Lua through
		// callLuaHandleWebViewURL on the GL thread.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://news.example/more");
		assertEquals("CommonUtils.callLuaHandleWebViewURL(http://news.example/more)",
				Recorder.ENGINE.await("CommonUtils.callLuaHandleWebViewURL", 5000));
		assertTrue(Recorder.ENGINE.thread("CommonUtils.callLuaHandleWebViewURL").startsWith("GLThread"));

		engine(() -> { CommonUtils.moveWebview(40, 50); CommonUtils.hideWebview(true); return null; });
		// The move changes only the margins and leaves the 300 by 200 size as it was.
		assertRect(view, 40, 50, 300, 200);
		assertEquals(View.INVISIBLE, view.getVisibility());
		engine(() -> { CommonUtils.hideWebview(false); return null; });
		assertEquals(View.VISIBLE, view.getVisibility());

		// createWebview reuses the same view, loads the HTML with a base URL and applies the new
		// rectangle.
		assertTrue(engine(() -> CommonUtils.createWebview("<p>Gems!</p>", 0, 0, 100, 80)));
		assertSame(view, child(WebView.class));
		assertEquals("<p>Gems!</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		assertRect(view, 0, 0, 100, 80);

		engine(() -> { CommonUtils.destroyWebview(); return null; });
		assertNull(child(WebView.class));
	}

	/** Each open waits for its own UI task, even after an earlier open has completed. */
	@Test
	public void openWaitsForTheUiThreadEveryTime() throws Exception {
		WebViewUtils.webView = null;
		engine(() -> CommonUtils.openWebview("http://news.example/1", 0, 0, 10, 10));
		// The second call is only queued on the game thread. The UI thread is not idled during the
		// 300 ms of real time, so the call must still be blocked waiting for its UI task.
		FutureTask<Boolean> second = start(() -> CommonUtils.createWebview("<b>2</b>", 0, 0, 10, 10));
		Thread.sleep(300);
		assertFalse("returned before the UI thread ran", second.isDone());
		// Pumping the UI thread lets the blocked call finish, after which the reused view shows
		// the new HTML.
		while (!second.isDone()) {
			idle(1);
			Thread.sleep(1);
		}
		assertEquals("<b>2</b>", shadowOf(child(WebView.class)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void alertShowsTheMessageAndOkSendsItsIndexOnTheGameThread() throws Exception {
		engine(() -> { CommonUtils.showAlertView("Castle upgraded", 7); return null; });
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Castle upgraded", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// Pressing OK hands the index the alert was shown with to callLuaOnAlertViewCanceled on
		// the GL thread, and closes the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals("CommonUtils.callLuaOnAlertViewCanceled(7)",
				Recorder.ENGINE.await("CommonUtils.callLuaOnAlertViewCanceled", 5000));
		assertTrue(Recorder.ENGINE.thread("CommonUtils.callLuaOnAlertViewCanceled").startsWith("GLThread"));
		assertFalse(dialog.isShowing());
	}

	/** Two alerts open at once: each answers with the index it was shown with. */
	@Test
	public void eachAlertAnswersWithItsOwnIndex() throws Exception {
		engine(() -> { CommonUtils.showAlertView("first", 3); return null; });
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		engine(() -> { CommonUtils.showAlertView("second", 9); return null; });
		// The first alert is answered while the second is still open. The latest dialog, answered
		// next, is the second one.
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		List<String> answers = null;
		// The answers come from the game thread, so the test polls for up to 5 s of real time
		// until both are recorded. The order 3, then 9, shows that each dialog kept its own index.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			answers = Recorder.ENGINE.calls().stream().filter(c -> c.contains("AlertViewCanceled")).collect(Collectors.toList());
			if (answers.size() == 2) break;
		}
		assertEquals(Arrays.asList("CommonUtils.callLuaOnAlertViewCanceled(3)", "CommonUtils.callLuaOnAlertViewCanceled(9)"), answers);
	}
}
