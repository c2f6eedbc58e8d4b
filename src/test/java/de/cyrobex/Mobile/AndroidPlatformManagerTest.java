/*
 * Checks AndroidPlatformManager's static helpers against the shadowed services of an ApeActivity.
 * These cover app identity, vibration, ringer mode, volume, power saving, window flags, status bar
 * color and height, and task description. Toasts, the app settings screen and killing the process
 * are covered too. The volume helper returns the stream volume as a fraction of its maximum.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformManagerTest
{
    /**
     * JUnit creates a new test object for each test, so every test gets its own activity.
     */
    private final ApeActivity activity = Robolectric.buildActivity(ApeActivity.class).setup().get();

    @Test
    public void appIdentity()
    {
        // The app id equals the package name, which openAppSettings also uses in its package: URI.
        assertEquals("de.oblatro.mobillife", AndroidPlatformManager.appId(activity));
        assertEquals("4.4.6", AndroidPlatformManager.appVersion(activity));
        assertEquals(312, AndroidPlatformManager.buildNumber(activity));
    }

    @Test
    public void vibrationAndSound()
    {
        ShadowVibrator vibrator = Shadows.shadowOf((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE));
        AndroidPlatformManager.vibrate(activity, 120);
        assertEquals(120, vibrator.getMilliseconds());
        // The pattern is passed on as given, and repeat 1 is the index the pattern repeats from.
        AndroidPlatformManager.vibratePattern(activity, new long[]{0, 50, 100}, 1);
        assertArrayEquals(new long[]{0, 50, 100}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        AndroidPlatformManager.cancelVibrate(activity);
        assertTrue(vibrator.isCancelled());

        AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        AndroidPlatformManager.playTapSound(activity);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, AndroidPlatformManager.ringerMode(activity));
        Shadows.shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // Six of a maximum of 15 gives 6 / 15 = 0.4.
        assertEquals(0.4, AndroidPlatformManager.volume(activity, AudioManager.STREAM_MUSIC), 1e-9);

        AndroidPlatformManager manager = new AndroidPlatformManager(activity);
        assertFalse(manager.powersavingEnabled());
        Shadows.shadowOf((PowerManager)activity.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        assertTrue(manager.powersavingEnabled());
    }

    @Test
    public void windowAndTask()
    {
        AndroidPlatformManager.setKeepScreenOn(activity, true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        AndroidPlatformManager.setKeepScreenOn(activity, false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidPlatformManager.setStatusBarColor(activity, 10, 20, 30);
        assertEquals(Color.rgb(10, 20, 30), activity.getWindow().getStatusBarColor());
        // Turning transparency on returns true and sets FLAG_TRANSLUCENT_STATUS, and turning it
        // off clears the flag again.
        assertTrue(AndroidPlatformManager.setStatusBarTransparent(activity, true));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        AndroidPlatformManager.setStatusBarTransparent(activity, false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertTrue(AndroidPlatformManager.statusBarHeight(activity) > 0);

        AndroidPlatformManager.setTaskDescription(activity, "Plain");
        // The task description is read back from the activity's private mTaskDescription field.
        // The second overload also sets the primary color from the RGB values.
        ActivityManager.TaskDescription description = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals("Plain", description.getLabel());
        AndroidPlatformManager.setTaskDescription(activity, "Coloured", 1, 2, 3);
        description = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals("Coloured", description.getLabel());
        assertEquals(Color.rgb(1, 2, 3), description.getPrimaryColor());
    }

    @Test
    public void toastSettingsAndKill()
    {
        // true selects Toast.LENGTH_LONG.
        AndroidPlatformManager.toast(activity, "Saved", true);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        AndroidPlatformManager.openAppSettings(activity);
        // The settings screen is opened through ACTION_APPLICATION_DETAILS_SETTINGS for this app's
        // own package.
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:de.oblatro.mobillife", settings.getDataString());

        AndroidPlatformManager.killApp(activity);
        // killApp ends the app's own process, which ShadowProcess records by pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
