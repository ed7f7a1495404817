/*
 * Looks up a friend by name on the game server and, when the server knows them, records them as
 * the opponent and opens the screen that waits for their answer. The name and the "uttt"
 * preferences are read on the UI thread, the server call runs in doInBackground, and
 * onPostExecute, back on the UI thread, either shows a toast or writes the opponent keys and moves
 * on.
 */
package i2i.projection.uttt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class InviteUserActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_user);
		final EditText friend = (EditText) findViewById(R.id.friendname);
		findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String name = friend.getText().toString();
				final SharedPreferences prefs = getSharedPreferences("uttt", MODE_PRIVATE);
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... args) {
						// The username was saved by RegActivity; if it is missing, getString gives
						// null and SendData sends it as an empty value.
						return new SendData().invite(prefs.getString("username", null), name);
					}

					@Override
					protected void onPostExecute(String id) {
						// Either failure leaves the preferences unchanged and the screen open, so
						// the user can correct the name and tap again.
						if (id == null || id.isEmpty()) {
							Toast.makeText(InviteUserActivity.this, id == null ? R.string.no_server : R.string.no_such_user,
									Toast.LENGTH_SHORT).show();
							return;
						}
						SharedPreferences.Editor ed = prefs.edit();
						ed.putString("opponent_gcm_id", id);
						ed.putString("opponent_name", name);
						// The inviting side is player 1; an invited device stores "2" instead.
						ed.putString("player_no", "1");
						ed.commit();
						startActivity(new Intent("i2i.projection.uttt.WAITFORFRIENDACTIVITY"));
						finish();
					}
				}.execute();
			}
		});
	}
}
