/*
 * Keeps one app-wide Locale and pushes it into the JVM default and into activity or application
 * configurations. Both methods do nothing while the locale is null, so the system locale stays in
 * force.
 */
package privaza.android.baselib.analytics;

import android.app.Application;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * Applies the app's chosen locale, when one is set, to activities and to the application.
 */
public class LocaleHelper {

    /**
     * Set by PlobalFunctions.initialize from the saved language choice. Null means no override.
     */
    public static Locale locale;

    /**
     * Called from an activity's constructor, before it has a base context: the locale is given as
     * an override configuration that applies once the context is attached.
     */
    public static void applyLocale(ContextThemeWrapper wrapper) {
        if (locale != null) {
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            // ContextThemeWrapper refuses an override configuration once its resources exist,
            // which is why this runs from the constructor.
            wrapper.applyOverrideConfiguration(configuration);
        }
    }

    /**
     * Puts the locale back into a configuration the system changed, and into the application's
     * resources.
     */
    public static void applyLocaleLegacy(Application application, Configuration configuration) {
        if (locale != null) {
            Locale.setDefault(locale);
            // A copy is changed, so the configuration object the caller got from the system stays
            // as it was.
            Configuration config = new Configuration(configuration);
            config.locale = locale;
            application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
        }
    }
}
