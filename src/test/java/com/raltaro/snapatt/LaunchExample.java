/*
 * Waits in turn on real time and the main looper, since answers arrive on other threads. It waits
 * until the splash finishes, then until the account list has children, then until the first
 * special photo is loaded. It prints the action bar title and the count text, then one "name |
 * account | about" line per special cell and per account.
 */
package com.raltaro.snapatt;

import static com.raltaro.snapatt.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here, against the backend stand-in: ./start runs it;
 * mvn test does not. It launches SplashActivity as Android launches the launcher, starts what the
 * splash hands over to, prints what the main list shows and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

	@Test
	public void launch() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		waitFor("the splash to hand over", () -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The main screen is built from the intent the splash actually started, so any extras it
		// passes reach MainActivity as they would on a device.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewGroup accounts = (ViewGroup) main.findViewById(R.id.linearLayout2);
		waitFor("the accounts", () -> accounts.getChildCount() > 0);
		ViewGroup special = (ViewGroup) main.findViewById(R.id.linearLayout1);
		// Picasso fits each photo to its view when a frame is drawn, so the clock moves on here.
		ImageView firstPhoto = (ImageView) special.findViewById(R.id.img_account);
		// Each round is 20 ms of looper time plus 10 ms of real sleep, for at most 500 rounds; the
		// sleep lets the photo download progress on its own thread.
		for (int i = 0; i < 500 && firstPhoto.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		// A further second of looper time runs any delayed main-thread work that falls due before
		// the screen is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		System.out.println(main.getActionBar().getTitle());
		System.out.println(((TextView) main.findViewById(R.id.users_count)).getText());
		// Special accounts sit in rows of cells, so the cells of each row are printed rather than
		// the rows.
		for (int row = 0; row < special.getChildCount(); row++) {
			for (int cell = 0; cell < ((ViewGroup) special.getChildAt(row)).getChildCount(); cell++) {
				print(((ViewGroup) special.getChildAt(row)).getChildAt(cell));
			}
		}
		for (int i = 0; i < accounts.getChildCount(); i++) {
			print(accounts.getChildAt(i));
		}
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and native graphics mode makes the draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	/**
	 * The view must hold txt_name, txt_account and txt_about TextViews, as both the special cells
	 * and the list rows do here.
	 */
	static void print(View account) {
		System.out.println(text(account, R.id.txt_name) + " | " + text(account, R.id.txt_account) + " | "
				+ text(account, R.id.txt_about));
	}

	static CharSequence text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText();
	}
}
