/*
 * Draws the widget once in Robolectric and saves the picture. Device settings are taken from
 * system properties. The test places the widget, sends a battery level, then waits for the weather
 * load to leave LOADDING. It writes the pushed bitmap as PNG and prints the state, city and
 * battery.
 */
package app.theme.cool.muscle.man.airjordan;

import android.provider.Settings;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.SettingsHelper;
import util.WeatherManager;

/**
 * The start: places the widget in Robolectric and writes what it drew to target/widget.png.
 * Device settings: -Dclock=12|24, -Dbattery=0..100, -Dlocation=name|code, -Dunit=F|C.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHost {

    @Test
    public void run() throws Exception {
        Launcher.newProcess();
        android.content.ContentResolver cr = Launcher.app().getContentResolver();
        Settings.System.putString(cr, Settings.System.TIME_12_24, System.getProperty("clock", "24"));
        // With no location property the setting is null, so the widget uses the device position.
        Settings.System.putString(cr, SettingsHelper.KEY_LOCATION, System.getProperty("location"));
        Settings.System.putString(cr, SettingsHelper.KEY_TEMP_UNIT, System.getProperty("unit", "F"));
        Launcher.place();
        // Sent after place, so the service already exists and its receiver gets the broadcast.
        Launcher.battery(Integer.getInteger("battery", 80));
        // Waits at most 250 rounds of 20 ms, about 5 s. The image is written even if loading has
        // not finished.
        for (int i = 0; i < 250 && Launcher.state() == WidgetProvider.WeatherState.LOADDING; i++) {
            Thread.sleep(20);
            Launcher.idle();
        }
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            Launcher.bitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        CurrentWeather weather = WeatherManager.getInstance(Launcher.app()).getCurrentWeather();
        System.out.println("widget drawn to target/widget.png: weather " + Launcher.state()
                + (weather == null ? "" : " " + weather.weather.location.getCity())
                + ", battery " + WidgetProvider.batteryLevel + "%");
    }
}
