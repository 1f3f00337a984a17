/*
 * Reloads the weather on a repeating alarm every half hour. schedule and cancel both use the same
 * PendingIntent, built by weatherIntent. Scheduling again replaces the earlier alarm, and cancel
 * removes it.
 */
package util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.theme.cool.muscle.man.airjordan.WidgetUpdateService;

/** Reloads the weather every half hour while a widget is placed. */
public class WidgetScheduler {

    public static void schedule(Context c) {
        // ELAPSED_REALTIME does not wake the device. The first run comes half an hour after
        // scheduling, and the system may shift runs so it can batch them.
        alarmManager(c).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, weatherIntent(c));
    }

    public static void cancel(Context c) {
        alarmManager(c).cancel(weatherIntent(c));
    }

    private static AlarmManager alarmManager(Context c) {
        return (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The intent is built identically each time, with request code 0, so cancel matches the
     * PendingIntent that schedule set. It starts WidgetUpdateService with ACTION_WEATHER.
     */
    private static PendingIntent weatherIntent(Context c) {
        Intent i = new Intent(c, WidgetUpdateService.class).setAction(WidgetUpdateService.ACTION_WEATHER);
        return PendingIntent.getService(c, 0, i, 0);
    }
}
