// Stand-in for Google Cloud Messaging, which no registry serves and which needs a device: it makes
// registration ids here and reads a message's type from its intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	public static GoogleCloudMessaging getInstance(Context context) {
		// A new object on every call here, whereas the library's getInstance keeps one shared
		// instance.
		return new GoogleCloudMessaging();
	}

	/** A new registration id each time. */
	public String register(String... senderIds) throws IOException {
		return UUID.randomUUID().toString();
	}

	/** The intent's message_type extra; a message where it has none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
