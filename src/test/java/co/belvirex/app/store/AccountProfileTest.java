package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile: ProfileFragment (the profile's layout 2) shows the customer; its edit (Phone among its labels) refuses an empty first name and keeps a new one, also when left while saving; logged out, it shows the guest's line. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class AccountProfileTest extends WithSignedInCustomer {

    @Test
    public void profileShowsTheCustomerAndKeepsAnEditedName() throws Exception {
        View profile = account(true).getView();
        assertTrue(AppStart.visibleTexts(profile).containsAll(List.of("Mia Lund", EMAIL)));
        AppStart.tap(profile.findViewById(R.id.btn_edit_profile));
        Activity edit = follow(main);
        assertTrue(AppStart.visibleTexts(edit.getWindow().getDecorView()).containsAll(List.of("Email", "Phone")));
        EditText firstName = edit.findViewById(R.id.editText_firstname);
        firstName.setText("");
        AppStart.tap(edit.findViewById(R.id.btnEdit_profile));
        assertEquals("Please enter firstname", String.valueOf(((TextInputLayout) edit.findViewById(R.id.firstname_TextInputLayout)).getError()));
        firstName.setText("Mina");
        AppStart.tap(edit.findViewById(R.id.btnEdit_profile));
        idle(4000);
        assertTrue(edit.isFinishing());
        assertEquals("Mina", customer().getString("firstName"));
        assertTrue(AppStart.waitForText(main, "Mina Lund", 5000).contains("Mina Lund"));

        // saved, then left at once (back, the screen destroyed as Android does): the save still ends with its word
        AppStart.tap(profile.findViewById(R.id.btn_edit_profile));
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        ActivityController<? extends Activity> left = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
        ((EditText) left.get().findViewById(R.id.editText_firstname)).setText("Mira");
        ShadowToast.reset();
        AppStart.tap(left.get().findViewById(R.id.btnEdit_profile));
        left.get().onBackPressed();
        left.pause().stop().destroy();
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) idle(50);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Profile successfully updated", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString());

        // logged out from the profile, it shows the guest's line
        AppStart.tap(profile.findViewById(R.id.profile_35_login_button));
        idle(500);
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppStart.waitForText(main, "Log in to see your orders and addresses", 5000).contains("Log in to see your orders and addresses"));
    }
}
