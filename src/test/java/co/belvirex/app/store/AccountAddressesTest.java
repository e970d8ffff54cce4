/*
 * Walks a signed-in customer's addresses from creation to deletion. Each entry route is first
 * submitted without a city to see its refusal: a dialog on the sheet and a toast on the screen.
 * Every tap that reaches the backend is followed by idle, so the request and its UI update finish
 * before the next check. The final checks read both the rendered list and the record returned by
 * customer(), so the screen and the saved data must agree.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The profile's addresses: added through the form sheet and the address screen (each refuses an empty city), listed, edited and deleted, as the stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class AccountAddressesTest extends WithSignedInCustomer {

    @Test
    public void addressesAreAddedListedEditedAndDeleted() throws Exception {
        View profile = account(false).getView();
        AppStart.tap(profile.findViewById(R.id.btn_add_address));
        idle(3000);
        View form = lastSheet();
        // City is left out so that the first submit is refused.
        fill(form, "First name", "Mia", "Last name", "Lund", "Address", "12 Pine St", "ZIP / postal code", "97205", "", "United States", "", "Oregon");
        AppStart.tap(form.findViewById(R.id.editaddressactivity_submit_button));
        // The refusal comes as a dialog, searched by its visible texts; dismissing it lets the
        // same form be submitted again.
        assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please enter city"));
        ShadowDialog.getLatestDialog().dismiss();
        // Only City is filled now; the earlier fields keep their values, so this submit is
        // accepted.
        fill(form, "City", "Portland");
        AppStart.tap(form.findViewById(R.id.editaddressactivity_submit_button));
        idle(4000);

        // the address list's add button opens the address screen
        AppStart.tap(profile.findViewById(R.id.relative_view_more_address));
        idle(3000);
        AppStart.tap(lastSheet().findViewById(R.id.btn_addNewAddress));
        // The address screen is started by the main activity, not by the sheet, so it is followed
        // from main.
        Activity add = follow(main);
        idle(3000);
        fill(add.getWindow().getDecorView(), "First name", "Mia", "Last name", "Lund", "Address", "3 Oak Ave",
                "ZIP / postal code", "98101", "", "United States", "", "Washington");
        AppStart.tap(add.findViewById(R.id.editaddressactivity_submit_button));
        // Unlike the sheet, the screen reports a missing city in a toast, with a capital C.
        assertEquals("Please enter City", ShadowToast.getTextOfLatestToast());
        fill(add.getWindow().getDecorView(), "City", "Seattle");
        AppStart.tap(add.findViewById(R.id.editaddressactivity_submit_button));
        idle(4000);
        // Reopened after the save, so the list holds both addresses.
        RecyclerView list = addressList(profile);
        // Rows read street, city, state - ZIP, country.
        assertTrue(AppStart.visibleTexts(list).containsAll(List.of("12 Pine St, Portland, Oregon - 97205, United States", "3 Oak Ave, Seattle, Washington - 98101, United States")));

        // row picks the list row holding the street; its edit view opens the edit screen, which
        // main again starts.
        AppStart.tap(row(list, "3 Oak Ave").findViewById(R.id.myaddresses_item_row_edit_view));
        Activity edit = follow(main);
        idle(3000);
        fill(edit.getWindow().getDecorView(), "City", "Tacoma");
        AppStart.tap(edit.findViewById(R.id.editaddressactivity_submit_button));
        idle(4000);
        // Fetched again after the edit, so the rows show the new city before one is deleted.
        list = addressList(profile);
        AppStart.tap(row(list, "12 Pine St").findViewById(R.id.myaddresses_item_row_remove_view));
        idle(300);
        // Deleting asks for confirmation first; the positive button confirms.
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle(4000);
        Set<String> listed = AppStart.visibleTexts(list);
        // The set's text is the failure message, so a failure shows what the list held.
        assertTrue(listed.toString(), listed.contains("3 Oak Ave, Tacoma, Washington - 98101, United States") && !listed.contains("12 Pine St, Portland, Oregon - 97205, United States"));
        // One address is left in the saved customer record, and it carries the edited city.
        JSONArray kept = customer().getJSONObject("addresses").getJSONArray("edges");
        assertEquals(1, kept.length());
        assertEquals("Tacoma", kept.getJSONObject(0).getJSONObject("node").getString("city"));
    }

    /** The profile's address list sheet, opened from its address row. */
    private RecyclerView addressList(View profile) throws Exception {
        AppStart.tap(profile.findViewById(R.id.relative_view_more_address));
        idle(3000);
        // Taken from the sheet that the tap just opened, so each call returns a freshly bound
        // list.
        return lastSheet().findViewById(R.id.myaddresses_listview);
    }
}
