/*
 * Builds the wallpaper's settings screen from the live_wall_settings XML, stored in the shared
 * preferences file named liveWallSettings, and sends clicks and value changes back into this
 * activity. A change to the transition effect enables or disables the duration preference.
 * Clicking shadow opens the shadow activity, about shows a dialog whose WebView holds the raw
 * about resource, and extract_db copies the slide database file onto external storage. The
 * listener registered with the preferences in onCreate is removed in onDestroy, so the two calls
 * must stay paired.
 */
package com.renneria.wallpaper.fancylivewall;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The FancyLiveWall Settings activity; it allows the user to perform the
 * following actions:
 * <br><br>
 * 
 * <ul>
 *   <li> Choose the transition effect and its duration </li>
 *   <li> Set a shadow over the wallpaper </li>
 *   <li> View information about this wallpaper </li>
 * </ul>
 *
 */
public class FancyLiveWallSettings extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener,
    Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener
{
    private final static String logTag = FancyLiveWallSettings.class.getSimpleName();

    /** The 'transition duration' preference. */
    private Preference transitionDurationPref;

    /**
     * Reads the raw about resource one byte at a time into memory and returns it decoded with the
     * platform's default charset. On a read error the stack trace is printed and the bytes read so
     * far are returned, so the result may be partial or empty.
     */
    private String loadAboutHtml()
    {
        final InputStream inputStream = getResources().openRawResource(R.raw.about);
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int i;
        try
        {
            i = inputStream.read();
            while (i != -1)
            {
                outputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return outputStream.toString();
    }

    /**
     * Copies src to dst and reports the outcome only through a short toast: "DB extracted" on
     * success, or the exception message prefixed with copyfile() on failure. Nothing is thrown to
     * the caller.
     */
    private void copyFile(final File src, final File dst)
    {
        // Both streams are closed on every path, an error too.
        try (InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst))
        {
            // Transfer bytes from in to out
            final byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the len
            // bytes actually read, not the whole buffer.
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);

            final CharSequence text = "DB extracted";
            final int duration = Toast.LENGTH_SHORT;

            final Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
        catch (FileNotFoundException e)
        {
            final Toast toast = Toast.makeText(this, "copyfile(): " + e.getMessage(),
                Toast.LENGTH_SHORT);
            toast.show();
        }
        catch (IOException e)
        {
            final Toast toast = Toast.makeText(this, "copyfile(): " + e.getMessage(),
                Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the proper Settings file.
        getPreferenceManager().setSharedPreferencesName("liveWallSettings");
        // Loaded only after the preference file name is set above, so these preferences bind to
        // liveWallSettings, the file the wallpaper's other screens open by name.
        addPreferencesFromResource(R.xml.live_wall_settings);

        // Get a Shared Preferences editor.
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);

        transitionDurationPref = findPreference("transition_duration");

        final Preference shadowPref = findPreference("shadow");
        shadowPref.setOnPreferenceClickListener(this);

        // The stored value "0" stands for no transition effect; the duration is disabled for it
        // here at startup, and onPreferenceChange keeps it in step afterwards.
        final Preference transitionPref = findPreference("transition_fx");

        // Disable transition duration if no transition effect is chosen.
        if (((ListPreference)transitionPref).getValue().equals("0"))
            transitionDurationPref.setEnabled(false);

        transitionPref.setOnPreferenceChangeListener(this);

        final Preference aboutPref = findPreference("about");
        aboutPref.setOnPreferenceClickListener(this);

        // extract_db shares this activity's click handler with shadow and about; onPreferenceClick
        // tells them apart by key.
        findPreference("extract_db").setOnPreferenceClickListener(this);
    }

    // Called when the Activity is finishing or getting destroyed.
    @Override
    protected void onDestroy()
    {
        // Get the Shared Preferences.
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Pairs with the registration in onCreate.
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    /**
     * Acts only on transition_fx: any new value other than "0" enables the duration preference,
     * and "0" disables it. Returning true lets the change be stored.
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue)
    {
        final String key = preference.getKey();
        // Only transition_fx registers this listener in onCreate, and a ListPreference hands over
        // its value as a String.
        final String value = (String)newValue;

        if (key.equals("transition_fx"))
        {
            if (value.equals("0"))
                transitionDurationPref.setEnabled(false);
            else
                transitionDurationPref.setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference)
    {
        final String key = preference.getKey();

        // Built for every click, but only the shadow branch gives it a target and starts it.
        final Intent intent = new Intent();

        if (key.equals("shadow"))
        {
            intent.setClass(this, ShadowPreference.class);
            startActivity(intent);
        }
        else if (key.equals("about"))
        {
            final LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Inflated without a parent and then handed to the dialog builder as its view;
            // loadData renders the HTML string as UTF-8.
            final View view = layoutInflater.inflate(R.layout.about, null);
            final WebView wv = (WebView)view.findViewById(R.id.webviewAbout);
            final String html = loadAboutHtml();
            wv.loadData(html, "text/html", "utf-8");
            wv.requestFocus();

            // Create a dialog to show about information.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(view);
            builder.setTitle(getString(R.string.app_name));
            builder.setPositiveButton(getString(android.R.string.ok), new CancelClickListener(this));
            builder.show();
        }
        else if (key.equals("extract_db"))
        {
            // The private database file is found by the helper's DB_NAME. It is copied only when
            // external storage is mounted, read-only state included.
            final File dbFile = getDatabasePath(SlideDatabaseHelper.DB_NAME);
            final String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            {
                final File absDir = Environment.getExternalStorageDirectory();

                // The copy lands under Android/data/com.renneria.wallpaper.fancylivewall/files/ on
                // external storage, as livewall.db.
                final File cpDbDir = new File(absDir.getPath()
                    + "/Android/data/com.renneria.wallpaper.fancylivewall/files/");

                try
                {
                    // Mkdir dirs if they don't exist.
                    cpDbDir.mkdirs();
                    // The result of mkdirs is not checked; a missing folder shows up as a
                    // FileNotFoundException toast from copyFile.
                    final File cpDbFile = new File(cpDbDir, "livewall.db");
                    copyFile(dbFile, cpDbFile);
                }
                catch (SecurityException se)
                {
                    // A SecurityException from creating the folder is shown as a toast and its
                    // stack trace printed; the click still counts as handled.
                    final Toast toast = Toast.makeText(this, "extractDb(): se exception: " +
                        se.getMessage(), Toast.LENGTH_SHORT);
                    toast.show();
                    se.printStackTrace();
                }
            }
        }
        // Returning true marks every click as handled, keys matched by no branch included.
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
        final String key)
    {
    }
}
