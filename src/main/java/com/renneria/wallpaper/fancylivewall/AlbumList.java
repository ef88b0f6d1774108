package com.renneria.wallpaper.fancylivewall;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.widget.ListAdapter;

/**
 * The Picture Album List activity; here the user can perform the following
 * actions:
 * <br><br>
 * 
 * <ul>
 *   <li> Add the Pictures in an album to the wallpaper </li>
 * </ul>
 *
 */
public class AlbumList extends ListActivity
{
    // *** Constants

    /** The name of this class. */
    private final static String logTag = AlbumList.class.getSimpleName();

    //*** Variables

    /** Global image database. */
    private SlideDatabase imageDatabase;

    /** Albums preferences. */
    private SharedPreferences prefs;


    //*** Methods

    // Called when the Activity is created.
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Load the layout.
        setContentView(R.layout.album_list);
        setTitle(R.string.album_list_title);

        // Get the Image Database
        imageDatabase = new SlideDatabase(this);

        // Get the Album preferences.
        prefs = getSharedPreferences("liveWallSettings", MODE_PRIVATE);

        // Find images
        final String[] projection = new String[] {"DISTINCT " +
            ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME};

        // "DISTINCT " is placed before the first projected column so the query returns each bucket
        // once rather than once per image. The empty selection and sort order ask for all external
        // images in provider order.
        final Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            "", null, "");
        // managedQuery can return null. The adapter is built either way, with only a non-null
        // cursor moved to its first row.
        if (cursor != null)
            cursor.moveToFirst();

        final ListAdapter adapter = new BucketAdapter(this, imageDatabase, cursor,
            ImageColumns.BUCKET_DISPLAY_NAME);

        setListAdapter(adapter);
        registerForContextMenu(getListView());
    }

    // Called when the Activity is no longer visible to the user.
    @Override
    public void onPause()
    {
        // Set a flag in the preferences indicating that the local
        // image database was changed.
        final SharedPreferences.Editor ed = prefs.edit();
        // The flag is set on every pause, whether or not any album was added, so the wallpaper
        // treats its picture list as changed each time.
        ed.putBoolean("image_list", !prefs.getBoolean("image_list", false));
        ed.commit();
        super.onPause();
    }

    // Called when the Activity goes away.
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Close the list's image database; the list still uses it after a pause.
        imageDatabase.close();
    }
}
