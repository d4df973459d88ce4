/*
 * Builds MainActivity to its resumed state, renders its window into a bitmap, saves that as a PNG
 * and prints the title, the reminder box state and the counter. NATIVE graphics mode is what lets
 * draw produce real pixels. The media provider must be set before the activity is built.
 */
package com.ralvirio.salyonmohamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/**
 * The start, with Robolectric as the Android host: opens MainActivity as the system does, draws
 * its window into target/main-screen.png and prints what the screen shows. It runs only through
 * its own command, mvn test -Dtest=StartMainScreen, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainScreen {

    @Test
    public void start() throws Exception {
        // The host's part: Robolectric's MediaPlayer.create returns null for an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // createBitmap needs a nonzero width and height, so this relies on setup() having laid out
        // the window.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The target directory must already exist relative to the working directory, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CheckBox reminders = activity.findViewById(R.id.checkyes);
        // The title comes from the support action bar, which the activity's theme must supply, or
        // this call throws on null.
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Reminders on unlock: " + (reminders.isChecked() ? "on" : "off"));
        System.out.println("Reminders so far: " + ((TextView) activity.findViewById(R.id.showNumber)).getText());
        System.out.println("Screen drawn into target/main-screen.png");
    }
}
