package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/** Links on the shop's domain (the manifest's VIEW filter) open the product, the collection, the search results and an order's login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class DeepLinkTest extends WithServerStandIn {

    @Test
    public void shopLinksOpenTheProductTheCollectionAndTheSearch() throws Exception {
        // a tapped link starts the app: splash, main menu, the product by its handle
        List<Activity> screens = AppStart.run(out, link("/products/ceramic-mug"), 3, 20000);
        assertTrue(screens.get(2) instanceof ProductDetailsActivity);
        Set<String> texts = AppStart.waitForText(screens.get(2), "Ceramic Mug", 20000);
        assertTrue(texts.toString(), texts.contains("Ceramic Mug"));

        // the next links go through the splash to the running main menu (singleTask)
        Activity main = screens.get(1);
        texts = AppStart.waitForText(follow(main, link("/collections/kitchen"), ProductActivity.class), "Oak Cutting Board", 20000);
        assertTrue(texts.toString(), texts.contains("Oak Cutting Board") && !texts.contains("Linen Tea Towel"));
        texts = AppStart.waitForText(follow(main, link("/search?q=mug"), MainActivityContainer.class), "Ceramic Mug", 20000);
        assertTrue(texts.toString(), texts.contains("Ceramic Mug") && !texts.contains("Oak Cutting Board"));
        // the word as a path segment searches too; an order's link asks a guest to log in
        texts = AppStart.waitForText(follow(main, link("/search/mug"), MainActivityContainer.class), "Ceramic Mug", 20000);
        assertTrue(texts.toString(), texts.contains("Ceramic Mug") && !texts.contains("Oak Cutting Board"));
        follow(main, link("/orders/1001"), LoginActivity.class);
    }

    /** A link on the shop's domain, handed to the activity whose filter takes it, as Android does. */
    private static Intent link(String path) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://juniper-oak.test" + path)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        return view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /** Opens the link while the app runs: its splash hands it to the main menu's onNewIntent; returns the screen opened. */
    private static <T extends Activity> T follow(Activity main, Intent link, Class<T> type) throws Exception {
        Activity splash = Robolectric.buildActivity(Class.forName(link.getComponent().getClassName()).asSubclass(Activity.class), link).setup().get();
        Intent toMain = AppStart.waitForNextActivity(splash, 20000);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        return AppStart.openNext(main, type, 5000);
    }
}
