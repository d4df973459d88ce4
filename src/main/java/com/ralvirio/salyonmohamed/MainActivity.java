/*
 * Main screen where the user turns an unlock reminder on or off, picks one of five sounds, sees
 * how often the reminder has fired, and reaches the rating and sharing actions. onCreate sets up
 * OneSignal and five MediaPlayers for previews. It also builds a static SoundPool holding four of
 * the sounds, then restores the checkbox from the "check" preferences. Checking the box registers
 * a PhoneUnlockedReceiver and starts ForegroundService. That receiver reads the static pool and
 * sound IDs built here, reads the "soundselect" choice written by the popup menu, and raises the
 * "shownumber" count this screen displays. Back presses go through a rating dialog until the
 * "saverate" flag is set.
 */
package com.ralvirio.salyonmohamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.onesignal.OneSignal;

public class MainActivity extends AppCompatActivity {

    /**
     * App ID handed to OneSignal.setAppId during onCreate.
     */
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    CheckBox yesActivate;
    AlertDialog alertDialograte;
    TextView showNumber;
    /**
     * Static so PhoneUnlockedReceiver can play from it without holding this activity; each
     * onCreate replaces it, so the receiver plays from whichever pool the latest onCreate built.
     */
    public static SoundPool soundPool;
    /**
     * IDs returned by soundPool.load for type_1 to type_4; type_5 has no pool entry, so the
     * receiver plays it through its own MediaPlayer instead.
     */
    public static int sound1, sound2, sound3, sound4;
    LinearLayout musicList;
    /**
     * Preview players, one per raw sound type_1 to type_5, driven by the popup menu handler.
     */
    MediaPlayer mp1, mp2, mp3, mp4, mp5;
    /**
     * Receiver registered while the box is checked; null when none is registered, which
     * unregisterUnlockReceiver relies on.
     */
    PhoneUnlockedReceiver phoneUnlockedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Forces the light theme whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        yesActivate = findViewById(R.id.checkyes);
        showNumber = findViewById(R.id.showNumber);
        musicList = findViewById(R.id.musicType);

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        mp1 = MediaPlayer.create(this, R.raw.type_1);
        mp2 = MediaPlayer.create(this, R.raw.type_2);
        mp3 = MediaPlayer.create(this, R.raw.type_3);
        mp4 = MediaPlayer.create(this, R.raw.type_4);
        mp5 = MediaPlayer.create(this, R.raw.type_5);
        // Each preview player frees its native resources as soon as its clip finishes.
        mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp5.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

        // SoundPool.Builder and AudioAttributes need API 21. Older devices use the deprecated
        // constructor on STREAM_MUSIC. Both allow up to 10 streams at the same time. A pool left by
        // an earlier instance of this screen is released first.
        if (soundPool != null) {
            soundPool.release();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(attributes).build();
        } else {
            //noinspection deprecation
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }

        // load returns an ID at once and decodes in the background, so a play call made before
        // decoding finishes produces no sound.
        sound1 = soundPool.load(this, R.raw.type_1, 1);
        sound2 = soundPool.load(this, R.raw.type_2, 1);
        sound3 = soundPool.load(this, R.raw.type_3, 1);
        sound4 = soundPool.load(this, R.raw.type_4, 1);

        //Set_Check_Method
        SharedPreferences savestatus = getSharedPreferences("check", Context.MODE_PRIVATE);
        // Defaults to false, so on first launch the box starts unchecked.
        boolean status_saved = savestatus.getBoolean("checkForMe", false);
        // The state is restored before the listener below is attached, so this setChecked neither
        // registers a receiver nor starts the service.
        if (status_saved) {
            yesActivate.setChecked(true);
        } else {
            yesActivate.setChecked(false);
        }

        //Activate_Application
        yesActivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking saves true, registers a PhoneUnlockedReceiver for ACTION_USER_PRESENT
                // (sent when the user gets past the lock screen) on this activity's context, and
                // starts ForegroundService.
                if (isChecked) {
                    SharedPreferences saveSwitchState = getSharedPreferences("check", MODE_PRIVATE);
                    SharedPreferences.Editor savestate = saveSwitchState.edit();
                    savestate.putBoolean("checkForMe", true);
                    savestate.apply();
                    // A fresh receiver object is created on every check.
                    phoneUnlockedReceiver = new PhoneUnlockedReceiver();
                    // Registered on the activity's own context, so the receiver only lives as long
                    // as this activity; onDestroy unregisters it.
                    registerReceiver(phoneUnlockedReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
                    Intent serviceintent = new Intent(MainActivity.this, ForegroundService.class);
                    startService(serviceintent);
                } else {
                    // Unchecking saves false, unregisters the receiver, shows a confirmation
                    // toast and stops ForegroundService.
                    SharedPreferences saveSwitchState = getSharedPreferences("check", MODE_PRIVATE);
                    SharedPreferences.Editor savedata = saveSwitchState.edit();
                    savedata.putBoolean("checkForMe", false);
                    savedata.apply();
                    // Does nothing when no receiver is held, for example when the box was restored
                    // as checked and then unchecked without a register in this instance.
                    unregisterUnlockReceiver();
                    Toast.makeText(MainActivity.this, "تم إلغاء التفعيل", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, ForegroundService.class);
                    stopService(intent );
                }
            }
        });

        //SHOW HOW MANY TIMES SHOWN BEFORE..
        SharedPreferences showSavedata = getSharedPreferences("show", Context.MODE_PRIVATE);
        // The count is written by PhoneUnlockedReceiver on each secure unlock; it is read only
        // here, so the number refreshes only when the screen is created. It defaults to 0.
        int savedata = showSavedata.getInt("shownumber", 0);
        // Concatenating with "" turns the int into a String; setText(int) would treat the number
        // as a string resource ID instead.
        showNumber.setText("" + savedata);

        //CHOOSE_AUDIO
        musicList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(MainActivity.this, musicList);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.musiclist, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case stores its number 1 to 5 under "soundselect"/"soundname" for
                        // the receiver. It then stops and resets any other preview that is playing
                        // and toggles its own player. For example, choosing two while one plays
                        // stops and resets mp1, recreates and starts mp2, and saves 2.
                        switch (item.getItemId()) {
                            case R.id.one:
                                SharedPreferences savename = getSharedPreferences("soundselect", Context.MODE_PRIVATE);
                                SharedPreferences.Editor saveNameSound = savename.edit();
                                saveNameSound.putInt("soundname", 1);
                                saveNameSound.apply();
                                saveNameSound.commit();
                                if (mp3.isPlaying()) {
                                    mp3.stop();
                                    mp3.reset();
                                }
                                if (mp2.isPlaying()) {
                                    mp2.stop();
                                    mp2.reset();
                                }
                                if (mp4.isPlaying()) {
                                    mp4.stop();
                                    mp4.reset();
                                }
                                if (mp5.isPlaying()) {
                                    mp5.stop();
                                    mp5.reset();
                                }
                                // Toggle: picking the same item while its clip is playing stops it
                                // instead of restarting it.
                                if (mp1.isPlaying()) {
                                    mp1.stop();
                                    mp1.reset();
                                } else {
                                    // Releasing and recreating gives a prepared player, since a
                                    // stopped or reset player cannot start again without being
                                    // prepared; the clip therefore always plays from the
                                    // beginning.
                                    mp1.release();
                                    mp1 = MediaPlayer.create(MainActivity.this, R.raw.type_1);
                                    mp1.start();
                                }
                                mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                            mediaPlayer.reset();
                                            mediaPlayer.release();
                                        }
                                    }
                                });

                                break;

                            // Same steps as case one, storing 2 and toggling mp2.
                            case R.id.two:
                                savename = getSharedPreferences("soundselect", Context.MODE_PRIVATE);
                                saveNameSound = savename.edit();
                                saveNameSound.putInt("soundname", 2);
                                saveNameSound.apply();
                                saveNameSound.commit();
                                if (mp1.isPlaying()) {
                                    mp1.stop();
                                    mp1.reset();
                                }
                                if (mp3.isPlaying()) {
                                    mp3.stop();
                                    mp3.reset();
                                }
                                if (mp4.isPlaying()) {
                                    mp4.stop();
                                    mp4.reset();
                                }
                                if (mp5.isPlaying()) {
                                    mp5.stop();
                                    mp5.reset();
                                }
                                if (mp2.isPlaying()) {
                                    mp2.stop();
                                    mp2.reset();
                                } else {
                                    mp2.release();
                                    mp2 = MediaPlayer.create(MainActivity.this, R.raw.type_2);
                                    mp2.start();
                                }
                                mp2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                            mediaPlayer.reset();
                                            mediaPlayer.release();
                                        }
                                    }
                                });
                                break;

                            // Same steps as case one, storing 3 and toggling mp3.
                            case R.id.three:
                                savename = getSharedPreferences("soundselect", Context.MODE_PRIVATE);
                                saveNameSound = savename.edit();
                                saveNameSound.putInt("soundname", 3);
                                saveNameSound.apply();
                                saveNameSound.commit();
                                if (mp1.isPlaying()) {
                                    mp1.stop();
                                    mp1.reset();
                                }
                                if (mp2.isPlaying()) {
                                    mp2.stop();
                                    mp2.reset();
                                }
                                if (mp4.isPlaying()) {
                                    mp4.stop();
                                    mp4.reset();
                                }
                                if (mp5.isPlaying()) {
                                    mp5.stop();
                                    mp5.reset();
                                }
                                if (mp3.isPlaying()) {
                                    mp3.stop();
                                    mp3.reset();
                                } else {
                                    mp3.release();
                                    mp3 = MediaPlayer.create(MainActivity.this, R.raw.type_3);
                                    mp3.start();
                                }
                                mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                            mediaPlayer.reset();
                                            mediaPlayer.release();
                                        }
                                    }
                                });
                                break;

                            // Same steps as case one, storing 4 and toggling mp4.
                            case R.id.four:
                                savename = getSharedPreferences("soundselect", Context.MODE_PRIVATE);
                                saveNameSound = savename.edit();
                                saveNameSound.putInt("soundname", 4);
                                saveNameSound.apply();
                                saveNameSound.commit();
                                if (mp1.isPlaying()) {
                                    mp1.stop();
                                    mp1.reset();
                                }
                                if (mp2.isPlaying()) {
                                    mp2.stop();
                                    mp2.reset();
                                }
                                if (mp3.isPlaying()) {
                                    mp3.stop();
                                    mp3.reset();
                                }
                                if (mp5.isPlaying()) {
                                    mp5.stop();
                                    mp5.reset();
                                }
                                if (mp4.isPlaying()) {
                                    mp4.stop();
                                    mp4.reset();
                                } else {
                                    mp4.release();
                                    mp4 = MediaPlayer.create(MainActivity.this, R.raw.type_4);
                                    mp4.start();
                                }
                                mp4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                            mediaPlayer.reset();
                                            mediaPlayer.release();
                                        }
                                    }
                                });
                                break;

                            // Same steps as case one, storing 5 and toggling mp5; the receiver
                            // plays this choice through a MediaPlayer rather than the SoundPool.
                            case R.id.five:
                                savename = getSharedPreferences("soundselect", Context.MODE_PRIVATE);
                                saveNameSound = savename.edit();
                                saveNameSound.putInt("soundname", 5);
                                saveNameSound.apply();
                                saveNameSound.commit();
                                if (mp1.isPlaying()) {
                                    mp1.stop();
                                    mp1.reset();
                                }
                                if (mp2.isPlaying()) {
                                    mp2.stop();
                                    mp2.reset();
                                }
                                if (mp3.isPlaying()) {
                                    mp3.stop();
                                    mp3.reset();
                                }
                                if (mp4.isPlaying()) {
                                    mp4.stop();
                                    mp4.reset();
                                }
                                if (mp5.isPlaying()) {
                                    mp5.stop();
                                    mp5.reset();
                                } else {
                                    mp5.release();
                                    mp5 = MediaPlayer.create(MainActivity.this, R.raw.type_5);
                                    mp5.start();
                                }
                                mp5.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                            mediaPlayer.reset();
                                            mediaPlayer.release();
                                        }
                                    }
                                });
                                break;

                        }
                        // Returning true marks every menu click as handled.
                        return true;
                    }
                });

                //displaying the popup
                popup.show();

            }
        });

    }


    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the context it
        // was registered on; after this, unlocks no longer reach it.
        unregisterUnlockReceiver();
        super.onDestroy();
    }

    /**
     * The null check prevents unregistering a receiver that was never registered, and clearing the
     * field makes a second call harmless, as when the box is unchecked and the activity is later
     * destroyed.
     */
    private void unregisterUnlockReceiver() {
        if (phoneUnlockedReceiver != null) {
            unregisterReceiver(phoneUnlockedReceiver);
            phoneUnlockedReceiver = null;
        }
    }


    /**
     * The screen does not simply close on back. While "ratevalue" is 0 it shows the rating dialog,
     * and that dialog's later button is what finishes the activity. Once the rate button has
     * stored 1, back finishes directly.
     */
    @Override
    public void onBackPressed() {

        //RATE MESSAGE
        SharedPreferences statusRateSaved = getSharedPreferences("saverate", Context.MODE_PRIVATE);
        int statusRate = statusRateSaved.getInt("ratevalue", 0);

        if (statusRate == 0) {
            rate_method();
        } else {
            finish(); // finish activity
        }
    }


    /**
     * Has the public void (View) shape that a layout's android:onClick attribute needs.
     */
    public void rateApp(View view) {
        try {
            // The market: scheme opens the store app; if no activity handles it,
            // ActivityNotFoundException sends the user to the same listing through the https URL
            // instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);// after run this line view google play application with your app
            startActivity(intent);// this fires that intent
        } catch (ActivityNotFoundException e) {
            // if your app does't link to google play application..this method can show web
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());// this here is webUrl
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);//after run this line intent start any browser from Mobile
            startActivity(intent);// this fires that intent
        }
    }


    public void shareApp(View view) {
        // Sends the store link for this package as plain text, and createChooser shows the app
        // picker on every share rather than using a saved default.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "تطبيق صلى على النبى");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "مشاركة بواسطة"));
    }

    /**
     * Checks the flag again itself, so calling it after rating has no effect. setCancelable(false)
     * means back or an outside tap cannot dismiss the dialog; the user must press one of the two
     * buttons.
     */
    public void rate_method() {

        SharedPreferences statusRateSaved = getSharedPreferences("saverate", Context.MODE_PRIVATE);
        int statusRate = statusRateSaved.getInt("ratevalue", 0);
        if (statusRate == 0) {
            alertDialograte = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.star_me)
                    .setTitle("تقييم التطبيق")
                    .setCancelable(false)
                    .setMessage("نتمني أن تقدر المجهود المبذول في عمل هذا التطبيق وتقوم بتقييمه علي متجر جوجل بلاي؛ لأن هذا يحفزنا علي انتاج الكثير من التطبيقات، ويجعلك أول من يصل إليها بسهوله")
                    .setPositiveButton(
                            "تقييم الآن",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // commit writes the flag synchronously before the store is
                                    // launched, so the dialog is not offered again even if the
                                    // user never returns to this screen.
                                    SharedPreferences sp = getSharedPreferences("saverate", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor ratevalue = sp.edit();
                                    ratevalue.putInt("ratevalue", 1);
                                    ratevalue.commit();
                                    try {
                                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());// this here is webUrl
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);//after run this line intent start any browser from Mobile
                                        startActivity(intent);// this fires that intent
                                    }
                                    // After rating the activity stays open, unlike the later
                                    // button, which finishes it.
                                    alertDialograte.dismiss();

                                }
                            }
                    )
                    .setNegativeButton(
                            "ربما لاحقاً",
                            new DialogInterface.OnClickListener() {
                                // The flag stays 0 here, so the next back press shows the dialog
                                // again.
                                public void onClick(DialogInterface dialog, int id) {
                                    alertDialograte.dismiss();
                                    finish();
                                }
                            }
                    ).show();
        }


    }

    /**
     * Promotes a different package, so its store links use a fixed package name instead of
     * getPackageName. The dialog reuses the alertDialograte field and never touches the "saverate"
     * flag. Its later button finishes this activity.
     */
    public void go_newMohamed(View view) {

        alertDialograte = new AlertDialog.Builder(this)
                .setIcon(R.drawable.mohamed)
                .setTitle("تطبيق تكرار الصلاة علي النبي")
                .setCancelable(false)
                .setMessage("إذا كنت تريد تطبيق لتكرار التذكير بالصلاة علي النبي بعد عدد دقائق معينه وليس عند فتح الهاتف فقط، قم بتنزيل هذا التطبيق  ")
                .setPositiveButton(
                        "تنزيل الآن",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id
                            ) {
                                try {
                                    // Same market: then https fallback as rateApp, but aimed at
                                    // the fixed package name.
                                    Uri uri = Uri.parse("market://details?id=com.example.salyonmohamed");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (
                                        ActivityNotFoundException e) {
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.salyonmohamed");// this here is webUrl
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);//after run this line intent start any browser from Mobile
                                    startActivity(intent);// this fires that intent
                                }
                                alertDialograte.dismiss();

                            }
                        }).setNegativeButton(
                        "ربما لاحقاً",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialograte.dismiss();
                                finish();
                            }
                        }
                ).show();


    }
}
