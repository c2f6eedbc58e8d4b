/*
 * Checks, requests and asks for rationale about Android runtime permissions for the calling
 * activity. Callers name a permission by its short form, and permissionString adds the
 * android.permission. prefix.
 */
package de.cyrobex.Mobile;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AndroidPermission
{
    private Activity m_qtActivity;
    private long m_handler;

    AndroidPermission(Activity qtActivity, long handler)
    {
        m_qtActivity = qtActivity;
        m_handler = handler;
    }

    /**
     * For example, "CAMERA" becomes "android.permission.CAMERA".
     */
    private String permissionString(String permission)
    {
        return "android.permission." + permission;
    }

    public boolean granted(String permission)
    {
        int check = ContextCompat.checkSelfPermission(m_qtActivity, permissionString(permission));

        if ( check == PackageManager.PERMISSION_GRANTED )
            return true;

        return false;
    }

    /**
     * The hash argument is used as the request code, which comes back with the result so the
     * caller can match it.
     */
    public void requestPermission(String permission, int hash)
    {
        ActivityCompat.requestPermissions(m_qtActivity, new String[]{permissionString(permission)}, hash);
    }

    public boolean shouldShowRationale(String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(m_qtActivity, permissionString(permission));
    }
}
