/*
 * Drives the wallpaper settings activity as a user would, mostly by tapping preference rows in its
 * list. Each test checks what the action stores or opens: the picture source radios and their
 * pickers, the shadow sliders, and the about, help and database extract items. The setup resets
 * the radio preference's static selection and fixes transition_fx at "0" before opening the
 * activity. Each test therefore starts from the same state.
 */
package com.renneria.wallpaper.fancylivewall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private FancyLiveWallSettings settings;
    private final SharedPreferences prefs = Pictures.settings();

    @Before
    public void open() {
        WallpaperHost.mountStorage();
        // A new process: no picture source radio button is selected yet.
        ReflectionHelpers.setStaticField(RadioPreference.class, "selectedButton", null);
        // RadioPreference keeps its selection in static fields, which would otherwise carry the
        // previous test's choice into this one.
        ReflectionHelpers.setStaticField(RadioPreference.class, "selectedKey", null);
        // With no transition effect, the transition speed starts disabled, which the first test
        // relies on.
        prefs.edit().putString("transition_fx", "0").commit();
        settings = Robolectric.setupActivity(FancyLiveWallSettings.class);
    }

    /** Taps the preference's row, as the user does. */
    private void tap(String key) {
        // Finds the row whose adapter item is the very preference object and clicks it. A key with
        // no row does nothing, so a missing item shows up only as a failed assertion later.
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == settings.findPreference(key))
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
    }

    @Test
    public void everySettingIsStoredAndDurationFollowsTheEffect() {
        // Every listed key must already be in the settings once the activity opens, though only
        // transition_fx was written here.
        for (String key : new String[] {"duration", "random_ordering", "double_tap_action", "scale_type", "theme",
                "transition_fx", "transition_duration"})
            assertTrue(key, prefs.contains(key));
        Preference fx = settings.findPreference("transition_fx");
        Preference speed = settings.findPreference("transition_duration");
        assertFalse(speed.isEnabled());
        // The change listener is called directly: effect "1" enables the speed setting and "0"
        // disables it again.
        fx.getOnPreferenceChangeListener().onPreferenceChange(fx, "1");
        assertTrue(speed.isEnabled());
        fx.getOnPreferenceChangeListener().onPreferenceChange(fx, "0");
        assertFalse(speed.isEnabled());
    }

    @Test
    public void pictureSourceRadiosStoreAndOpenThePickers() {
        Preference albums = settings.findPreference("albums");
        Preference pictures = settings.findPreference("pictures");
        // The rows are built straight from the preferences. The radio and the picker button are
        // found by the ids android.R.attr.label and android.R.attr.theme.
        View albumsRow = albums.getView(null, settings.getListView());
        View picturesRow = pictures.getView(null, settings.getListView());
        RadioButton albumsRadio = albumsRow.findViewById(android.R.attr.label);
        RadioButton picturesRadio = picturesRow.findViewById(android.R.attr.label);
        // With nothing selected yet, albums is the checked source.
        assertTrue(albumsRadio.isChecked());
        assertFalse(picturesRadio.isChecked());

        // Clicking the pictures radio stores its key as picture_src and unchecks the albums radio,
        // which lives in another row.
        picturesRadio.performClick();
        assertEquals("pictures", prefs.getString("picture_src", null));
        assertFalse(albumsRadio.isChecked());

        // Each row's button opens its own picker: ImageGrid for pictures, AlbumList for albums.
        picturesRow.findViewById(android.R.attr.theme).performClick();
        assertEquals(ImageGrid.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        albumsRow.findViewById(android.R.attr.theme).performClick();
        assertEquals(AlbumList.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shadowSlidersShowAndSaveTheShadow() {
        // A stored top shadow of 30 must appear on the slider when the screen opens.
        prefs.edit().putInt("top_shadow", 30).commit();
        tap("shadow");
        assertEquals(ShadowPreference.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Robolectric only records the started intent, so the shadow screen is built here on its
        // own.
        ActivityController<ShadowPreference> controller = Robolectric.buildActivity(ShadowPreference.class).setup();
        SeekBar top = controller.get().findViewById(R.id.top_shadow);
        SeekBar left = controller.get().findViewById(R.id.left_shadow);
        // Half the smaller side of the 480x854 screen, in dp.
        assertEquals(240, left.getMax());
        assertEquals(30, top.getProgress());
        // SeekBar clamps 500 to its max of 240, so 240 is what the pause saves, and the shadow
        // flag flips.
        left.setProgress(500);
        boolean flag = prefs.getBoolean("shadow", false);
        controller.pause();
        assertEquals(240, prefs.getInt("left_shadow", 0));
        assertNotEquals(flag, prefs.getBoolean("shadow", false));
    }

    @Test
    public void aboutShowsThePageWithAnOkButton() {
        tap("about");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.webviewAbout);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("live wallpaper"));
        // Idling the looper lets the OK click's dismissal run before isShowing is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void extractDbCopiesTheDatabase() throws Exception {
        // With no slide added yet, the copy fails and its toast begins with copyfile().
        tap("extract_db");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("copyfile(): "));

        // Adding a slide writes the livewall database, so the second tap copies it byte for byte
        // into the app's external files folder.
        new SlideDatabase(settings).addSlide("/pictures/a.jpg");
        tap("extract_db");
        assertEquals("DB extracted", ShadowToast.getTextOfLatestToast());
        File copy = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.renneria.wallpaper.fancylivewall/files/livewall.db");
        assertArrayEquals(Files.readAllBytes(settings.getDatabasePath("livewall").toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void popupTextsComeFromTheXml() {
        tap("help");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title and message come from string resources, and the buttons read OK and Close.
        assertEquals(settings.getString(R.string.help_title), shadowOf(dialog).getTitle());
        assertEquals(settings.getString(R.string.help_message), shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }
}
