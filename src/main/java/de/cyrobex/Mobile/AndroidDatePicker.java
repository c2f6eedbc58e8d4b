/*
 * Shows native date and time picker dialogs and reports the outcome to native code through the
 * static dateSet, timeSet and rejected methods. Each of those callbacks receives the handle given
 * at construction. The show methods can be called from any thread because all dialog work is
 * posted with runOnUiThread, which also confines the two dialog fields to the UI thread. The hide
 * methods dismiss the most recently shown dialog of their kind and drop the reference to it.
 */
package de.cyrobex.Mobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

public class AndroidDatePicker {

    private DatePickerDialog m_datePicker;
    private TimePickerDialog m_timePicker;
    /**
     * Passed unchanged as the first argument of every native callback.
     */
    long m_handler;
    Activity m_qtActivity;

    public AndroidDatePicker(long handler, Activity qtActivity) {
        m_handler = handler;
        m_qtActivity = qtActivity;
    }

    /**
     * month is 1-based, as the callback also reports it; minDate and maxDate are milliseconds
     * since the epoch, with 0 or less meaning no bound. initialText must be non-null.
     */
    public void showDatePicker(final String initialText,final int year,final int month,final int day, final long minDate, final long maxDate) {
        m_qtActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    m_datePicker = new DatePickerDialog(m_qtActivity,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view, int year, int month, int day) {
                                    // Converts back to 1-based: picking March gives month 2 here
                                    // and 3 to dateSet.
                                    dateSet(m_handler, year, month + 1, day);
                                }
                            },
                            year,
                            month -1, // m_datePicker needs 0 based month data
                            day);

                } catch(Exception e) {
                    System.out.println("Exception while creating date picker");
                    e.printStackTrace(System.out);
                    return;
                }

                m_datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface p_dialog) {
                        rejected(m_handler);
                    }
                });
                m_datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface p_dialog) {
                        rejected(m_handler);
                    }
                });

                // The title is replaced only when initialText has text.
                if(!initialText.isEmpty()) {
                    m_datePicker.setTitle(initialText);
                }
                DatePicker datePicker = m_datePicker.getDatePicker();
                // A failure while setting the bounds is printed, and the dialog is still shown
                // with whatever bounds took effect.
                try {
                    if(minDate > 0) {
                        datePicker.setMinDate(minDate);
                    }
                    if(maxDate > 0) {
                        datePicker.setMaxDate(maxDate);
                    }
                } catch(Exception e) {
                    e.printStackTrace(System.out);
                }
                m_datePicker.show();
            }
        });
    }

    /**
     * With no picker shown, this does nothing.
     */
    public void hideDatePicker() {
        m_qtActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_datePicker != null) {
                    // Dismissed without its dismiss listener, so no rejected callback is sent.
                    m_datePicker.setOnDismissListener(null);
                    m_datePicker.dismiss();
                    // Clearing the reference makes a later hide do nothing instead of dismissing
                    // the same dialog again.
                    m_datePicker = null;
                }
            }
        });
    }

    /**
     * hour is passed straight to the dialog, which expects 0 to 23 in both 12- and 24-hour views.
     */
    public void showTimePicker(final String initialText, final int hour, final int minute, final boolean is24HourView) {
        m_qtActivity.runOnUiThread(new Runnable() {
            public void run() {
                m_timePicker = new TimePickerDialog(m_qtActivity,
                        new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int selectedMinute) {
                                // hourOfDay arrives in 0 to 23 regardless of is24HourView, so 3 PM
                                // arrives as 15.
                                timeSet(m_handler, hourOfDay, selectedMinute);
                            }
                        },
                        hour,
                        minute,
                        is24HourView);

                m_timePicker.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    public void onCancel(DialogInterface p_dialog) {
                        rejected(m_handler);
                    }
                });
                m_timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface p_dialog) {
                        rejected(m_handler);
                    }
                });

                if(!initialText.isEmpty()) {
                    m_timePicker.setTitle(initialText);
                }
                m_timePicker.show();
            }
        });
    }

    public void hideTimePicker() {
        m_qtActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_timePicker != null) {
                    // As with the date picker, the listener is cleared first so that hiding sends
                    // no rejected callback.
                    m_timePicker.setOnDismissListener(null);
                    m_timePicker.dismiss();
                    m_timePicker = null;
                }
            }
        });
    }

    /**
     * These are implemented in native code, and each receives m_handler as handle.
     */
    public static native void dateSet(long handle, int year, int month, int day);
    public static native void timeSet(long handle, int hour, int minute);
    public static native void rejected(long handle);
}

// Local Variables:
// indent-tabs-mode: nil
// tab-width: 4
// c-basic-offset: 4
// End:
