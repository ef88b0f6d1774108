/*
 * A dialog button handler whose only action is to cancel the clicked dialog, whichever button
 * fired it.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private FancyLiveWallSettings settings;

	CancelClickListener(FancyLiveWallSettings settings) {
		this.settings = settings;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
    
}
