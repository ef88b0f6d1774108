package com.renneria.wallpaper.fancylivewall;

/**
 * Keeps a strong reference to the engine while queued, and calls manageSlides on every run.
 */
final class UpdateRunnable implements Runnable {
	private SlideshowEngine owner;
	
	UpdateRunnable(SlideshowEngine engine) {
		this.owner = engine;
	}
	
    @Override
    public final void run() {
    	owner.manageSlides();
    }
}
