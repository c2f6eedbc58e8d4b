/*
 * Shows an alert dialog on the UI thread and reports the user's choice to native code through four
 * static native methods. Each native method receives the m_handler value the box was built with. A
 * button appears only when its label is non-null and non-empty. Cancelling by other means goes to
 * canceled. show returns at once, and the answer arrives later through one of these callbacks.
 */
package de.cyrobex.Mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;

public class AndroidMessageBox
{
    Activity m_qtActivity;
    /**
     * Opaque value from the caller, passed back unchanged to every native callback. The native
     * methods are static, so this value is the only thing linking an answer to its box.
     */
    long m_handler;

    public AndroidMessageBox(Activity qtActivity, long handler)
    {
        m_handler = handler;
        m_qtActivity = qtActivity;
    }

    /**
     * The parameters are final because the anonymous Runnable captures them. All dialog work
     * happens inside that Runnable, on the UI thread.
     */
    public void show(final String title, final String text, final String rejectText, final String acceptText, final String additionText, final boolean cancelable)
    {
        m_qtActivity.runOnUiThread(new Runnable() {
            public void run() {
                int version = Build.VERSION.SDK_INT;

                AlertDialog.Builder builder;

                // API 21+
                if ( version >= Build.VERSION_CODES.LOLLIPOP )
                {
                    // From API 21 on, the dialog uses the Material alert theme. Older versions use
                    // the builder's default theme.
                    builder = new AlertDialog.Builder(m_qtActivity, android.R.style.Theme_Material_Dialog_Alert);
                }
                else
                {
                    builder = new AlertDialog.Builder(m_qtActivity);
                }

                // When cancelable is false, the back key and touches outside the dialog do not
                // cancel it, so only a button can close it.
                builder.setCancelable(cancelable);

                // A null title leaves the dialog without a title, but the message is always set.
                if ( title != null )
                {
                    builder.setTitle(title);
                }

                builder.setMessage(text);

                // A null or empty label leaves the button out, so its callback can never fire. For
                // example, rejectText "" with acceptText "OK" gives one button, which calls
                // accepted.
                if ( rejectText != null && !rejectText.isEmpty() )
                {
                    builder.setNegativeButton(rejectText, new DialogInterface.OnClickListener()
                    {
                        public void onClick(
                                DialogInterface dialog,
                                int which)
                        {
                            rejected(m_handler);
                        }
                    });
                }

                if ( acceptText != null && !acceptText.isEmpty() )
                {
                    builder.setPositiveButton(acceptText, new DialogInterface.OnClickListener()
                    {
                        public void onClick(
                                DialogInterface dialog,
                                int which)
                        {
                            accepted(m_handler);
                        }
                    });
                }

                if ( additionText != null && !additionText.isEmpty() )
                {
                builder.setNeutralButton(additionText, new DialogInterface.OnClickListener()
                {
                        public void onClick(
                                DialogInterface dialog,
                                int which)
                        {
                            additional(m_handler);
                        }
                    });
                }

                // Fires only when the dialog is cancelled rather than closed by a button. Each
                // button reports through its own callback instead.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        canceled(m_handler);
                    }
                });

                AlertDialog alert = builder.create();
                // If show throws, the error is printed and the method returns. No native callback
                // is then called and the layout step is skipped.
                try
                {
                    alert.show();
                } catch ( Exception e )
                {
                    System.out.println("Exception showing alert dialog");
                    e.printStackTrace(System.out);
                    return;
                }

                // This runs after show because the buttons exist only once the dialog is shown.
                // The neutral button's parent panel is turned vertical and right-aligned so that
                // three buttons stack. Any failure, such as a ClassCastException if the parent is
                // not a LinearLayout, is ignored and leaves the default layout.
                if ( additionText != null && !additionText.isEmpty() )
                {
                    // Fix button layout for additional button
                    if ( version >= Build.VERSION_CODES.LOLLIPOP )
                    {
                        try
                        {
                            LinearLayout buttonPanelLayout = (LinearLayout)alert.getButton(DialogInterface.BUTTON_NEUTRAL).getParent();
                            buttonPanelLayout.setOrientation(LinearLayout.VERTICAL);
                            buttonPanelLayout.setHorizontalGravity(Gravity.RIGHT);
                        }
                        catch ( Exception e )
                        {
                        }
                    }
                }
            }
        });
    }

    /**
     * These methods are declared native, and the Java side passes them only the handler value.
     */
    public static native void additional(long handler);
    public static native void accepted(long handler);
    public static native void rejected(long handler);
    public static native void canceled(long handler);
}
