/*
 * Taps a push for a live link, opens the resulting stream list and checks both stream titles. It
 * then checks the rows' layout and the play icon, and taps a title to open LiveStreamingActivity.
 * The layout checks read laid-out positions, so they come after an extra idle that lets the
 * RecyclerView lay out its rows.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.LiveStreamingActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LiveStreamingListActivity;
import privaza.android.baselib.analytics.AppConfig;

/** A live-stream notification opens the list of the store's streams; a tap plays one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class LiveStreamingTest extends UserSteps {

    @Test
    public void theListShowsBothStreamsAndATapOpensOne() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        String link = "https://" + AppConfig.clientInfo.getMyshopify_domain() + "/live/7401";
        Activity list = open(tapPushNotification(link, LiveStreamingListActivity.class, main));
        Set<String> texts = AppStart.waitForText(list, "Caring for wool throws", 10000);
        assertTrue(String.valueOf(texts), texts.containsAll(Arrays.asList("Pour-over basics", "Caring for wool throws")));

        // both streams on one screen, each one's texts over its background; the live one shows its play icon
        idle(1000);
        RecyclerView rows = list.findViewById(R.id.liveStreamRecyclerView);
        // Row 0 is taken as the live stream and the last child as the other; with two streams
        // these are distinct rows.
        View live = rows.getChildAt(0), last = rows.getChildAt(rows.getChildCount() - 1);
        // The last row's bottom within the RecyclerView's height means both rows fit without
        // scrolling.
        assertTrue(AppStart.visibleTexts(last).contains("Caring for wool throws") && last.getBottom() <= rows.getHeight());
        // The title's top at or below the background's top means the text sits over the background
        // rather than above it.
        assertTrue(live.findViewById(R.id.tvStreamTitle).getTop() >= live.findViewById(R.id.viewStreamPlayBg).getTop());
        ImageView play = live.findViewById(R.id.ivPlay);
        // isShown, a nonzero height and a drawable together rule out an icon that is hidden,
        // collapsed or empty.
        assertTrue(play.isShown() && play.getHeight() > 0 && play.getDrawable() != null);

        // The title text is the tap target, and follow then picks up the stream screen it started.
        tap(list.getWindow().getDecorView(), "Pour-over basics");
        Activity stream = follow(list);
        assertTrue(stream instanceof LiveStreamingActivity);
        assertTrue(AppStart.visibleTexts(stream.getWindow().getDecorView()).contains("Pour-over basics"));
    }
}
