/*
 * Gives tests a user's hold on any of the three game views: draw it so it knows its grid, tap
 * cells named by four-digit moves, read its board by reflection, and run the main looper. tap and
 * await call idle, so work the view posts to the main thread has run before a test asserts.
 */
package i2i.projection.uttt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** What the tests do to a game view: draw it, touch it as a user would, read its board, wait for it. */
class Board {

	/** The activity's game view, drawn once so that it knows its cell size. */
	static View view(Activity activity) {
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return view;
	}

	/**
	 * Touches the cell that a move such as "0211" names (board row, board column, row, column)
	 * near its lower right corner, past the board's 10 px margin.
	 */
	static boolean tap(View view, String move) {
		// The grid spans the width less a 10 px margin on each side. With width 920, cell is 100,
		// and "0211" gives x = 10 + (3*2 + 1 + 0.9)*100 = 800 and y = 10 + (0 + 1 + 0.9)*100 =
		// 200; the 0.9 keeps the point inside the cell.
		float cell = (view.getWidth() - 20) / 9f;
		float x = 10 + (3 * digit(move, 1) + digit(move, 3) + 0.9f) * cell;
		float y = 10 + (3 * digit(move, 0) + digit(move, 2) + 0.9f) * cell;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Whether the view took the release is what the tests read as whether the move was
		// accepted.
		boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		return taken;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work and the main thread run until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 600 rounds of 50 ms, about 30 s, after which the assert fails the test if the
		// condition still does not hold.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The view's cells: 0 empty, else the player's number. */
	static int[][][][] state(View view) throws Exception {
		// getDeclaredField sees only fields declared by the view's own class, so each game view
		// class must declare state itself rather than inherit it.
		Field field = view.getClass().getDeclaredField("state");
		field.setAccessible(true);
		return (int[][][][]) field.get(view);
	}

	/** The mark in the cell that a move names. */
	static int mark(View view, String move) throws Exception {
		return state(view)[digit(move, 0)][digit(move, 1)][digit(move, 2)][digit(move, 3)];
	}

	private static int digit(String move, int i) {
		return Character.getNumericValue(move.charAt(i));
	}
}
