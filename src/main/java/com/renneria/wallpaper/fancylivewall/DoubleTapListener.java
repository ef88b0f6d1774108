/*
 * Callback that DoubleTapDetector invokes once per double tap.
 */
package com.renneria.wallpaper.fancylivewall;

public interface DoubleTapListener {
	public abstract void onDoubleTapped();
}
