/*
 * Composes a photo into a wallpaper frame. With no layout, render only scales the source by mode.
 * With a WallpaperLayout, it scales the photo to the layout's box and draws it rotated and placed
 * on a fresh canvas. It then overlays the layout's frame bitmap at the origin when one is present.
 * For generic screen sizes it draws on a fixed reference canvas that is then fitted to the
 * requested size. That path recycles the source, so callers must not reuse it.
 */
package com.renneria.wallpaper.fancylivewall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapRenderer {

	private static final String TAG = BitmapRenderer.class.getSimpleName();
	private WallpaperLayout layout;
	private Bitmap bitmap;
	private boolean exactSize;
	
	public BitmapRenderer() {
		this.layout = null;
	}
	
	public BitmapRenderer(WallpaperLayout layout) {
		this.layout = layout;
	}
	
	/**
	 * Mode "0" picks centerCrop, "1" picks centerUnscaled and "2" picks scaleBitmap; any other
	 * string returns the source itself.
	 */
	private static Bitmap scaleByMode(Bitmap source, int width, int height,
			String mode) {
		Bitmap ret = source;

		if (mode.equals("0")) {
			ret = ImageScaler.centerCrop(source, width, height);
		} else if (mode.equals("1")) {
			ret = ImageScaler.centerUnscaled(source, width, height);
		} else if (mode.equals("2")) {
			ret = ImageScaler.scaleBitmap(source, width, height);
		}
		
		return ret;
		
	}
	
	public final Bitmap render(
		Bitmap source, 
		int width, 
		int height, 
		String mode) {
		Bitmap ret = null;

		if(layout == null) {
			ret = scaleByMode(source, width, height, mode);
		} else {
			int layout_width = layout.getWidth();
			int layout_height = layout.getHeight();
			Matrix af_matrix = new Matrix();
			// preTranslate followed by preRotate builds translate times rotate, so the photo turns
			// about its own top-left corner first and is then moved to (x, y).
			af_matrix.preTranslate(layout.getX(), layout.getY());
			af_matrix.preRotate(layout.getRotation());
			Bitmap wp = layout.getBitmap();		
			bitmap = scaleByMode(source, layout_width, layout_height, mode);
			
			//We recycle source bitmap
			source.recycle();
	
			String screenSize = layout.getScreenSize();
			// Only "size_large" and "size_small" turn exact sizing off; a null or fixed size draws
			// straight onto a width by height canvas.
			exactSize = true;
			
			if(screenSize != null) {
				if (screenSize.equals("size_large") || screenSize.equals("size_small"))
					exactSize = false;
			}
			
			int canvasWidth = 0, canvasHeight = 0;
			
			if(!exactSize) {
				 
				String orientation = layout.getOrientation();
				
				if (screenSize.equals("size_large")) {
					if(orientation.equals("portrait")) {
						canvasWidth = 480;
						canvasHeight = 854;
					} else {
						canvasWidth = 854;
						canvasHeight = 480;
					}
				} else {
					if(orientation.equals("portrait")) {
						canvasWidth = 320;
						canvasHeight = 480;
					} else {
						canvasWidth = 480;
						canvasHeight = 320;
					}
				}
				 
			} else {
				canvasWidth = width;
				canvasHeight = height;
			}
			
			ret = Bitmap.createBitmap(canvasWidth, canvasHeight,
					Bitmap.Config.RGB_565);
			Canvas cv = new Canvas(ret);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			cv.drawBitmap(bitmap, af_matrix, paint);
			if (wp != null) {
				cv.drawBitmap(wp, 0, 0, null);
			}
			
			bitmap.recycle();
			
			if(!exactSize) {
				// The reference canvas, for example 480x854 on a large portrait screen, is fitted
				// to width by height with mode "0".
				ret = scaleByMode(ret, width, 
					height, "0");		
			}			
		}

		return ret;
		
	}
	
}
