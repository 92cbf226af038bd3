/*
 * Starts MessageService under Robolectric and inspects the notification it posts with id 1000. It
 * also checks the MainActivity window that tapping it opens, and counts the MessageThread
 * reminders still alive. The first test stops its thread in finally; the second checks that
 * repeated starts leave one thread and that destroy ends it.
 */
package com.example.shandi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.shandi.AppRunner;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.main.view.guidemain.activity.MainActivity;

@RunWith(AppRunner.class)
public class MessageServiceTest {

	@Test
	public void startedWithTheSwitchesItRemindsOfNewOrders() throws Exception {
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent start = new Intent().putExtra("check1", true).putExtra("check2", false);
		long begun = System.currentTimeMillis();
		Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1);
		try {
			Screens.waitFor(() -> shadowOf(notices).getNotification(1000) != null);
			// The notice comes no sooner than six seconds after the start.
			assertTrue(System.currentTimeMillis() - begun >= 6000);
			Notification n = shadowOf(notices).getNotification(1000);
			assertEquals("您有一条新消息", n.tickerText.toString());
			assertEquals("新消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("您的附近有可以接受的订单!快来接单哦！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(Notification.DEFAULT_SOUND, n.defaults);
			assertNull(n.vibrate);
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
			// Window focus is given because the messages page shows only once the window has
			// focus.
			MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup()
					.windowFocusChanged(true).get();
			assertEquals("我的消息", ((TextView) main.findViewById(R.id.head_title)).getText().toString());
			assertTrue(Screens.texts(main).contains("系统消息"));
		} finally {
			// the reminder thread runs as long as the process; end it with the test
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Every live MessageThread is stopped: the flag ends its loop and interrupt wakes
				// it from a wait.
				if (t instanceof MessageService.MessageThread) {
					((MessageService.MessageThread) t).isrunning = false;
					t.interrupt();
				}
			}
		}
	}

	/**
	 * Counts MessageThread instances that are still alive; finished threads are left out.
	 */
	private static int reminders() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MessageService.MessageThread && t.isAlive()) n++;
		return n;
	}

	@Test
	public void aRestartWithoutExtrasKeepsOneReminderAndDestroyEndsIt() throws Exception {
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		service.startCommand(0, 1); // as the system restarts it: no extras
		service.startCommand(0, 2);
		// Two starts still leave exactly one live reminder thread.
		Screens.waitFor(() -> reminders() == 1);
		service.destroy(); // the test's process goes on
		// After destroy, the count drops to zero while the process keeps running.
		Screens.waitFor(() -> reminders() == 0);
	}
}
