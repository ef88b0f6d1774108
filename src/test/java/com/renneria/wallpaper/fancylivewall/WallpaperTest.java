/*
 * Runs the live wallpaper's engine in a host on a 480x854 screen to check the slideshow end to
 * end. It reads the drawn pixels and the path of the picture being shown. Each test writes
 * pictures to albums A and B, sets preferences, builds a host and advances its clock with run;
 * times below are totals of these runs. The cases cover picture sources, drawing, touch,
 * broadcasts and visibility.
 */
package com.renneria.wallpaper.fancylivewall;

import static com.renneria.wallpaper.fancylivewall.Pictures.BLUE;
import static com.renneria.wallpaper.fancylivewall.Pictures.GREEN;
import static com.renneria.wallpaper.fancylivewall.Pictures.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The wallpaper, run as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private String red;
    private String blue;

    /**
     * A holds red and B blue, so red is the first picture shown and blue the second.
     */
    @Before
    public void albums() throws Exception {
        WallpaperHost.mountStorage();
        red = Pictures.add("A", "red.png", 600, 400, RED);
        blue = Pictures.add("B", "blue.png", 400, 600, BLUE);
    }

    /**
     * Reads the host's captured screen bitmap.
     */
    private static int pixel(WallpaperHost host, int x, int y) {
        return host.surface.screen.getPixel(x, y);
    }

    /** The screen keeps 16-bit colour: each channel within 8 of the expected one. */
    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red and skip alpha. A 16-bit screen drops each
        // channel's low bits, so a difference of up to 8 is allowed.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 8);
    }

    /**
     * The middle of the 480x854 screen.
     */
    private static int centre(WallpaperHost host) {
        return pixel(host, 240, 427);
    }

    private static void set(String key, String value) {
        Pictures.settings().edit().putString(key, value).commit();
    }

    /**
     * Builds a host and runs it for 1 s so the first picture is drawn.
     */
    private static WallpaperHost start() {
        WallpaperHost host = new WallpaperHost(false);
        host.run(1000);
        return host;
    }

    private static void doubleTap(WallpaperHost host) {
        // Two taps 150 ms apart, each a 50 ms press at the same point, form one double tap. The 1
        // s run afterwards lets the resulting change draw.
        long t = SystemClock.uptimeMillis();
        host.engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        host.engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        host.engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
        host.engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        host.run(1000);
    }

    /** True when the screen shows the "No Pictures Specified" message: white text on black. */
    private static boolean noPictures(WallpaperHost host) {
        // Any white pixel on the middle row counts as the message text, and the corner must stay
        // black.
        boolean text = false;
        for (int x = 0; x < 480; x++)
            text |= pixel(host, x, 427) == Color.WHITE;
        return text && pixel(host, 5, 5) == Color.BLACK;
    }

    @Test
    public void albumsAreStoredAndShownInOrder() {
        set("theme", "0");
        // Starting with no albums chosen leaves both A and B stored as buckets.
        WallpaperHost host = start();
        assertEquals(2, new SlideDatabase(host.service).getBuckets().getCount());
        assertEquals(red, host.showing());
        assertEquals(RED, centre(host));
        // Red is still shown at 14 s of run time and blue by 16 s, so the slide changes in
        // between.
        host.run(13000);
        assertEquals(red, host.showing());
        host.run(2000);
        assertEquals(blue, host.showing());
        assertEquals(BLUE, centre(host));
    }

    @Test
    public void framesShadowsAndTransitions() {
        // The polaroid frame (the default) is its placeholder's colour, the picture in its window.
        WallpaperHost host = start();
        // The frame colour passes through the 16-bit screen, hence assertNear. Pure red survives
        // it exactly.
        assertNear(0xFFF4F4F0, pixel(host, 5, 5));
        assertEquals(RED, pixel(host, 240, 300));
        host.destroy();

        // With no transition the picture is drawn at once; a shadow fades the picture to black at
        // its edge.
        set("theme", "0");
        set("transition_fx", "0");
        Pictures.settings().edit().putInt("left_shadow", 100).commit();
        // No run is needed: with transition 0, the picture is already on screen when the host is
        // built.
        host = new WallpaperHost(false);
        assertEquals(RED, centre(host));
        // A left shadow of 100 makes x 0 black and x 50 no longer pure red.
        assertNear(Color.BLACK, pixel(host, 0, 427));
        assertNotEquals(RED, pixel(host, 50, 427));

        // A lost surface gives no canvas: the next picture is not drawn, and the slideshow goes on.
        host.surface.screen = null;
        host.run(15000);
        assertEquals(blue, host.showing());
    }

    @Test
    public void randomOrderNeverRepeatsAPicture() throws Exception {
        // A third picture lets the random order choose. Each of ten 15 s advances must change the
        // picture.
        Pictures.add("A", "green.png", 300, 300, GREEN);
        Pictures.settings().edit().putBoolean("random_ordering", true).commit();
        WallpaperHost host = start();
        for (int i = 0; i < 10; i++) {
            String before = host.showing();
            host.run(15000);
            assertNotEquals(before, host.showing());
        }
    }

    @Test
    public void singlePicturesComeFromTheSlideTable() throws Exception {
        // Album C takes no part since picture_src is pictures, so green is reached only through
        // the slide table.
        String green = Pictures.add("C", "green.png", 300, 300, GREEN);
        new SlideDatabase(RuntimeEnvironment.getApplication()).addSlide(green);
        set("picture_src", "pictures");
        WallpaperHost host = start();
        assertEquals(green, host.showing());
        assertEquals(GREEN, pixel(host, 240, 300));
        // With a single slide, 30 s of run time still shows green.
        host.run(30000);
        assertEquals(green, host.showing());
    }

    @Test
    public void noPicturesAndUnreadablePictures() throws Exception {
        set("picture_src", "pictures");
        // An empty slide table shows the message.
        WallpaperHost host = start();
        assertTrue(noPictures(host));
        host.destroy();

        set("picture_src", "albums");
        // Unmounted storage shows the message for the album source too.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        host = start();
        assertTrue(noPictures(host));
        host.destroy();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The name sorts ahead of red.png in the provider's scan, and its three bytes decode to no
        // image, yet red is shown.
        Files.write(new File(new File(red).getParentFile(), "0bad.jpg").toPath(), new byte[] {1, 2, 3});
        host = start();
        assertEquals(red, host.showing());
        assertEquals(RED, pixel(host, 240, 300));
    }

    @Test
    public void doubleTapShowsTheNextPicture() {
        WallpaperHost host = start();
        // A double tap moves from red to blue at once, long before the slide time.
        doubleTap(host);
        assertEquals(blue, host.showing());

        // With the action turned off and the host shown again, a double tap leaves blue in place.
        Pictures.settings().edit().putBoolean("double_tap_action", false).commit();
        host.setVisible(true);
        host.run(1000);
        doubleTap(host);
        assertEquals(blue, host.showing());
        host.destroy();

        Pictures.settings().edit().putBoolean("double_tap_action", true).commit();
        host = new WallpaperHost(true);
        host.run(1000);
        doubleTap(host);
        assertEquals(red, host.showing());
    }

    @Test
    public void settingsAreTakenUpLive() throws Exception {
        WallpaperHost host = start();
        // The settings change while the host is hidden and take effect once it is shown: the
        // corner takes theme 2's frame colour.
        host.setVisible(false);
        set("theme", "2");
        set("duration", "5000");
        host.setVisible(true);
        host.run(1000);
        assertNear(0xFF8B5A2B, pixel(host, 5, 5));
        // Blue comes within 5.5 s of showing, well before the 14 s that red lasted in
        // albumsAreStoredAndShownInOrder.
        host.run(4500);
        assertEquals(blue, host.showing());

        // The shadow screen saves on pause. Showing the host again brings in the new left shadow,
        // black at x 0.
        ActivityController<ShadowPreference> shadow = Robolectric.buildActivity(ShadowPreference.class).setup();
        ((SeekBar) shadow.get().findViewById(R.id.left_shadow)).setProgress(100);
        shadow.pause();
        host.setVisible(true);
        host.run(1000);
        assertNear(Color.BLACK, pixel(host, 0, 427));

        // Each picture list change that the pickers flag is taken up, not only the first.
        set("picture_src", "pictures");
        SlideDatabase database = new SlideDatabase(host.service);
        ImageGrid grid = Robolectric.setupActivity(ImageGrid.class);
        // Each round leaves one picture in the slide table and raises the pickers' flag. Both
        // rounds must show their picture, so the flag's second change is taken up too.
        for (String picture : new String[] {red, blue}) {
            database.addSlide(picture);
            grid.setImageListFlag();
            host.setVisible(true);
            host.run(1000);
            assertEquals(picture, host.showing());
            database.removeAllSlides();
        }
    }

    @Test
    public void storageAndShutdownEvents() throws Exception {
        WallpaperHost host = start();
        Uri storage = Uri.fromFile(Environment.getExternalStorageDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The storage state is changed before each broadcast, so both agree when the message
        // arrives.
        host.service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, storage));
        host.run(1000);
        assertTrue(noPictures(host));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, storage));
        host.run(1000);
        assertEquals(blue, host.showing());

        // green.png sorts first in album A. After the scanner finished broadcast it is shown, and
        // 15 s later red follows it.
        String green = Pictures.add("A", "green.png", 300, 300, GREEN);
        host.service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, storage));
        host.run(1000);
        assertEquals(green, host.showing());
        host.run(15000);
        assertEquals(red, host.showing());

        // After the shutdown broadcast the slideshow stops: red is still shown 60 s later.
        host.service.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        host.run(60000);
        assertEquals(red, host.showing());
    }

    @Test
    public void hiddenStopsAndShownResumes() {
        WallpaperHost host = start();
        host.run(5000);
        // Hidden for 60 s, the host keeps red.
        host.setVisible(false);
        host.run(60000);
        assertEquals(red, host.showing());

        // At 14.5 s of run time, the hidden second included, red is shown, and blue by 15.5 s.
        host = start();
        host.run(5000);
        host.setVisible(false);
        host.run(1000);
        host.setVisible(true);
        host.run(7500);
        assertEquals(red, host.showing());
        host.run(1000);
        assertEquals(blue, host.showing());

        // Turning the screen to 854x480 keeps blue, now centred at 427,240, with the polaroid
        // frame's wide border on the right.
        host.resize(854, 480);
        host.run(1000);
        assertEquals(blue, host.showing());
        assertEquals(BLUE, pixel(host, 427, 240));
        // The polaroid frame turned: its wide border on the right.
        assertNear(0xFFF4F4F0, pixel(host, 800, 240));
    }
}
