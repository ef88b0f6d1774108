/*
 * Static helpers that fit a bitmap to an exact target size by an aspect-preserving center crop, by
 * unscaled centering, or by plain stretching. centerCrop and centerUnscaled draw onto a new
 * RGB_565 bitmap, which has no alpha. They also recycle the input, so callers must switch to the
 * returned bitmap.
 */
package com.renneria.wallpaper.fancylivewall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageScaler {
	private static final String TAG = ImageScaler.class.getSimpleName();
	
	public static Bitmap centerCrop(Bitmap bitmap, int desiredWidth, int desiredHeight) {
		int oriWidth, oriHeight;
		int newWidth, newHeight;
		int xOffset, yOffset;
		
		xOffset = yOffset = 0;
		
		oriWidth = bitmap.getWidth();
		oriHeight = bitmap.getHeight();
		Bitmap canvasBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(canvasBitmap);
		
		//New dimension of scaled image
		if (oriWidth >= desiredWidth && oriHeight >= desiredHeight) {
			// Both branches pick the largest source region that has the target's aspect ratio. For
			// example, 2000x1000 to 800x600 gives ratios 1.67 and 2.5, so the full height 1000 is
			// kept and the width becomes 1000/600*800 = 1333.
			if (((float)oriHeight/desiredHeight) < ((float)oriWidth/desiredWidth)) {
				newHeight = oriHeight;
				newWidth = (int) ((float)(oriHeight)/desiredHeight*desiredWidth);
			}
			else {
				newWidth = oriWidth;
				newHeight = (int) (desiredHeight*((float)oriWidth/desiredWidth));
			}			
		}
		else {
			// This is the same region rule for a source that is smaller on some side; the region
			// is then scaled up. For example, 400x300 to 800x600 uses the whole 400x300.
			if (((float)oriHeight/desiredHeight) > ((float)oriWidth/desiredWidth)) {
				newWidth = oriWidth;
				newHeight = (int) ((float)(oriWidth*desiredHeight)/desiredWidth);		
			}
			else {
				newHeight = oriHeight;
				newWidth = (int) ((float)(desiredWidth*oriHeight)/desiredHeight);
			}
		}
		
		// One side of the region always matches the source, so only the other side's offset
		// centers the crop; for 2000x1000 this gives xOffset = (2000 - 1333)/2 = 333.
		if (newHeight < oriHeight) {
			yOffset = (oriHeight - newHeight)/2;
		}
		else if (newWidth < oriWidth) {
			xOffset = (oriWidth - newWidth)/2;
		}
		
		Rect originalRect = new Rect(xOffset, yOffset, xOffset + newWidth, yOffset + newHeight);
		Rect newRect = new Rect(0, 0, desiredWidth, desiredHeight);
		
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, originalRect, newRect, paint);
		
		bitmap.recycle();
		
		return canvasBitmap;
	}
	
	public static Bitmap centerUnscaled(Bitmap bitmap, int desiredWidth, int desiredHeight) {
		int oriWidth, oriHeight;
		int xOffset, yOffset;
		
		xOffset = yOffset = 0;
		
		oriWidth = bitmap.getWidth();
		oriHeight = bitmap.getHeight();
		Bitmap canvasBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(canvasBitmap);
		
		Rect originalRect = null;
		Rect newRect = null;
		// The four branches cover every mix of larger and smaller target sides, so both rects are
		// always set. A larger side leaves margins that keep the new bitmap's initial pixels, and
		// a smaller side crops the center. For example, 300x200 into 400x100 draws source rows 50
		// to 150 at x 50 to 350.
		if (desiredWidth >= oriWidth && desiredHeight >= oriHeight) {
			xOffset = (desiredWidth - oriWidth)/2;
			yOffset = (desiredHeight - oriHeight)/2;
			
			originalRect = new Rect(0, 0, oriWidth, oriHeight);
			newRect = new Rect(xOffset, yOffset, xOffset + oriWidth, yOffset + oriHeight);
		}
		else if (desiredWidth < oriWidth && desiredHeight < oriHeight) {
			xOffset = (oriWidth - desiredWidth)/2;
			yOffset = (oriHeight - desiredHeight)/2;
						
			originalRect = new Rect(xOffset, yOffset, xOffset + desiredWidth, yOffset + desiredHeight);
			newRect = new Rect(0, 0, desiredWidth, desiredHeight);
		}
		else if (desiredWidth < oriWidth && desiredHeight >= oriHeight) {
			xOffset = (oriWidth - desiredWidth)/2;
			yOffset = (desiredHeight - oriHeight)/2;
			
			originalRect = new Rect(xOffset, 0, xOffset + desiredWidth, oriHeight);
			newRect = new Rect(0, yOffset, desiredWidth, yOffset + oriHeight);
		}
		else if (desiredWidth >= oriWidth && desiredHeight < oriHeight) {
			xOffset = (desiredWidth - oriWidth)/2;
			yOffset = (oriHeight - desiredHeight)/2;
			
			originalRect = new Rect(0, yOffset, oriWidth, yOffset + desiredHeight);
			newRect = new Rect(xOffset, 0, xOffset + oriWidth, desiredHeight);
		}
		
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, originalRect, newRect, paint);
		
		bitmap.recycle();
		return canvasBitmap;
	}
	
	/**
	 * Stretches the bitmap to the exact size and ignores aspect ratio; unlike the other two
	 * methods, it does not recycle the input.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int desiredWidth, int desiredHeight) {
		return Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
	}
}
