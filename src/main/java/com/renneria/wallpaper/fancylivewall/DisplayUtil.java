package com.renneria.wallpaper.fancylivewall;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public final class DisplayUtil {

	/**
	 * Rounds to the nearest pixel. For example, 160 dp at density 1.5 gives 240 px.
	 */
	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
