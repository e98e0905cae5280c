/*
 * Downscales bitmaps to a width limit and keeps their proportions.
 */
package com.linecorp.LGCC.common;

import android.graphics.Bitmap;

public class ImageHelper {

	/**
	 * Scales the bitmap down to maxWidth, keeping its aspect ratio; a narrower bitmap is returned
	 * as it is.
	 */
	public Bitmap resizeBitmapImage(Bitmap source, int maxWidth) {
		int width = source.getWidth();
		if (width <= maxWidth) {
			return source;
		}
		// The long product keeps height times maxWidth from overflowing int; e.g. 4000x3000 with
		// maxWidth 1000 gives 3000*1000/4000 = 750, and any fraction is truncated.
		int height = (int) ((long) source.getHeight() * maxWidth / width);
		return Bitmap.createScaledBitmap(source, maxWidth, height, true);
	}
}
