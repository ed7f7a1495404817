/*
 * Shows the activity_easter layout; onCreate only sets the content view, so this screen keeps no
 * state and handles no input itself.
 */
package i2i.projection.uttt;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class EasterActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easter);
	}
}
