/*
 * Opens More, picks French from the language list, and replays the restart the app asks for by
 * closing the old task and opening the started intent. It then checks the locale on the new main
 * menu. Next it clears the AppConfig.clientInfo and LocaleHelper.locale statics and runs the app
 * again, so the French choice must come from somewhere other than those fields.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.SplashActivity;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.LocaleHelper;
import privaza.android.baselib.model.ClientBasicInfo;

/** Choosing French restarts the app in French, and the next start keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class LanguageTest extends UserSteps {

    @Test
    public void aChosenLanguageRestartsTheAppInItsLocaleAndStays() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "More");
        AppStart.waitForText(main, "English", 10000);
        AppStart.tap(main.findViewById(R.id.layout_multi_lang));
        Activity list = follow(main);
        // CurrencyTest.tapRow finds and taps the row by its text.
        CurrencyTest.tapRow(list, "Français");

        // the app restarts from its splash in a new task
        Intent restart = started(list);
        // Both old screens are closed before the restart intent is opened, as a new task would
        // replace them.
        closeTask(main, list);
        Activity splash = open(restart);
        assertTrue(splash instanceof SplashActivity);
        // The splash starts the next screen by itself; waitForNextActivity takes that intent
        // within 20 s and open launches it.
        Activity menu = open(AppStart.waitForNextActivity(splash, 20000));
        assertEquals("fr", menu.getResources().getConfiguration().getLocales().get(0).getLanguage());
        openDrawerItem((MainMenuTypeSeven) menu, "More");
        assertTrue(AppStart.waitForText(menu, "Français", 10000).contains("Français"));

        // the next start, in a new process
        closeTask(menu);
        // Resetting these statics makes the next run behave like a fresh process with no locale
        // kept in memory.
        AppConfig.clientInfo = new ClientBasicInfo();
        LocaleHelper.locale = null;
        List<Activity> screens = AppStart.run(out, 2, 20000);
        // Index 1 is the screen after the splash, the main menu.
        assertEquals("fr", screens.get(1).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
