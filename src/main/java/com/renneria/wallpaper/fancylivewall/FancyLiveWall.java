package com.renneria.wallpaper.fancylivewall;

import android.content.Context;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

/**
 * A live wallpaper that displays various kinds of transitions between images
 * held on this phone's external storage device.
 *
 */
public class FancyLiveWall extends WallpaperService
{
    /** The name of this class. */
    private final static String logTag = FancyLiveWall.class.getSimpleName();

    static int engineCount = 0;

    /** A handler to access the queue of incoming messages. */
    final Handler handler = new Handler();

    /** The maximum height or width the wallpaper can be. */
    int maxSize;

    /** Global images database. */
    SlideDatabase imageDatabase;


    //*** Methods

    // Called when the Service is created.
    @Override
    public void onCreate()
    {
        super.onCreate();
        // maxSize is the longer display side, capped at 854 px. For example, 480x800 gives 800,
        // and 1080x1920 gives 854.
        final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        // Use the larger side.
        if (display.getWidth() > display.getHeight())
            maxSize = display.getWidth();
        else
            maxSize = display.getHeight();

        // Set an upper bound.
        if (maxSize > 854)
            maxSize = 854;

        // Get the Image Database
        imageDatabase = new SlideDatabase(this);
    }

    // Called when the Service needs the Engine.
    @Override
    public Engine onCreateEngine()
    {
        // Every engine is handed this service, so all engines share one handler, one maxSize and
        // one image database.
        return new SlideshowEngine(this);
    }

    // Called when the Service is destroyed.
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The engines' shared database is closed only after the service itself is torn down.
        imageDatabase.close();
    }
}
