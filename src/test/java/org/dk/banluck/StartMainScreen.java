/*
 * Runs the main screen once under Robolectric and prints it as text. start turns the network off,
 * builds MainActivity through setup and visible, and then print walks the decor view depth-first,
 * writing each visible TextView that has text. Only when the screenshot system property is set
 * does it also lay the tree out at 480 by 800 and draw it into a PNG.
 */
package org.dk.banluck;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): launches MainActivity under Robolectric as Android would, prints
 * the texts the main screen shows and, with -Dscreenshot=true -Drobolectric.graphicsMode=NATIVE
 * (Linux x86_64 only, where Robolectric's native graphics exist), writes the screen to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainScreen {
	@Test
	public void start() throws Exception {
		// Offline: the servers the code names are not contacted.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Main screen of " + activity.getString(R.string.app_name) + ":");
		print(root);
		// Boolean.getBoolean reads a system property, so without -Dscreenshot=true this whole
		// branch is skipped.
		if (Boolean.getBoolean("screenshot")) {
			// The tree is measured and laid out at a fixed 480x800 so the bitmap it is drawn into
			// matches its size, whatever display is emulated.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/main-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen written to " + png.getAbsolutePath());
		}
	}

	private static void print(View view) {
		// A hidden or gone view is skipped with its whole subtree, so texts inside a hidden group
		// are never printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out, so only words the player can see are listed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
