/*
 * Checks AndroidPermission, which takes short permission names and adds the "android.permission."
 * prefix. granted reads the app's grant state, and requestPermission asks the activity with the
 * caller's request code. The result comes back through activity.onRequestPermissionsResult to the
 * ApeIntentHandler. shouldShowRationale follows the package manager's rationale flag.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidPermissionTest
{
    @Test
    public void grantedRequestAndRationale()
    {
        ApeActivity activity = Robolectric.buildActivity(ApeActivity.class).setup().get();
        // The request below uses its own code, 77, not this 1.
        AndroidPermission permission = new AndroidPermission(activity, 1);
        final List<String> results = new ArrayList<>();
        // Records each result as "<code> <first permission> <first grant>"; PERMISSION_GRANTED is
        // 0, hence "... 0".
        new ApeIntentHandler(activity) {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {}
            public void onNewIntent(Intent intent) {}
            public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
            {
                results.add(requestCode + " " + permissions[0] + " " + grantResults[0]);
            }
        };

        assertFalse(permission.granted("CAMERA"));
        // Only the full name is granted; granted("CAMERA") turning true shows the prefix is added.
        Shadows.shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        assertTrue(permission.granted("CAMERA"));

        permission.requestPermission("RECORD_AUDIO", 77);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.RECORD_AUDIO"}, request.requestedPermissions);
        assertEquals(77, request.requestCode);
        // Feeding the recorded request back into the activity forwards it to the handler above.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[77 android.permission.RECORD_AUDIO 0]", results.toString());

        assertFalse(permission.shouldShowRationale("RECORD_AUDIO"));
        Shadows.shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO", true);
        assertTrue(permission.shouldShowRationale("RECORD_AUDIO"));
    }
}
