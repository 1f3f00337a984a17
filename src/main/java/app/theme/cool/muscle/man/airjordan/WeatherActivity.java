/*
 * Shows the weather that the widget last loaded, as plain text. It reads the current weather and
 * forecast from the shared WeatherManager, which only the weather callbacks fill. Each entry
 * becomes one line, its condition text and temperature built by describe. The temperature unit
 * comes from the system setting read by SettingsHelper.
 */
package app.theme.cool.muscle.man.airjordan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.Weather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import util.SettingsHelper;
import util.WeatherManager;
import util.WeatherTextMapper;

/** The current weather and the forecast that the widget loaded. */
public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        // The weather and forecast are held in memory only, so a new process shows no data until
        // the widget loads them again.
        WeatherManager wm = WeatherManager.getInstance(this);
        CurrentWeather current = wm.getCurrentWeather();
        // With no current weather, the forecast is not read either.
        if (current == null) {
            ((TextView) findViewById(R.id.weather_text)).setText(R.string.weather_no_data_1);
            return;
        }
        String unit = SettingsHelper.getTempUnit(getContentResolver());
        // The first line is the city. The second is the current condition and temperature.
        StringBuilder text = new StringBuilder(current.weather.location.getCity()).append('\n')
                .append(describe(current.weather, current.weather.temperature.getTemp(), unit));
        WeatherForecast forecast = wm.getForecast();
        if (forecast != null) {
            // Each forecast day adds one line: its date, two spaces, then the same description as
            // the current weather.
            for (DayForecast day : forecast.getForecast()) {
                text.append('\n').append(day.getStringDate()).append("  ")
                        .append(describe(day.weather, day.forecastTemp.day, unit));
            }
        }
        ((TextView) findViewById(R.id.weather_text)).setText(text);
    }

    /**
     * The temperature is cast to int, which truncates before any conversion. For example, 54.5
     * with unit "C" becomes 54, then round((54 - 32) * 5 / 9f) = round(12.22) = 12, giving "Rain
     * 12°C". Any unit other than "C" prints the Fahrenheit value unchanged.
     */
    private String describe(Weather weather, float temp, String unit) {
        return getString(WeatherTextMapper.getTextResId(weather.currentCondition.getCondition(),
                weather.currentCondition.getWeatherId())) + "  "
                + SettingsHelper.formatTemperature((int) temp, unit.equals("C")) + "°" + unit;
    }
}
