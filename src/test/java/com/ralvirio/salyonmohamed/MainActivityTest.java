package com.ralvirio.salyonmohamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.widget.CheckBox;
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
}
