/*
 * Runs the online matchmaking wait screen: onResume shows the stored username, passes it to
 * SendData.connectrequest and registers a receiver for the CONNECTACTIVITY broadcast, and onPause
 * unregisters it and passes the username to SendData.bye. GcmIntentService sends that broadcast
 * for message type "0", and the receiver then copies the opponent's id, name and the player number
 * into the "uttt" preferences, starts the online game activity and finishes this one. A 60-second
 * countdown runs from onCreate, and if it ends first, a timeout dialog closes the screen.
 */
package i2i.projection.uttt;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class ConnectActivity extends ActionBarActivity {
	MyReceiver receiver;
	TextView currentplayer;
	TextView oppplayer;
	TextView waiting;
	/**
	 * Stays null until onCreate builds the timer; onDestroy cancels it so onFinish cannot show a
	 * dialog on a destroyed activity.
	 */
	CountDownTimer cnt=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		currentplayer=(TextView)findViewById(R.id.playerusername);
		oppplayer=(TextView)findViewById(R.id.oppusername);
		waiting=(TextView)findViewById(R.id.waiting);
		final TextView timertv=(TextView)findViewById(R.id.timerTv);
    	// The timer runs 60000 ms and ticks every 1000 ms; integer division shows whole seconds,
    	// so 42500 ms left displays 42.
    	cnt=new CountDownTimer(60000,1000){
  	
			@Override
			public void onTick(long millisUntilFinished) {
				timertv.setText("Waiting : "+Integer.toString((int) (millisUntilFinished/1000)));
			}
			
			@Override
			public void onFinish() {
				AlertDialog.Builder alert = new AlertDialog.Builder(ConnectActivity.this);
                alert.setTitle("Timeout");
                alert.setMessage("No opponent found, Please play vs AI instead?");
                // Both buttons call finish, so either choice leaves this screen and returns to the
                // previous one.
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                        }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            finish();
                    }
                });
                alert.show();
				
			}
		};
		cnt.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.connect, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs=getSharedPreferences("uttt",Context.MODE_PRIVATE);
		currentplayer.setText(prefs.getString("username",null));
		SendData s=new SendData();
		s.connectrequest(prefs.getString("username",null)); 
		 // Handler() binds to the looper of the calling thread, here the main thread, so work the
		 // receiver posts runs on the UI thread.
		 receiver = new MyReceiver(new Handler()); 
	     // A new receiver is registered on every resume; it must stay paired with the unregister
	     // in onPause, or a second resume would leave one registered twice.
	     registerReceiver(receiver, new IntentFilter("i2i.projection.uttt.CONNECTACTIVITY"));
	}
	
	protected void onPause(){
		super.onPause();
		// Unregistering while paused means a match broadcast that arrives in the background is not
		// delivered to this screen.
		unregisterReceiver(receiver);
		
		SendData s=new SendData();
		s.bye(getSharedPreferences("uttt",Context.MODE_PRIVATE).getString("username",null));
	}
	
	protected void onDestroy(){
		super.onDestroy();
		cnt.cancel();
	}

	/**
	 * The receiver is static and holds no reference to the activity; it casts the Context passed
	 * to onReceive to ConnectActivity, which holds only because the activity itself registered it.
	 */
	public static class MyReceiver extends BroadcastReceiver {

		private final Handler handler;

		public MyReceiver(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceive(final Context context, final Intent in) {
			// Posting to the handler moves the view updates and the activity switch onto the
			// handler's thread rather than running them inside onReceive.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.e("ConnectActivity","RECIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIVED");
					((ConnectActivity)context).oppplayer.setText(in.getExtras().getString("opponent_name"));
					((ConnectActivity)context).waiting.setText("Feggit Found!");
                    try{
                    	Thread.sleep(200);
                    	
                    	Intent onlintent=new Intent("i2i.projection.uttt.ONLACTIVITY");
                    	SharedPreferences prefs=context.getSharedPreferences("uttt",Context.MODE_PRIVATE);
                    	SharedPreferences.Editor ed=prefs.edit();
                    	// The match details are written to preferences before the next activity
                    	// starts, and commit writes synchronously, so that activity can read them
                    	// at startup.
                    	ed.putString("opponent_gcm_id", in.getExtras().getString("opponent_gcm_id"));
                    	ed.putString("player_no", in.getExtras().getString("player_no"));
                    	ed.putString("opponent_name", in.getExtras().getString("opponent_name"));
                    	ed.commit();
                    	// Finishing right after the launch keeps Back from returning here, and the
                    	// resulting onPause unregisters this receiver and sends bye.
                    	context.startActivity(onlintent);
                    	((ActionBarActivity)context).finish();
                    }catch(InterruptedException e1){e1.printStackTrace();}
				}
			});
		}
	}

}
