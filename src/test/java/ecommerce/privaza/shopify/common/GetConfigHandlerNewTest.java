/*
 * Feeds GetConfigHandlerNew.getLoginConfig a login config stored as JSON in shared preferences and
 * checks the ConfigModel it emits. Two flags set in the JSON come through as true. Of the
 * webviews, only those marked shown are kept, each with only its enabled observers. A config that
 * holds none of these login fields must make the stream fail.
 */
package ecommerce.privaza.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import ecommerce.privaza.shopify.AppResources;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GetConfigHandlerNewTest {

    /**
     * Writes the JSON in the package-named preferences file under the prefConfig and prefLogin
     * strings joined, which is where getLoginConfig reads it; commit finishes the write before the
     * handler runs.
     */
    private static void storeLoginConfig(Context context, String json) {
        String key = context.getString(AppResources.StringKeys.prefConfig) + context.getString(AppResources.StringKeys.prefLogin);
        context.getSharedPreferences(context.getPackageName(), 0).edit().putString(key, json).commit();
    }

    @Test
    public void loginConfigKeepsShownWebviewsAndEnabledObservers() {
        Context context = RuntimeEnvironment.getApplication();
        storeLoginConfig(context, "{\"is_native\":true,\"hide_email_login_option\":true,\"integrations\":{\"scripts\":{\"webviews\":["
                + "{\"show\":true,\"id\":\"w1\",\"link\":\"https://shop.test/a\",\"position\":\"top\",\"observer\":"
                + "[{\"enabled\":true,\"on\":\"load\",\"action\":\"close\"},{\"enabled\":false}]},"
                + "{\"show\":false,\"link\":\"https://shop.test/b\"}]}}}");
        ConfigModel config = GetConfigHandlerNew.INSTANCE.getLoginConfig(context).blockingFirst();
        // The two flags set true in the JSON, is_native and hide_email_login_option, come back
        // true in object2 and object6.
        assertEquals(true, config.object2);
        assertEquals(true, config.object6);
        List<IntegrationsModel> webviews = (List<IntegrationsModel>) config.object3;
        // Of the two webviews, only the one with show set to true survives, and its link becomes
        // the model's value.
        assertEquals(1, webviews.size());
        assertEquals("https://shop.test/a", webviews.get(0).getValue());
        // Its observer with enabled set to false is dropped, leaving one.
        assertEquals(1, webviews.get(0).getObserverModelArrayList().size());

        storeLoginConfig(context, "{\"app_name\":\"Juniper\"}");
        // Completable.blockingGet returns the error instead of throwing it, so non-null means a
        // config with only app_name fails the stream.
        assertNotNull(GetConfigHandlerNew.INSTANCE.getLoginConfig(context).ignoreElements().blockingGet());
    }
}
