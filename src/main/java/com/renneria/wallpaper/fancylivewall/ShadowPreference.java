package com.renneria.wallpaper.fancylivewall;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.widget.SeekBar;

/**
 * The Shadow Preference activity; here the user can adjust a shadow
 * that is placed over the live wallpaper's Pictures.
 * <br><br>
 *
 */
public class ShadowPreference extends Activity
{
    /** Shadow preferences. */
    private SharedPreferences prefs;

    /** The SeekBar for setting the top shadow. */
    private SeekBar topSeekBar;

    /** The SeekBar for setting the bottom shadow. */
    private SeekBar bottomSeekBar;

    /** The SeekBar for setting the left shadow. */
    private SeekBar leftSeekBar;

    /** The SeekBar for setting the right shadow. */
    private SeekBar rightSeekBar;


    // Called when the Activity first launches.
    @Override
    public void onCreate(final Bundle state)
    {
        super.onCreate(state);

        // Load the layout.
        setContentView(R.layout.shadow_preference);
        setTitle(R.string.act_shadow_title);

        // Get the preferences.
        prefs = getSharedPreferences("liveWallSettings", MODE_PRIVATE);

        topSeekBar = (SeekBar)findViewById(R.id.top_shadow);
        bottomSeekBar = (SeekBar)findViewById(R.id.bottom_shadow);
        leftSeekBar = (SeekBar)findViewById(R.id.left_shadow);
        rightSeekBar = (SeekBar)findViewById(R.id.right_shadow);

        // Now adjust the maximum value of all SeekBars.
        // Get half the screen size.
        final Display display = getWindowManager().getDefaultDisplay();
        // The limit is half of the smaller screen side in dp. On a 480x800 px screen, if pxToDp
        // divides by a density of 1.5, the sides give 160 and 266, so max is 160.
        final int halfWidth = DensityUtils.pxToDp(this, display.getWidth() / 2);
        final int halfHeight = DensityUtils.pxToDp(this, display.getHeight() / 2);

        // Which half-value to pick? The smaller of the two.
        int max;
        if (halfHeight < halfWidth)
            max = halfHeight;
        else
            max = halfWidth;

        topSeekBar.setMax(max);
        bottomSeekBar.setMax(max);
        leftSeekBar.setMax(max);
        rightSeekBar.setMax(max);

        // A stored value above the new max is clamped by the SeekBar, and that clamped value is
        // what onPause saves.
        topSeekBar.setProgress(prefs.getInt("top_shadow", 0));
        bottomSeekBar.setProgress(prefs.getInt("bottom_shadow", 0));
        leftSeekBar.setProgress(prefs.getInt("left_shadow", 0));
        rightSeekBar.setProgress(prefs.getInt("right_shadow", 0));
    }

    // Called when this Activity goes to the background.
    @Override
    public void onPause()
    {
        // All four sides are saved on every pause, even if none was moved.
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("top_shadow", topSeekBar.getProgress());
        ed.putInt("bottom_shadow", bottomSeekBar.getProgress());
        ed.putInt("left_shadow", leftSeekBar.getProgress());
        ed.putInt("right_shadow", rightSeekBar.getProgress());
        ed.commit();

        // Indicate that shadow preferences have been changed.
        final SharedPreferences.Editor ed2 = prefs.edit();
        ed2.putBoolean("shadow", !prefs.getBoolean("shadow", false));
        ed2.commit();
        super.onPause();
    }
}
