package com.renneria.wallpaper.fancylivewall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the wallpaper host's part of WallpaperService.Engine, which Robolectric does not
 * play (an engine there is never attached to a window): the engine's surface is a Bitmap that
 * keeps what the screen shows, and its visibility and preview flag are what the host has set.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    /** What the screen shows; null while there is no valid surface. */
    public Bitmap screen;
    public boolean visible;
    public boolean preview;

    final SurfaceHolder holder = new SurfaceHolder() {
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        // As on Android, a surface that is not valid gives no canvas.
        @Override public Canvas lockCanvas() { return screen == null ? null : new Canvas(screen); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
        @Override public Surface getSurface() { return null; }
    };

    @Implementation
    protected SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    @Implementation
    protected boolean isVisible() {
        return visible;
    }

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
