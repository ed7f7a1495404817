/*
 * Signs the user up: the typed name and a GCM registration id go to the game server, then the
 * "uttt" preferences mark the device as logged in and the opponent choice opens. Registration runs
 * in doInBackground because gcm.register blocks; onPostExecute then writes the preferences and
 * closes this screen.
 */
package i2i.projection.uttt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class RegActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		final EditText username = (EditText) findViewById(R.id.username);
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String name = username.getText().toString();
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... args) {
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(RegActivity.this);
						// SendData.register returns at once, posting from its own thread, so
						// onPostExecute can run before the server has the name.
						new SendData().register(name, gcm.register(getString(R.string.gcm_sender_id)));
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						SharedPreferences.Editor ed = getSharedPreferences("uttt", MODE_PRIVATE).edit();
						// With loggedIn set, the main screen's online button opens the opponent
						// choice instead of this screen, as MainActivityTest checks.
						ed.putBoolean("loggedIn", true);
						ed.putString("username", name);
						ed.commit();
						startActivity(new Intent("i2i.projection.uttt.SELECTOPPONENTACTIVITY"));
						finish();
					}
				}.execute();
			}
		});
	}
}
