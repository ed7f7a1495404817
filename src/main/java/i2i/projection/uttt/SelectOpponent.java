/*
 * Opponent-choice screen. The "random" button starts the activity for the implicit action
 * "i2i.projection.uttt.CONNECTACTIVITY", and the "inviteopp" button starts
 * "i2i.projection.uttt.INVITEUSERACTIVITY". The options menu is inflated from
 * R.menu.select_opponent, and selecting action_settings is consumed without any effect.
 */
package i2i.projection.uttt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class SelectOpponent extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_opponent);
		Button ran=(Button) findViewById(R.id.random);
		Button opp=(Button) findViewById(R.id.inviteopp);
		ran.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent("i2i.projection.uttt.CONNECTACTIVITY");
				startActivity(intent);
				// Finishing here removes this screen from the back stack, so Back from the next
				// screen does not return to it.
				finish();
			}
		});
		opp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("i2i.projection.uttt.INVITEUSERACTIVITY");
				startActivity(intent);
				finish();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_opponent, menu);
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
}
