package util;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

/** The user's weather settings, and the device's location provider. */
public class SettingsHelper {

    /** "name|code" of the weather location; unset means the device location. */
    public static final String KEY_LOCATION = "weather_location";

    /** "F" or "C". */
    public static final String KEY_TEMP_UNIT = "temp_unit";

    public static String getLocationSetting(ContentResolver cr) {
        return Settings.System.getString(cr, KEY_LOCATION);
    }

    public static String getTempUnit(ContentResolver cr) {
        String unit = Settings.System.getString(cr, KEY_TEMP_UNIT);
        return unit == null ? "F" : unit;
    }

    /** @return the best enabled location provider, or null when none is enabled */
    public static String getLocationProvider(Context c) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        return lm.getBestProvider(WeatherClient.createDefaultCriteria(), true);
    }

    /** Weather comes in Fahrenheit; celsius converts it, rounded. */
    public static String formatTemperature(int fahrenheit, boolean celsius) {
        return String.valueOf(celsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit);
    }
}
