/*
 * Pauses or resumes the engine's slide advance on the service handler when storage broadcasts
 * arrive. A mount sets storageMounted and reposts advanceRunnable. An unmount clears the flag,
 * stops advancing and shows the no-pictures message, and a finished media scan refills the slide
 * list before reposting.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaStateReceiver extends BroadcastReceiver {
	private SlideshowEngine engine;
	
	MediaStateReceiver(SlideshowEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// Removing pending posts before posting keeps this path from queuing a second copy of
			// advanceRunnable.
			engine.service.handler.removeCallbacks(engine.advanceRunnable);
			engine.storageMounted = true;
			engine.service.handler.post(engine.advanceRunnable);
		} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			engine.storageMounted = false;
			engine.service.handler.removeCallbacks(engine.advanceRunnable);
			engine.showNoPicturesMessage();
		} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {			
			engine.service.handler.removeCallbacks(engine.advanceRunnable);
			engine.fillSlideList();
			engine.service.handler.post(engine.advanceRunnable);
		}
	}
}
