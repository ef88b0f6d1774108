/*
 * Runs a fade-in of the engine's current bitmap. Each run raises the shared fadeAlpha by
 * transitionDuration, capped at 255, redraws the bitmap at that alpha and reposts itself 2 ms
 * later. Once alpha has reached 255, it schedules the engine's next slide advance instead.
 */
package com.renneria.wallpaper.fancylivewall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.SurfaceHolder;

final class FadeRunnable implements Runnable {
    private SlideshowEngine engine;
    
    FadeRunnable(SlideshowEngine e) {
    	engine = e;
    }
    
    @Override
    public final void run() {
    	
    	// Clears any other pending copy of this runnable, so only one fade chain steps the alpha.
    	engine.service.handler.removeCallbacks(this);
    	if(engine.fadeAlpha < 255) {
	    	SurfaceHolder surfaceHolder = engine.getSurfaceHolder();
	    	Canvas c = null;
	        Bitmap bitmapToRender = engine.currentBitmap;
	        
	    	// Example: at alpha 250 with a step of 10 the sum is 260, so alpha is clamped to 255
	    	// and the next run takes the else branch.
	    	if(engine.fadeAlpha + engine.transitionDuration >= 255) {
	    		engine.fadeAlpha = 255;
	    	}
	    	else {
	    		engine.fadeAlpha += engine.transitionDuration;
	    	}
	        
	        try {
	        	c = surfaceHolder.lockCanvas();
	        	if(c != null) {
	        		Matrix matrix = new Matrix();
	        		engine.paint.setAlpha(engine.fadeAlpha);
	        		c.drawBitmap(bitmapToRender, matrix, engine.paint);
	        	}
	        }
	        finally {
	            if(c != null) {
	            	surfaceHolder.unlockCanvasAndPost(c);
	            }
	        }
	        engine.service.handler.postDelayed(this, 2);
    	}
    	else {
            // The delay for the next slide starts only after the fade ends, not when the slide was
            // picked.
            engine.service.handler.removeCallbacks(engine.advanceRunnable);
            if(engine.visible) {
                engine.service.handler.postDelayed(engine.advanceRunnable, engine.durationMs);
            }
    	}
    }
}
