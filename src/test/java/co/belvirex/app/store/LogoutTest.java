/*
 * Uses SignInSteps to open More, then taps the logout row, which for a guest leads to
 * LoginActivity. It registers a new customer there and waits for the drawer header to show the
 * name in upper case. After switching to Home and back to More so the row is read afresh, it
 * confirms the logout dialog and checks that the row and the header return to the guest strings.
 * idleUntil waits for each UI change before the matching assertion.
 */
package co.belvirex.app.store;

import static co.belvirex.app.store.SignInSteps.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;

/** Logout from the More page: logged in, its row reads Logout; a confirmed tap logs out, and the header and the row show the guest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class LogoutTest extends WithServerStandIn {

    @Test
    public void theMorePagesRowLogsOutAfterConfirming() throws Exception {
        Activity main = SignInSteps.openTheMorePage();
        TextView header = main.findViewById(R.id.drawer_7_header_title_textView);
        // As a guest, the row leads to the login screen, where register signs up the new customer
        // and logs them in.
        AppStart.tap(main.findViewById(R.id.layout_logout));
        SignInSteps.register(SignInSteps.next(main, LoginActivity.class), "Mara", "Lind", "mara@example.test", "secret12");
        idleUntil(() -> header.getText().toString().equals("MARA LIND"));
        assertEquals("MARA LIND", header.getText().toString());

        // Switching away and back makes the More page show its row for the logged-in state.
        SignInSteps.openDrawerItem(main, "Home");
        SignInSteps.openDrawerItem(main, "More");
        TextView row = main.findViewById(R.id.txtview_logout);
        // Compared against string resources, so the check holds in any translation.
        idleUntil(() -> row.getText().toString().equals(main.getString(R.string.logout)));
        assertEquals(main.getString(R.string.logout), row.getText().toString());

        AppStart.tap(main.findViewById(R.id.layout_logout));
        idle(500);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog must carry the logout message before its positive button is tapped.
        assertEquals(main.getString(R.string.dialog_logout_message), String.valueOf(org.robolectric.Shadows.shadowOf(confirm).getMessage()));
        AppStart.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        idleUntil(() -> row.getText().toString().equals(main.getString(R.string.title_login)));
        assertEquals(main.getString(R.string.title_login), row.getText().toString());
        // After logout the header falls back to the guest title rather than keeping the customer's
        // name.
        assertEquals(main.getString(R.string.guest_title), header.getText().toString());
    }
}
