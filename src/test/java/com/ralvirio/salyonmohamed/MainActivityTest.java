package com.ralvirio.salyonmohamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenRestoresSavedStateAndStartsNoService() {
        app.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checkForMe", true).commit();
        app.getSharedPreferences("show", Context.MODE_PRIVATE).edit().putInt("shownumber", 7).commit();
        MainActivity activity = open();

        assertTrue(((CheckBox) activity.findViewById(R.id.checkyes)).isChecked());
        assertEquals("7", ((TextView) activity.findViewById(R.id.showNumber)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("setAppId called with id: YOUR_ONESIGNAL_APP_ID")));
    }

    @Test
    public void firstStartShowsBoxUncheckedAndNoReminders() {
        MainActivity activity = open();

        assertFalse(((CheckBox) activity.findViewById(R.id.checkyes)).isChecked());
        assertEquals("0", ((TextView) activity.findViewById(R.id.showNumber)).getText().toString());
    }

    @Test
    public void soundPickerSavesChoiceAndTogglesOnlyItsOwnPreview() {
        MainActivity activity = open();
        activity.findViewById(R.id.musicType).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        Menu menu = popup.getMenu();
        assertEquals(5, menu.size());
        PopupMenu.OnMenuItemClickListener entry = shadowOf(popup).getOnMenuItemClickListener();
        SharedPreferences sound = app.getSharedPreferences("soundselect", Context.MODE_PRIVATE);

        entry.onMenuItemClick(menu.findItem(R.id.three));
        assertEquals(3, sound.getInt("soundname", 0));
        assertTrue(activity.mp3.isPlaying());

        entry.onMenuItemClick(menu.findItem(R.id.one));
        assertEquals(1, sound.getInt("soundname", 0));
        assertFalse(activity.mp3.isPlaying());
        assertTrue(activity.mp1.isPlaying());

        entry.onMenuItemClick(menu.findItem(R.id.one));
        assertFalse(activity.mp1.isPlaying());
    }
}
