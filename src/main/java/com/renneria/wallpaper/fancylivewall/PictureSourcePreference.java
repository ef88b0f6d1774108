/*
 * A radio-style preference that records which picture source was chosen and opens the screen for
 * managing it. Selecting it stores its key under picture_src in liveWallSettings. Clicking it
 * starts ImageGrid when the key equals the pref_src_pictures string, or AlbumList when it equals
 * pref_src_albums. While no radio button is selected yet, getView checks this preference's button
 * if its title matches the title of the stored source.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

public class PictureSourcePreference extends RadioPreference
{
    private static final String logTag = PictureSourcePreference.class.getSimpleName();

    public PictureSourcePreference(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    private SharedPreferences prefs;

    @Override
    protected final void init()
    {
        super.init();
        // Runs from the superclass constructor; prefs has no field initializer, so the value set
        // here is not reset once construction finishes.
        prefs = getContext().getSharedPreferences("liveWallSettings", Context.MODE_PRIVATE);
    }

    @Override
    protected final void onSelected()
    {
        super.onSelected();

        // Write to prefs
        final SharedPreferences.Editor ed = prefs.edit();
        // The key itself is stored, and getView and onClick compare that same key against the
        // pref_src strings.
        ed.putString("picture_src", getKey());
        ed.commit();
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent)
    {
        final View view = super.getView(convertView, parent);

        // If no radio button in this preference is selected, see if we can
        // select ourselves.
        if (RadioPreference.getSelectedButton() == null)
        {
            final Context context = getContext();
            final String sourcePhotos = context.getString(R.string.pref_src_pictures);
            final String sourceAlbums = context.getString(R.string.pref_src_albums);

            // Correct to default if for any reason the default was not set.
            final String selectedKey = prefs.getString("picture_src", sourceAlbums);
            String selectedTitle = null;

            // A stored key matching neither source leaves selectedTitle null, and no title equals
            // null, so nothing gets checked.
            if (selectedKey.equals(sourcePhotos))
                selectedTitle = context.getString(R.string.pref_src_pictures_title);
            else if (selectedKey.equals(sourceAlbums))
                selectedTitle = context.getString(R.string.pref_src_albums_title);

            final TextView titleView = (TextView)view.findViewById(android.R.id.title);
            final RadioButton radioButton = (RadioButton)view.findViewById(android.R.attr.label);

            // Checking the button here reaches RadioPreference.onCheckedChanged when its listener
            // is attached, which records the selection and calls onSelected, writing picture_src
            // again.
            if (titleView.getText().equals(selectedTitle))
            {
                radioButton.setChecked(true);
            }
        }
        return view;
    }

    @Override
    public void onClick(final View view)
    {
        super.onClick(view);

        // Start the appropriate Activity from an intent.
        final Context context = getContext();
        final String key = getKey();

        final String sourcePhotos = context.getString(R.string.pref_src_pictures);
        final String sourceAlbums = context.getString(R.string.pref_src_albums);

        final Intent intent = new Intent();

        if (key.equals(sourcePhotos))
            intent.setClass(context, ImageGrid.class);
        else if (key.equals(sourceAlbums))
            intent.setClass(context, AlbumList.class);

        // The Intent gets a target only when the key matches one of the two source strings.
        context.startActivity(intent);
    }
}
