package com.renneria.wallpaper.fancylivewall;

import static com.renneria.wallpaper.fancylivewall.Pictures.GREEN;
import static com.renneria.wallpaper.fancylivewall.Pictures.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: fitting a picture, the frame layouts' screen classes, the slide database. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** A bitmap whose first part (left or top) is green up to the given x or y, red after it. */
    private static Bitmap split(int width, int height, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        Paint green = new Paint();
        green.setColor(GREEN);
        new Canvas(bitmap).drawRect(0, 0, x, y, green);
        return bitmap;
    }

    @Test
    public void cropKeepsTheMiddleOfTheLongerSide() {
        // 1000x500 into 400x400: the middle 500x500 (x 250 to 750) is kept, green up to x 500.
        Bitmap wide = ImageScaler.centerCrop(split(1000, 500, 500, 500), 400, 400);
        assertEquals(400, wide.getWidth());
        assertEquals(GREEN, wide.getPixel(150, 200));
        assertEquals(RED, wide.getPixel(250, 200));
        // 300x600 into 400x400, smaller than the target: y 150 to 450 is kept, green up to y 300.
        Bitmap tall = ImageScaler.centerCrop(split(300, 600, 300, 300), 400, 400);
        assertEquals(GREEN, tall.getPixel(200, 150));
        assertEquals(RED, tall.getPixel(200, 250));
    }

    @Test
    public void centreUnscaledBordersOrCrops() {
        // 200x100 in 400x400: centred at 100,150 at its own size, black around it.
        Bitmap small = ImageScaler.centerUnscaled(split(200, 100, 100, 100), 400, 400);
        assertEquals(Color.BLACK, small.getPixel(99, 200));
        assertEquals(GREEN, small.getPixel(100, 200));
        assertEquals(RED, small.getPixel(299, 200));
        assertEquals(Color.BLACK, small.getPixel(200, 149));
        // 800x100 in 400x400: x 200 to 600 is kept at 1:1, green up to x 400.
        Bitmap wide = ImageScaler.centerUnscaled(split(800, 100, 400, 100), 400, 400);
        assertEquals(GREEN, wide.getPixel(199, 200));
        assertEquals(RED, wide.getPixel(200, 200));
        assertEquals(Color.BLACK, wide.getPixel(200, 100));
    }

    private static WallpaperLayout layout(String qualifiers) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return WallpaperLayout.load(RuntimeEnvironment.getApplication(), R.xml.theme_polaroid);
    }

    @Test
    public void framesFollowTheScreenClass() throws Exception {
        WallpaperLayout wvga = layout("w480dp-h854dp");
        assertEquals("wvga854", wvga.getScreenSize());
        assertEquals(420, wvga.getWidth());
        assertEquals(480, wvga.getBitmap().getWidth());

        WallpaperLayout land = layout("w854dp-h480dp");
        assertEquals("landscape", land.getOrientation());
        assertEquals(620, land.getWidth());
        assertEquals(854, land.getBitmap().getWidth());

        assertEquals("hvga", layout("w320dp-h480dp").getScreenSize());
        assertEquals("size_small", layout("w240dp-h400dp").getScreenSize());

        // A generic large screen draws on the wvga854 layout, then is cropped to its own size.
        WallpaperLayout large = layout("w480dp-h800dp");
        assertEquals("size_large", large.getScreenSize());
        assertEquals(420, large.getWidth());
        Bitmap framed = new BitmapRenderer(large).render(split(100, 100, 0, 0), 480, 800, "0");
        assertEquals(800, framed.getHeight());
        assertEquals(RED, framed.getPixel(240, 300));
    }

    @Test
    public void slideDatabaseKeepsNoDuplicates() {
        SlideDatabase database = new SlideDatabase(RuntimeEnvironment.getApplication());
        assertTrue(database.addSlide("/pictures/a.jpg"));
        assertFalse(database.addSlide("/pictures/a.jpg"));
        assertTrue(database.addSlide("/pictures/b.jpg"));
        assertTrue(database.removeSlide(Uri.parse("/pictures/a.jpg")));
        assertFalse(database.removeSlide(Uri.parse("/pictures/a.jpg")));
        assertEquals(1, database.getSlides().getCount());
        assertTrue(database.removeAllSlides());
        assertEquals(0, database.getSlides().getCount());

        assertTrue(database.addBucket(7));
        assertFalse(database.addBucket(7));
        assertEquals(1, database.getBuckets().getCount());
        assertTrue(database.removeBucket(7));
        assertFalse(database.hasBucket(7));
    }
}
