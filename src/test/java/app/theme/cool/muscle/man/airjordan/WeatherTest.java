/*
 * Tests the weather loading end to end through WeatherLib, with HTTP routed to a local server that
 * serves a sample file. Each test starts from a fresh WidgetProvider state and a temporary copy of
 * the data file, which tests may rewrite. The callbacks run on the main looper, so await polls and
 * idles it. Tests check the stored weather, the load state and the pixels of the pushed bitmap.
 */
package app.theme.cool.muscle.man.airjordan;

import static app.theme.cool.muscle.man.airjordan.Launcher.*;
import static app.theme.cool.muscle.man.airjordan.WidgetProvider.WeatherState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.WeatherServer;
import util.SettingsHelper;
import util.WeatherIconMapper;
import util.WeatherManager;
import util.WeatherTextMapper;

/** The weather jobs through WeatherLib and the stand-in server, on its sample data. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * A per-test copy of the sample data, so a rewrite never touches the shared file.
     */
    private Path data;

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Launcher.newProcess();
        data = Files.createTempFile("weather", ".csv");
        Files.copy(Paths.get("stubs/weather.csv"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system choose a free port, which is then read back for the proxy
        // setting.
        server = WeatherServer.start(0, data);
        // HTTP requests made through the default proxy selector go to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        set(Settings.System.TIME_12_24, "24");
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        Files.delete(data);
    }

    private static void set(String key, String value) {
        Settings.System.putString(app().getContentResolver(), key, value);
    }

    private static WeatherManager weather() {
        return WeatherManager.getInstance(app());
    }

    private static String city() {
        return weather().getCurrentWeather().weather.location.getCity();
    }

    /** OkHttp posts its results to the main looper: idle it until done, for 10 s at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds of 20 ms, about 10 s, idling the looper each round so posted
        // callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Launcher.idle();
        }
        // The check is repeated after the loop, so a timeout fails here.
        assertTrue(done.getAsBoolean());
    }

    private static void placeAndLoad(String location) throws InterruptedException {
        set(SettingsHelper.KEY_LOCATION, location);
        Launcher.place();
        // The forecast callback does not change the state, so loading is done only once the state
        // has moved on and the forecast has arrived.
        await(() -> state() != LOADDING && weather().getForecast() != null);
    }

    private static void locateAt(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // The current time makes the location fresh.
        here.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    @Test
    public void setLocationShowsItsWeatherInTheUnitSetting() throws Exception {
        placeAndLoad("London|2643743");
        assertEquals("London", city());
        // 54.5 is the sample's London temperature in Fahrenheit.
        assertEquals(54.5f, weather().getCurrentWeather().weather.temperature.getTemp(), 0.01f);
        assertEquals(3, weather().getForecast().getForecast().size());
        // The pushed bitmap must contain both the fixed colour and the weather font colour.
        assertTrue(shows(Color.rgb(0x1E, 0x88, 0xE5)) && shows(color(R.color.weather_font_color)));
        // Copied so the comparison below sees the old pixels even if the widget bitmap object is
        // redrawn.
        Bitmap fahrenheit = Launcher.bitmap().copy(Bitmap.Config.ARGB_8888, false);
        set(SettingsHelper.KEY_TEMP_UNIT, "C");
        Launcher.send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Switching to Celsius and updating must change the drawn image.
        assertFalse(Launcher.bitmap().sameAs(fahrenheit));
    }

    @Test
    public void deviceLocationFindsTheNearestCity() throws Exception {
        locateAt(48.9, 2.4);
        // A null location setting makes the widget use the device position, set just above.
        placeAndLoad(null);
        assertEquals("Paris", city());
        assertTrue(shows(Color.rgb(0xFF, 0xB3, 0x00)));
    }

    @Test
    public void statesShowLoadingNoLocationAndNoData() throws Exception {
        Launcher.place();
        // Checked right after place, before any idle or wait.
        assertEquals(LOADDING, state());
        assertTrue(shows(color(R.color.loading_font_color)));

        // All providers are then disabled, so the device-location path has no provider.
        Launcher.newProcess();
        LocationManager locations = app().getSystemService(LocationManager.class);
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        Launcher.place();
        assertEquals(NOPROVIDER, state());
    }

    @Test
    public void failuresShowNoData() throws Exception {
        locateAt(0, 0);
        // Three failures in turn: an empty data file, a file with only a header line, and a
        // stopped server, which gives a connection error.
        for (String rows : new String[] {"", "code,name", null}) {
            Launcher.newProcess();
            if (rows == null) {
                server.stop(0);
            } else {
                Files.writeString(data, rows);
            }
            Launcher.place();
            await(() -> state() != LOADDING);
            assertEquals(FAILED, state());
        }
    }

    @Test
    public void locationChangeLoadsTheNewCity() throws Exception {
        placeAndLoad("London|2643743");
        set(SettingsHelper.KEY_LOCATION, "Paris|2988507");
        Launcher.send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // An update after the setting changes must load the new city's weather.
        await(() -> "Paris".equals(city()));
    }

    @Test
    public void scheduledRefreshReloadsTheWeather() throws Exception {
        placeAndLoad("London|2643743");
        // The sample's rain row becomes a snow row, id 600, so a reload can be told apart from the
        // first load.
        Files.writeString(data, Files.readString(data).replace("500,Rain,light rain", "600,Snow,snow"));
        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        // Firing the alarm only queues the ACTION_WEATHER start. runServices delivers it to the
        // service.
        Launcher.runServices();
        await(() -> weather().getCurrentWeather().weather.currentCondition.getWeatherId() == 600);
    }

    @Test
    public void weatherActivityShowsTheLoadedWeatherAndForecast() throws Exception {
        // Before any load, the activity shows only the no-data text.
        TextView text = Robolectric.buildActivity(WeatherActivity.class).setup().get().findViewById(R.id.weather_text);
        assertEquals(app().getString(R.string.weather_no_data_1), text.getText().toString());
        set(SettingsHelper.KEY_TEMP_UNIT, "C");
        placeAndLoad("London|2643743");
        text = Robolectric.buildActivity(WeatherActivity.class).setup().get().findViewById(R.id.weather_text);
        String[] lines = text.getText().toString().split("\n");
        assertEquals("London", lines[0]);
        // 54.5 is truncated to 54 and converted as round(22 * 5 / 9f) = 12.
        assertEquals("Rain  12°C", lines[1]);
        assertTrue(lines[2].endsWith("Clouds  11°C") && lines[4].endsWith("Snow  1°C"));
    }

    @Test
    public void conditionsGroupTheSameForIconAndText() {
        // Id 0 is in no id group, so the condition word decides. A word outside the groups gives
        // unknown.
        Object[][] cases = {{201, "", "thunderstorm"}, {301, "", "drizzle"}, {502, "", "rain"}, {611, "", "snow"},
            {741, "", "fog"}, {800, "", "clear"}, {804, "", "clouds"}, {0, "Snow", "snow"}, {0, "Tornado", "unknown"}};
        for (Object[] c : cases) {
            int icon = WeatherIconMapper.getIconResId((String) c[1], (Integer) c[0]);
            int text = WeatherTextMapper.getTextResId((String) c[1], (Integer) c[0]);
            // The icon and the text must resolve to the same group name.
            assertEquals("weather_" + c[2], app().getResources().getResourceEntryName(icon));
            assertEquals("weather_" + c[2], app().getResources().getResourceEntryName(text));
        }
    }
}
