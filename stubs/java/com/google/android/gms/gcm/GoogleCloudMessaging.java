package com.google.android.gms.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Cloud Messaging, which no registry here serves: only the members that the
 * game calls. A push arrives as a com.google.android.c2dm.intent.RECEIVE broadcast; register
 * gives this install a new random registration id.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/** The push's "message_type" extra; a plain message when it has none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	/**
	 * Gives a random id at once; the real register contacts GCM, blocks and can throw IOException.
	 */
	public String register(String... senderIds) {
		return UUID.randomUUID().toString();
	}
}
