/*
 * Drives the main menu's drawer to the gallery, waits for the grid's end-of-list text, then taps
 * the first photo's image and follows the activity that tap started to the photo list. The steps
 * lean on UserSteps helpers (startMainMenu, openDrawerItem, follow) and on AppStart's text
 * polling, and both screens are checked for the absence of the offline message.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The drawer's Gallery shows the stand-in's approved photos without the offline message; a photo
 * opens the list of photos (titled Photos) with their posters in the image container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class GalleryTest extends UserSteps {

    @Test
    public void theGalleryShowsThePhotosAndAPhotoOpensTheirList() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "Gallery");
        // Polls for up to 10000 ms for the end-of-list text and returns the visible texts, so the
        // checks below use that set rather than a fresh read.
        Set<String> texts = AppStart.waitForText(main, "No more images", 10000);
        RecyclerView grid = main.findViewById(R.id.recyclerView_images);
        // two photos and the footer
        assertEquals(3, grid.getAdapter().getItemCount());
        assertFalse(String.valueOf(texts), texts.contains("Internet unavailable"));

        // The tap goes to the first row's image view rather than to the row itself; follow then
        // picks up the activity that tap started.
        AppStart.tap(grid.getChildAt(0).findViewById(R.id.imageview_product));
        Activity list = follow(main);
        // Waiting for the second entry's text means both entries are bound before containsAll
        // checks the title and both of them.
        texts = AppStart.waitForText(list, "Li Chen", 10000);
        assertTrue(String.valueOf(texts), texts.containsAll(Arrays.asList("Photos", "Ana Ruiz", "Li Chen")));
        assertFalse(String.valueOf(texts), texts.contains("Internet unavailable"));
    }
}
