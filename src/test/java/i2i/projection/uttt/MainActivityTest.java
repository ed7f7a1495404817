/*
 * Checks which activity action each main-screen button and the action_surp menu item start, with
 * Robolectric recording the started intents instead of launching them.
 */
package i2i.projection.uttt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the activity
	 * started by this click.
	 */
	private String clicked(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getAction();
	}

	@Test
	public void buttonsAndMenuOpenTheirScreens() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("i2i.projection.uttt.TPACTIVITY", clicked(activity, R.id.tpbutton));
		assertEquals("i2i.projection.uttt.AIACTIVITY", clicked(activity, R.id.aibutton));
		assertEquals("i2i.projection.uttt.REGACTIVITY", clicked(activity, R.id.onbutton));
		// The online button depends on this flag, so the same button first opens sign-up and then,
		// once logged in, the opponent choice.
		activity.getSharedPreferences("uttt", Context.MODE_PRIVATE).edit().putBoolean("loggedIn", true).commit();
		assertEquals("i2i.projection.uttt.SELECTOPPONENTACTIVITY", clicked(activity, R.id.onbutton));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_surp));
		assertEquals("i2i.projection.uttt.EASTERACTIVITY", shadowOf(activity).getNextStartedActivity().getAction());
	}
}
