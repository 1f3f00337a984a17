/*
 * Runs the widget in Robolectric by doing what the launcher and the system would do. newProcess
 * resets WidgetProvider's static state through reflection. place creates a widget id and sends the
 * enable and update broadcasts. Every broadcast then drains the started-service queue through a
 * single WidgetUpdateService and idles the main looper. The helpers read back the pushed bitmap
 * and the load state for the tests and for WidgetHost.
 */
package app.theme.cool.muscle.man.airjordan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Does the launcher's and the system's part for the widget in Robolectric, and nothing more. */
class Launcher {

    /**
     * Set by place. send and bitmap use it, so place must run first.
     */
    static int widgetId;

    /**
     * Shared across runServices calls so every start reaches one service instance, as on a device.
     * newProcess drops it.
     */
    private static ServiceController<WidgetUpdateService> service;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process: WidgetProvider's static state starts over, as it would on a device. */
    static void newProcess() throws Exception {
        // The private static fields are set by name. Renaming one in WidgetProvider makes this
        // throw NoSuchFieldException.
        service = null;
        field("lastLocation").set(null, "");
        field("clockIntentReady").set(null, false);
        field("widgetBitmap").set(null, null);
        field("canvas").set(null, null);
        WidgetProvider.setLoadState(WidgetProvider.WeatherState.UNKOWN);
        WidgetProvider.batteryLevel = 0;
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = WidgetProvider.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Places the widget: APPWIDGET_ENABLED, then APPWIDGET_UPDATE. */
    static void place() {
        // Registers the widget with Robolectric's widget manager, which gives it an id and
        // inflates the layout that bitmap reads from.
        widgetId = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetProvider.class, R.layout.widget_main);
        // ENABLED comes first, as the system sends it for the first widget, then UPDATE with the
        // new id.
        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    }

    static void send(String action) {
        // Calls onReceive directly, with the widget id in the extras, then runs whatever services
        // the receiver started.
        new WidgetProvider().onReceive(app(), new Intent(action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        runServices();
    }

    /** Runs each service start that was asked for through the one WidgetUpdateService. */
    static void runServices() {
        // Each call takes the next queued start, so the loop ends once the queue is empty.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (service == null) {
                // Only the first start creates the service, so its onCreate and receiver
                // registration happen once.
                service = Robolectric.buildService(WidgetUpdateService.class, i).create();
            }
            // Each queued intent, including the first, goes through onStartCommand.
            service.withIntent(i).startCommand(0, 0);
        }
        // Runs the work posted to the main looper, such as callbacks and redraws.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void battery(int level) {
        // A sticky broadcast with scale 100, so level equals the percent. It reaches the service's
        // receiver only if the service already exists.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
    }

    /** The R.id.widget image that the code last pushed to the widget. */
    static Bitmap bitmap() {
        ImageView image = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId).findViewById(R.id.widget);
        // Assumes the view's image holds a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Whether the pushed bitmap has a pixel of exactly this colour. */
    static boolean shows(int color) {
        Bitmap b = bitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Compares whole ARGB values, so alpha must match too.
        return java.util.Arrays.stream(pixels).anyMatch(p -> p == color);
    }

    static int color(int resId) {
        return app().getColor(resId);
    }

    static WidgetProvider.WeatherState state() {
        try {
            // A reflection failure becomes an AssertionError, so the test fails instead of the
            // helper throwing a checked exception.
            return (WidgetProvider.WeatherState) field("loadState").get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
