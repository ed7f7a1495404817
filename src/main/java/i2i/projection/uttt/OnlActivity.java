/*
 * Runs the online game screen. On creation it may first answer an incoming request through
 * SendData, then titles the screen with the stored opponent name and registers MyReceiver for the
 * "i2i.projection.uttt.ONLACTIVITY" broadcast. MyReceiver moves each broadcast onto the UI thread
 * and drives the shared static onlgameview: type "1" replays a four-digit opponent move and
 * restarts the turn timer, and type "3" shows the opponent-timeout dialog. The view is looked up
 * before the receiver is registered, so a broadcast never finds onlgameview unset.
 */
package i2i.projection.uttt;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

public class OnlActivity extends ActionBarActivity {
	/**
	 * Static so that the static nested MyReceiver can reach it; it holds the view found by the
	 * most recent onCreate.
	 */
	static OnlGameView onlgameview;

	MyReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

    	// The reply goes out before the layout is set, using the opponent id kept in the "uttt"
    	// preferences; if that key is absent, acceptRequest receives null.
    	if(getIntent().hasExtra("sendaccept")){
    		if(getIntent().getExtras().getBoolean("sendaccept")){
	    		SendData sd = new SendData();
	    		SharedPreferences prefs = getSharedPreferences("uttt",Context.MODE_PRIVATE);
	    		String opp = prefs.getString("opponent_gcm_id", null);
	    		sd.acceptRequest(opp);
    		}
    	}
		setContentView(R.layout.activity_onl);
		
		SharedPreferences prefs = getSharedPreferences("uttt",Context.MODE_PRIVATE);
		// String concatenation turns a missing "opponent_name" into the text "You vs null".
		setTitle("You vs " + prefs.getString("opponent_name", null));
		onlgameview = (OnlGameView) findViewById(R.id.onl_game_view);
		// The Handler is created on the main thread here, so every Runnable the receiver posts
		// runs on the UI thread.
		receiver = new MyReceiver(new Handler());
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver,new IntentFilter("i2i.projection.uttt.ONLACTIVITY"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.onl, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Coming back to the foreground clears every notification this app has posted.
	 */
	protected void onResume() {
		super.onResume();
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }
	/**
	 * Any pause ends the session from this side: the countdown is cancelled so its onFinish cannot
	 * fire in the background, and cancelConnection is sent to the stored opponent id.
	 */
	protected void onPause(){
		super.onPause();
		onlgameview.cnt.cancel();
		SendData sd = new SendData();
		SharedPreferences prefs = getSharedPreferences("uttt",Context.MODE_PRIVATE);
		String opp = prefs.getString("opponent_gcm_id", null);
		sd.cancelConnection(opp);
	}
	
	protected void onDestroy(){
        super.onDestroy();
        unregisterReceiver(receiver);
	}
	public static class MyReceiver extends BroadcastReceiver {
        private final Handler handler; // Handler used to execute code on the UI thread

        /**
         * Constructor.
         * @param handler The handler used to execute code in UI thread.
         */
        public MyReceiver(Handler handler) {

            this.handler = handler;
        }
        @Override

        public void onReceive(final Context context, final Intent in) {
            // The work is posted rather than run inline because it changes the view and may show a
            // dialog, which must happen on the UI thread.
            handler.post(new Runnable() {
                public void run() {
                	Bundle extras = in.getExtras();
                	if(extras == null){
                		return;
                	}
                	String type = extras.getString("type");
                	if("1".equals(type)){
                		String cords = extras.getString("cords");
                		// Strings shorter than four characters are dropped, and characters past
                		// the fourth are ignored.
                		if(cords == null || cords.length() < 4){
                			return;
                		}
	                	char[] co_ords = cords.toCharArray();
	                	// The digits are, in order, big-grid row, big-grid column, cell row and
	                	// cell column. For example, "1202" means grid (1,2), cell (0,2).
	                	int a = Character.getNumericValue(co_ords[0]);
	                	int b = Character.getNumericValue(co_ords[1]);
	                	int c = Character.getNumericValue(co_ords[2]);
	                	int d = Character.getNumericValue(co_ords[3]);
	                	// getNumericValue gives -1 for non-digits and 10 or more for letters, so
	                	// this check keeps every index in 0..2 before the array access.
	                	if(!inGrid(a) || !inGrid(b) || !inGrid(c) || !inGrid(d)){
	                		return;
	                	}
	                	onlgameview.drawopponent(a, b, c, d);
	                	// Resetting time to 0 shows the timer line again, which was hidden as -1
	                	// after the local move. The first tick then differs from it and forces a
	                	// redraw.
	                	onlgameview.time = 0;
	                	onlgameview.cnt.start();
                	}
                	else if("3".equals(type)){
                		// The dialog is prebuilt in OnlGameView, and its button finishes the
                		// activity.
                		onlgameview.oppalert.show();
                	}
                }
            });
        }

        /**
         * Board indices at both levels run from 0 to 2.
         */
        private static boolean inGrid(int v) {
            return v >= 0 && v < 3;
        }
    }
	
}
