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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Does the launcher's and the system's part for the widget in Robolectric, and nothing more. */
class Launcher {

    static int widgetId;

    private static ServiceController<WidgetUpdateService> service;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process: WidgetProvider's static state starts over, as it would on a device. */
    static void newProcess() throws Exception {
        service = null;
        for (String[] f : new String[][] {{"lastLocation", ""}, {"clockIntentReady", null},
                {"widgetBitmap", null}, {"canvas", null}}) {
            java.lang.reflect.Field field = WidgetProvider.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : f[1]);
        }
        WidgetProvider.setLoadState(WidgetProvider.WeatherState.UNKOWN);
        WidgetProvider.batteryLevel = 0;
    }

    /** Places the widget: APPWIDGET_ENABLED, then APPWIDGET_UPDATE. */
    static void place() {
        widgetId = shadowOf(AppWidgetManager.getInstance(app()))
                .createWidget(WidgetProvider.class, R.layout.widget_main);
        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    }

    static void send(String action) {
        new WidgetProvider().onReceive(app(), new Intent(action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        runServices();
    }

    /** Runs each service start that was asked for through the one WidgetUpdateService. */
    static void runServices() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(WidgetUpdateService.class, i).create();
            }
            service.withIntent(i).startCommand(0, 0);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void battery(int level) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
    }

    /** The R.id.widget image that the code last pushed to the widget. */
    static Bitmap bitmap() {
        ImageView image = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId)
                .findViewById(R.id.widget);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** How many pixels of the bitmap have exactly this colour. */
    static int count(Bitmap b, int color) {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : pixels) {
            n += p == color ? 1 : 0;
        }
        return n;
    }

    static int color(int resId) {
        return app().getColor(resId);
    }

    static WidgetProvider.WeatherState state() throws Exception {
        java.lang.reflect.Field field = WidgetProvider.class.getDeclaredField("loadState");
        field.setAccessible(true);
        return (WidgetProvider.WeatherState) field.get(null);
    }
}
