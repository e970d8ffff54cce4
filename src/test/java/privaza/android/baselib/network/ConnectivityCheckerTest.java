/*
 * Checks that ConnectivityChecker.isOnline reports online only when the active network's
 * capabilities include NET_CAPABILITY_VALIDATED. Robolectric's shadow ConnectivityManager first
 * gives the active network an empty capability set, and then the same set with that capability
 * added.
 */
package privaza.android.baselib.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityCheckerTest {

    @Test
    public void onlineNeedsAValidatedActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityChecker checker = ConnectivityChecker.getInstance(context);

        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // With empty capabilities, the active network counts as offline.
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertFalse(checker.isOnline());

        // The capabilities object registered above is changed in place, so isOnline must read it
        // anew rather than reuse an earlier answer.
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertTrue(checker.isOnline());
    }
}
