/*
 * Renders the main screen without a device and writes it to a PNG: the test starts MainActivity
 * under Robolectric, and save draws its whole window into a bitmap.
 */
package i2i.projection.uttt;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start: Robolectric stands in for Android, launches MainActivity and saves its screen as
 * target/screen.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Draws the decor view, which holds the title bar and the content, at its laid-out size;
	 * NATIVE graphics mode makes the canvas paint real pixels. PNG is lossless, so the quality of
	 * 100 has no effect.
	 */
	static void save(Activity activity, String file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception {
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// folder does not exist there.
		save(Robolectric.setupActivity(MainActivity.class), "target/screen.png");
	}
}
