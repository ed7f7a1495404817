/*
 * Turns each GCM broadcast into a start of GcmIntentService by re-addressing the same intent, so
 * the service sees the push's action and extras unchanged; OnlineTest checks that this service
 * start follows a RECEIVE broadcast.
 */
package i2i.projection.uttt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push and hands it to {@code GcmIntentService}, holding a wake lock until the
 * service calls {@code completeWakefulIntent()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
