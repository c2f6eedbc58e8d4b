/*
 * Reads three system accessibility settings for an Activity: animation scale, high-contrast text
 * and font scale. Each reading falls back to a default when the value is unavailable.
 */
package de.cyrobex.Mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

public class AndroidAccessibility {

    public static float animationScale(final Activity qtActivity) {

        // From API 17 the transition scale is read from Settings.Global, and an unset value yields
        // the 1.0 default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getFloat(qtActivity.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f);
        } else {
            return Settings.System.getFloat(qtActivity.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f);

        }
    }

    public static boolean contrastText(final Activity qtActivity) {

        final AccessibilityManager nativeService = (AccessibilityManager)qtActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Any failure returns false, such as an absent method, a null service, or a null result
        // failing to unbox.
        try {
            // Looked up reflectively since the method is not part of the public SDK
            Method nativeMethod = AccessibilityManager.class.getMethod("isHighTextContrastEnabled");
            return ((Boolean)nativeMethod.invoke(nativeService)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    public static float fontScale(final Activity qtActivity) {
        // Returns 1.0 when unset; 1.15 would mean text 15 percent larger.
        return Settings.System.getFloat(qtActivity.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
    }
}

// Local Variables:
// indent-tabs-mode: nil
// tab-width: 4
// c-basic-offset: 4
// End:
