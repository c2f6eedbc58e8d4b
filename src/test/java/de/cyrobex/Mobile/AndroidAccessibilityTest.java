/*
 * Checks that AndroidAccessibility reads the live device settings. The animation scale comes from
 * the global transition animation scale, the font scale from the system font scale, and contrast
 * text from the accessibility manager. Both scales read 1.0 before any setting is written.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidAccessibilityTest
{
    @Test
    public void readsTheDeviceSettings()
    {
        Activity activity = Robolectric.buildActivity(ApeActivity.class).setup().get();
        assertEquals(1.0f, AndroidAccessibility.animationScale(activity), 0f);
        assertEquals(1.0f, AndroidAccessibility.fontScale(activity), 0f);

        Settings.Global.putFloat(activity.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 0.5f);
        Settings.System.putFloat(activity.getContentResolver(), Settings.System.FONT_SCALE, 1.3f);
        assertEquals(0.5f, AndroidAccessibility.animationScale(activity), 0f);
        assertEquals(1.3f, AndroidAccessibility.fontScale(activity), 0f);
        assertFalse(AndroidAccessibility.contrastText(activity));
        // Sets the accessibility manager's private high-text-contrast flag by reflection, after
        // which contrastText reports true.
        ReflectionHelpers.setField(activity.getSystemService(Context.ACCESSIBILITY_SERVICE), "mIsHighTextContrastEnabled", true);
        assertTrue(AndroidAccessibility.contrastText(activity));
    }
}
