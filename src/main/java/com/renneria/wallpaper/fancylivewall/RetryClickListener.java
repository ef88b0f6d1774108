/*
 * A retry button handler that empties the grid's image database and reloads the images; it sets
 * the image list flag on success and shows an error toast on failure.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.DialogInterface;
import android.widget.Toast;

final class RetryClickListener implements DialogInterface.OnClickListener {
	private ImageGrid grid;
	
	RetryClickListener(ImageGrid grid) {
		this.grid = grid;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		grid.imageDatabase.removeAllSlides();
		
		if (grid.loadImages()) {
			grid.setImageListFlag();
		}
		else {
			Toast.makeText(grid, R.string.toast_error, Toast.LENGTH_SHORT).show();
		}
	}
}
