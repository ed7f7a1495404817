/*
 * Handles incoming GCM data messages and routes each one by its "type" string. Type 0 (opponent
 * found) is rebroadcast to the connect screen with renamed extras; types 1 and 3 go to the online
 * game activity; type 2 stores the inviting host as the opponent, with this device as player 2,
 * and posts an invite notification; type 4 clears notifications; type 5 goes to the
 * wait-for-friend activity. Send-error and deleted-message types are ignored, and the wake lock
 * taken by GcmBroadcastReceiver is released at the end of every call.
 */
package i2i.projection.uttt;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds
 * a partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    /**
     * Used both as the notification id and as the PendingIntent request code, so a new invite
     * replaces the previous notification and its pending intent.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    String TAG="gcm service";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Messages with no extras skip all routing but still reach the wake-lock release.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; send errors and
             * deleted-message notices are ignored.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	Log.e(TAG, extras.getString("type"));
            	// The type arrives as a string and is compared as text, "0" through "5".
            	if(extras.getString("type").equals("0")){
            		
            		// This action matches the filter ConnectActivity registers, and the extras are
            		// renamed to the keys its receiver reads.
            		Intent in=new Intent("i2i.projection.uttt.CONNECTACTIVITY");
            		in.putExtra("opponent_name", extras.getString("name"));
            		in.putExtra("opponent_gcm_id", extras.getString("opponent"));
            		in.putExtra("player_no", extras.getString("player"));
            		sendBroadcast(in);
            	}
            	else if(extras.getString("type").equals("1")){


            		Intent in=new Intent("i2i.projection.uttt.ONLACTIVITY");
            		// The message payload is forwarded unchanged under "cords".
            		in.putExtra("cords", extras.getString("message"));
            		in.putExtra("type", "1");
            		sendBroadcast(in);
            	}
            	else if(extras.getString("type").equals("2")){

            		// The invite details go into preferences so the activity opened from the
            		// notification can read the opponent without extras; this device takes player
            		// number 2.
            		SharedPreferences prefs=getSharedPreferences("uttt",MODE_PRIVATE);
            		SharedPreferences.Editor ed=prefs.edit();
            		ed.putString("player_no", "2");
            		ed.putString("opponent_gcm_id", extras.getString("message"));
            		ed.putString("opponent_name", extras.getString("hostname"));
            		ed.commit();

            		sendNotification(extras.getString("hostname")+" wants to play with you! Click me! Now!");
            	}
            	else if(extras.getString("type").equals("3")){

            		Intent in=new Intent("i2i.projection.uttt.ONLACTIVITY");
            		in.putExtra("type", "3");
            		sendBroadcast(in);
            	}
            	else if(extras.getString("type").equals("4")){
            		try{
            			// Any exception from clearing notifications is swallowed, so processing
            			// continues to the wake-lock release.
            			NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            			nMgr.cancelAll();
            		}catch(Exception e){}
            	}
            	else if(extras.getString("type").equals("5")){


            		Intent in=new Intent("i2i.projection.uttt.WAITFORFRIENDACTIVITY");
            		in.putExtra("type", "5");
            		sendBroadcast(in);
            	}
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        // Posts an invite notification whose tap opens OnlActivity with the "sendaccept" extra set
        // to true.
        mNotificationManager = (NotificationManager)
                this.getSystemService(NOTIFICATION_SERVICE);
        
        Intent in = new Intent(this, OnlActivity.class);
        in.putExtra("sendaccept", true);
        // NEW_TASK is needed to start an activity from a service; SINGLE_TOP with CLEAR_TOP reuses
        // an OnlActivity already at the top instead of stacking a copy, and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing pending intent with the same request code.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
        										in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), 
        										PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("UTTT INVITE")
                        .setStyle(new NotificationCompat.BigTextStyle()
    			.bigText(msg))
                        .setContentText(msg);
        // Plays the device's default notification sound.
        mBuilder.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
