/*
 * Drives the add-account form through MainActivity under Robolectric against TestBackend. setUp
 * opens the form from the drawer, fill types into the fields and presses send, and alert reads the
 * newest dialog's message. The tests check the exact query sent and all three alerts: the refusal
 * of blank input with no request made, the confirmation, and the error when success is 0.
 */
package com.raltaro.snapatt;

import static com.raltaro.snapatt.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddAccountFragmentTest {
	@Rule
	public TestBackend backend = new TestBackend();
	MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(MainActivity.class);
		// Drawer position 1 opens the form, and idling the looper commits the fragment transaction
		// so its views can be found.
		shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void fill(String name, String account) {
		((EditText) activity.findViewById(R.id.edt_name)).setText(name);
		((EditText) activity.findViewById(R.id.edt_account)).setText(account);
		((EditText) activity.findViewById(R.id.edt_about)).setText("hello");
		activity.findViewById(R.id.btn_send).performClick();
	}

	String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void sendingTheFormAddsTheAccount() {
		backend.answers.put("insert_users.php", "{\"success\":1}");
		((RadioButton) activity.findViewById(R.id.rb_male)).setChecked(false);
		((Spinner) activity.findViewById(R.id.spn_country)).setSelection(7);
		fill("Sara", "sara_snap");
		// The request runs off the main thread, so waitFor keeps idling the looper until
		// onPostExecute has shown its alert.
		waitFor("the answer", () -> alert().equals("تمت إضافة حسابك بنجاح"));
		// The unchecked male button gives gender 2 and spinner position 7 gives country 7, in the
		// order the fragment adds the params.
		assertEquals("insert_users.php?user_name=Sara&user_account=sara_snap&user_about=hello&user_gender=2&user_country=7",
				backend.requests.get(backend.requests.size() - 1));
	}

	@Test
	public void emptyAccountIsRefusedAndARefusalShowsTheError() {
		// A single space trims to empty, so the refusal alert appears during the click itself and
		// no request is made.
		fill("Sara", " ");
		assertEquals("يرجى إدخال الاسم وحساب سناب شات", alert());
		assertFalse(backend.requests.toString().contains("insert_users.php"));
		backend.answers.put("insert_users.php", "{\"success\":0}");
		fill("Sara", "sara_snap");
		waitFor("the error", () -> alert().equals("خطأ !\nيرجى إعادة المحاولة"));
	}
}
