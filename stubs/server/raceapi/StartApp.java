/*
 * The host's part of starting the app here: starts the race API stand-in, then the app at its
 * launcher activity under Robolectric, waits for the race list, prints the rows shown and writes
 * target/screen.png. Run by the README's start command (not one of the tests).
 */
package raceapi;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import eu.welvilio.runloc.AppDriver;
import eu.welvilio.runloc.RacesActivity;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.utils.Screenshot;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.startServer();
		RacesActivity activity = Robolectric.buildActivity(RacesActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		final ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		AppDriver.waitFor(() -> list.getCount() > 0);
		// two seconds more for the photos
		final long photos = System.currentTimeMillis() + 2000;
		AppDriver.waitFor(() -> System.currentTimeMillis() > photos);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			System.out.println(item == null
					? "== " + ((TextView) list.getAdapter().getView(i, null, list)).getText()
					: "   " + ((Race) item).getDateString() + "  " + ((Race) item).getName());
		}
		Bitmap screen = Screenshot.createScreenshot(activity, root);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
