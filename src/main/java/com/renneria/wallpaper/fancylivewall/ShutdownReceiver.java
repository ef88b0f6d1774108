package com.renneria.wallpaper.fancylivewall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShutdownReceiver extends BroadcastReceiver {
	private SlideshowEngine engine;
	
	ShutdownReceiver(SlideshowEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Registered for ACTION_SHUTDOWN only. The device is going down, so the slideshow stops:
		// no further advance or fade step.
		engine.service.handler.removeCallbacks(engine.advanceRunnable);
		engine.service.handler.removeCallbacks(engine.fadeRunnable);
	}
}
