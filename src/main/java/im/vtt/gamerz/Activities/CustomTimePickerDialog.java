/*
 * A TimePickerDialog that adds nothing of its own; its one constructor passes the theme, listener,
 * starting time and 24-hour flag straight to the platform dialog.
 */
package im.vtt.gamerz.Activities;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker Newgame uses for an event's duration.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                                  int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
    }
}
