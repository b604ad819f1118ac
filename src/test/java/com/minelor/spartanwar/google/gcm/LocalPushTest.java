/*
 * Checks that local pushes queued through NotificationUtils are handed to LocalNotificationService
 * when the game goes to the background. The service then posts each one at its time and stops
 * itself. Each test launches the game afresh; started() drains Robolectric's record of started
 * services to find the local-notification start. The first test waits on the real clock, bounded
 * at 5 s, and reads posted notifications through PushTest.shown(). The second test checks that
 * scheduling depends on the BUILD or COMBAT switch and on a non-empty queue.
 */
package com.minelor.spartanwar.google.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.GameStart;
import com.minelor.spartanwar.utils.notification.LocalNotificationService;
import com.minelor.spartanwar.utils.notification.NotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The component that a matching start intent must name.
	 */
	private final ComponentName service = new ComponentName(app, LocalNotificationService.class);
	private ActivityController<GameActivity> game;

	@Before
	public void setUp() throws Exception {
		game = GameStart.launch();
	}

	/** The LocalNotificationService start that going to the background asked for, or null. */
	private Intent started() {
		// Each call consumes queued starts up to and including the first match and skips other
		// services, so a second call sees only later starts.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			if (service.equals(i.getComponent()))
				return i;
		return null;
	}

	@Test
	public void backgroundPostsQueuedPushesAtTheirTimesAndResumeStopsThem() throws Exception {
		long now = Instant.now().toEpochMilli();  // the real clock, which the service's timer uses
		// The pushes are added out of time order, and times are looked up by each text's index, so
		// the test does not depend on the stored order.
		NotificationUtils.addLocalPush("Army is back", now + 2000);
		NotificationUtils.addLocalPush("Barracks built", now + 1000);
		NotificationUtils.setLocalPushSwitch("BUILD", true);
		// Pause followed by stop is the background transition that requests the service start; it
		// happens only because a switch was turned on just before.
		game.pause().stop();
		Intent start = started();
		List<String> texts = Arrays.asList(start.getStringArrayExtra("NOTIFICATION_CONTENTS"));
		long[] times = start.getLongArrayExtra("NOTIFICATION_TIMES");
		assertEquals(now + 2000, times[texts.indexOf("Army is back")]);
		assertEquals(now + 1000, times[texts.indexOf("Barracks built")]);

		// The service is built with the exact intent the game produced, as the system would
		// deliver it.
		LocalNotificationService s = Robolectric.buildService(LocalNotificationService.class, start).create().startCommand(0, 1).get();
		// Polls every 10 ms until the first notification appears or 5 s past now; the push due at
		// now+1000 is expected to fire first.
		while (PushTest.shown().isEmpty() && Instant.now().toEpochMilli() < now + 5000)
			Thread.sleep(10);
		assertEquals(List.of("Barracks built"), PushTest.shown());
		// One push is still pending (now+2000), so the service must keep running.
		assertFalse(shadowOf(s).isStoppedBySelf());
		while (!shadowOf(s).isStoppedBySelf() && Instant.now().toEpochMilli() < now + 5000)
			Thread.sleep(10);
		assertTrue(shadowOf(s).isStoppedBySelf());
		// After the last push is posted, the service stops itself with both notifications up.
		assertEquals(2, PushTest.shown().size());

		// Returning to the foreground must clear the shown notifications and stop the service.
		game.restart().resume();
		assertEquals(0, PushTest.shown().size());
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
	}

	@Test
	public void onlyTheBuildOrCombatSwitchLetsPushesBeScheduled() {
		NotificationUtils.addLocalPush("Gold mine full", Instant.now().toEpochMilli() + 60000);
		// TRADE alone does not allow scheduling, so going to the background starts no service.
		NotificationUtils.setLocalPushSwitch("TRADE", true);
		game.pause().stop();
		assertNull(started());
		NotificationUtils.setLocalPushSwitch("COMBAT", true);
		assertNotNull(NotificationUtils.createLocalServiceIntent());
		NotificationUtils.cancelAllLocalPush();
		// cancelAllLocalPush empties the queue, so no intent is built even with COMBAT on.
		assertNull(NotificationUtils.createLocalServiceIntent());

		// a start redelivered after both switches went off stops at once
		NotificationUtils.setLocalPushSwitch("COMBAT", false);
		// A minimal intent with one text and a time of 1 ms since the epoch, which is already in
		// the past.
		Intent redelivered = new Intent().putExtra("NOTIFICATION_CONTENTS", new String[] {"x"}).putExtra("NOTIFICATION_TIMES", new long[] {1});
		LocalNotificationService s = Robolectric.buildService(LocalNotificationService.class, redelivered).create()
				.startCommand(Service.START_FLAG_REDELIVERY, 1).get();
		assertTrue(shadowOf(s).isStoppedBySelf());
	}
}
