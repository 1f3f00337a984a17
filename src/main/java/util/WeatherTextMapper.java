package util;

import app.theme.cool.muscle.man.airjordan.R;

/** The text of a weather condition, grouped as its icon is. */
public class WeatherTextMapper {

    private static final int[] TEXTS = {R.string.weather_thunderstorm, R.string.weather_drizzle,
            R.string.weather_rain, R.string.weather_snow, R.string.weather_fog,
            R.string.weather_clear, R.string.weather_clouds, R.string.weather_unknown};

    public static int getTextResId(String condition, int weatherId) {
        return TEXTS[WeatherIconMapper.group(condition, weatherId)];
    }
}
