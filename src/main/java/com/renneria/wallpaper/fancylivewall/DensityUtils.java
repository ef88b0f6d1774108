package com.renneria.wallpaper.fancylivewall;

import android.content.Context;

/**
 * Converts screen pixels to density-independent pixels.
 */
public final class DensityUtils {

	/**
	 * Rounds to the nearest dp. For example, 240 px at density 1.5 gives 160 dp.
	 */
	public static int pxToDp(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
