/*
 * Drives MainActivity under Robolectric and checks what it does through shared preferences and the
 * shadow application's records of started activities and services and registered receivers, along
 * with dialogs, toasts and media players. Each test opens its own activity through open().
 * Preferences persist within a test, and the rating test depends on that across three openings.
 * Small helpers find buttons by their visible text, press buttons on the latest dialog, read the
 * next launched link and simulate an unlock. Each one idles the main looper so that posted work
 * has run before the assertions.
 */
package com.ralvirio.salyonmohamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The test application, whose shadow records started activities and services and registered
     * receivers.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives every media source a 300 ms duration with no preparation delay, so
        // MediaPlayer.create returns a player instead of null and playback can be observed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private MainActivity open() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // views are laid out and listeners are wired before any click.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View button(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects views whose text contains the string, ignoring case. found.get(0) throws if
        // none match, which fails the test.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs whatever the click posted to the main thread before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextOpenedLink() {
        // Each call consumes one recorded start, so calls must follow the order in which the
        // activity launched things.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    private void unlock() {
        // ACTION_USER_PRESENT is the action the unlock receiver is registered for, and idling
        // delivers the broadcast to it.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenRestoresSavedStateAndStartsNoService() {
        // commit writes synchronously, so the saved values are in place before open() reads them.
        app.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checkForMe", true).commit();
        app.getSharedPreferences("show", Context.MODE_PRIVATE).edit().putInt("shownumber", 7).commit();
        MainActivity activity = open();

        assertTrue(((CheckBox) activity.findViewById(R.id.checkyes)).isChecked());
        assertEquals("7", ((TextView) activity.findViewById(R.id.showNumber)).getText().toString());
        // Restoring a checked box starts no service. In the next tests only a click does.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Checks through the log that startup called setAppId with the configured id.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("setAppId called with id: YOUR_ONESIGNAL_APP_ID")));
    }

    @Test
    public void firstStartShowsBoxUncheckedAndNoReminders() {
        MainActivity activity = open();

        assertFalse(((CheckBox) activity.findViewById(R.id.checkyes)).isChecked());
        // With nothing saved, the counter falls back to 0.
        assertEquals("0", ((TextView) activity.findViewById(R.id.showNumber)).getText().toString());
    }

    @Test
    public void soundPickerSavesChoiceAndTogglesOnlyItsOwnPreview() {
        MainActivity activity = open();
        activity.findViewById(R.id.musicType).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        Menu menu = popup.getMenu();
        // The sound menu has exactly five entries.
        assertEquals(5, menu.size());
        PopupMenu.OnMenuItemClickListener entry = shadowOf(popup).getOnMenuItemClickListener();
        SharedPreferences sound = app.getSharedPreferences("soundselect", Context.MODE_PRIVATE);

        // Picking an entry saves its number under soundname and plays that entry's preview.
        entry.onMenuItemClick(menu.findItem(R.id.three));
        assertEquals(3, sound.getInt("soundname", 0));
        assertTrue(activity.mp3.isPlaying());

        // Picking another entry stops the previous preview and starts its own.
        entry.onMenuItemClick(menu.findItem(R.id.one));
        assertEquals(1, sound.getInt("soundname", 0));
        assertFalse(activity.mp3.isPlaying());
        assertTrue(activity.mp1.isPlaying());

        // Picking the same entry again stops its own preview, so each preview toggles.
        entry.onMenuItemClick(menu.findItem(R.id.one));
        assertFalse(activity.mp1.isPlaying());
    }

    /**
     * Counts PhoneUnlockedReceiver registrations for ACTION_USER_PRESENT. The tests expect exactly
     * 0 or 1, so a double registration would show up as 2.
     */
    private long unlockReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream().filter(registered ->
                registered.broadcastReceiver instanceof PhoneUnlockedReceiver
                        && registered.intentFilter.hasAction(Intent.ACTION_USER_PRESENT)).count();
    }

    @Test
    public void checkingTurnsRemindersOnAndUncheckingTurnsThemOff() {
        // The controller is kept so the activity can be destroyed later to check receiver cleanup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View box = controller.get().findViewById(R.id.checkyes);
        SharedPreferences check = app.getSharedPreferences("check", Context.MODE_PRIVATE);

        box.performClick();
        assertTrue(check.getBoolean("checkForMe", false));
        assertEquals(1, unlockReceivers());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        // The shadow only records the start request. Building and starting the service by hand
        // runs onStartCommand, so the foreground notification can be inspected.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // setOngoing(true) sets FLAG_ONGOING_EVENT.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        box.performClick();
        assertFalse(check.getBoolean("checkForMe", true));
        assertEquals("تم إلغاء التفعيل", ShadowToast.getTextOfLatestToast());
        // Unchecking must both stop the service and unregister the receiver.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, unlockReceivers());

        // Checking again registers anew, and destroying the activity unregisters the receiver even
        // though the box stays checked.
        box.performClick();
        assertEquals(1, unlockReceivers());
        controller.destroy();
        assertEquals(0, unlockReceivers());
    }

    @Test
    public void unlockCountsAndPlaysChosenSoundOnlyWithSecureKeyguard() {
        open().findViewById(R.id.checkyes).performClick();
        ShadowKeyguardManager keyguard = shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
        SharedPreferences show = app.getSharedPreferences("show", Context.MODE_PRIVATE);

        // Without a secure keyguard an unlock is ignored: nothing is counted and nothing is
        // played.
        unlock();
        assertEquals(0, show.getInt("shownumber", 0));
        assertFalse(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.type_1));

        keyguard.setIsKeyguardSecure(true);
        // With a secure keyguard and no saved sound choice, an unlock increments shownumber and
        // plays type_1 through the activity's static soundPool.
        unlock();
        assertEquals(1, show.getInt("shownumber", 0));
        assertTrue(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.type_1));

        app.getSharedPreferences("soundselect", Context.MODE_PRIVATE).edit().putInt("soundname", 5).commit();
        app.getSharedPreferences("soundvlume", Context.MODE_PRIVATE).edit().putInt("sound", 40).commit();
        // Sound 5 plays through the receiver's own mediaPlayer field instead of the soundPool. The
        // saved volume of 40 becomes 40 / 100 = 0.4 on the left channel.
        unlock();
        assertEquals(2, show.getInt("shownumber", 0));
        // get(0) relies on the unlock receiver being the only one registered.
        Object receiver = shadowOf(app).getRegisteredReceivers().get(0).broadcastReceiver;
        MediaPlayer player = ReflectionHelpers.getField(receiver, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
    }

    @Test
    public void backAsksForRatingUntilRated() {
        SharedPreferences rate = app.getSharedPreferences("saverate", Context.MODE_PRIVATE);
        MainActivity activity = open();
        // Back shows the rating dialog instead of finishing. Pressing no finishes the screen
        // without saving a rating.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(0, rate.getInt("ratevalue", 0));

        activity = open();
        activity.onBackPressed();
        // Pressing yes stores ratevalue 1 and opens the store page through the market scheme.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rate.getInt("ratevalue", 0));
        assertEquals("market://details?id=com.ralvirio.salyonmohamed", nextOpenedLink());

        Dialog rated = ShadowDialog.getLatestDialog();
        activity = open();
        // Once rated, back finishes at once. The latest dialog is still the earlier one, which
        // shows no new dialog was built.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertSame(rated, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateButtonOpensMarketOrElseWebPage() {
        MainActivity activity = open();
        button(activity, "تقييم التطبيق").performClick();
        // By default Robolectric lets any intent start, so the market link is used.
        assertEquals("market://details?id=com.ralvirio.salyonmohamed", nextOpenedLink());

        String web = "https://play.google.com/store/apps/details?id=com.ralvirio.salyonmohamed";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, only intents that resolve can start. Only the web URL has a
        // resolver here, so the button falls back to the web page.
        shadowOf(app).checkActivities(true);
        button(activity, "تقييم التطبيق").performClick();
        assertEquals(web, nextOpenedLink());
    }

    @Test
    public void shareButtonOffersStoreLinkAsPlainText() {
        button(open(), "مشاركة التطبيق").performClick();
        // The share button launches a chooser that wraps the actual plain-text share intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralvirio.salyonmohamed", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void promoDialogOpensOtherAppOrClosesScreen() {
        MainActivity activity = open();
        button(activity, "تطبيق تكرار").performClick();
        // Pressing yes opens the store page of the other app and leaves this screen open.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.salyonmohamed", nextOpenedLink());
        assertFalse(activity.isFinishing());

        button(activity, "تطبيق تكرار").performClick();
        // Pressing no closes this screen.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
