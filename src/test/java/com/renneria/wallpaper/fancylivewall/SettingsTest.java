package com.renneria.wallpaper.fancylivewall;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsOpen() {
        FancyLiveWallSettings s = Robolectric.setupActivity(FancyLiveWallSettings.class);
        for (String key : new String[] {"albums", "pictures", "duration", "random_ordering", "double_tap_action",
                "scale_type", "theme", "transition_fx", "transition_duration", "shadow", "help", "about", "extract_db"})
            assertNotNull(key, s.findPreference(key));
    }
}
