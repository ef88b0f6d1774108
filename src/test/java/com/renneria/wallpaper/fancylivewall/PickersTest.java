/*
 * Runs the two picture pickers under Robolectric against the albums written to emulated storage
 * before each test: the grid of single pictures, fed through the system picker's result, and the
 * list of albums with check boxes. Each test watches the image_list setting flip whenever the
 * stored picture list changes. It reads the slide database to see what was kept.
 */
package com.renneria.wallpaper.fancylivewall;

import static com.renneria.wallpaper.fancylivewall.Pictures.BLUE;
import static com.renneria.wallpaper.fancylivewall.Pictures.GREEN;
import static com.renneria.wallpaper.fancylivewall.Pictures.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The picture pickers. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private String red;
    private String blue;

    /**
     * Album A gets red and green, album B gets blue. The media store rescans storage on every
     * query and numbers rows in path order, so an id stays the same between queries only while the
     * files do.
     */
    @Before
    public void albums() throws Exception {
        WallpaperHost.mountStorage();
        red = Pictures.add("A", "red.png", 600, 400, RED);
        Pictures.add("A", "green.png", 300, 300, GREEN);
        blue = Pictures.add("B", "blue.png", 400, 600, BLUE);
    }

    /**
     * Counts the slides the grid shows, through its adapter.
     */
    private static int slides(ImageGrid grid) {
        return ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    /** Adds a picture through the system picker's result. */
    private static void pick(ImageGrid grid, Uri picked) {
        grid.findViewById(R.id.add_picture).performClick();
        // The click must start an ACTION_GET_CONTENT request. Its result is then handed back with
        // the chosen URI as data, as the system picker would.
        Intent request = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(grid).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void imageGridAddsShowsAndRemovesPictures() throws Exception {
        ImageGrid grid = Robolectric.setupActivity(ImageGrid.class);
        // flag holds the last seen image_list value. Each assertNotEquals(flag, flag = …) below
        // evaluates the old value first, so it checks that the value flipped and keeps the new one
        // for the next check.
        boolean flag = Pictures.settings().getBoolean("image_list", false);
        // The _data LIKE pattern has no wildcard, so it matches red's row by its exact path and
        // yields its media store id.
        Cursor red = grid.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data LIKE ?", new String[] {this.red}, null);
        red.moveToFirst();
        // Picking by content URI with that id stores one slide.
        pick(grid, Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + red.getLong(0)));
        assertEquals(1, slides(grid));
        assertNotEquals(flag, flag = Pictures.settings().getBoolean("image_list", false));
        // A picked picture that the media store no longer holds adds nothing.
        pick(grid, Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/9999"));
        assertEquals(1, slides(grid));

        // A picture outside the media store gets a thumbnail made and cached.
        File outside = new File(grid.getFilesDir(), "own.png");
        // Moving blue into the app's files folder takes it out of the scanned storage, so only a
        // file URI reaches it.
        new File(blue).renameTo(outside);
        pick(grid, Uri.fromFile(outside));
        // The second pick of the same file and the http URL both add nothing: two slides remain,
        // red and the outside file.
        pick(grid, Uri.fromFile(outside));
        pick(grid, Uri.parse("http://example.invalid/x.png"));
        assertEquals(2, slides(grid));
        assertNotEquals(flag, flag = Pictures.settings().getBoolean("image_list", false));
        GridView view = grid.findViewById(R.id.gridview);
        // Each of the two grid cells must draw a real bitmap, the outside picture's coming from
        // its made thumbnail.
        for (int i = 0; i < 2; i++)
            assertNotNull(((BitmapDrawable) ((ImageView) view.getAdapter().getView(i, null, view)).getDrawable()).getBitmap());
        // The thumbnail is cached under the slide's row id, taken from grid position 1.
        long ownId = view.getAdapter().getItemId(1);
        File thumbnail = new File(grid.getCacheDir(), "thumbnails/" + ownId + ".jpg");
        assertTrue(thumbnail.exists());

        // Long press, Remove.
        ContextMenu menu = new ContextMenuBuilder(grid);
        // The menu is built with null info. The selected item then carries the long-pressed cell's
        // position 1 and ownId through getMenuInfo.
        grid.onCreateContextMenu(menu, view, null);
        assertEquals("Remove", menu.getItem(0).getTitle().toString());
        grid.onContextItemSelected(new RoboMenuItem(menu.getItem(0).getItemId()) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(view, 1, ownId);
            }
        });
        // Removing the outside picture also deletes its cached thumbnail.
        assertEquals(1, slides(grid));
        assertFalse(thumbnail.exists());
        assertNotEquals(flag, flag = Pictures.settings().getBoolean("image_list", false));

        // Clear, Yes.
        grid.findViewById(R.id.clear_pictures).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, slides(grid));
        assertNotEquals(flag, Pictures.settings().getBoolean("image_list", false));
    }

    @Test
    public void albumListTicksStoredAlbums() {
        // The bucket id is computed the way the media store computes it: the hash of the
        // lowercased path of album A's folder.
        SlideDatabase database = new SlideDatabase(RuntimeEnvironment.getApplication());
        database.addBucket(new File(red).getParent().toLowerCase().hashCode());
        ActivityController<AlbumList> controller = Robolectric.buildActivity(AlbumList.class).setup();
        ListAdapter albums = controller.get().getListAdapter();
        // Position 0 is A, ticked because its bucket is stored; B is not ticked.
        assertEquals(2, albums.getCount());
        View a = albums.getView(0, null, null);
        View b = albums.getView(1, null, null);
        assertEquals("A", ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.check)).isChecked());
        assertFalse(((CheckBox) b.findViewById(R.id.check)).isChecked());

        // The screen goes off and on: the list is paused and resumed without a new onCreate.
        controller.pause().stop().restart().start().resume();
        // Views fetched before the pause are clicked after the resume, so the same views must
        // still work: B gets ticked and A unticked.
        b.findViewById(R.id.check).performClick();
        a.findViewById(R.id.check).performClick();
        boolean flag = Pictures.settings().getBoolean("image_list", false);
        // Pausing saves the ticks: image_list flips, and a fresh database sees B stored and A
        // gone.
        controller.pause();
        assertNotEquals(flag, Pictures.settings().getBoolean("image_list", false));
        database = new SlideDatabase(RuntimeEnvironment.getApplication());
        // The adapter's item ids are the bucket ids.
        assertTrue(database.hasBucket(albums.getItemId(1)));
        assertFalse(database.hasBucket(albums.getItemId(0)));
    }
}
