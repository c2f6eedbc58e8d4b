/*
 * Base class for objects that receive activity results, new intents and permission results from an
 * ApeActivity. The constructors that receive an activity register the handler with it.
 */
package de.cyrobex.Mobile;

import android.app.Activity;
import android.content.Intent;

public abstract class ApeIntentHandler
{
    protected ApeActivity m_activity = null;

    public ApeIntentHandler()
    {
    }

    /**
     * The activity must be an ApeActivity, or the cast throws a ClassCastException. A null
     * activity leaves the handler unregistered.
     */
    public ApeIntentHandler(Activity activity)
    {
        // Cast to apeactivity
        m_activity = (ApeActivity)activity;

        if ( m_activity != null )
        {
            m_activity.register(this);
        }
    }

    public ApeIntentHandler(ApeActivity apeActivity)
    {
        m_activity = apeActivity;

        m_activity.register(this);
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void onNewIntent(Intent intent);
    public abstract void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
