package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/** Opens the clock app from the widget. */
public class ClockIntentFactory {

    /** @return the clock app's PendingIntent, or null when no clock app is installed */
    public static PendingIntent create(Context c) {
        Intent i = new Intent(AlarmClock.ACTION_SHOW_ALARMS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (c.getPackageManager().resolveActivity(i, 0) == null) {
            return null;
        }
        return PendingIntent.getActivity(c, 0, i, 0);
    }
}
