/*
 * Shows the main menu, where each button starts an activity by its implicit action string: the
 * two-player game, the game against the AI, or online play. The online button reads the "loggedIn"
 * flag from the "uttt" preferences and opens registration when it is not set, otherwise opponent
 * selection.
 */
package i2i.projection.uttt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		final Button tpbutton=(Button)findViewById(R.id.tpbutton);
		final Button aibutton=(Button)findViewById(R.id.aibutton);
		final Button onbutton=(Button)findViewById(R.id.onbutton);
		tpbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The activity is resolved by this action string, so it must match an intent
				// filter declared for that activity.
				Intent intent=new Intent("i2i.projection.uttt.TPACTIVITY");
				startActivity(intent);
				
			}
		});
		aibutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent("i2i.projection.uttt.AIACTIVITY");
				startActivity(intent);
				
			}
		});
		onbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The flag defaults to false, so a device that has never stored it is sent to
				// registration first.
				if(!getSharedPreferences("uttt",MODE_PRIVATE).getBoolean("loggedIn", false)){
					Intent intent=new Intent("i2i.projection.uttt.REGACTIVITY");
					startActivity(intent);
				}
				else{
					Intent intent=new Intent("i2i.projection.uttt.SELECTOPPONENTACTIVITY");
					startActivity(intent);
				}
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		// Only action_surp is handled here and starts the EASTERACTIVITY action; every other item
		// goes to the superclass.
		if (item.getItemId() == R.id.action_surp) {
			Intent in = new Intent("i2i.projection.uttt.EASTERACTIVITY");
			startActivity(in);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
