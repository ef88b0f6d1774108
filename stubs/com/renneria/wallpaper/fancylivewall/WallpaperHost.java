package com.renneria.wallpaper.fancylivewall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Android system that runs a live wallpaper, inside Robolectric: it creates the
 * service and its engine and calls them as Android does (onCreate, onSurfaceChanged,
 * onVisibilityChanged), with the screen kept by ShadowWallpaperEngine, and runs the main looper's
 * clock on.
 */
public final class WallpaperHost {
    public final FancyLiveWall service;
    public final SlideshowEngine engine;
    public final ShadowWallpaperEngine surface;

    /** Mounts the external storage and serves the media store from its files. */
    public static File mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return Environment.getExternalStorageDirectory();
    }

    public WallpaperHost(boolean preview) {
        service = Robolectric.setupService(FancyLiveWall.class);
        engine = (SlideshowEngine) service.onCreateEngine();
        surface = Shadow.extract(engine);
        surface.preview = preview;
        Display display = ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        surface.screen = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        engine.onCreate(surface.holder);
        engine.onSurfaceChanged(surface.holder, PixelFormat.RGBA_8888, display.getWidth(), display.getHeight());
        setVisible(true);
    }

    public void setVisible(boolean visible) {
        surface.visible = visible;
        engine.onVisibilityChanged(visible);
    }

    /** A new surface size, as on a turn of the phone: the display turns with it. */
    public void resize(int width, int height) {
        float density = service.getResources().getDisplayMetrics().density;
        RuntimeEnvironment.setQualifiers("w" + (int) (width / density) + "dp-h" + (int) (height / density) + "dp");
        surface.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        engine.onSurfaceChanged(surface.holder, PixelFormat.RGBA_8888, width, height);
    }

    /** Lets the given time pass, running what the main looper has due. */
    public void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The picture the engine shows, or null. */
    public String showing() {
        Uri uri = ReflectionHelpers.getField(engine, "currentUri");
        return uri == null ? null : uri.getPath();
    }

    public void destroy() {
        engine.onDestroy();
        service.onDestroy();
    }
}
