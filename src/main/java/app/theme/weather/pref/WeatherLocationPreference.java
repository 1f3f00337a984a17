package app.theme.weather.pref;

/** The weather location setting: the city's name and its code, joined by '|'. */
public class WeatherLocationPreference {

    /** @return the city code, the whole setting when it has no '|', or "" when unset */
    public static String getLocationCode(String setting) {
        return setting == null ? "" : setting.substring(setting.lastIndexOf('|') + 1);
    }
}
