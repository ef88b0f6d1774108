/*
 * Relays each double tap seen by a GestureDetector to the DoubleTapListener given to setListener,
 * which must be set before the first double tap.
 */
package com.renneria.wallpaper.fancylivewall;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class DoubleTapDetector extends GestureDetector.SimpleOnGestureListener {
	
	private DoubleTapListener listener;
	
	public final void setListener(DoubleTapListener l) {
		listener = l;
	}
	
	@Override
	public final boolean onDoubleTap(MotionEvent ev) {
		listener.onDoubleTapped();
		return super.onDoubleTap(ev);
	}
}
