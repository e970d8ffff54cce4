/*
 * Checks that CurrencyRateFetcher.parseCurrencyRates takes a JSON object keyed by store currency,
 * underscore, target currency. It picks out the rate for the currency in the request bundle and
 * saves it in shared preferences under that code followed by CURRENCY_RATE. An empty body gives
 * null.
 */
package privaza.android.baselib.network.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.CurrencyModel;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CurrencyRateFetcherTest {

    @Test
    public void rateFromStoreToSelectedCurrencyIsKeptPerCurrency() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.clientInfo.setCurrency("USD");
        CurrencyModel euro = new CurrencyModel();
        euro.setCurrency_code("EUR");
        Bundle request = new Bundle();
        // The target currency arrives as a parcelable under the key ID.
        request.putParcelable("ID", euro);
        CurrencyRateFetcher fetcher = new CurrencyRateFetcher(context, request);

        // Store currency USD and target EUR select the key USD_EUR, so 0.92 is kept and the GBP
        // rate is ignored.
        fetcher.parseCurrencyRates("{\"USD_EUR\":0.92,\"USD_GBP\":0.79}");
        // Saved as the string 0.92 in the package-named preferences file under EURCURRENCY_RATE.
        assertEquals("0.92", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("EURCURRENCY_RATE", null));
        assertNull(fetcher.parseCurrencyRates(""));
    }
}
