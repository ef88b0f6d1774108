package com.renneria.wallpaper.fancylivewall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.io.File;

/**
 * The Image Grid Activity; here the user can view, modify, or perform
 * other actions on the list of Pictures being used by this wallpaper.
 * <br><br>
 * 
 * <ul>
 *   <li> Add Pictures to the wallpaper's picture list </li>
 *   <li> Remove Pictures from the wallpaper's picture list </li>
 *   <li> Remove all Pictures from the wallpaper's picture list </li>
 * </ul>
 *
 */
public class ImageGrid extends Activity implements View.OnClickListener
{
    /** The name of this class. */
    private final static String logTag = ImageGrid.class.getSimpleName();

    /** Global image database. */
    SlideDatabase imageDatabase;

    /** The grid view of image icons. */
    private GridView grid;

    /** Returned cursor from database query. */
    private Cursor cursor;

    /** A directory containing all thumbnails. */
    private File thumbnailDir;

    private Button addButton;
    private Button clearButton;

    /**
     * Hook up to the database, obtain a cursor, and then do stuff with
     * the cursor to get the info needed for accessing the images on the
     * grid.
     * @return true if all operations that are part of loading images
     * succeed.
     */
    final boolean loadImages()
    {
        // Get a cursor to all the image paths in the database.
        cursor = imageDatabase.getSlides();
        // getSlides may return null. The grid then keeps its previous adapter and the caller gets
        // false.
        if (cursor != null)
        {
            final int columnIndex = cursor.getColumnIndex("uri");
            // Each reload hands a new cursor to the activity to manage, so it follows the activity
            // lifecycle instead of being closed here.
            startManagingCursor(cursor);
            final ThumbnailAdapter ta = new ThumbnailAdapter(this, cursor, columnIndex);
            grid.setAdapter(ta);
            return true;
        }
        return false;
    }    

    /**
     * Search a directory for a file name, and return true if there
     * is a match.
     * @param path The directory to be searched.
     * @param fileName the file to search for.
     * @return true if a match with the fileName is found.
     */
    private static boolean containsFile(final File path, final String fileName)
    {
        // list stays null when the path is not a readable directory or access is denied. Both
        // cases count as no match.
        String[] list = null;
        try
        {
            list = path.list(null);
        }
        catch (SecurityException se)
        {
            // Ignore this one.
        }

        if (list != null)
            for (String s : list)
                if (s.equals(fileName))
                    return true;
        return false;
    }

    /**
     * Sets a flag in the preferences that'll let the wallpaper know that
     * the Image Database in this Activity's thread is now out of sync
     * with the one in the Wallpaper's thread.
     */
    final void setImageListFlag()
    {
        // Set a flag in the preferences indicating that the local
        // image database was changed.
        final SharedPreferences prefs = getSharedPreferences("liveWallSettings", MODE_PRIVATE);
        final SharedPreferences.Editor ed = prefs.edit();
        // The value flips on every change: listeners hear only of a changed value.
        ed.putBoolean("image_list", !prefs.getBoolean("image_list", false));
        // commit writes synchronously, so the flag is stored before this method returns.
        ed.commit();
    }

    // Called when an Activity launched from the menu finishes.
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Cancelled picks are ignored. Only request code 0, the picker started in onClick, is
        // handled.
        if (resultCode == RESULT_OK)
        {
            switch(requestCode)
            {
            case 0: // Expecting a result from startActivityForResult.
                final Uri uri = data.getData();

                // A content URI is resolved through the MediaStore DATA column, and a file URI
                // uses its own path. Any other scheme leaves imagePath null, so nothing is added.
                final String scheme = uri.getScheme();
                String imagePath = null;

                if (scheme.equals("content"))
                {
                    final String[] proj = { MediaStore.Images.Media.DATA };
                    final Cursor id_cursor = managedQuery(uri, proj, null, null, null);

                    if (id_cursor != null)
                    {
                        final int column_index = id_cursor.getColumnIndex(
                            MediaStore.Images.Media.DATA);
                        // Only the first row is read, since the URI names a single picture. No row
                        // or no data column leaves imagePath null.
                        if (column_index >= 0 && id_cursor.moveToFirst())
                            imagePath = id_cursor.getString(column_index);
                    }
                }
                else if (scheme.equals("file"))
                {
                    imagePath = uri.getPath();
                }

                // No file path could be found for the chosen picture.
                if (imagePath == null)
                    break;

                // The path of the external storage directory.
                final String global = Environment.getExternalStorageDirectory().getPath();

                // Make the picture's path use the same prefix as the
                // external storage directory.
                if (global.startsWith("/mnt/sdcard"))
                {
                    // Paths are brought onto the storage root's prefix so one picture always
                    // yields the same string. For example, /sdcard/a.jpg becomes
                    // /mnt/sdcard/a.jpg.
                    if (imagePath.startsWith("/sdcard"))
                        imagePath = "/mnt" + imagePath;
                }
                else if (global.startsWith("/sdcard") && imagePath.startsWith("/mnt/sdcard"))
                {
                    // substring(4) drops the leading "/mnt", turning /mnt/sdcard/a.jpg into
                    // /sdcard/a.jpg.
                    imagePath = imagePath.substring(4);
                }

                // Add an image path to the Image database.
                if (imageDatabase.addSlide(imagePath))
                    setImageListFlag();	

                // Load Images.
                loadImages();
                // The grid is reloaded even when addSlide returned false and the flag was not set.
                break;
            }
        }
    }

    // Called when a Button in this Activity has been clicked.
    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
        case R.id.add_picture:
            // Let the user pick a picture.
            final Intent pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);

            // Request code 0 must match the case handled in onActivityResult.
            startActivityForResult(pickIntent, 0);
            break;

        case R.id.clear_pictures:
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.reset_dialog_title);
            builder.setMessage(R.string.reset_dialog_msg);

            // Deletes all Images.
            builder.setPositiveButton(R.string.yes, new RetryClickListener(this));

            // Does nothing.
            builder.setNegativeButton(R.string.no, null);

            builder.show();
            break;
        }
    }

    // Called when an item from the Context Menu is selected.
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        boolean isHandled = true;
        final AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch (item.getItemId())
        {
        // Item id 1 is the single entry added in onCreateContextMenu.
        case 1:
            // Remove a single Image from our Image Database.
            imageDatabase.removeSlideById(info.id);

            // Reload Images.
            loadImages();
            // The wallpaper is flagged after every removal, before the thumbnail cleanup below.
            setImageListFlag();

            // Try to delete the thumbnail.
            // Thumbnails are named after the slide id, so slide 42 maps to thumbnails/42.jpg in
            // the cache directory.
            final String fileName = info.id + ".jpg";

            if (ImageGrid.containsFile(thumbnailDir, fileName))
            {
                final File file = new File(thumbnailDir + File.separator + fileName);
                // If the delete fails, the thumbnail file stays, but the slide is still removed
                // from the database.
                file.delete();
            }
            break;

        default:
            isHandled = super.onContextItemSelected(item);
            break;
        }
        return isHandled;
    }

    // Called when the Activity first launches.
    @Override
    public void onCreate(final Bundle savedInstanceBundle)
    {
        super.onCreate(savedInstanceBundle);

        // Load the layout.
        setContentView(R.layout.image_grid);
        setTitle(R.string.image_grid_title);

        // Hook up the Buttons.
        addButton = (Button)findViewById(R.id.add_picture);
        addButton.setOnClickListener(this);
        clearButton = (Button)findViewById(R.id.clear_pictures);
        clearButton.setOnClickListener(this);

        // Get the Image Database.
        imageDatabase = new SlideDatabase(this);

        // Get the actual grid.
        grid = (GridView)findViewById(R.id.gridview);

        // A directory to the thumbnails under the cache.
        thumbnailDir = new File(getCacheDir().getPath() + File.separator + "thumbnails");

        // Load all the images.
        loadImages();

        // A long press on a grid item opens the remove menu, whose selected row id is the slide
        // id.
        registerForContextMenu(grid);
    }

    // Called when the Context Menu executes.
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
        final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.ctx_remove_picture_title);
        // No group, id 1, no order. The id is what onContextItemSelected switches on.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.ctx_remove_picture_remove);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes the grid's image database when the grid goes away.
        imageDatabase.close();
    }
}
