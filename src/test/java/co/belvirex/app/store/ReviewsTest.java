/*
 * Opens the mug's product page, then its reviews screen, and checks the two existing reviews. It
 * writes a review through writeReview and submits it, then opens the reviews again and checks the
 * new one is listed beside an old one. writeReview is also used by ReviewSendFailureTest, which
 * relies on the title it types.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductReviewActivity;

/** With the store's reviews integration on, the product page's reviews list the mug's two reviews, and a review written there is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ReviewsTest extends WithServerStandIn {

    @Test
    public void listsTheReviewsAndKeepsAWrittenOne() throws Exception {
        Activity home = AppStart.run(out, 2, 20000).get(1);
        AppStart.tap(home, "Ceramic Mug");
        ProductDetailsActivity page = AppStart.openNext(home, ProductDetailsActivity.class, 5000);
        AppStart.waitForText(page, "Wheel-thrown stoneware mug, 12 oz.", 20000);

        AppStart.tap(page, "Reviews");
        // The reviews screen is a separate activity; waiting for one review's text shows the list
        // has loaded.
        Set<String> texts = AppStart.waitForText(AppStart.openNext(page, ProductReviewActivity.class, 5000), "Lovely glaze", 10000);
        assertTrue(texts.toString(), texts.contains("My morning mug") && texts.contains("Lovely glaze"));

        Dialog form = writeReview(page);
        AppStart.tap(form.getWindow().getDecorView(), "Submit");
        // Waits up to 3 s on the product page after Submit, before the reviews are opened again.
        AppStart.waitForText(page, "-", 3000);

        AppStart.tap(page, "Reviews");
        texts = AppStart.waitForText(AppStart.openNext(page, ProductReviewActivity.class, 5000), "Sturdy", 10000);
        // Both the new review's title and its body are checked, and "Lovely glaze" shows the old
        // reviews are still listed.
        assertTrue(texts.toString(), texts.contains("Sturdy") && texts.contains("Survived the dishwasher.") && texts.contains("Lovely glaze"));
    }

    /** Opens the page's review form from its Write a review sheet and fills it in as a user types it; hands back the form. */
    static Dialog writeReview(ProductDetailsActivity page) throws Exception {
        // The page's button opens a sheet first, not the form.
        AppStart.tap(page, "Write a review");
        // Takes the manager's first fragment as the sheet, so the sheet must be the only or
        // earliest fragment on the page.
        View sheet = ((DialogFragment) page.getSupportFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
        // The sheet has its own "Write a review" row, and that row opens the form dialog.
        AppStart.tap(sheet, "Write a review");
        // The form is the dialog shown most recently, after the sheet.
        Dialog form = ShadowDialog.getLatestDialog();
        ((RatingBar) form.findViewById(R.id.dialog_ratingbar)).setRating(4);
        ((EditText) form.findViewById(R.id.editText_display_name)).setText("Sam");
        ((EditText) form.findViewById(R.id.product_editText_email)).setText("sam@example.test");
        ((EditText) form.findViewById(R.id.editText_title)).setText("Sturdy");
        ((EditText) form.findViewById(R.id.editText_review)).setText("Survived the dishwasher.");
        // The form is returned filled but not sent: 4 stars, name, email, title "Sturdy" and a
        // body. Callers tap Submit themselves.
        return form;
    }
}
