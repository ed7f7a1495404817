/*
 * Keeps the player who invited a friend waiting until the friend's acceptance arrives as a
 * broadcast, then opens the online game and closes itself. The receiver is registered in onCreate
 * and removed in onDestroy, so it keeps listening while the screen is paused or hidden.
 */
package i2i.projection.uttt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class WaitForFriendActivity extends ActionBarActivity {

	// The friend accepted (a type 5 push): the game starts.
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent in) {
			startActivity(new Intent("i2i.projection.uttt.ONLACTIVITY"));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_for_friend);
		registerReceiver(receiver, new IntentFilter("i2i.projection.uttt.WAITFORFRIENDACTIVITY"));
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
