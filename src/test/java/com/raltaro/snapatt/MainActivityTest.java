/*
 * Tests the main list screen under Robolectric while TestBackend answers the count, the special
 * accounts and pages of ordinary accounts. setUp only sets the answers; most tests start the
 * activity through startMainList, which waits for the first page. Helpers scroll to the bottom to
 * ask for the next page, confirm an account's dialog with a chosen button, and draw the window
 * over time so the drawer's animation runs. The tests cover special accounts laid out in pairs,
 * paging with a failed page retried, opening Snapchat links, and switching screens from the drawer
 * and the menu.
 */
package com.raltaro.snapatt;

import static com.raltaro.snapatt.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.raltaro.snapatt.classes.ScrollViewExt;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TestBackend backend = new TestBackend();
	MainActivity activity;

	@Before
	public void setUp() {
		// The count answer's success value is the number shown, so 42 can be found at the end of
		// the count text.
		backend.answers.put("select_count.php", "{\"success\":42}");
		// Three special accounts numbered 100 to 102 fill one row of two cells and one row of one.
		backend.answers.put("select_special_users.php", TestBackend.users(100, 3));
		// A full first page of 15 accounts, numbered 0 to 14.
		backend.answers.put("select_users.php", TestBackend.users(0, 15));
	}

	void startMainList() {
		activity = Robolectric.setupActivity(MainActivity.class);
		waitFor("the first page", () -> normalAccounts().getChildCount() > 0);
	}

	ViewGroup normalAccounts() {
		return (ViewGroup) activity.findViewById(R.id.linearLayout2);
	}

	String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void mainListShowsCountSpecialPairsAndFirstPage() {
		startMainList();
		assertTrue(text(activity.findViewById(R.id.scrollView1), R.id.users_count).endsWith("42"));
		TableLayout special = (TableLayout) activity.findViewById(R.id.linearLayout1);
		// Three special accounts give two rows: 100 and 101 in the first, 102 alone in the second.
		assertEquals(2, special.getChildCount());
		assertEquals(2, ((TableRow) special.getChildAt(0)).getChildCount());
		assertEquals(1, ((TableRow) special.getChildAt(1)).getChildCount());
		assertEquals("name102", text(((TableRow) special.getChildAt(1)).getChildAt(0), R.id.txt_name));
		assertEquals(15, normalAccounts().getChildCount());
		assertEquals("account14", text(normalAccounts().getChildAt(14), R.id.txt_account));
		// The first page asks from min 0 for max 15 accounts; later pages move min on by 15.
		assertTrue(backend.requests.toString(), backend.requests.contains("select_users.php?min=0&max=15"));
	}

	@Test
	public void failedCountShowsTheErrorAlertAndLoadsNothing() {
		backend.answers.put("select_count.php", "{\"success\":0}");
		activity = Robolectric.setupActivity(MainActivity.class);
		// A success of 0 from the count shows the error alert, and the special accounts are never
		// requested.
		waitFor("the error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("خطأ !\nيرجى إعادة المحاولة", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(backend.requests.toString().contains("select_special_users.php"));
	}

	void scrollToBottom() {
		ScrollViewExt scroll = (ScrollViewExt) activity.findViewById(R.id.scrollView1);
		// Idling first runs pending layout, so the child's bottom is known before scrolling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Going to the top first makes the next scroll a real change, since scrolling to the
		// current position fires no onScrollChanged.
		scroll.scrollTo(0, 0);
		// The lowest scroll position is the child's bottom minus the view's own height.
		scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
	}

	@Test
	public void scrollingToTheBottomPagesInAccountsUntilAShortPage() {
		startMainList();
		// a page that fails is asked for again on the next scroll to the bottom
		backend.answers.remove("select_users.php");
		scrollToBottom();
		waitFor("the error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		backend.answers.put("select_users.php", TestBackend.users(15, 15));
		scrollToBottom();
		// The retry asks again from min 15, and its 15 accounts bring the list to 30 children.
		waitFor("the second page", () -> normalAccounts().getChildCount() == 30);
		backend.answers.put("select_users.php", TestBackend.users(30, 4));
		scrollToBottom();
		// A page of 4, fewer than 15, is the last one, and the getmore text becomes empty.
		waitFor("the last page", () -> normalAccounts().getChildCount() == 34);
		assertEquals("account33", text(normalAccounts().getChildAt(33), R.id.txt_account));
		assertEquals("", text(activity.findViewById(R.id.scrollView1), R.id.getmore));
		assertTrue(backend.requests.toString(), backend.requests.contains("select_users.php?min=15&max=15"));
		assertTrue(backend.requests.toString(), backend.requests.contains("select_users.php?min=30&max=15"));
		// Once the short page has arrived, scrolling asks for nothing more, so the requests stay
		// at four: the first page, the failed one, min 15 and min 30.
		scrollToBottom();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(4, pagesAsked());
	}

	long pagesAsked() {
		// Counts every select_users.php request, failed ones included.
		return backend.requests.stream().filter(request -> request.startsWith("select_users.php")).count();
	}

	/**
	 * button is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE of the dialog that the
	 * account's button1 opens.
	 */
	void confirm(View account, int button) {
		account.findViewById(R.id.button1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accountButtonOpensSnapchatAfterTheAdOrAtOnce() {
		startMainList();
		// The negative button dismisses the dialog without starting anything.
		confirm(normalAccounts().getChildAt(3), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The positive button opens the account's Snapchat add link, here account3 for the fourth
		// row.
		confirm(normalAccounts().getChildAt(3), DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://snapchat.com/add/account3", view.getDataString());
		// no ad loaded: the special account opens at once
		MainActivity.interstitial = new InterstitialAd(activity);
		// The second cell of the first special row holds account 101.
		TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.linearLayout1)).getChildAt(0);
		confirm(row.getChildAt(1), DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://snapchat.com/add/account101", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** Draws the window as time passes, which is what moves the drawer. */
	void settle() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// Twenty rounds of 50 ms give the drawer a second of time to finish opening or closing.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	@Test
	public void drawerEntriesAndMenuSwitchScreens() {
		startMainList();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView entries = (ListView) activity.findViewById(R.id.left_drawer);
		// The home item opens the drawer while it is closed.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle();
		assertTrue(drawer.isDrawerOpen(entries));
		// Entry 2 shows the special-accounts info page and closes the drawer.
		shadowOf(entries).performItemClick(2);
		settle();
		assertFalse(drawer.isDrawerOpen(entries));
		assertEquals("الحسابات المميزة", activity.getActionBar().getTitle());
		// That page's fragment view is a single TextView.
		TextView page = (TextView) activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
		assertTrue(page.getText().toString().startsWith("الحسابات المميزة تظهر"));
		// On the info page the home action is shown and refresh is hidden; on the main list it is
		// the other way round.
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.ac_home).isVisible());
		assertFalse(menu.findItem(R.id.ac_refresh).isVisible());
		// Taken before the home and refresh actions, so only the requests they cause are counted.
		int counts = Collections.frequency(backend.requests, "select_count.php");
		activity.onOptionsItemSelected(menu.findItem(R.id.ac_home));
		waitFor("the main list", () -> normalAccounts() != null && normalAccounts().getChildCount() == 15);
		assertEquals("قائمة الحسابات", activity.getActionBar().getTitle());
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.ac_home).isVisible());
		activity.onOptionsItemSelected(menu.findItem(R.id.ac_refresh));
		// Going home reloads the list once and refresh reloads it again, and each load asks for
		// the count, hence two more requests.
		waitFor("the reloaded list", () -> Collections.frequency(backend.requests, "select_count.php") == counts + 2);
	}
}
