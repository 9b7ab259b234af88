package eu.welvilio.runloc.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Saves the screenshot, with the watermark drawn in its bottom right corner, as a JPEG on
	 * external storage where share targets can read it. Gives the file's path, or null when it
	 * can't be saved.
	 */
	public static String saveScreenshot(Bitmap screenshot, Bitmap watermark) {
		Bitmap image = screenshot.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(image);
		canvas.drawBitmap(watermark, image.getWidth() - watermark.getWidth(),
				image.getHeight() - watermark.getHeight(), null);

		File dir = new File(Environment.getExternalStorageDirectory(), "runloc");
		File file = new File(dir, "runloc_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			dir.mkdirs();
			out = new FileOutputStream(file);
			if (!image.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
