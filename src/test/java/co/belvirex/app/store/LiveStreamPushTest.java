/*
 * Simulates tapping a push that carries a stream_id and a live link, then follows each started
 * activity in turn until one targets LiveStreamingActivity, opening every intent as the system
 * would. The loop ends with null if a screen starts nothing within 10 s, and the assertNotNull
 * reports that case.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.LiveStreamingActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LiveStreamingListActivity;
import privaza.android.baselib.analytics.AppConfig;

/** A push for one live stream opens the streams' list and, from it, that stream. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class LiveStreamPushTest extends UserSteps {

    @Test
    public void aStreamsPushOpensThatStream() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        Bundle stream = new Bundle();
        stream.putString("stream_id", "7402");
        // Built from the shop domain the app holds, so the link points at the store it serves.
        String link = "https://" + AppConfig.clientInfo.getMyshopify_domain() + "/live/7402";
        Intent next = tapPushNotification(link, stream, LiveStreamingListActivity.class, main);
        // the push starts the list twice (its stream and its link); each screen is opened as Android would
        while (next != null && !next.getComponent().getClassName().equals(LiveStreamingActivity.class.getName())) {
            // Each step opens the intent and waits up to 10 s for whatever that screen starts
            // next.
            next = AppStart.waitForNextActivity(open(next), 10000);
        }
        assertNotNull("the lists opened no stream", next);
        // The last intent is opened to read the stream screen's texts.
        Set<String> texts = AppStart.visibleTexts(open(next).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Caring for wool throws"));
    }
}
