package util;

import app.theme.cool.muscle.man.airjordan.R;

import java.util.Arrays;

/** The icon of a weather condition. */
public class WeatherIconMapper {

    /** The condition groups, in the order of their icons and texts; the last one is unknown. */
    static final String[] GROUPS = {"thunderstorm", "drizzle", "rain", "snow", "fog", "clear", "clouds"};

    private static final int[] ICONS = {R.drawable.weather_thunderstorm, R.drawable.weather_drizzle,
            R.drawable.weather_rain, R.drawable.weather_snow, R.drawable.weather_fog,
            R.drawable.weather_clear, R.drawable.weather_clouds, R.drawable.weather_unknown};

    /** Groups by OpenWeatherMap's weather id, else by the condition word. */
    static int group(String condition, int weatherId) {
        if (weatherId == 800) {
            return 5;
        }
        if (weatherId > 800 && weatherId < 810) {
            return 6;
        }
        int i = Arrays.asList(2, 3, 5, 6, 7).indexOf(weatherId / 100);
        if (i >= 0) {
            return i;
        }
        for (i = 0; i < GROUPS.length; i++) {
            if (GROUPS[i].equalsIgnoreCase(condition)) {
                return i;
            }
        }
        return GROUPS.length;
    }

    public static int getIconResId(String condition, int weatherId) {
        return ICONS[group(condition, weatherId)];
    }
}
