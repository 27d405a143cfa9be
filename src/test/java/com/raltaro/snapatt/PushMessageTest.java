/*
 * Checks the push path under Robolectric: a GCM-shaped broadcast reaches GcmBroadcastReceiver,
 * which starts GcmIntentService, and the service posts a notification. receive sends the
 * broadcast, checks which service was started, runs it and returns the notification posted under
 * the service's ID. The test follows the notification's intent into NotificationActivity, checks
 * its text and that it closes, and checks that a send_error message type gets a different text.
 */
package com.raltaro.snapatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	/** Broadcasts a GCM message as the device does and runs the service that it starts. */
	Notification receive(Intent message) {
		Context app = RuntimeEnvironment.getApplication();
		// The action and the package category are set as a GCM delivery carries them, so the
		// receiver is chosen as it would be on a device.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
		// Idling delivers the broadcast, so the service start gets recorded.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is built with
		// the same intent and handles it directly.
		Robolectric.buildIntentService(GcmIntentService.class, started).handleIntent();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	@Test
	public void messageBecomesANotificationThatOpensTheMessageScreen() {
		// The m1 extra holds a backslash and an n as two characters, and the shown text has a real
		// line break, so the service converts the escape.
		Notification notification = receive(new Intent().putExtra("m1", "line one\\nline two"));
		assertEquals("line one\nline two", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.title);
		assertEquals("line one\nline two", title.getText().toString());
		((ViewGroup) title.getParent()).getChildAt(1).performClick();
		assertTrue(screen.isFinishing());

		// The send_error type turns the same kind of message into a text that starts with the
		// send-error prefix.
		notification = receive(new Intent().putExtra("message_type", "send_error").putExtra("m1", "x"));
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Send error: "));
	}
}
