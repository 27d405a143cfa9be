/*
 * Shows a message dialog whose only button has no listener and just dismisses it; the context must
 * be able to host a dialog, such as an Activity.
 */
package com.raltaro.snapatt.classes;

import android.app.AlertDialog;
import android.content.Context;

public class Alert {

	/**
	 * Shows the message with one button that closes it.
	 */
	public static void ShowAlert(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("موافق", null)
				.show();
	}
}
