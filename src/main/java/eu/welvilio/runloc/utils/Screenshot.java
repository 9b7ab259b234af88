package eu.welvilio.runloc.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class Screenshot {

	/**
	 * Draws the view, as it is laid out now, into a new bitmap.
	 */
	public static Bitmap createScreenshot(Activity activity, View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
