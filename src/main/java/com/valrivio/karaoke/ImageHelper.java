/*
 * Draws a bitmap into a new ARGB bitmap of a chosen size through a rounded-rectangle mask, so
 * pixels outside the rounded shape are transparent. The InputStream overloads decode first and
 * return null when decoding gives no bitmap.
 */
package com.valrivio.karaoke;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.InputStream;

/**
 * Bitmaps with rounded corners.
 */
public class ImageHelper {

	public static Bitmap getRoundedBitmap(InputStream in, int radius) {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		// This overload keeps the decoded image's own width and height.
		return bitmap == null ? null : getRoundedBitmap(bitmap, bitmap.getWidth(),
				bitmap.getHeight(), radius);
	}

	public static Bitmap getRoundedBitmap(InputStream in, int width, int height, int radius) {
		return getRoundedBitmap(BitmapFactory.decodeStream(in), width, height, radius);
	}

	/**
	 * The bitmap scaled to width x height with corners of the given radius; null for no bitmap.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int width, int height, int radius) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only
		// where the mask is opaque, which relies on the ARGB_8888 alpha channel.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect scales the whole bitmap to width x height, so a 200x100 image drawn
		// at 64x64 is stretched.
		canvas.drawBitmap(bitmap, null, rect, paint);
		return output;
	}
}
