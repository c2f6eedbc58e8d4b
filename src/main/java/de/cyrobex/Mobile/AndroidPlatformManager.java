/*
 * Wraps Android platform queries and settings, such as app identity, vibration, sound, window
 * flags, the status bar, the task description and power state, for the Qt activity. Nearly all
 * methods are static and take the activity as an argument. powersavingEnabled is the only instance
 * method, and it uses the stored activity. The methods that change the window or show a toast post
 * their work with runOnUiThread, so they return before the change is applied. Features that need
 * API 21 return early on older versions.
 */
package de.cyrobex.Mobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class AndroidPlatformManager
{
    private Activity m_qtActivity;

    AndroidPlatformManager(Activity qtActivity)
    {
        m_qtActivity = qtActivity;
    }

    /**
     * Returns the package name of the application context.
     */
    public static String appId(Activity qtActivity)
    {
        return qtActivity.getApplicationContext().getPackageName();
    }

    /**
     * Reads versionName from the package info. Returns "" if the package is not found.
     */
    public static String appVersion(Activity qtActivity)
    {
        try
        {
            return qtActivity.getPackageManager().getPackageInfo(qtActivity.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            System.out.println("Exception getting app version string");
            return "";
        }
    }

    /**
     * Reads the integer versionCode. Returns 0 if the package is not found.
     */
    public static int buildNumber(Activity qtActivity)
    {
        try
        {
            return qtActivity.getPackageManager().getPackageInfo(qtActivity.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            System.out.println("Exception getting app build number");
            return 0;
        }
    }

    public static void cancelVibrate(Activity qtActivity)
    {
        ((Vibrator)qtActivity.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    /**
     * Ends the app's own process at once, without finishing the activity first.
     */
    public static void killApp(Activity qtActivity)
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Opens the system app-details screen for this package, using a URI of the form "package:"
     * followed by the package name.
     */
    public static void openAppSettings(Activity qtActivity)
    {
        Intent settings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settings.addCategory(Intent.CATEGORY_DEFAULT);
        settings.setData(Uri.parse("package:" + qtActivity.getPackageName()));
        qtActivity.startActivity(settings);
    }

    public static void playTapSound(Activity qtActivity)
    {
        ((AudioManager)qtActivity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    /**
     * Returns one of AudioManager's ringer constants: RINGER_MODE_SILENT (0), RINGER_MODE_VIBRATE
     * (1) or RINGER_MODE_NORMAL (2).
     */
    public static int ringerMode(Activity qtActivity)
    {
        return ((AudioManager)qtActivity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the activity's window, from the UI thread.
     */
    public static void setKeepScreenOn(final Activity qtActivity, final boolean keepScreenOn)
    {
        qtActivity.runOnUiThread(new Runnable() {
            public void run() {
                Window window = qtActivity.getWindow();

                if ( keepScreenOn )
                {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else
                {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Below API 21 the method only logs a message and returns. Each component is expected in
     * 0..255, so (255, 0, 0) gives red.
     */
    public static void setStatusBarColor(final Activity qtActivity, final int r, final int g, final int b)
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
        {
            System.out.println("Setting status bar color is only supported on Android 5 and above");
            return;
        }

        qtActivity.runOnUiThread(new Runnable() {
            public void run() {
                Window window = qtActivity.getWindow();

                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS makes the window draw the system bar
                // background, so that setStatusBarColor has a visible effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                {
                    window.setStatusBarColor(Color.rgb(r, g, b));
                }
            }
        });
    }

    /**
     * Returns false below API 21 and changes nothing. A result of true means only that the change
     * was posted. The translucent flags are set or cleared for the status bar and the navigation
     * bar together.
     */
    public static boolean setStatusBarTransparent(final Activity qtActivity, final boolean transparent)
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
        {
            return false;
        }

        qtActivity.runOnUiThread(new Runnable() {
            public void run() {
                Window window = qtActivity.getWindow();

                if ( transparent )
                {
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                    {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    }
                }
                else
                {
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                    {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    }
                }
            }
        });

        return true;
    }

    /**
     * Sets the title shown for this task in the recent-apps screen. Below API 21 the method does
     * nothing.
     */
    public static void setTaskDescription(final Activity qtActivity, final String title)
    {
        // We need at least Android 5.0 for this
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
        {
            return;
        }

        ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(title);
        qtActivity.setTaskDescription(description);
    }

    /**
     * Looks up the platform dimension resource "status_bar_height" and returns its size in pixels.
     * Returns 0 when the resource id is not found.
     */
    public static int statusBarHeight(Activity qtActivity)
    {
        int statusBarHeight = 0;
        int resourceId = qtActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if ( resourceId > 0 )
        {
            statusBarHeight = qtActivity.getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    /**
     * Shows a toast from the UI thread, using LENGTH_LONG when longDuration is true and
     * LENGTH_SHORT otherwise.
     */
    public static void toast(final Activity qtActivity, final String text, final boolean longDuration)
    {
        qtActivity.runOnUiThread(new Runnable() {
            public void run() {
                int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast.makeText(qtActivity, text, duration).show();
            }
        });
    }

    public static void vibrate(Activity qtActivity, long millis)
    {
        ((Vibrator)qtActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
    }

    /**
     * The pattern alternates off and on durations in milliseconds, starting with an initial delay.
     * A repeat of -1 plays it once, and any other value is the index in the pattern from which it
     * repeats.
     */
    public static void vibratePattern(Activity qtActivity, long[] pattern, int repeat)
    {
        ((Vibrator)qtActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, repeat);
    }

    /**
     * Returns the current level divided by the maximum for the given AudioManager stream, as a
     * value from 0.0 to 1.0. For example, level 7 of 15 gives about 0.467.
     */
    public static double volume(Activity qtActivity, int stream)
    {
        AudioManager audioManager = (AudioManager)qtActivity.getSystemService(Context.AUDIO_SERVICE);
        return (double)audioManager.getStreamVolume(stream) / audioManager.getStreamMaxVolume(stream);
    }

    /**
     * Returns false below API 21 without asking the PowerManager.
     */
    public boolean powersavingEnabled()
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
        {
            // After API level 21 we could check for this
            return false;
        }

        PowerManager powerManager = (PowerManager)m_qtActivity.getSystemService(Context.POWER_SERVICE);
        return powerManager.isPowerSaveMode();
    }



    /**
     * Works like the title-only overload but also sets the task's primary color from r, g and b,
     * with no icon.
     */
    public static void setTaskDescription(final Activity qtActivity, final String title, final int r, final int g, final int b)
    {
        // We need at least Android 5.0 for this
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
        {
            return;
        }

        ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(title, null, Color.rgb(r, g, b));
        qtActivity.setTaskDescription(description);
    }
}
