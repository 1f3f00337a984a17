/*
 * Runs in the background to redraw the widget. A receiver registered in onCreate turns clock
 * ticks, time or zone changes and battery changes into redraws through WidgetProvider. start only
 * ensures the service is running. update and the ACTION_WEATHER intent from WidgetScheduler choose
 * the work in onStartCommand. The receiver lives exactly as long as the service, between onCreate
 * and onDestroy.
 */
package app.theme.cool.muscle.man.airjordan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Draws the widget, and keeps its clock and battery current while it runs.
 */
public class WidgetUpdateService extends Service {

    public static final String ACTION_UPDATE = "app.theme.cool.muscle.man.airjordan.UPDATE";

    public static final String ACTION_WEATHER = "app.theme.cool.muscle.man.airjordan.WEATHER";

    /**
     * Registered at runtime, since the time-tick broadcast is only delivered to receivers
     * registered in code.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The battery level is turned into a whole percent with integer division. For
                // example, level 40 and scale 50 gives 80. A missing scale counts as 100.
                WidgetProvider.updateBatteryLevel(WidgetUpdateService.this, level * 100 / scale);
            } else {
                // Every other action in the filter is a time change, which redraws the whole
                // widget.
                WidgetProvider.refreshWidget(WidgetUpdateService.this);
            }
        }
    };

    /**
     * Starts with no action, so onStartCommand does no work. The point is the onCreate that
     * registers the receiver.
     */
    public static void start(Context c) {
        c.startService(new Intent(c, WidgetUpdateService.class));
    }

    public static void update(Context c) {
        c.startService(new Intent(c, WidgetUpdateService.class).setAction(ACTION_UPDATE));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service, so the action is read
        // null-safely.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_UPDATE.equals(action)) {
            WidgetProvider.refreshViews(this, WidgetProvider.buildViews(this));
        } else if (ACTION_WEATHER.equals(action)) {
            WidgetProvider.loadWeather(this);
        }
        // Asks the system to recreate the service after it is killed, so the receiver comes back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
