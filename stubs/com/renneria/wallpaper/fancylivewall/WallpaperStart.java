package com.renneria.wallpaper.fancylivewall;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the wallpaper as Android would, inside Robolectric on a 480x854 screen, over a
 * folder of pictures copied in as one album. It writes what the screen shows after each slide to
 * PNG files and prints the pictures it showed.
 * Arguments: the folder of pictures, the folder for the PNG files.
 */
public final class WallpaperStart {
    public static void main(String[] args) {
        System.setProperty("start.pictures", args[0]);
        System.setProperty("start.screens", args[1]);
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Run {
        @Test
        public void slideshow() throws IOException {
            File from = new File(System.getProperty("start.pictures"));
            File album = new File(WallpaperHost.mountStorage(), "Pictures/" + from.getName());
            album.mkdirs();
            File[] pictures = from.listFiles(File::isFile);
            if (pictures == null) {
                throw new IllegalArgumentException("Not a folder of pictures: " + from);
            }
            for (File picture : pictures) {
                Files.copy(picture.toPath(), new File(album, picture.getName()).toPath());
            }
            File screens = new File(System.getProperty("start.screens"));
            screens.mkdirs();

            WallpaperHost host = new WallpaperHost(false);
            host.run(1000);
            for (int slide = 1; slide <= Math.max(pictures.length, 1); slide++) {
                File png = new File(screens, "slide" + slide + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    host.surface.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("slide " + slide + ": " + host.showing() + " -> " + png);
                host.run(host.engine.durationMs);
            }
            host.destroy();
        }
    }
}
