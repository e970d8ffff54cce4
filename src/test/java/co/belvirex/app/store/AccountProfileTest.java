package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The profile (issue 20): ProfileFragment (the profile's layout 2) shows the customer; its edit refuses an empty first name and keeps a new one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class AccountProfileTest extends WithSignedInCustomer {

    @Test
    public void profileShowsTheCustomerAndKeepsAnEditedName() throws Exception {
        View profile = account(true).getView();
        assertTrue(AppStart.visibleTexts(profile).containsAll(List.of("Mia Lund", EMAIL)));
        AppStart.tap(profile.findViewById(R.id.btn_edit_profile));
        Activity edit = follow(main);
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
    }
}
