/*
 * Tests SplashActivity's start under Robolectric while TestBackend answers each step. geturl.php
 * over https gives the base address, followed by settings from select_tapp.php, ads from
 * select_adds.php and, on a first start, registration through insert_gcm_users.php. A first start
 * hands over to MainActivity after registering. A later start, marked by a saved user id, skips
 * registration and hands over after 300 ms. Each failure case replaces one answer and expects the
 * error alert with no next activity.
 */
package com.raltaro.snapatt;

import static com.raltaro.snapatt.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raltaro.snapatt.classes.Globals;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Rule
	public TestBackend backend = new TestBackend();

	@Before
	public void setUp() {
		// geturl.php answers with plain text, the base address used for every later request.
		backend.answers.put("geturl.php", "http://backend.example/v2/");
		backend.answers.put("select_tapp.php", "{\"success\":1,\"keyt\":\"k\",\"secret\":\"s\",\"tweet\":\"t\",\"snap\":\"sn\"}");
		backend.answers.put("select_adds.php", "{\"success\":1,\"banner\":\"b1\",\"interstitial\":\"i1\"}");
		backend.answers.put("insert_gcm_users.php", "{\"success\":1}");
	}

	@Test
	public void firstStartRegistersAndOpensTheMainList() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ShadowActivity shadow = shadowOf(splash);
		waitFor("MainActivity", () -> splash.isFinishing());
		Intent next = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The first request goes over https, so the handler logs it with the https: prefix.
		assertEquals("https:geturl.php", backend.requests.get(0));
		// Globals keep these values after the test; TestBackend resets APIS_URL before each test.
		assertEquals("http://backend.example/v2/", Globals.APIS_URL);
		assertEquals("i1", Globals.INTERSTITIAL);
		assertTrue(backend.requests.toString(), backend.requests.get(backend.requests.size() - 1).startsWith("insert_gcm_users.php?gcm_users_rid="));
	}

	@Test
	public void laterStartOpensTheMainListAfter300msWithoutRegistering() {
		// A saved user id in the MainActivity preferences marks a later start.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
				.edit().putString(SplashActivity.PROPERTY_USER_ID, "1").commit();
		// Cleared first so the wait below sees a value set by this run, not one left by another
		// test.
		Globals.BANNER = "";
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		waitFor("the settings", () -> Globals.BANNER.equals("b1"));
		// At 299 ms the splash has not moved on; one more millisecond starts MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertFalse(backend.requests.toString(), backend.requests.toString().contains("insert_gcm_users"));
	}

	/**
	 * failing names the endpoint whose answer is replaced, and the other endpoints keep setUp's
	 * answers.
	 */
	void assertErrorAlert(String failing, String answer) {
		backend.answers.put(failing, answer);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		waitFor("the error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("خطأ !\nيرجى إعادة المحاولة", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void failedSettingsShowTheErrorAlert() {
		assertErrorAlert("select_tapp.php", "{\"success\":0,\"keyt\":\"\",\"secret\":\"\",\"tweet\":\"\",\"snap\":\"\"}");
	}

	@Test
	public void noAdsAnswerShowsTheErrorAlert() {
		assertErrorAlert("select_adds.php", "not json");
	}

	@Test
	public void emptyBaseAddressShowsTheErrorAlert() {
		// An empty answer is sent as a 200 with no body.
		assertErrorAlert("geturl.php", "");
	}
}
