/*
 * Lets Java components observe what the Qt activity receives: each callback first runs the
 * QtActivity behaviour, then hands the same arguments to every registered handler in the order
 * they were added.
 */
package de.cyrobex.Mobile;

import android.content.Intent;

import org.qtproject.qt5.android.bindings.QtActivity;

import java.util.ArrayList;

/**
 * The app's launcher activity. Forwards activity results, new intents and permission results to
 * every ApeIntentHandler registered with it.
 */
public class ApeActivity extends QtActivity
{
    /**
     * Nothing removes a handler once added, and a handler registered twice is called twice per
     * callback.
     */
    private final ArrayList<ApeIntentHandler> m_handlers = new ArrayList<ApeIntentHandler>();

    public void register(ApeIntentHandler handler)
    {
        m_handlers.add(handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        for ( ApeIntentHandler handler : m_handlers )
        {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the intent that
        // first launched the activity.
        setIntent(intent);

        for ( ApeIntentHandler handler : m_handlers )
        {
            handler.onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for ( ApeIntentHandler handler : m_handlers )
        {
            handler.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
