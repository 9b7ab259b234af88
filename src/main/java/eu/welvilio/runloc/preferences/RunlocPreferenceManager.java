/*
 * Stores the chosen language under one key in the default shared preferences and applies it as a
 * Locale. getLanguage falls back to EUSKARA when nothing is stored. initLocale reapplies the
 * stored or default language. setLanguage first applies the new language, then persists it.
 */
package eu.welvilio.runloc.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import eu.welvilio.runloc.content.Language;

import java.util.Locale;

public class RunlocPreferenceManager {

    private static final Language DEFAULT_LANGUAGE = Language.EUSKARA;

    private static final String PREFERENCE_LANGUAGE = "language";

    public static boolean hasLanguage(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A missing key reads as the empty string, so a key that was never set and an empty stored
        // value both count as no language.
        return !settings.getString(PREFERENCE_LANGUAGE, "").equals("");
    }

    public static Language getLanguage(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The stored value is the language's ISO key, the same form setLanguage writes.
        return Language.makeFromIsoKey(settings.getString(PREFERENCE_LANGUAGE,
                DEFAULT_LANGUAGE.getIsoKey()));
    }

    public static void initLocale(Context context) {
        Language language = getLanguage(context);
        setLocale(context, language);
    }

    public static boolean setLanguage(Context context, Language language) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        // The locale changes before the write, so it stays applied even when commit fails and this
        // method returns false.
        setLocale(context, language);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCE_LANGUAGE, language.getIsoKey());

        // commit writes synchronously and returns whether the write reached storage.
        return editor.commit();
    }

    private static void setLocale(Context context, Language language) {
        Locale locale = new Locale(language.getIsoKey());
        // setDefault changes the default locale for the whole process, not only this context, so
        // formatting elsewhere follows the language too.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }
}
